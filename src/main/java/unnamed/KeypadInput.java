package unnamed;

/**
 * Multi-tap text entry: the number keys type into the focused text field of the screen; a key
 * pressed again within a second replaces the last letter with the next one on that key, and '#'
 * switches between small and capital letters. Every other key goes to the screen.
 */
public final class KeypadInput {
    /**
     * Indexed by digit. Each entry ends with the digit itself, so key 2 cycles a, b, c, 2, a.
     */
    private static final String[] KEYS = {" 0", ".,?!'-:@1", "abc2", "def3", "ghi4", "jkl5", "mno6",
                                          "pqrs7", "tuv8", "wxyz9"};
    public boolean active = false;
    private BaseScreen screen = null;
    private int lastKey = 0;
    private long lastTime = 0;
    private int tap = 0;
    private boolean upper = false;

    public void attach(BaseScreen s) {
        s.keyRouter = this;
        screen = s;
        active = true;
    }

    public void route(int key, int action) {
        Widget w = screen.root.focused;
        // Only digits and '#' on a visible focused Config are typed; every other key goes to the
        // screen.
        if (!(w instanceof Config) || !w.isVisible() || !((key >= '0' && key <= '9') || key == '#')) {
            screen.keyPressed(key);
            return;
        }
        Config field = (Config) w;
        long now = System.currentTimeMillis();
        if (key == '#') {
            upper = !upper;
            // Resetting lastKey makes the next digit start a new letter rather than replace one.
            lastKey = 0;
        } else {
            String letters = KEYS[key - '0'];
            // The same key within 1000 ms cycles to the next letter; append replaces the last
            // letter when again is true.
            boolean again = key == lastKey && now - lastTime < 1000;
            tap = again ? (tap + 1) % letters.length() : 0;
            char c = letters.charAt(tap);
            field.append(upper ? Character.toUpperCase(c) : c, again);
            lastKey = key;
        }
        // Also updated on '#'.
        lastTime = now;
        screen.updateStatus();
        screen.refresh();
    }
}
