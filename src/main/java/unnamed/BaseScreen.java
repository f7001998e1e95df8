/*
 * Screen frame built on the canvas: an optional title bar and soft-key bar that shrink the root
 * content container, plus at most one overlay drawn on top. keyPressed sends each key to
 * overlayKey while an overlay is shown and to handleKey otherwise, then calls updateStatus and
 * repaints. Subclasses fill in the empty hooks (handleAction, updateStatus, onDismiss,
 * paintStatus, tick) and set the label fields the bars draw. The static fonts and painter are
 * shared by every screen, and painter must be assigned before any screen paints.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Base of every screen: a title bar, the root container, a soft-key bar and one overlay at a
 * time (an alert, a yes/no prompt or a popup menu). Keys go to the overlay while it is shown,
 * else to handleKey, which moves the focus and passes the rest to the focused widget.
 */
public class BaseScreen extends CanvasBase {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font bodyFont = font;
    public static TextFont titleFont = new TextFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    public static TextFont itemFont = new TextFont(font);
    public static TextFont statusFont = new TextFont(font);
    /**
     * paint writes its Graphics and translation into this shared object, so it has to be set
     * before the first paint.
     */
    public static Painter painter = null;

    /**
     * Starts at the full canvas size; showTitleBar and showSoftKeys then cut the bar heights out
     * of it.
     */
    public ListScreen root;
    public String title = "";
    public String leftLabel = "";
    public String centerLabel = "";
    public String rightLabel = "";
    public KeypadInput keyRouter = new KeypadInput();
    public Menu activeMenu = null;
    public boolean initialized = false;
    public MIDlet midlet;

    /**
     * These two flags make showTitleBar and showSoftKeys safe to call twice without shrinking the
     * root again.
     */
    private boolean titleBar = false;
    private boolean softKeys = false;
    // 0 none, 1 alert, 2 prompt, 3 menu
    private int overlayKind = 0;
    private String overlayText = "";
    private int overlayId = 0;
    /**
     * Incremented on every open, so overlayKey can tell whether the handler it called opened a new
     * overlay.
     */
    private int overlaySerial = 0;
    /**
     * Reset on each key press so handleItemKey passes a key to the focused widget at most once per
     * press.
     */
    private boolean itemKeyDone = false;

    public BaseScreen(MIDlet m) {
        midlet = m;
        root = new ListScreen(0, 0, getWidth(), getHeight());
        root.screen = this;
    }

    /**
     * Both bars use this same height. With a title font 14 high, each bar is 18.
     */
    private static int barHeight() {
        return titleFont.getHeight() + 4;
    }

    public final void showTitleBar() {
        if (!titleBar) {
            titleBar = true;
            // On a 320-high canvas with 18-high bars, root moves to y 18 with height 302.
            // showSoftKeys later reduces that to 284.
            root.setTop(root.y + barHeight());
            root.setHeight(root.height - barHeight());
        }
    }

    public final void showSoftKeys() {
        if (!softKeys) {
            softKeys = true;
            root.setHeight(root.height - barHeight());
        }
    }

    public final int contentWidth() {
        return root.width;
    }

    public final int contentHeight() {
        return root.height;
    }

    public final void clearLabels() {
        title = "";
        leftLabel = "";
        centerLabel = "";
        rightLabel = "";
    }

    public void initMenus() {
    }

    public void addItem(Widget w) {
        root.addItem(w);
    }

    public void tick() {
    }

    public void updateStatus() {
    }

    public boolean needsLayout() {
        return !initialized;
    }

    /**
     * Root is rebuilt once; needsLayout then reports false until something clears initialized.
     */
    public void layout() {
        root.refresh();
        initialized = true;
    }

    /**
     * Only activation runs the hooks (onShow, then onStart); deactivation does nothing here.
     */
    public void setActive(boolean active) {
        if (active) {
            onShow();
            onStart();
        }
    }

    public void onShow() {
    }

    public void onStart() {
    }

    public void onDismiss() {
    }

    public void handleAction(int id, boolean yes) {
    }

    public void paintStatus(Graphics g) {
    }

    // OVERLAYS //

