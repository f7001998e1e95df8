package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One-line text field; the left soft key deletes the last character.
 */
public class Config extends Widget {
    public static final int MODE_TEXT = 1;
    public static final int MODE_UPPER = 2;
    public static final int MODE_LOWER = 4;
    public static final int MODE_NUMERIC = 8;
    public static int platformOffset = 0;

    public String text = "";
    public int mode = MODE_TEXT | MODE_LOWER | MODE_UPPER;
    private int maxLength = 100;

    public Config(int x, int y, int w, int h) {
        super(x, y, w, h);
        focusable = true;
    }

    public Config(int x, int y, int w, int h, String text) {
        this(x, y, w, h);
        setText(text);
    }

    // the multi-tap state lives in each screen's KeypadInput, so there is nothing to reset here
    public static void reset() {
    }

    public void setText(String s) {
        text = s == null ? "" : s;
    }

    public void setMaxLength(int n) {
        maxLength = n;
    }

    public void setInputMode(int flags) {
        mode = flags;
    }

    /**
     * Adds a character, or replaces the last one while the same key is tapped again.
     */
    public void append(char c, boolean replaceLast) {
        // Multi-tap replaces the last character. A new character is dropped once maxLength is
        // reached.
        if (replaceLast && text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.length() < maxLength) {
            text += c;
        }
    }

    public void onKeyPressed(int key, int action) {
        // The left soft key (-6) deletes one character; typing arrives through append instead.
        if (key == -6 && text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
    }

    public void paint(Painter p) {
        Font f = BaseScreen.font;
        p.setColor(0xffffff);
        p.fillRect(0, 0, width, height);
        p.drawFrame(0, 0, width, height, true);
        p.setFont(f);
        p.setColor(0);
        String shown = text;
        // Drops leading characters until the text fits width-8, so the end where typing happens
        // stays visible.
        while (shown.length() > 0 && f.stringWidth(shown) > width - 8) {
            shown = shown.substring(1);
        }
        p.drawString(shown, 3, (height - f.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        if (isPressed()) {
            // A 1 px caret after the visible text, drawn only while pressed.
            p.fillRect(4 + f.stringWidth(shown), 3, 1, height - 6);
        }
    }
}
