package eu.dalmeto.utils.Backendless.Callbacks;

/**
 * Callback to tell whether sending of the message has been successful.
 */
@SuppressWarnings("WeakerAccess")
public interface MessageSentCallback
{
    void onSent();
    /**
     * The error is an Object, so callers must check its type.
     */
    void onFault(Object error);
}
