/*
 * Holds screen-wide static layout values (font sizes, line and title heights, scroll settings,
 * version numbers) and a per-instance link to the shared GameCanvas. The key and paint handlers
 * here are empty. The other methods translate key codes through that canvas and pass size queries,
 * immediate repaints, and pause and resume requests to it. Each does nothing or returns a fallback
 * when no canvas was captured.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class CanvasBase {
    public static int stateA = 0;
    /**
     * Captured once, when the object is built; if ImageUtil.gameCanvas is still null then, the
     * size getters return -1 and the other helpers do nothing for this instance.
     */
    public GameCanvas canvas = ImageUtil.gameCanvas;
    public static int scrollBarWidth = 10;
    public static int step = 1;
    public static int idleTicks = 0;
    public static int scrollStep = 3;
    public boolean dirty = true;
    public int animated = 0;
    public static int modeB = 1;
    public static int fontSize = 7;
    public static int lineHeight = 12;
    public static final int[] fontSizes = new int[]{7, 9};
    public static int frameCount = 34;
    public static int titleHeight;
    public static int margin = 0;
    public static int versionMajor = 1;
    public static int versionMinor = 0;
    public static int versionPatch = 0;

    public CanvasBase() {
        // Title height is the title font height plus 3, and the shared line height is 2 more; a
        // 14-pixel font gives 17 and 19.
        titleHeight = BaseScreen.titleFont.getHeight() + 3;
        ImageUtil.lineHeight = titleHeight + 2;

        Config.platformOffset = !"nokia60".equals("siemens") && !"nokia60".equals("nokia60") ? 4 : 0;
        if ("nokia60".equals("siemens")) {
            Config.platformOffset = 2;
        }
    }

    public void keyPressed(int key) {
    }

    public void keyReleased(int key) {
    }

    public synchronized void paint(Graphics g) {
    }

    public void keyRepeated(int key) {
    }

    public final int mapKey(int keyCode) {
        int key = 0;
        if (canvas != null) {
            try {
                key = canvas.getGameAction(keyCode);
                // Digit keys 2, 4, 5, 6 and 8 and key codes -6 and -7 map to 0 instead of their
                // game action; an invalid code that makes getGameAction throw also yields 0.
                if ((keyCode == Canvas.KEY_NUM2) || (keyCode == Canvas.KEY_NUM8) || (keyCode == Canvas.KEY_NUM5) || (keyCode == Canvas.KEY_NUM6) || (keyCode == Canvas.KEY_NUM4) || (keyCode == -6) || (keyCode == -7)) {
                    key = 0;
                }
            } catch (Exception e) {
                return 0;
            }
        }
        return key;
    }

    public int getHeight() {
        if (canvas != null) {
            return canvas.screenHeight;
        }
        return -1;
    }

    public int getWidth() {
        if (canvas != null) {
            return canvas.screenWidth;
        }
        return -1;
    }

    /**
     * Only marks the screen as needing a redraw; no repaint is requested here, unlike repaintNow.
     */
    public void refresh() {
        dirty = true;
    }

    public final void repaintNow() {
        if (canvas != null) {
            canvas.serviceRepaints();
        }
    }

    public final void showBusy() {
        if (canvas != null) {
            GameCanvas.pause();
        }
    }

    public final void hideBusy() {
        if (canvas != null) {

            GameCanvas.resume();
        }
    }
}
