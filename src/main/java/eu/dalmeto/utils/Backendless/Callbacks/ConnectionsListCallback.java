package eu.dalmeto.utils.Backendless.Callbacks;

import java.util.ArrayList;

/**
 * Callback to return a list of connections as strings.
 */
@SuppressWarnings("WeakerAccess")
public interface ConnectionsListCallback
{
    /**
     * Each connection is given as a string.
     */
    void onListReady(ArrayList<String> connections);
    void onError(Object error);
}
