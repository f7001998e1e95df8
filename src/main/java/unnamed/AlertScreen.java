/*
 * Shows one image inside the content area of a titled screen, centred when it is smaller than that
 * area. When it is larger, the arrow keys scroll it by one line height, clamped to its edges. Key
 * -7 hands the canvas back to returnScreen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Photo viewer: shows one picture, scrolled with the arrow keys when it is larger than the
 * screen; Back returns to returnScreen.
 */
public final class AlertScreen extends BaseScreen {
    // the screen to return to
    public CanvasBase returnScreen = null;
    /**
     * Null until setImage is called; paint and the scroll keys skip all image work while it is
     * null.
     */
    private Image image = null;
    private int scrollX = 0;
    private int scrollY = 0;

    public AlertScreen(MIDlet m) {
        super(m);
        showTitleBar();
        title = Strings.getText(27);
        showSoftKeys();
        initialized = true;
    }

    public final void setImage(Image img) {
        image = img;
        scrollX = 0;
        scrollY = 0;
    }

    public final void updateStatus() {
        rightLabel = Strings.getText(118);
    }

    public final void handleKey(int key) {
        int action = mapKey(key);
        if (key == -7) {
            ImageUtil.gameCanvas.setScreen(returnScreen);
        } else if (image != null && action != 0) {
            int step = ImageUtil.lineHeight;
            // Each offset is clamped to 0..(image size - content size). For example, a 300-wide
            // image in a 240-wide area with step 16 stops at scrollX 60. An image narrower than
            // the area always stays at 0.
            scrollX = Math.max(0, Math.min(scrollX + (action == Canvas.LEFT ? -step : action == Canvas.RIGHT ? step : 0), image.getWidth() - contentWidth()));
            scrollY = Math.max(0, Math.min(scrollY + (action == Canvas.UP ? -step : action == Canvas.DOWN ? step : 0), image.getHeight() - contentHeight()));
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (image != null) {
            int top = root.y;
            g.setClip(0, top, contentWidth(), contentHeight());
            // A 100-wide image in a 240-wide area starts at x 70; a wider image starts at 0 and
            // shifts left by scrollX.
            int x = Math.max(0, (contentWidth() - image.getWidth()) / 2) - scrollX;
            int y = top + Math.max(0, (contentHeight() - image.getHeight()) / 2) - scrollY;
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            // The full-canvas clip is restored so later painting is not confined to the content
            // area.
            g.setClip(0, 0, getWidth(), getHeight());
        }
    }
}
