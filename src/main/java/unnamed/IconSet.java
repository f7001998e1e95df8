package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Icon strip shared by the screens.
 */
public final class IconSet {
    /**
     * Null until loaded; one image serves every screen.
     */
    public static Image image = null;
}
