package eu.dalmeto.utils.Backendless.Callbacks;

import com.backendless.exceptions.BackendlessFault;

/**
 * Callback to tell whether the logout from backendless has been successful.
 */
@SuppressWarnings("WeakerAccess")
public interface BackendlessLogoutCallback
{
    /**
     * Called once the logout from Backendless has completed.
     */
    void onLoggedOut();
    /**
     * Receives the Backendless fault when logout fails.
     */
    void onError(BackendlessFault fault);
}
