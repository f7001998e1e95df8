package unnamed;

import chat.ChatMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Profile of a user: the fields the server holds under their labels, the nick in the user's
 * colour, and the user's photos ("Lihat foto-foto"), one opened full size on fire.
 */
public final class ImageCache extends BaseScreen {
    // labels of the profile fields, in the order the server sends them
    public static final int[] LABELS = {128, 129, 130, 131, 132, 133, 134, 146, 157, 158, 71, 77};
    /**
     * Colour of the nick drawn by paint; 0 draws it black.
     */
    public int color = 0;
    private String nick = "";

    public ImageCache(MIDlet m) {
        super(m);
        showTitleBar();
        title = Strings.getText(92);
        showSoftKeys();
        initialized = true;
    }

    public final void open(String nick) throws Exception {
        this.nick = nick;
        String[] info = ChatMidlet.chatRoomScreen.connection.getProfile(nick);
        root.clearItems();
        // the first row is left for the nick, which paint draws in the user's colour
        root.addLabel("");
        // Fields past the end of LABELS are dropped; a shorter reply shows fewer rows.
        for (int i = 0; info != null && i < info.length && i < LABELS.length; i++) {
            root.addLabel(Strings.getText(LABELS[i]) + " " + info[i]);
        }
        // A null profile shows a single "-" row under the nick.
        if (info == null) {
            root.addLabel("-");
        }
        // Id 110 is the one handleAction lists the photos for.
        IconLabel photos = new IconLabel(5, root.cursorY + 2, contentWidth() - 10, ImageUtil.lineHeight, Strings.getText(110), 110);
        addItem(photos);
        root.setFocus(photos);
    }

    /**
     * Adds the photos of the nick to the screen, each with its thumbnail; false when there are
     * none.
     */
    public static boolean listPhotos(BaseScreen screen, String nick) throws Exception {
        String[] names = ChatMidlet.chatRoomScreen.connection.listImages(nick);
        for (int i = 0; names != null && i < names.length; i++) {
            ImageTextItem item = new ImageTextItem(names[i], null, null);
            // Asks for the thumbnail; a photo without one is listed with no icon.
            byte[] thumb = ChatMidlet.chatRoomScreen.connection.downloadFile(true, "\"" + nick + "\" \"" + names[i] + "\"", false);
            if (thumb != null) {
                item.icon = Image.createImage(thumb, 0, thumb.length);
            }
            screen.addItem(item);
        }
        // Only a null list counts as no photos; an empty array returns true with nothing added.
        return names != null;
    }

    /**
     * Shows the focused photo of the nick full size; Back returns to the screen.
     */
    public static void openPhoto(BaseScreen screen, String nick) {
        try {
            // Assumes the focused item is a photo. A ClassCastException is caught below and shows
            // the alert.
            String name = ((ImageTextItem) screen.root.focused).title;
            byte[] data = ChatMidlet.chatRoomScreen.connection.downloadFile(false, "\"" + nick + "\" \"" + name + "\"", false);
            // Back on the photo screen returns to the calling screen.
            ChatMidlet.photoScreen.returnScreen = screen;
            ChatMidlet.photoScreen.setImage(Image.createImage(data, 0, data.length));
            ImageUtil.gameCanvas.setScreen(ChatMidlet.photoScreen);
        } catch (Exception e) {
            screen.showAlert(Strings.getText(21), -10);
        }
    }

    public final void handleAction(int id, boolean yes) {
        // the photos are listed once, below the button
        if (id == 110 && !(root.items.lastElement() instanceof ImageTextItem)) {
            try {
                // If a thumbnail fails part way, the photos already added stay, and the check
                // above stops a second listing.
                if (!listPhotos(this, nick)) {
                    showAlert(Strings.getText(102), -10);
                }
            } catch (Exception e) {
                showAlert(Strings.getText(21), -10);
            }
        }
    }

    public final void updateStatus() {
        // The centre label shows only on a photo, matching the fire handling in handleKey.
        centerLabel = root.focused instanceof ImageTextItem ? Strings.getText(126) : "";
        rightLabel = Strings.getText(118);
    }

    public final void handleKey(int key) {
        if (key == -7) {
            ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
        } else if (mapKey(key) == Canvas.FIRE && root.focused instanceof ImageTextItem) {
            openPhoto(this, nick);
        } else {
            super.handleKey(key);
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // The nick sits in the empty first row: clipped to the content and shifted by the offset
        // so it scrolls with the rows.
        g.setClip(0, root.y, contentWidth(), contentHeight());
        g.setColor(color);
        g.setFont(BaseScreen.font);
        g.drawString(nick, 3, root.y + 3 - root.getOffset(), Graphics.TOP | Graphics.LEFT);
    }
}
