package unnamed;

/**
 * An open style tag of an HtmlView page: 0 font, 1 to 3 headings, 4 link.
 */
public final class StyleState {
    public int type;
    public int size;
    public int color;

    public StyleState(int type, int size, int color) {
        this.type = type;
        this.size = size;
        this.color = color;
    }
}
