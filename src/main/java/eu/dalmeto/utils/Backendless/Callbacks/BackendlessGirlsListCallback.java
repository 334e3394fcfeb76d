package eu.dalmeto.utils.Backendless.Callbacks;

import java.util.ArrayList;

/**
 * Callback to return a list of users.
 */
@SuppressWarnings("WeakerAccess")
public interface BackendlessGirlsListCallback
{
    /**
     * Each entry is an Object array, so callers must know each element's type.
     */
    void onListReady(ArrayList<Object[]> girls);
    void onError(Object error);
}
