package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Container of a screen's widgets. cursorX and cursorY are the layout cursor: the left origin of
 * the content and the next free row. The container's own place on the screen is x and y.
 */
public class ListScreen extends ScrollList {
    public static Image titleImage = null;
    public Vector items = new Vector();
    public int cursorX = 0;
    public int cursorY = 0;
    public int paddingLeft = 0;
    public int paddingRight = 0;
    // the screen the container belongs to, when it is a screen's root
    public BaseScreen screen = null;

    public ListScreen(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void addItem(Widget w) {
        w.parent = this;
        items.addElement(w);
        if (w instanceof ResizableItem) {
            ((ResizableItem) w).relayout();
        }
        // The cursor moves 1 pixel below the widget just added: y 20, height 16 gives 37.
        cursorY = w.y + w.height + 1;
    }

    public void addLabel(String text) {
        addItem(new TextBlock(text));
    }

    public void removeChild(Widget w) {
        items.removeElement(w);
        // Focus is dropped before removal, so a removed child never stays focused.
        if (focused == w) {
            focused = null;
        }
        super.removeChild(w);
    }

    public void setFocus(Widget w) {
        if (focused != null) {
            // The old focus is released before the new one is set.
            focused.release();
        }
        if (w != null) {
            w.alignToParent(false);
        }
        focused = w;
    }

    /**
     * Places the visible auto-sized items one under the other; fixed items keep their place.
     */
    public void refresh() {
        // Rebuilt from visible items only; hidden items do not move the cursor.
        cursorY = 0;
        for (int i = 0; i < items.size(); i++) {
            Widget w = (Widget) items.elementAt(i);
            if (!w.isVisible()) {
                continue;
            }
            if (w instanceof ResizableItem && ((ResizableItem) w).autoSize) {
                ((ResizableItem) w).relayout();
            }
            cursorY = w.y + w.height + 1;
        }
        // After content shrinks the offset is clamped, so no blank space shows below the last
        // item.
        if (getOffset() > maxOffset()) {
            scrollTo(maxOffset());
        }
        invalidate();
    }

    public int contentBottom() {
        int bottom = 0;
        for (int i = 0; i < items.size(); i++) {
            Widget w = (Widget) items.elementAt(i);
            if (w.isVisible() && w.y + w.height > bottom) {
                bottom = w.y + w.height;
            }
        }
        return bottom;
    }

    private int maxOffset() {
        // Content bottom 300 and height 200 give 100; content shorter than the container gives 0.
        return Math.max(0, contentBottom() - height);
    }

    public void clearItems() {
        items.removeAllElements();
        focused = null;
        cursorY = 0;
        // A refilled list starts at the top.
        scrollTo(0);
    }

    public void scrollToTop() {
        scrollTo(0);
    }

    public void scrollToEnd() {
        scrollTo(maxOffset());
    }

    public void onActivate() {
    }

    public void initMenus() {
    }

    public void fireAction(int actionCode) {
        // A screen's root hands actions to its screen; nested containers pass them on.
        if (screen != null) {
            screen.handleAction(actionCode, true);
        } else {
            super.fireAction(actionCode);
        }
    }

    public void onExit() {
        if (parent != null) {
            parent.onExit();
        }
    }

    public void invalidate() {
        // A root repaints through its screen.
        if (screen != null) {
            screen.refresh();
        } else {
            super.invalidate();
        }
    }

    /**
     * Paints the visible children clipped to the container, the focused child last so that an
     * opened list lies over the others.
     */
    public void paint(Painter p) {
        Graphics g = p.g;
        int ox = p.tx, oy = p.ty;
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // The loop runs one past the end to paint the focused child last, and skips it at its own
        // index.
        for (int i = 0; i <= items.size(); i++) {
            Widget w = i < items.size() ? (Widget) items.elementAt(i) : focused;
            if (w == null || !w.isVisible() || (i < items.size() && w == focused)) {
                continue;
            }
            int top = w.y - getOffset();
            // The focused child is painted even when scrolled out, and without the container clip,
            // so an opened list can reach past the edge.
            if (w != focused && (top + w.height < 0 || top > height)) {
                continue;
            }
            // The caller's clip is restored before each child, so one child's clip never reaches
            // the next.
            g.setClip(cx, cy, cw, ch);
            if (w != focused) {
                g.clipRect(ox, oy, width, height);
            }
            p.tx = ox + w.x;
            p.ty = oy + top;
            w.paint(p);
        }
        // Translation and clip are restored for the caller.
        p.tx = ox;
        p.ty = oy;
        g.setClip(cx, cy, cw, ch);
    }
}