    public final void showAlert(String text, int id) {
        // The id comes back through handleAction when the alert is closed, always with yes true.
        openOverlay(1, text, id);
    }

    public final void showPrompt(String text, int id) {
        openOverlay(2, text, id);
    }

    public void showMainMenu() {
        if (activeMenu != null) {
            openOverlay(3, "", 0);
        }
    }

    /**
     * A null text is stored as "". The serial bump, status update and repaint happen for every
     * kind of overlay.
     */
    private void openOverlay(int kind, String text, int id) {
        overlayKind = kind;
        overlayText = text == null ? "" : text;
        overlayId = id;
        overlaySerial++;
        updateStatus();
        refresh();
    }

    public final boolean isOverlayShown() {
        return overlayKind != 0;
    }

    public final boolean hasPopup() {
        return overlayKind == 3;
    }

    /**
     * Clears the overlay and repaints; hideOverlay only clears it, with no repaint and no
     * onDismiss.
     */
    public void dismissOverlay() {
        overlayKind = 0;
        refresh();
    }

    public final void hideOverlay() {
        overlayKind = 0;
    }

    /**
     * The action is delivered while the overlay is still shown; the overlay is closed after it
     * unless the action opened another one, and onDismiss follows.
     */
    private void overlayKey(int key) {
        int action = mapKey(key);
        // Key -6 and fire both count as yes; -7 is the close key.
        boolean yes = key == -6 || action == Canvas.FIRE;
        int serial = overlaySerial;
        if (overlayKind == 3) {
            Menu m = activeMenu;
            if (action == Canvas.UP || action == Canvas.DOWN) {
                int n = m.itemCount;
                // Selection wraps both ways. With 4 items, UP from 0 gives (0+3)%4 = 3, and DOWN
                // from 3 gives 0.
                m.selectedIndex = (m.selectedIndex + (action == Canvas.UP ? n - 1 : 1)) % n;
                return;
            }
            if (yes) {
                // The menu reports the id stored at the same index as the selected label to its
                // owner, not to this screen.
                m.owner.handleAction(((Integer) m.ids.elementAt(m.selectedIndex)).intValue(), true);
            } else if (key != -7) {
                return;
            }
        } else if (yes || key == -7) {
            // An alert reports yes for either key; a prompt closed with -7 reports false.
            handleAction(overlayId, overlayKind == 1 || yes);
        } else {
            return;
        }
        // If the handler opened a new overlay, the serial has changed, and that overlay stays open
        // with no onDismiss.
        if (serial == overlaySerial && overlayKind != 0) {
            overlayKind = 0;
            onDismiss();
        }
    }

    // KEYS //

    public void keyPressed(int key) {
        itemKeyDone = false;
        if (isOverlayShown()) {
            overlayKey(key);
        } else {
            handleKey(key);
        }
        // Status labels are recomputed after every key, so soft-key texts follow focus and overlay
        // changes.
        updateStatus();
        refresh();
    }

    /**
     * Only the four arrows repeat when held; fire and the soft keys act once per press.
     */
    public void keyRepeated(int key) {
        int action = mapKey(key);
        if (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.RIGHT) {
            keyPressed(key);
        }
    }

    public void handleKey(int key) {
        int action = mapKey(key);
        // An opened ContactList takes every key, including arrows and -7, until it closes.
        if (root.focused instanceof ContactList && ((ContactList) root.focused).opened) {
            handleItemKey(key);
            return;
        }
        if (key == -7 && activeMenu != null) {
            showMainMenu();
            return;
        }
        if (action == Canvas.UP || action == Canvas.DOWN) {
            moveFocus(action == Canvas.UP ? -1 : 1);
            return;
        }
        handleItemKey(key);
    }

    public final void handleItemKey(int key) {
        if (itemKeyDone || root.focused == null) {
            return;
        }
        itemKeyDone = true;
        root.focused.onKeyPressed(key, mapKey(key));
    }

