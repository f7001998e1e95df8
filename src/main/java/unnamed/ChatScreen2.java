/*
 * A wait screen with a message, a cancel button and a thin strip in which a tiled pattern slides
 * sideways: tick lowers scrollOffset and paint redraws the strip shifted by it, clipped to a
 * rectangle fixed in the constructor. The static loadTiles must run before the first paint,
 * because paint reads patternImage.
 */
package unnamed;

import chat.ChatMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ChatScreen2 extends BaseScreen {
    public static Image patternImage = null;
    public static Image tiledImage = null;
    public static int tiledWidth = 0;
    /**
     * Pixels the pattern is shifted left; tick steps it through 30, 28, ..., 2, 0 and then back to
     * 30.
     */
    public int scrollOffset = 0;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    public TextBlock textArea = null;
    public IconLabel cancelButton = null;

    public ChatScreen2(MIDlet m) {
        super(m);
        animated = 1;
        super.root.clearItems();
        super.root.setHeight(contentHeight());
        clipX = 2;
        // The strip is 12 pixels tall and centred; with a root height of 200, clipY is 94.
        clipY = super.root.height / 2 - 6;
        clipWidth = super.root.width - 4;
        clipHeight = 12;
        textArea = new TextBlock(2, 10, super.root.width - 4, 50);
        textArea.setText(Strings.getText(53));
        textArea.relayout();
        int btnWidth = BaseScreen.font.stringWidth(Strings.getText(22)) + 5;
        // Centres the button horizontally and places it 5 pixels above the root's bottom edge; its
        // width is the label width plus 5.
        cancelButton = new IconLabel((super.root.width - btnWidth) / 2,
                                     super.root.y + super.root.height -
                                     ImageUtil.lineHeight - 5,
                                     btnWidth, ImageUtil.lineHeight,
                                     Strings.getText(22), 10);
        addItem(textArea);
        addItem(cancelButton);
    }

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        super.paint(g);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // Starting scrollOffset pixels left of the clip hides part of the first column, so the
        // columns appear to slide right as the offset falls; with clipX 2 and offset 30, drawing
        // starts at x -28.
        int x = clipX - scrollOffset;
        g.setColor(0);
        for (; x <= clipX + clipWidth; x += patternImage.getWidth()) {
            // Rows start 2 pixels below the strip's top and repeat until the strip's bottom, where
            // the clip cuts them off.
            int y = clipY + 2;
            while (y < clipY + clipHeight) {
                g.drawImage(patternImage, x, y, Graphics.TOP | Graphics.LEFT);
                y += patternImage.getHeight();
            }
        }
        // Two outlines frame the strip, an inner one a pixel in and an outer one on its edge,
        // drawn while the clip is still set.
        g.setColor(0xece9d8);
        g.drawRect(clipX + 1, clipY + 1, clipWidth - 2, clipHeight - 2);
        g.setColor(0xb9b7a9);
        g.drawRect(clipX, clipY, clipWidth, clipHeight);
    }

    public final void tick() {
        // The animation only advances while this screen is the one shown.
        if (ImageUtil.gameCanvas.currentScreen == this) {
            super.tick();
            if (scrollOffset > 0) {
                scrollOffset -= 2;
            } else {
                scrollOffset = 30;
            }
        }
    }

    public final void setText(String text) {
        textArea.setText(text);
    }

    public final void setHint(String hint) {
        textArea.setText(hint);
    }

    public final void showCancel() {
        cancelButton.show();
        super.root.setFocus(cancelButton);
    }

    public final void hideCancel() {
        cancelButton.hide();
        super.root.setFocus(null);
    }

    public final void handleAction(int id, boolean yes) {
        // Id 10 is the id given to cancelButton. It cancels the login that is running.
        if (id == 10) {
            cancelButton.hide();
            ChatMidlet.loginScreen.cancel();
        }
    }

    /**
     * Keys are ignored while the cancel button is hidden, so nothing on the screen reacts to input
     * then.
     */
    public final void handleKey(int key) {
        if (cancelButton.isVisible()) {
            super.handleKey(key);
        }
    }

    public final void refresh() {
        super.refresh();
    }

    /**
     * Loads the shared pattern and fills tiledImage, one pattern wide, with five copies stacked
     * top to bottom.
     */
    public static final void loadTiles() {
        patternImage = ImageUtil.loadImage("/img/p.png");
        tiledWidth = patternImage.getWidth() * 5;
        tiledImage = Image.createImage(patternImage.getWidth(), tiledWidth);
        Graphics g = tiledImage.getGraphics();
        for (int i = 0; i < 5; i++) {
            g.drawImage(patternImage, 0, i * patternImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
