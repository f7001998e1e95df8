/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package unnamed;

public final class ChatException extends Exception {
    public ChatException(String message) {
        super(message);
    }
}
