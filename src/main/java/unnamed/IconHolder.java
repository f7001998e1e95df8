package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Extra icon cut by Strings.loadIcons.
 */
public final class IconHolder {
    /**
     * Null until assigned; code drawing it has to allow for no icon.
     */
    public static Image extraIcon = null;
}
