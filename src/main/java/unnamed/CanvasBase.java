package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class CanvasBase {
    public static int stateA = 0;
    public GameCanvas canvas = ImageUtil.gameCanvas;
    public static int repeatDelay = 10;
    public static int step = 1;
    public static int idleTicks = 0;
    public static int scrollStep = 3;
    public boolean dirty = true;
    public int offset = 0;
    public static int modeB = 1;
    public static int fontSize = 7;
    public static int lineHeight = 12;
    public static final int[] softKeys = new int[]{7, 9};
    public static int pointerSize = 34;
    public static int screenWidth;
    public static int margin = 0;
    public static int versionMajor = 1;
    public static int versionMinor = 0;
    public static int versionPatch = 0;

    public CanvasBase() {
        screenWidth = BaseScreen.titleFont.getHeight() + 3;
        ImageUtil.lineHeight = screenWidth + 2;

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
                key = ((Canvas) canvas).getGameAction(keyCode);
                if ((keyCode == 50) || (keyCode == 56) || (keyCode == 53) || (keyCode == 54) || (keyCode == 52) || (keyCode == -6) || (keyCode == -7)) {
                    key = 0;
                }
            } catch (Exception e) {
                return 0;
            }
        }
        return key;
    }

    public int getStateA() {
        if (canvas != null) {
            return canvas.screenHeight;
        }
        return -1;
    }

    public int getStateB() {
        if (canvas != null) {
            return canvas.screenWidth;
        }
        return -1;
    }

    public void refresh() {
        dirty = true;
    }

    public final void repaintNow() {
        if (canvas != null) {
            ((Canvas) canvas).serviceRepaints();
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
