package unnamed;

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
        lineH += 4;

        if (isPressed()) {
            g.drawSelection(0, 0, width, height, false);
        } else {
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);
        }

        g.setStyle(1);
        g.setColor(0);

        if (icon != null) {
            g.drawImage(icon, 4, (height - icon.getHeight()) / 2, 20);
            g.drawString(title, icon.getWidth() + 9, lineH, 0 | 0x4 | 0x20);
            if (subtitle == null) {
                return;
            }
            g.drawString(new StringBuffer().append(" (").append(subtitle).append(")").toString(), icon.getWidth() + 9 + BaseScreen.itemFont.getTextWidth(title), lineH, 0 | 0x4 | 0x20);
        } else {
            g.drawString(title, 4, lineH, 0 | 0x4 | 0x20);
            if (subtitle == null) {
                return;
            }
            g.drawString(new StringBuffer().append(" (").append(subtitle).append(")").toString(), 4 + BaseScreen.itemFont.getTextWidth(title), lineH, 0 | 0x4 | 0x20);
        }
    }
}
