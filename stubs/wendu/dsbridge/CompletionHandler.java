/*
 * Stand-in for the DSBridge library's CompletionHandler (the library is not served by a registry).
 */
package wendu.dsbridge;

/**
 * Sends a bridge method's result back to the page: progress values keep the page's callback,
 * complete ends it.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
