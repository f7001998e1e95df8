/*
 * Grid of coloured cells stored in rows. One flat selectedIndex is mapped to a row and column by
 * dividing and taking the remainder by the column count. LEFT and RIGHT move through all cells
 * with wrap-around, and paint draws a double frame around the selected cell.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Grid of coloured cells, one of them selected; LEFT and RIGHT move the selection.
 */
public class ChoiceGrid extends Widget {
    // the nick colours a user can choose, and their RGB values
    public static final String[][] COLOR_NAMES = {
        {Strings.getText(16), Strings.getText(17), Strings.getText(18), Strings.getText(47), Strings.getText(48)},
        {Strings.getText(59), Strings.getText(68), Strings.getText(72), Strings.getText(80), Strings.getText(113)}
    };
    /**
     * Row by row these match COLOR_NAMES, so a name and its colour share the same row and column.
     */
    public static final int[][] COLOR_VALUES = {
        {Painter.nickColors[0], Painter.nickColors[1], Painter.nickColors[2], Painter.nickColors[3], Painter.nickColors[4]},
        {Painter.nickColors[5], Painter.nickColors[6], Painter.nickColors[7], Painter.nickColors[8], Painter.nickColors[9]}
    };
    /**
     * Flat row-major index: with 5 columns, index 7 is row 1, column 2.
     */
    public int selectedIndex = 0;
    private String[][] labels = new String[0][];
    private int[][] colours = new int[0][];
    private int columns = 1;
    private int count = 0;

    public ChoiceGrid(int x, int y, int w, int h) {
        super(x, y, w, h);
        focusable = true;
    }

    /**
     * The column count is taken from the first row, so every row must have the same length. The
     * selection returns to the first cell.
     */
    public void setItems(String[][] labels, int[][] colours) {
        this.labels = labels;
        this.colours = colours;
        columns = labels[0].length;
        count = labels.length * columns;
        selectedIndex = 0;
    }

    /**
     * The last matching label wins; when nothing matches, the selection is left unchanged.
     */
    public void select(String label) {
        for (int i = 0; i < count; i++) {
            if (labels[i / columns][i % columns].equals(label)) {
                selectedIndex = i;
            }
        }
    }

    public String selectedValue() {
        return labels[selectedIndex / columns][selectedIndex % columns];
    }

    public void onKeyPressed(int key, int action) {
        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            // With 10 cells, LEFT from 0 gives (0+9)%10 = 9 and RIGHT from 9 gives 0.
            selectedIndex = (selectedIndex + (action == Canvas.LEFT ? count - 1 : 1)) % count;
        }
    }

    public void paint(Painter p) {
        int rows = labels.length;
        // Cells split the widget evenly: 200 wide over 5 columns gives 40-wide cells. Math.max
        // keeps an empty grid from dividing by zero.
        int cw = width / Math.max(columns, 1);
        int ch = height / Math.max(rows, 1);
        for (int i = 0; i < count; i++) {
            int cx = (i % columns) * cw, cy = (i / columns) * ch;
            int rgb = colours[i / columns][i % columns];
            // A colour of -1 is drawn as white.
            p.setColor(rgb == -1 ? 0xffffff : rgb);
            p.fillRect(cx + 2, cy + 2, cw - 4, ch - 4);
            if (i == selectedIndex) {
                // The frame turns red while the widget reports itself pressed.
                p.setColor(isPressed() ? 0xff0000 : 0);
                p.drawRect(cx, cy, cw - 1, ch - 1);
                p.drawRect(cx + 1, cy + 1, cw - 3, ch - 3);
            }
        }
    }
}
