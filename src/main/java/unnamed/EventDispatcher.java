package unnamed;

import chat.ChatMidlet;

import javax.microedition.midlet.MIDlet;

/**
 * Room list: fire joins the focused room and returns to the chat with the new room's users;
 * Back returns to the chat without changing.
 */
public final class EventDispatcher extends BaseScreen {
    public int mode = 0;
    // filter for the room list; null or "" lists every room
    public String filter = null;
    private String[] rooms = new String[0];

    public EventDispatcher(MIDlet m) {
        super(m);
        showTitleBar();
        title = Strings.getText(84);
        showSoftKeys();
        initialized = true;
    }

    /**
     * Loads the room list; on failure the chat is shown with the error before it is rethrown.
     */
    public final void loadRooms() throws Exception {
        root.clearItems();
        try {
            // An empty filter is passed as null, the same as no filter.
            rooms = ChatMidlet.chatRoomScreen.connection.listRooms(filter == null || filter.equals("") ? null : filter);
        } catch (Exception e) {
            ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
            ChatMidlet.chatRoomScreen.showAlert(Strings.getText(43) + "\n" + e.getMessage(), -10);
            // Rethrown after the alert, so the caller stops as well.
            throw e;
        }
        for (int i = 0; i < rooms.length; i++) {
            // Action ids are 1000 plus the index in rooms; handleAction subtracts 1000. The third
            // room gets 1002.
            addItem(new IconLabel(5, root.cursorY, contentWidth() - 10, ImageUtil.lineHeight, rooms[i], 1000 + i));
        }
        // With no rooms, Vector.firstElement throws NoSuchElementException.
        root.setFocus((Widget) root.items.firstElement());
    }

    public final void updateStatus() {
        title = Strings.getText(84);
        centerLabel = Strings.getText(122);
        rightLabel = Strings.getText(118);
    }

    public final void handleKey(int key) {
        if (key == -7) {
            ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
        } else {
            super.handleKey(key);
        }
    }

    public final void handleAction(int id, boolean yes) {
        // The chat is shown first, so a failed change puts its alert on the chat.
        ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
        try {
            ChatMidlet.chatRoomScreen.connection.changeRoom(rooms[id - 1000]);
            ChatMidlet.chatRoomScreen.connection.listUsers();
        } catch (Exception e) {
            ChatMidlet.chatRoomScreen.showAlert(Strings.getText(43) + "\n" + e.getMessage(), -10);
        }
    }
}
