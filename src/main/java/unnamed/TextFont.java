/*
 * Gives text height and width either from an LCDUI Font or, for the no-argument instance, from
 * Painter's fixed per-character size.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextFont {
    public Font font = null;
    public boolean fixedMetrics = false;

    public TextFont() {
        fixedMetrics = true;
    }

    public TextFont(Font font) {
        this.font = font;
    }

    private TextFont(int style, int type, int size) {
        font = Font.getFont(style, type, size);
    }

    public static TextFont create(int style, int type, int size) {
        return new TextFont(style, type, size);
    }

    public final int getHeight() {
        if (!fixedMetrics) {
            return font.getHeight();
        }
        // With fixed metrics, the height is the character height plus 2 and a string is its length
        // times the character width: 8-pixel rows give 10, and 5 characters of width 6 give 30.
        return Painter.charHeight + 2;
    }

    public final int getTextWidth(String str) {
        if (!fixedMetrics) {
            return font.stringWidth(str);
        }
        return Painter.charWidth * str.length();
    }
}