    /**
     * Searches from the focused index in the direction of step and stops at the list end without
     * wrapping. With nothing focused, indexOf gives -1, so DOWN starts at item 0. When no
     * focusable item lies that way, the content scrolls one line instead.
     */
    private void moveFocus(int step) {
        int n = root.items.size();
        int i = root.items.indexOf(root.focused);
        for (int k = 1; k <= n; k++) {
            int j = i + step * k;
            if (j < 0 || j >= n) {
                break;
            }
            Widget w = (Widget) root.items.elementAt(j);
            if (w.isFocusable()) {
                root.setFocus(w);
                return;
            }
        }
        // nothing more to focus: scroll the content instead
        root.scrollTo(root.getOffset() + step * ImageUtil.lineHeight);
    }

    // PAINT //

    public void paint(Graphics g) {
        int w = getWidth(), h = getHeight(), bar = barHeight();
        g.setClip(0, 0, w, h);
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        // The root paints in its own coordinates: the painter offsets by root.x and root.y, and
        // the offset is reset to 0 before the bars are drawn.
        painter.g = g;
        painter.tx = root.x;
        painter.ty = root.y;
        root.paint(painter);
        painter.tx = 0;
        painter.ty = 0;
        // Root painting may leave a narrower clip, so the whole canvas is reopened for the bars.
        g.setClip(0, 0, w, h);
        g.setFont(titleFont.font);
        if (titleBar) {
            paintBar(g, w, 0, bar, ListScreen.titleImage);
            g.setColor(0xffffff);
            g.drawString(title, 3, 2, Graphics.TOP | Graphics.LEFT);
        }
        paintStatus(g);
        if (softKeys) {
            paintBar(g, w, h - bar, bar, Painter.statusImage);
            g.setColor(0xffffff);
            g.setFont(titleFont.font);
            // while an overlay is shown the soft keys choose ("Pilih") and close ("Tutup") it
            boolean overlay = overlayKind != 0;
            g.drawString(overlay ? Strings.getText(122) : leftLabel, 2, h - bar + 2, Graphics.TOP | Graphics.LEFT);
            g.drawString(overlay ? "" : centerLabel, w / 2, h - bar + 2, Graphics.TOP | Graphics.HCENTER);
            g.drawString(overlay ? Strings.getText(123) : rightLabel, w - 2, h - bar + 2, Graphics.TOP | Graphics.RIGHT);
        }
        // The overlay is drawn last, so it covers the content and both bars.
        if (overlayKind != 0) {
            paintOverlay(g, w, h);
        }
    }

    /**
     * The solid colour shows wherever no tile image is available; the tile is repeated across the
     * full width.
     */
    private static void paintBar(Graphics g, int w, int y, int h, javax.microedition.lcdui.Image tile) {
        g.setColor(0x204080);
        g.fillRect(0, y, w, h);
        if (tile != null) {
            for (int x = 0; x < w; x += tile.getWidth()) {
                g.drawImage(tile, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void paintOverlay(Graphics g, int w, int h) {
        int lh = font.getHeight() + 2;
        String[] lines;
        if (overlayKind == 3) {
            lines = new String[activeMenu.itemCount];
            activeMenu.labels.copyInto(lines);
        } else {
            // Alert and prompt text is wrapped to the box width minus its margins.
            lines = ImageUtil.wrap(overlayText, font, w - 16);
        }
        // The box fits the lines and is centred vertically. For example, 3 lines at lh 16 give a
        // box 54 high, which starts at y 133 on a 320-high canvas.
        int boxH = lines.length * lh + 6;
        int top = Math.max(0, (h - boxH) / 2);
        g.setFont(font);
        g.setColor(0xffffff);
        g.fillRect(4, top, w - 8, boxH);
        g.setColor(overlayKind == 3 ? activeMenu.borderColor : 0);
        g.drawRect(4, top, w - 9, boxH - 1);
        for (int i = 0; i < lines.length; i++) {
            // Only a menu marks a row, by filling the selected row grey under its text.
            if (overlayKind == 3 && i == activeMenu.selectedIndex) {
                g.setColor(0xd4d4d4);
                g.fillRect(5, top + 3 + i * lh, w - 10, lh);
            }
            g.setColor(0);
            g.drawString(lines[i], 8, top + 4 + i * lh, Graphics.TOP | Graphics.LEFT);
        }
    }
}
