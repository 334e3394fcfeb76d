package eu.dalmeto.utils.Backendless.Callbacks;

import com.backendless.exceptions.BackendlessFault;

/**
 * Callback to tell whether an edit in Backendless has been successful.
 */
@SuppressWarnings("WeakerAccess")
public interface BackendlessEditCallback
{
    /**
     * Called when the edit has been saved in Backendless.
     */
    void onSuccess();
    /**
     * Receives the Backendless fault describing why the edit failed.
     */
    void onFault(BackendlessFault fault);
}
