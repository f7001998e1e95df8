package unnamed;

/**
 * Scroll bar of a ListView: its position and the largest position the content allows.
 */
public class ScrollBar extends Component {
    public int scrollLimit = 0;
    public int position = 0;

    public ScrollBar(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void scrollTo(int pos) {
        // Clamped to 0 to scrollLimit. A negative limit still gives 0.
        position = Math.max(0, Math.min(pos, scrollLimit));
    }

    public void paint(Painter p, int contentHeight) {
        p.setColor(0xb0b0b0);
        p.fillRect(x, y, width, height);
        if (contentHeight > height) {
            p.setColor(0x404040);
            // Height 100, content 400 and position 200 give a thumb at y+50, 26 pixels long.
            p.fillRect(x, y + position * height / contentHeight, width, height * height / contentHeight + 1);
        }
    }
}
