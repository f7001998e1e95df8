/*
 * Holds a rectangle's position and size, which subclasses reuse for placement and painting.
 */
package unnamed;

/**
 * Position and size of anything placed on a screen.
 */
public class Component {
    public int x;
    public int y;
    public int width;
    public int height;

    public Component(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setTop(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Inclusive last row: y 10 with height 20 gives 29.
     */
    public int getBottom() {
        return y + height - 1;
    }
}
