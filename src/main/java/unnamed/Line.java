package unnamed;

import java.util.Vector;

/**
 * One laid-out line of an HtmlView: its metrics and a copy of its runs.
 */
public final class Line {
    public int height;
    public int baseline;
    public int top;
    public Vector runs = new Vector();

    /**
     * Copies the first count runs, or all of them when count is -1, because the caller goes on
     * using the vector it passes.
     */
    public Line(int height, int baseline, int top, Vector source, int count) {
        this.height = height;
        this.baseline = baseline;
        this.top = top;
        // count must not exceed source.size(). Only the vector is new; the run objects are shared
        // with source.
        int n = count == -1 ? source.size() : count;
        for (int i = 0; i < n; i++) {
            runs.addElement(source.elementAt(i));
        }
    }
}
