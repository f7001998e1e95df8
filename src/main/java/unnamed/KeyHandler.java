package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Key handler created at start-up.
 */
public final class KeyHandler {
    /**
     * Ignores the midlet and keeps no state.
     */
    public KeyHandler(MIDlet m) {
    }
}
