package eu.dalmeto.utils.Backendless.Callbacks;

import java.util.Map;

/**
 * Callback to return user data from Backendless as a map.
 */
@SuppressWarnings("WeakerAccess")
public interface BackendlessUserDataCallback
{
    /**
     * User data arrives as a map of property names to values.
     */
    void onDataReady(Map<String, Object> map);
    void onError(Object error);
}
