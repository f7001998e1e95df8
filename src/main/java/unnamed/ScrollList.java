package unnamed;

/**
 * Widget that holds a focused child and scrolls its content vertically.
 */
public class ScrollList extends Widget {
    public Widget focused = null;
    private int scrollOffset = 0;

    public ScrollList(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void scrollTo(int offset) {
        // Negative offsets become 0; there is no upper bound.
        scrollOffset = offset < 0 ? 0 : offset;
    }

    public int getOffset() {
        return scrollOffset;
    }

    public void removeChild(Widget w) {
        // Only the parent link is cleared; focused is left as it is.
        w.parent = null;
    }
}
