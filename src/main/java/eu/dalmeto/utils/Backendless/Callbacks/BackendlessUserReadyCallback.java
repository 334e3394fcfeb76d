package eu.dalmeto.utils.Backendless.Callbacks;

import com.backendless.BackendlessUser;

/**
 * Callback to return Backendless user object.
 */
@SuppressWarnings("WeakerAccess")
public interface BackendlessUserReadyCallback
{
    void isReady(BackendlessUser user);
    /**
     * Unlike the other callbacks here, the error arrives as a String.
     */
    void onError(String error);
}
