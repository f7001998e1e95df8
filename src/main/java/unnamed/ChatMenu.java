package unnamed;

import chat.ChatMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * "Foto-foto saya": the user's own photos, one opened full size on fire, and "Foto baru", which
 * takes a new photo into the album. Leaving commits the album (UPD_IMGS).
 */
public final class ChatMenu extends BaseScreen {
    private IconLabel newPhoto;
    private boolean hasCamera = true;

    public ChatMenu(MIDlet m) {
        super(m);
        showTitleBar();
        title = Strings.getText(63);
        showSoftKeys();
        // Id 60 is what handleAction receives when "Foto baru" is chosen.
        newPhoto = new IconLabel(5, 2, contentWidth() - 10, ImageUtil.lineHeight, Strings.getText(60), 60);
        initialized = true;
    }

    // without a camera there is no "Foto baru"
    public final void removeNewPhoto() {
        hasCamera = false;
    }

    /**
     * Loads the album and shows it.
     */
    public final void open() {
        root.clearItems();
        if (hasCamera) {
            addItem(newPhoto);
        }
        try {
            // false means the album is empty, shown as a label; any exception shows an error label
            // instead.
            if (!ImageCache.listPhotos(this, ChatMidlet.loginScreen.getNick())) {
                root.addLabel(Strings.getText(102));
            }
        } catch (Exception e) {
            root.addLabel(Strings.getText(21));
        }
        // Without a camera nothing is focused.
        root.setFocus(hasCamera ? newPhoto : null);
        ImageUtil.gameCanvas.setScreen(this);
    }

    /**
     * Adds a photo just stored in the album.
     */
    public final void saveShot(Image img, String name) {
        ImageTextItem item = new ImageTextItem(name, null, null);
        try {
            // A failed thumbnail download leaves the item without an icon; it is still added.
            byte[] thumb = ChatMidlet.chatRoomScreen.connection.downloadFile(true, "\"" + ChatMidlet.loginScreen.getNick() + "\" \"" + name + "\"", false);
            item.icon = Image.createImage(thumb, 0, thumb.length);
        } catch (Exception e) {
        }
        // the first photo takes the place of the "no photos" label
        if (root.items.lastElement() instanceof TextBlock) {
            root.removeChild((Widget) root.items.lastElement());
            root.refresh();
        }
        addItem(item);
        root.setFocus(item);
    }

    public final void updateStatus() {
        centerLabel = root.focused instanceof ImageTextItem ? Strings.getText(126) : root.focused != null ? Strings.getText(122) : "";
        rightLabel = Strings.getText(118);
    }

    public final void handleAction(int id, boolean yes) {
        if (id == 60) {
            CameraScreen camera = ChatMidlet.cameraScreen;
            camera.returnScreen = this;
            camera.setMode(CameraScreen.MODE_SAVE);
            camera.updateLists();
            camera.startPreview();
            ImageUtil.gameCanvas.setScreen(camera);
        }
    }

    public final void handleKey(int key) {
        if (key == -7) {
            try {
                // A failed album update is ignored; the screen is left either way.
                ChatMidlet.chatRoomScreen.connection.updateImages();
            } catch (Exception e) {
            }
            ImageUtil.gameCanvas.setScreen(ChatMidlet.editProfileScreen);
        } else if (mapKey(key) == Canvas.FIRE && root.focused instanceof ImageTextItem) {
            ImageCache.openPhoto(this, ChatMidlet.loginScreen.getNick());
        } else {
            super.handleKey(key);
        }
    }
}
