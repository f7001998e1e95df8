/*
 * Mailbox screen wrapping a selectable MessageList whose entries carry a kind. Kind 0 is text, 1 a
 * photo, 2 a sound, 3 a photo notice and 4 a sound notice. The chat adds messages, media and
 * notices through the add methods. Fire opens the selected entry: it shows a photo, plays a sound,
 * or for a notice downloads the file, replaces the notice with the loaded entry and opens it. The
 * left soft key fills in the message screen to reply, and Back returns to the chat.
 */
package unnamed;

import chat.ChatMidlet;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Private mailbox: messages, photos and voice clips received, and notices of the ones not yet
 * loaded. UP and DOWN select an entry, fire opens it (view, play or load), the left soft key
 * replies to its sender, Back returns to the chat.
 */
public final class Logger extends BaseScreen {
    private MessageList list;

    public Logger(MIDlet m) {
        super(m);
        showTitleBar();
        title = Strings.getText(88);
        showSoftKeys();
        list = new MessageList(0, 0, contentWidth(), contentHeight());
        list.makeSelectable();
        list.reverseOrder = true;
        addItem(list);
        initialized = true;
    }

    /**
     * The chat clears the root when it shows the mailbox; the list is put back here.
     */
    public final void refresh() {
        // Putting the list back only when the root is empty keeps it from being added twice.
        if (root.items.size() == 0) {
            addItem(list);
        }
        super.refresh();
    }

    public final void addMessage(String nick, String text, int level) {
        list.addMessage(nick, nick + ":" + text, level);
    }

    public final void addPhoto(String nick, String file, Image img) {
        list.addPhoto(nick, file, img);
    }

    public final void addSound(String nick, String file, byte[] data, String mime) {
        list.addSound(nick, file, data, mime);
    }

    public final void addImageNotice(String nick, String file) {
        addNotice(nick, file, 3, Strings.getText(49));
    }

    public final void addAudioNotice(String nick, String file) {
        addNotice(nick, file, 4, Strings.getText(34));
    }

    private void addNotice(String nick, String file, int kind, String text) {
        // Notices carry level 0. The first item is then stamped with the kind and file name, so
        // the entry just added is expected at the front of the list.
        list.addMessage(nick, nick + ":" + text, 0);
        SkinState entry = (SkinState) list.items.firstElement();
        entry.kind = kind;
        entry.fileName = file;
    }

    /**
     * Plays a clip on the phone's speaker.
     */
    public final void play(byte[] data, String mime) throws Exception {
        Player player = Manager.createPlayer(new ByteArrayInputStream(data), mime);
        // The player is realized before it starts, so a clip the phone cannot decode fails here
        // and reaches the caller's handler.
        player.realize();
        player.start();
    }

    /**
     * Tells the sender of a voice message that it could not be played here.
     */
    public static void reportCannotPlay(String nick) {
        try {
            // An empty nick sends nothing, and a failed send is ignored so the caller can still
            // show its own alert.
            if (!nick.equals("")) {
                ChatMidlet.chatRoomScreen.connection.sendNoAudio(nick);
            }
        } catch (Exception e) {
        }
    }

    public final void updateStatus() {
        SkinState entry = list.selectedItem;
        leftLabel = entry != null && entry.hasUser() ? Strings.getText(0) : "";
        // Text entries get no centre label. Sounds and sound notices (kinds 2 and 4) get text 31,
        // and photos and photo notices get text 126.
        centerLabel = entry == null || entry.kind == 0 ? "" : Strings.getText(entry.kind == 2 || entry.kind == 4 ? 31 : 126);
        rightLabel = Strings.getText(118);
    }

    public final void handleKey(int key) {
        int action = mapKey(key);
        SkinState entry = list.selectedItem;
        if (key == -7) {
            ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
        } else if (action == Canvas.UP && list.items.size() > 0) {
            list.previousEntry();
        } else if (action == Canvas.DOWN) {
            list.nextEntry();
        } else if (key == -6 && entry != null && entry.hasUser()) {
            // The reply goes through the message screen in mode 0. Its contacts are refreshed
            // first so the sender can be selected, and then it opens with an empty, focused input.
            ChatMidlet.messageScreen.setMode(0);
            ChatMidlet.messageScreen.refreshContacts();
            ChatMidlet.messageScreen.selectRecipient(entry.userName);
            ChatMidlet.messageScreen.messageInput.setText("");
            ChatMidlet.messageScreen.root.setFocus(ChatMidlet.messageScreen.messageInput);
            ImageUtil.gameCanvas.setScreen(ChatMidlet.messageScreen);
        } else if (action == Canvas.FIRE && entry != null) {
            open(entry);
        }
    }

    private void open(SkinState entry) {
        try {
            if (entry.kind == 1) {
                showPhoto(entry.image);
            } else if (entry.kind == 2) {
                playEntry(entry);
            } else if (entry.kind == 3 || entry.kind == 4) {
                boolean audio = entry.kind == 4;
                // The quoted nick and file name form the request. The last argument tells the
                // download whether the file is audio.
                byte[] data = ChatMidlet.chatRoomScreen.connection.downloadFile(false,
                        "\"" + entry.userName + "\" \"" + entry.fileName + "\"", audio);
                // The notice is replaced, so the selection that pointed at it is cleared.
                list.items.removeElement(entry);
                list.selectedItem = null;
                if (audio) {
                    // getFileInfo supplies the MIME type for the clip just downloaded. The new
                    // sound entry is taken as the first item and played at once.
                    addSound(entry.userName, entry.fileName, data, ChatMidlet.chatRoomScreen.connection.getFileInfo());
                    playEntry((SkinState) list.items.firstElement());
                } else {
                    Image img = Image.createImage(data, 0, data.length);
                    addPhoto(entry.userName, entry.fileName, img);
                    showPhoto(img);
                }
            }
        } catch (Exception e) {
            showAlert(Strings.getText(21), -10);
        }
    }

    private void playEntry(SkinState entry) {
        try {
            play(entry.sound, entry.mimeType);
        } catch (Exception e) {
            // If playback fails, the sender is told and an alert is shown; the exception does not
            // reach open.
            reportCannotPlay(entry.userName);
            showAlert(Strings.getText(65), -10);
        }
    }

    private void showPhoto(Image img) {
        // Back on the photo screen returns to the mailbox.
        ChatMidlet.photoScreen.returnScreen = this;
        ChatMidlet.photoScreen.setImage(img);
        ImageUtil.gameCanvas.setScreen(ChatMidlet.photoScreen);
    }
}
