/*
 * Plain data holder for an icon image, a cached flag and a frame rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ChatCell {
    public Image icon;
    public boolean cached;
    public int frameX;
    public int frameY;
    public int frameWidth;
    public int frameHeight;
}
