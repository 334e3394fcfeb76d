package eu.dalmeto.utils.Backendless.Callbacks;

/**
 * Callback to tell whether the photo/s has/have been removed successfully.
 */
@SuppressWarnings("WeakerAccess")
public interface BackendlessPhotosRemovedCallback
{
    /**
     * Called once the removal has succeeded.
     */
    void onSuccess();
    /**
     * The error is an Object, so callers must check its type.
     */
    void onFail(Object error);
}
