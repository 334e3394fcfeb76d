package eu.dalmeto.utils.Backendless.Callbacks;

/**
 * Callback to return a device ID from Backendless.
 */
@SuppressWarnings("WeakerAccess")
public interface BackendlessDeviceIDCallback
{
    /**
     * Receives the device ID once Backendless has returned it.
     */
    void onDeviceIDLoaded(String deviceID);
    void onError(Object error);
}
