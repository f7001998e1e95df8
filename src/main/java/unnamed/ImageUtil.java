/*
 * Static state and helpers shared by the screens. setMidlet creates the canvas and makes it
 * current, and init sizes the input rows from the screen font. The other methods are pure helpers
 * for images, line wrapping, parsing server reply lines and mapping levels to colours and names.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Shared canvas and display, and helpers for images, text and levels.
 */
public final class ImageUtil {
    public static GameCanvas gameCanvas = null;
    public static Display display = null;
    public static int lineHeight = 16;
    public static int inputHeight = 16;
    // the colour names a user can choose, in level order
    public static String colorNames = "";

    static {
        // Every colour name is followed by a comma, including the last one, because parseLevel
        // matches only names that end in a comma.
        for (int r = 0; r < ChoiceGrid.COLOR_NAMES.length; r++) {
            for (int c = 0; c < ChoiceGrid.COLOR_NAMES[r].length; c++) {
                colorNames += ChoiceGrid.COLOR_NAMES[r][c] + ",";
            }
        }
    }

    /**
     * Must run before any screen uses gameCanvas or display.
     */
    public static void setMidlet(MIDlet m) {
        gameCanvas = new GameCanvas();
        display = Display.getDisplay(m);
        display.setCurrent(gameCanvas);
    }

    public static void init() {
        // Needs BaseScreen.font to be set first. The 4 extra pixels pad the text inside the field.
        inputHeight = BaseScreen.font.getHeight() + 4;
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static Image cropImage(Image src, int x, int y, int w, int h) {
        // Transform 0 copies the region without rotating or mirroring it.
        return Image.createImage(src, x, y, w, h, 0);
    }

    public static int[] getPixels(Image img) {
        int[] pixels = new int[img.getWidth() * img.getHeight()];
        // The scan length equals the width, so pixel (x, y) lands at index y*width+x.
        img.getRGB(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return pixels;
    }

    /**
     * Breaks the text at line feeds and between words so that every line fits the width.
     */
    public static String[] wrap(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        // The loop uses <= so that a trailing line feed yields a final empty line: "a\n" gives "a"
        // and "".
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(start, end);
            while (font.stringWidth(line) > width) {
                // cut shrinks only down to 1, so each pass removes at least one character and the
                // loop ends even when a single character is wider than the width.
                int cut = line.length() - 1;
                while (cut > 1 && font.stringWidth(line.substring(0, cut)) > width) {
                    cut--;
                }
                // The break goes after the last space before cut, and the space stays at the end
                // of the line. If "hello wo" is the widest prefix that fits, "hello world" becomes
                // "hello " and "world".
                int space = line.lastIndexOf(' ', cut);
                if (space > 0) {
                    cut = space + 1;
                }
                lines.addElement(line.substring(0, cut));
                line = line.substring(cut);
            }
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static String afterDelimiter(String s, String d) {
        int i = s.indexOf(d);
        return i == -1 ? "" : s.substring(i + d.length());
    }

    public static String beforeDelimiter(String s, String d) {
        int i = s.indexOf(d);
        return i == -1 ? s : s.substring(0, i);
    }

    /**
     * True for a reply status such as "200 - ok".
     */
    public static boolean isStatusLine(String line) {
        // For "200 - ok", the characters at 0 to 2 are digits and " -" starts at index 3.
        return line.length() >= 5 && Character.isDigit(line.charAt(0)) && Character.isDigit(line.charAt(1))
                && Character.isDigit(line.charAt(2)) && line.startsWith(" -", 3);
    }

    public static int toColor(int level) {
        // A level outside the colour table uses the first colour.
        return Painter.nickColors[level >= 0 && level < Painter.nickColors.length ? level : 0];
    }

    /**
     * Position of the value in the comma separated key, or 0.
     */
    public static int parseLevel(String names, String value) {
        int level = 0;
        int start = 0;
        // A value not found returns 0, the same as the first name. With names "red,green," and
        // value "green", the loop returns 1.
        for (int end = names.indexOf(',', start); end != -1; end = names.indexOf(',', start)) {
            if (names.substring(start, end).equals(value)) {
                return level;
            }
            level++;
            start = end + 1;
        }
        return 0;
    }
}
