package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Users of the room, each in its colour. In profile mode (the chat's viewingProfiles flag) fire
 * opens the selected user's profile; Back returns to the chat.
 */
public final class RoomJoiner extends BaseScreen {
    private ChatRoomScreen listener = null;
    private MessageList list;

    public RoomJoiner(MIDlet m) {
        super(m);
        showTitleBar();
        title = Strings.getText(26);
        showSoftKeys();
        list = new MessageList(0, 0, contentWidth(), contentHeight());
        list.makeSelectable();
        addItem(list);
        initialized = true;
    }

    public final void setListener(ChatRoomScreen l) {
        listener = l;
    }

    /**
     * Lists the users and shows the screen.
     */
    public final void setUsers(Vector names, Vector levels) {
        // Names and levels are parallel; levels must hold an Integer at every index of names. The
        // name serves as both arguments.
        for (int i = 0; i < names.size(); i++) {
            list.addMessage(names.elementAt(i).toString(), names.elementAt(i).toString(),
                    ((Integer) levels.elementAt(i)).intValue());
        }
        // Selects the first user so fire has a target; an empty list leaves no selection.
        if (list.items.size() > 0) {
            list.select((SkinState) list.items.firstElement());
        }
        ImageUtil.gameCanvas.setScreen(this);
    }

    // the session key of the room; the list does not show it
    public final void setSessionKey(String key) {
    }

    public final void updateStatus() {
        centerLabel = listener != null && listener.viewingProfiles ? Strings.getText(92) : "";
        rightLabel = Strings.getText(118);
    }

    public final void handleKey(int key) {
        int action = mapKey(key);
        SkinState user = list.selectedItem;
        // -7 is the right soft key, checked on the raw code before any mapping. It needs
        // setListener to have been called first.
        if (key == -7) {
            listener.onResume();
            ImageUtil.gameCanvas.setScreen(listener);
        } else if (action == Canvas.UP && user != null) {
            list.previousEntry();
        } else if (action == Canvas.DOWN) {
            list.nextEntry();
        } else if (action == Canvas.FIRE && listener.viewingProfiles) {
            if (user == null) {
                showAlert(Strings.getText(104), -10);
            } else {
                listener.queueProfileView(user.userName, user.colorIndex);
            }
        }
    }
}
