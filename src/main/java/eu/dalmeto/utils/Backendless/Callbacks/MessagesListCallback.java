package eu.dalmeto.utils.Backendless.Callbacks;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Callback to return a list of messages together with a date.
 */
@SuppressWarnings("WeakerAccess")
public interface MessagesListCallback
{
    /**
     * Delivers the messages together with a date passed alongside them.
     */
    void onListReady(ArrayList<Map<String, Object>> messages, Date lastTime);
    void onError(Object error);
}
