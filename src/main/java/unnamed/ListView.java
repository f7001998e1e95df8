/*
 * Vertical list whose scroll offset lives in scrollPos. The offset is kept equal to the
 * ScrollBar's position, which clamps it to the content height. One SkinState entry can be selected
 * and is brought into view through alignToParent. The bar is drawn only while the content is
 * taller than the list.
 */
package unnamed;

/**
 * Scrolling list of entries with one selected entry and a scroll bar on its right.
 */
public class ListView extends ListScreen {
    public int scrollPos = 0;
    public ScrollBar scrollBar;
    public SkinState selectedItem = null;
    // background colour of the list; -1 keeps the screen's white
    public int backgroundColor = -1;

    public ListView(int x, int y, int w, int h) {
        super(x, y, w, h);
        // The bar runs along the right edge for the full height of the list.
        scrollBar = new ScrollBar(w - CanvasBase.scrollBarWidth, 0, CanvasBase.scrollBarWidth, h);
    }

    public boolean canScroll() {
        return contentBottom() > height;
    }

    public void updateScrollOffset() {
        // The limit is how far the content can scroll. The position is pulled back when entries
        // shrink the content.
        scrollBar.scrollLimit = Math.max(0, contentBottom() - height);
        if (scrollPos > scrollBar.scrollLimit) {
            scrollTo(scrollBar.scrollLimit);
        }
    }

    public void updateVisibleEntries() {
        invalidate();
    }

    public void resetScroll() {
        clearItems();
        selectedItem = null;
    }

    public void updateScroll() {
        // Copies the bar's position without clamping it again.
        scrollPos = scrollBar.position;
    }

    public void setBounds(int x, int y) {
        // Moves the list without changing its size or the bar.
        this.x = x;
        this.y = y;
    }

    public void disableFocus() {
        focusable = false;
    }

    public void prepare() {
        updateScrollOffset();
    }

    // drops the selection, so the list follows new entries again
    public void clearSelection() {
        select(null);
    }

    public void selectLastEntry() {
        if (items.size() > 0) {
            select((SkinState) items.lastElement());
        }
    }

    public void previousEntry() {
        int i = items.indexOf(selectedItem);
        // With no selection, this picks the last entry. At the first entry, it stays there. It
        // needs at least one item, which Logger checks before calling.
        select((SkinState) items.elementAt(i == -1 ? items.size() - 1 : Math.max(0, i - 1)));
    }

    public void nextEntry() {
        int i = items.indexOf(selectedItem);
        // With no selection, or at the last entry, nothing changes.
        if (i != -1 && i + 1 < items.size()) {
            select((SkinState) items.elementAt(i + 1));
        }
    }

    public void select(SkinState entry) {
        if (selectedItem != null) {
            selectedItem.release();
        }
        selectedItem = entry;
        if (entry != null) {
            entry.alignToParent(false);
        }
        invalidate();
    }

    public int getOffset() {
        return scrollPos;
    }

    public void scrollTo(int offset) {
        // The limit is recomputed first so the bar clamps the offset to the current content.
        // scrollPos then takes the clamped value; for example, with content 300 high in a list 100
        // high, scrollTo(500) leaves 200.
        scrollBar.scrollLimit = Math.max(0, contentBottom() - height);
        scrollBar.scrollTo(offset);
        scrollPos = scrollBar.position;
    }

    public void clearItems() {
        super.clearItems();
        scrollPos = 0;
        scrollBar.scrollTo(0);
    }

    public void paint(Painter p) {
        if (backgroundColor != -1) {
            p.setColor(backgroundColor);
            p.fillRect(0, 0, width, height);
        }
        super.paint(p);
        // The bar is drawn over the children only when the content is taller than the list.
        if (canScroll()) {
            scrollBar.paint(p, contentBottom());
        }
    }
}
