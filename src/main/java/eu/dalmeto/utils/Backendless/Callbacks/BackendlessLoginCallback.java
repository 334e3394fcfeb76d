package eu.dalmeto.utils.Backendless.Callbacks;

import com.backendless.BackendlessUser;
import com.backendless.exceptions.BackendlessFault;

/**
 * Callback to tell whether the login to backendless has been successful.
 */
@SuppressWarnings("WeakerAccess")
public interface BackendlessLoginCallback
{
    /**
     * Receives the user object that Backendless returned after logging in.
     */
    void onSuccess(BackendlessUser user);
    /**
     * Receives the Backendless fault that explains why login failed.
     */
    void onError(BackendlessFault fault);
}
