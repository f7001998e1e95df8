/*
 * Drop-down chooser holding a list of names, a parallel array of colours and a selected index,
 * where -1 means nothing is chosen. Key presses open and close the list and move the selection.
 * While closed, paint draws one row; while open, it draws one extra row per name below the
 * widget's own height.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Drop-down list of names, each in its own colour. The left soft key opens and closes it; while
 * it is open UP and DOWN move the selection.
 */
public class ContactList extends Widget {
    public boolean opened = false;
    private String[] names = new String[0];
    private int[] colors = new int[0];
    private int selected = -1;

    public ContactList(int x, int y, int w, int h) {
        super(x, y, w, h);
        focusable = true;
    }

    public void setItems(String[] items) {
        names = items;
        // The new colours are all zero, so names draw black until setColors runs. The old
        // selection is dropped because its index may not fit the new list.
        colors = new int[items.length];
        selected = -1;
    }

    public void setColors(int[] rgb) {
        colors = rgb;
    }

    public void select(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                selected = i;
            }
        }
    }

    public String getSelected() {
        return selected == -1 ? "" : names[selected];
    }

    public void close() {
        opened = false;
        // Closing a non-empty list with nothing chosen picks the first name, so getSelected stops
        // returning "".
        if (selected == -1 && names.length > 0) {
            selected = 0;
        }
    }

    public void onKeyPressed(int key, int action) {
        if (key == -6) {
            if (opened) {
                close();
            } else {
                // An empty list never opens.
                opened = names.length > 0;
            }
        } else if (opened && (action == Canvas.UP || action == Canvas.DOWN) && names.length > 0) {
            // UP adds length-1, which modulo length steps back one and wraps. With three names, UP
            // from 0 gives (0+2)%3 = 2 and DOWN from 0 gives 1. From -1, DOWN starts at 0 and UP
            // at 2.
            selected = (Math.max(selected, 0) + (action == Canvas.UP ? names.length - 1 : selected == -1 ? 0 : 1)) % names.length;
        }
    }

    public void paint(Painter p) {
        Font f = BaseScreen.font;
        p.setFont(f);
        int rows = opened ? names.length + 1 : 1;
        p.setColor(0xffffff);
        // The white fill covers the header row and, when open, every name row below it.
        p.fillRect(0, 0, width, height * rows);
        p.drawFrame(0, 0, width, height, !isPressed());
        paintName(p, selected, 0);
        p.setColor(0);
        p.drawString(opened ? "^" : "v", width - 4, (height - f.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
        for (int i = 0; opened && i < names.length; i++) {
            if (i == selected) {
                p.drawSelection(1, height * (i + 1), width - 2, height, false);
            }
            paintName(p, i, height * (i + 1));
        }
        if (opened) {
            p.setColor(0);
            p.drawRect(0, 0, width - 1, height * rows - 1);
        }
    }

    private void paintName(Painter p, int i, int top) {
        if (i >= 0 && i < names.length) {
            // A colours array shorter than the names falls back to black for the rest.
            p.setColor(i < colors.length ? colors[i] : 0);
            p.drawString(names[i], 4, top + (height - BaseScreen.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }
}
