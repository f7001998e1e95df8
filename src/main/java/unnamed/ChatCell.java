package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain data record for one cell. Every field starts at its default: null, false or 0.
 */
public final class ChatCell {
    public Image icon;
    public boolean selected;
    public int slotIndex;
    public int offsetX;
    public int offsetY;
    public int spacing;
}
