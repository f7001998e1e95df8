/*
 * Draws one focusable list row: a white background, or the selection when pressed, then an
 * optional icon at the left, the title in bold black and, when a subtitle is given, the subtitle
 * in parentheses right after the title.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTextItem extends ResizableItem {
    public String title = "";
    private String subtitle = "";
    public Image icon = null;

    public ImageTextItem(String title, Object object, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        focusable = true;
    }

    public final void paint(Painter g) {
        int lineH = BaseScreen.itemFont.getHeight();
        // The text is drawn bottom-anchored at the item font height plus 4, so its top sits 4
        // pixels below the row's top.
        lineH += 4;

        if (isPressed()) {
            g.drawSelection(0, 0, width, height, false);
        } else {
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);
        }

        g.setStyle(Font.STYLE_BOLD);
        g.setColor(0);

        if (icon != null) {
            // The icon is centred vertically: a 16-pixel icon in a 30-pixel row starts at y 7. The
            // text starts 5 pixels past the icon's right edge.
            g.drawImage(icon, 4, (height - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            g.drawString(title, icon.getWidth() + 9, lineH, Graphics.LEFT | Graphics.BOTTOM);
            // A null subtitle draws the title alone; an empty one still draws " ()".
            if (subtitle == null) {
                return;
            }
            g.drawString(new StringBuffer().append(" (").append(subtitle).append(")").toString(), icon.getWidth() + 9 + BaseScreen.itemFont.getTextWidth(title), lineH, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            g.drawString(title, 4, lineH, Graphics.LEFT | Graphics.BOTTOM);
            if (subtitle == null) {
                return;
            }
            g.drawString(new StringBuffer().append(" (").append(subtitle).append(")").toString(), 4 + BaseScreen.itemFont.getTextWidth(title), lineH, Graphics.LEFT | Graphics.BOTTOM);
        }
    }
}
