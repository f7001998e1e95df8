/*
 * Draws widgets through a Graphics whose coordinates are shifted by tx and ty, and holds the
 * shared fonts, character metrics and level colours. reload picks the chat font and line height
 * from Settings, and rebuild reloads the skin and recuts the smileys. The instance calls add the
 * offset to every coordinate they receive. The static drawText draws at raw coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Graphics with its origin moved to the widget being painted.
 */
public final class Painter {
    public static final class Fonts {
        public Font normal = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        public Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // font of the chat lines, chosen by Settings.fontSize
        public Font chat = normal;
    }

    public static Fonts fonts = new Fonts();
    /**
     * Both metrics are measured once from the normal font when the class loads, and reload does
     * not update them.
     */
    public static int charWidth = fonts.normal.charWidth('W');
    public static int charHeight = fonts.normal.getHeight();
    public static Image statusImage = null;
    // colour of each user level, in the order of ChoiceGrid.COLOR_VALUES
    public static int[] nickColors = {0x000000, 0x0000ff, 0x8b4513, 0x008000, 0x808080,
                                      0xff00ff, 0xff8000, 0x800080, 0xff0000, 0xc0c000};

    public Graphics g;
    /**
     * Offsets added to each coordinate passed to the instance drawing calls; the caller sets them
     * to the widget's position.
     */
    public int tx = 0;
    public int ty = 0;

    public Painter(Graphics g) {
        this.g = g;
    }

    /**
     * Takes the font size and line height from the settings.
     */
    public static void reload() {
        CanvasBase.fontSize = Settings.fontSize;
        // Any stored size larger than the first entry of CanvasBase.fontSizes selects the medium
        // system font, and any other value selects the small one.
        fonts.chat = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Settings.fontSize > CanvasBase.fontSizes[0] ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
        // Read after fonts.chat is replaced, so the line height always matches the chat font in
        // use.
        CanvasBase.lineHeight = fonts.chat.getHeight();
    }

    /**
     * Rebuilds the smiley images for the current line height.
     */
    public static void rebuild() {
        // The skin must be loaded first, because SkinState.reset cuts its images from
        // Skin.skinImage.
        Skin.loadSkin();
        SkinState.reset();
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    public void setColor(int rgb) {
        g.setColor(rgb);
    }

    public void setColor(int r, int gr, int b) {
        g.setColor(r, gr, b);
    }

    // image runs of an HtmlView have no font; the current one stays
    public void setFont(Font f) {
        if (f != null) {
            g.setFont(f);
        }
    }

    public void setStyle(int style) {
        // Any style other than bold falls back to the normal font.
        g.setFont(style == Font.STYLE_BOLD ? fonts.bold : fonts.normal);
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(tx + x, ty + y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(tx + x, ty + y, w, h);
    }

    public void setClip(int x, int y, int w, int h) {
        g.setClip(tx + x, ty + y, w, h);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        if (img != null) {
            g.drawImage(img, tx + x, ty + y, anchor);
        }
    }

    public void drawString(String s, int x, int y, int anchor) {
        g.drawString(s, tx + x, ty + y, anchor);
    }

    public void drawText(String s, int x, int y, int anchor) {
        drawString(s, x, y, anchor);
    }

    public void drawHighlight(String s, int x, int y, int anchor) {
        // The colour stays white after the call returns.
        g.setColor(0xffffff);
        drawString(s, x, y, anchor);
    }

    public void drawPanel(int x, int y, int w, int h, boolean raised, boolean filled) {
        if (filled) {
            // A raised panel is filled light grey and any other panel dark blue, and the frame is
            // drawn sunken exactly when the panel is not raised.
            g.setColor(raised ? 0xe0e0e0 : 0x204080);
            fillRect(x, y, w, h);
        }
        drawFrame(x, y, w, h, !raised);
    }

    public void drawFrame(int x, int y, int w, int h, boolean sunken) {
        g.setColor(sunken ? 0x404040 : 0xffffff);
        // The top and left edges are one pixel short and the bottom and right edges are full
        // length. For w 10 and h 5, the top row covers x to x+8, the bottom row is at y+4 and the
        // right column is at x+9.
        fillRect(x, y, w - 1, 1);
        fillRect(x, y, 1, h - 1);
        g.setColor(sunken ? 0xffffff : 0x404040);
        fillRect(x, y + h - 1, w, 1);
        fillRect(x + w - 1, y, 1, h);
    }

    public void drawSelection(int x, int y, int w, int h, boolean raised) {
        g.setColor(0xd4d4d4);
        fillRect(x, y, w, h);
    }
}
