/*
 * A widget whose no-argument form sizes itself to its parent list. updateLayout places it at the
 * parent's layout cursor and stretches it across the free width. The positioned constructor turns
 * this off, so updateLayout leaves such a widget where it was put.
 */
package unnamed;

public class ResizableItem extends Widget {
    public boolean autoSize = false;

    public ResizableItem(int x, int y, int width, int height) {
        super(x, y, width, height);
        autoSize = false;
    }

    public ResizableItem() {
        super(0, 0, 0, 0);
        autoSize = true;
    }

    /**
     * Precondition: parent is a ListScreen, or the casts throw. Example: a parent 176 wide that
     * can scroll, with a 6-pixel bar and paddings 2 and 2, gives a width of 176 - 6 - 2 - 4 = 164.
     */
    public final void updateLayout(int height) {
        if (!autoSize) {
            return;
        }
        int margin = ((ListScreen)parent).paddingLeft + ((ListScreen)parent).paddingRight;
        x = ((ListScreen)parent).cursorX + ((ListScreen)parent).paddingLeft;
        setTop(((ListScreen)parent).cursorY);
        int space;
        if (parent instanceof ListView) {
            // When the list can scroll, the width of its scroll bar is left out of the available space.
            if (((ListView)parent).canScroll()) {
                space = parent.width -
                        ((ListView)parent).scrollBar.width;
            } else {
                space = parent.width;
            }
        } else {
            space = parent.width;
        }
        setWidth(space - 2 - margin);
        setHeight(height);
    }

    public void relayout() {
        updateLayout(ImageUtil.lineHeight);
    }
}
