/*
 * Holds one list entry's text, wrapped by pixel width into lines and painted character by
 * character. Characters whose code is below the number of smiley images, other than newline, are
 * drawn as square smiley images one line high. All other characters are drawn with the chat font.
 * The leading nickLength characters are drawn in the level's colour and the rest in black. reset
 * must run after the skin is loaded, before text is wrapped or painted, since both depend on the
 * smiley count.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One entry of a MessageList: a chat line "nick:text" with its smileys, wrapped to the width, or
 * a photo or voice entry. The nick part is drawn in the colour of the level.
 */
public class SkinState extends Widget {
    public static int[] pixels = null;
    public static int frameSize = 0;
    public static int imageHeight = 0;
    public static int imageWidth = 0;
    // the image of each smiley character, by its code, cut from the skin strip
    private static Image[] smileys = new Image[0];

    public String userName = null;
    public int colorIndex = 0;
    public int padding = 0;
    public int indent = 0;
    // 1 photo, 2 sound, 3 photo not loaded, 4 sound not loaded
    public int kind = 0;
    public String fileName = null;
    public String mimeType = null;
    public byte[] sound = null;
    public Image image = null;
    public Image[] images = null;
    public ParentList parentList = null;
    private String[] lines = new String[0];
    /**
     * Number of leading characters drawn in the level's colour.
     */
    private int nickLength = 0;

    public SkinState(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    public static void reset() {
        int size = Skin.skinImage.getHeight();
        // The strip is cut into squares whose side is the strip's height. A strip 120 wide and 12
        // high gives 10 images, and any leftover width less than one square is dropped.
        smileys = new Image[Skin.skinWidth / size];
        for (int i = 0; i < smileys.length; i++) {
            smileys[i] = ImageUtil.cropImage(Skin.skinImage, i * size, 0, size, size);
        }
    }

    /**
     * Removes markup characters: angle brackets and the smiley control characters.
     */
    public static String stripTags(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Drops both angle brackets and every character below space except newline, which
            // includes the low codes used for smileys.
            if (c != '<' && c != '>' && (c >= ' ' || c == '\n')) {
                b.append(c);
            }
        }
        return b.toString();
    }

    public static String displayName(String nick) {
        return nick == null ? "" : nick;
    }

    public final boolean hasUser() {
        return userName != null && !userName.equals("");
    }

    public void setContent(String msg, int level) {
        colorIndex = level;
        String text = Skin.replaceSmileys(msg);
        // a line without a nick is drawn in the colour of the level as a whole
        nickLength = text.indexOf(':') + 1;
        wrapText(text);
        if (nickLength == 0) {
            nickLength = text.length();
        }
    }

    public void setText(String msg) {
        // With nickLength 0, the whole text is drawn in black.
        nickLength = 0;
        wrapText(msg);
    }

    private static Font font() {
        return Painter.fonts.chat;
    }

    private static boolean isSmiley(char c) {
        // Newline is code 10, so it stays a line break even when there are more than 10 smileys.
        return c < smileys.length && c != '\n';
    }

    private static int charWidth(char c) {
        return isSmiley(c) ? CanvasBase.lineHeight : font().charWidth(c);
    }

    private void wrapText(String text) {
        java.util.Vector v = new java.util.Vector();
        // Free width per line: 2 pixels of margin on each side plus the padding.
        int room = width - 4 - padding;
        int start = 0, w = 0, space = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                v.addElement(text.substring(start, i));
                start = i + 1;
                w = 0;
                space = -1;
                continue;
            }
            w += charWidth(c);
            if (c == ' ') {
                space = i;
            }
            // A line is broken only once it holds at least one character, so a character wider
            // than the room still gets a line of its own.
            if (w > room && i > start) {
                // The break goes after the last space on the line, which stays at its end; without
                // a space it goes before the overflowing character. With room 30, 6-pixel
                // characters and "ab cdef", the 'e' reaches 36, so "ab " becomes a line and "cde"
                // carries over with width 18.
                int end = space > start ? space + 1 : i;
                v.addElement(text.substring(start, end));
                start = end;
                w = 0;
                // The carried-over characters, up to and including the current one, are measured
                // again as the new line's width.
                for (int k = start; k <= i; k++) {
                    w += charWidth(text.charAt(k));
                }
                // Any earlier space is now on the previous line and can't be a break point.
                space = -1;
            }
        }
        // The last piece is always added, so empty text still gives one empty line.
        v.addElement(text.substring(start));
        lines = new String[v.size()];
        v.copyInto(lines);
        // One line height per line plus 2 pixels; 3 lines of 14 give 44.
        setHeight(lines.length * CanvasBase.lineHeight + 2);
    }

    // called for each entry on every paint of its list
    public void onPaint() {
    }

    public void refreshEntry() {
        invalidate();
    }

    public void paint(Painter p) {
        p.setColor(isPressed() ? 0xd4d4d4 : 0xffffff);
        // The parent is cast to ListView. An entry that is not pressed is filled white only when
        // the list's backgroundColor is -1.
        if (isPressed() || ((ListView) parent).backgroundColor == -1) {
            p.fillRect(0, 0, width, height);
        }
        p.setFont(font());
        // Counts characters across all lines, plus one after each line, and is compared with
        // nickLength to choose each character's colour.
        int pos = 0;
        for (int l = 0; l < lines.length; l++) {
            int x = 2 + padding, y = 1 + l * CanvasBase.lineHeight;
            String line = lines[l];
            for (int i = 0; i < line.length(); i++, pos++) {
                char c = line.charAt(i);
                if (isSmiley(c)) {
                    p.drawImage(smileys[c], x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    p.setColor(pos < nickLength ? ImageUtil.toColor(colorIndex) : 0);
                    p.drawString(String.valueOf(c), x, y, Graphics.TOP | Graphics.LEFT);
                }
                // The same widths as wrapText are used, so each drawn line fits the room it was
                // wrapped to.
                x += charWidth(c);
            }
            pos++;
        }
    }
}
