package eu.dalmeto.utils.Backendless.Callbacks;

import com.backendless.BackendlessUser;
import com.backendless.exceptions.BackendlessFault;

/**
 * Callback to tell whether the register to Backendless has been successful.
 */
@SuppressWarnings("WeakerAccess")
public interface BackendlessRegisterCallback
{
    /**
     * Receives the newly registered user as returned by Backendless.
     */
    void onSuccess(BackendlessUser user);
    /**
     * Receives the Backendless fault explaining why registration failed.
     */
    void onError(BackendlessFault fault);
}
