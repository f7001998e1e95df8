/*
 * A focusable check box, drawn as a filled box with a square mark when checked; fire or key -6
 * flips it and refreshes the parent list screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class ToggleItem extends Widget {
    public boolean checked = false;

    public ToggleItem(int x, int y, int w, int h) {
        super(x, y, w, h);
        this.focusable = true;
        this.pressed = 0;
    }

    @Override // unnamed.Widget
    public final void paint(Painter gr) {
        gr.setColor(16711420);
        gr.fillRect(2, 2, this.width - 3, this.height - 3);
        if (this.checked) {
            gr.setColor(0);
            // The mark is sized from the width on both axes, so it stays square.
            gr.fillRect(5, 5, this.width - 9, this.width - 9);
        }
        gr.drawFrame(0, 0, this.width, this.height, this.pressed == 1);
    }

    @Override // unnamed.Widget
    public final void onKeyPressed(int key, int action) {
        if (action == Canvas.FIRE || key == -6) {
            // The parent must be a ListScreen, or the cast on the next line fails.
            this.checked = !this.checked;
            ((ListScreen) this.parent).refresh();
        }
    }
}
