package unnamed;

/**
 * Receives the failures of a chat session.
 */
public interface ChatListener {
    // a reply of the server, or a protocol failure
    void onError(int code, String message);

    // the connection failed
    void onIoError(int code, String message);
}
