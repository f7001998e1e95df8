/*
 * Lets the user send a private message to one chat-room user, either as typed text (mode 0) or as
 * a recorded voice clip (mode 1). The constructor lays out a contact list, a text label and input,
 * and voice controls on the same rows; setMode shows one set and hides the other. Contacts are
 * copied from the chat room screen's name and level lists, and every send goes through that
 * screen's connection. In text mode the fire key opens a TextBox whose commands bring the text
 * back, and a later press sends it. In voice mode handleAction starts and stops capture into a
 * memory buffer, which run uploads on its own thread.
 */
package unnamed;

import chat.ChatMidlet;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.midlet.MIDlet;

public final class ChatScreen extends BaseScreen implements CommandListener, Runnable {
    private ContactList contactList;
    /**
     * Holds the audio captured by the last recording; null or empty means there is no clip to
     * send, and also hides the Send label. A new recording replaces it, and it is dropped after a
     * successful upload or when leaving with key -7.
     */
    private ByteArrayOutputStream recordBuffer = null;
    private RecordControl recordControl = null;
    private String elapsed;
    private IconLabel recordButton;
    private Player player = null;
    public Config messageInput;
    private KeypadInput keypad;
    private TextBox inputBox = null;
    private TextBlock recorderLabel = null;
    private TextBlock messageLabel = null;
    private TextBlock timerLabel = null;
    /**
     * 0 shows the text controls and 1 shows the voice controls; handleKey and both label methods
     * branch on it.
     */
    private int mode = 0;
    /**
     * True from a successful capture start until handleAction 20. While it is true, tick refreshes
     * the timer, and leaving or sending stops the capture first.
     */
    private boolean recording = false;
    private long recordStart = 0;
    private Command cancelCommand = null;
    private Command sendCommand = null;
    /**
     * Text last brought back from the TextBox; handleKey compares the input with it to tell
     * whether the text was edited after the TextBox closed.
     */
    private String lastText = "";
    /**
     * Time the TextBox was last shown; this is where the reported typing time starts.
     */
    private long openedAt;
    /**
     * Time the TextBox's send command was last chosen.
     */
    private long sentAt;
    /**
     * Nick of the last recipient; refreshContacts selects it again after rebuilding the list.
     */
    public String recipient = "";

    public ChatScreen(MIDlet m) {
        super(m);
        showTitleBar();
        super.title = Strings.getText(88);
        showSoftKeys();
        super.rightLabel = Strings.getText(118);
        this.root.clearItems();
        addItem(new TextBlock(5, 5, contentWidth() - 10, ImageUtil.lineHeight, Strings.getText(137)));
        // Rows are stacked one line height apart. With a line height of 20, the heading sits at y
        // 5, the contact list at 25, the message label at 45 and the input at 65.
        int labelY2 = 5 + ImageUtil.lineHeight;
        this.contactList = new ContactList(5, labelY2, contentWidth() - 10, ImageUtil.lineHeight);
        addItem(this.contactList);
        int txtY = labelY2 + ImageUtil.lineHeight;
        // Saved so the voice controls can be laid out again starting from the message row.
        int savedY = this.root.cursorY;
        this.messageLabel = new TextBlock(5, txtY, contentWidth() - 10, ImageUtil.lineHeight, Strings.getText(136));
        addItem(this.messageLabel);
        int txtY2 = txtY + ImageUtil.lineHeight;
        this.messageInput = new Config(5, txtY2, contentWidth() - 10, ImageUtil.lineHeight);
        // The three input modes are combined by bitwise OR; the 200 limit matches the truncation
        // in commandAction and the TextBox size.
        this.messageInput.setInputMode(Config.MODE_LOWER | Config.MODE_UPPER | Config.MODE_NUMERIC);
        this.messageInput.setMaxLength(200);
        addItem(this.messageInput);
        // the voice controls take the rows of the text controls, only one set is shown at a time
        this.root.cursorY = savedY;
        this.root.cursorY += ImageUtil.lineHeight;
        this.recorderLabel = new TextBlock(Strings.getText(9));
        addItem(this.recorderLabel);
        // The button is as wide as the recorder label text plus 10 pixels.
        this.recordButton = new IconLabel(5, this.root.cursorY, 10 + font.stringWidth(Strings.getText(9)), ImageUtil.lineHeight);
        this.recordButton.setCaption(Strings.getText(19), 0);
        addItem(this.recordButton);
        this.timerLabel = new TextBlock("");
        addItem(this.timerLabel);
        this.initialized = true;
        this.keypad = new KeypadInput();
        this.keypad.attach(this);
        refresh();
        // Set after refresh(), so the refresh runs with the earlier animated value.
        this.animated = 1;
    }

    public final void onStart() {
        // The keypad is attached again each time the screen starts, as the constructor does once.
        this.keypad.attach(this);
        refresh();
    }

    public final void refreshContacts() {
        // The names list is locked while both arrays are built. The level list must hold one level
        // per name, index for index, or elementAt fails.
        synchronized (ChatMidlet.chatRoomScreen.userNames) {
            String[] names = new String[ChatMidlet.chatRoomScreen.userNames.size()];
            for (int i = 0; i < ChatMidlet.chatRoomScreen.userNames.size(); i++) {
                names[i] = ChatMidlet.chatRoomScreen.userNames.elementAt(i).toString();
            }
            this.contactList.setItems(names);
            int[] levels = new int[ChatMidlet.chatRoomScreen.userNames.size()];
            for (int i2 = 0; i2 < ChatMidlet.chatRoomScreen.userNames.size(); i2++) {
                // Each level becomes a list colour through ImageUtil.toColor, so names and colours
                // keep the same order.
                levels[i2] = ImageUtil.toColor(((Integer) ChatMidlet.chatRoomScreen.userLevels.elementAt(i2)).intValue());
            }
            this.contactList.setColors(levels);
        }
        // After the items are replaced, the last recipient is selected again by name.
        this.contactList.select(this.recipient);
        if (this.mode == 1) {
            // The caption number matches a handleAction case: 10 starts a recording and 20 stops
            // it, so this resets the button to start.
            this.recordButton.setCaption(Strings.getText(19), 10);
        }
    }

    /**
     * Returns true only when, after select, the list's selection equals nick exactly; any other
     * selection gives false.
     */
    public final boolean selectRecipient(String nick) {
        this.contactList.select(nick);
        if (!nick.equals(this.contactList.getSelected())) {
            return false;
        }
        return true;
    }

    public final void setMode(int m) {
        this.mode = m;
        // Any mode other than 1 shows the text controls. The timer text is cleared each time voice
        // mode is shown.
        if (this.mode == 1) {
            this.recorderLabel.show();
            this.recordButton.show();
            this.timerLabel.show();
            this.timerLabel.setText("");
            this.messageLabel.hide();
            this.messageInput.hide();
        } else {
            this.recorderLabel.hide();
            this.recordButton.hide();
            this.timerLabel.hide();
            this.messageLabel.show();
            this.messageInput.show();
        }
        // The root is refreshed so the layout follows the visibility changes.
        this.root.refresh();
    }

    public final void handleAction(int id, boolean yes) {
        switch (id) {
            case 10:
                try {
                    // Capture types are scanned for any entry containing "amr"; if none does, the
                    // loop goes straight to 8 kHz 16-bit mono.
                    String[] formats = Manager.getSupportedContentTypes("capture");
                    boolean hasAmr = false;
                    for (int i = 0; i < formats.length; i++) {
                        if (formats[i].indexOf("amr") != -1) {
                            hasAmr = true;
                        }
                    }
                    // retry without AMR if the AMR capture fails
                    while (true) {
                        try {
                            if (hasAmr) {
                                this.player = Manager.createPlayer("capture://audio?encoding=amr");
                            } else {
                                this.player = Manager.createPlayer("capture://audio?rate=8000&bits=16&channels=1");
                            }
                            this.player.realize();
                            this.recordControl = (RecordControl) this.player.getControl("RecordControl");
                            this.recordBuffer = new ByteArrayOutputStream();
                            // The stream is set before startRecord, as RecordControl requires. The
                            // fresh buffer replaces any earlier clip.
                            this.recordControl.setRecordStream(this.recordBuffer);
                            this.recordControl.startRecord();
                            this.player.start();
                            // Caption number 20 makes the next press stop the recording.
                            this.recordButton.setCaption(Strings.getText(23), 20);
                            this.recording = true;
                            this.recordStart = System.currentTimeMillis();
                            break;
                        } catch (Exception me) {
                            // the failed player gives up the capture device before the retry
                            if (this.player != null) {
                                this.player.close();
                            }
                            // Once the plain format has also failed there is nothing left to try,
                            // so the error goes to the outer catch and its alert.
                            if (!hasAmr) {
                                throw me;
                            }
                            hasAmr = false;
                        }
                    }
                } catch (Exception error) {
                    showAlert("Error:" + error.toString(), -10);
                    break;
                }
                break;
            case 20:
                try {
                    // Cleared first so tick stops updating; updateTimer then shows the final
                    // length once.
                    this.recording = false;
                    updateTimer();
                    this.recordControl.stopRecord();
                    // commit finishes writing the clip into recordBuffer; its size then decides
                    // whether Send is offered.
                    this.recordControl.commit();
                    this.recordControl = null;
                    this.player.close();
                    this.player = null;
                } catch (Exception error) {
                    showAlert("Error:" + error.toString(), -10);
                    this.player.close();
                    this.player = null;
                }
                this.recordButton.setCaption(Strings.getText(20), 10);
                break;
        }
        // Labels are recomputed after either action, so Send and the button label follow the new
        // state.
        updateCommands();
    }

    public final void updateCommands() {
        // With the contact list focused only the left label is set here; the centre label is
        // cleared only when there is no text.
        if (this.root.focused == this.contactList) {
            this.leftLabel = Strings.getText(25);
            if (this.messageInput.text.equals("")) {
                this.centerLabel = "";
                return;
            }
            return;
        }
        // In text mode an empty input puts T9 in the centre. A pressed, non-empty input sets the
        // left label to text 119.
        if (this.mode == 0) {
            if (this.messageInput.text.equals("")) {
                this.leftLabel = "";
                this.centerLabel = "T9";
                return;
            } else if (this.messageInput.isPressed()) {
                this.leftLabel = Strings.getText(119);
                return;
            } else {
                return;
            }
        }
        // Send is offered only when a committed clip holds at least one byte.
        this.centerLabel = (this.recordBuffer == null || this.recordBuffer.size() <= 0) ? "" : "Send";
        if (this.root.focused == this.recordButton) {
            this.leftLabel = this.recording ? Strings.getText(23) : Strings.getText(36);
        } else {
            this.leftLabel = "";
        }
    }

    @Override // unnamed.BaseScreen
    public final void updateStatus() {
        // clearLabels resets every label first, so each branch below sets only the labels it
        // needs.
        clearLabels();
        this.title = Strings.getText(88);
        if (this.contactList.opened) {
            this.leftLabel = Strings.getText(122);
        } else if (this.mode == 0) {
            // Label 85 appears only when a recipient is selected and the text is non-empty. A
            // pressed input then overrides it: T9 when empty, text 119 on the left otherwise.
            this.centerLabel = (this.contactList.getSelected().equals("") || this.messageInput.text.equals("")) ? "" : Strings.getText(85);
            if (this.messageInput.isPressed()) {
                if (this.messageInput.text.equals("")) {
                    this.centerLabel = "T9";
                } else {
                    this.leftLabel = Strings.getText(119);
                }
            }
        } else {
            this.centerLabel = (this.recordBuffer == null || this.recordBuffer.size() <= 0) ? "" : "Send";
            if (this.root.focused == this.recordButton) {
                this.leftLabel = this.recording ? Strings.getText(23) : Strings.getText(36);
            } else {
                this.leftLabel = "";
            }
        }
        this.rightLabel = Strings.getText(118);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == this.sendCommand) {
            // sentAt marks the end of typing for the typing time that handleKey sends later.
            this.sentAt = System.currentTimeMillis();
            ImageUtil.display.setCurrent(ImageUtil.gameCanvas);
            ImageUtil.gameCanvas.setScreen(this);
            // The text is filtered to allowed characters and then cut to 200, so a 230-character
            // result keeps its first 200.
            String s = ChatRoomScreen.filterAllowedChars(this.inputBox.getString());
            // The box is emptied so the next open starts blank.
            this.inputBox.setString("");
            if (s.length() > 200) {
                s = s.substring(0, 200);
            }
            // lastText is kept so a later edit of the input can be detected.
            this.lastText = s;
            this.messageInput.setText(this.lastText);
            updateStatus();
        }
        // Cancel returns to the canvas and leaves messageInput as it was.
        if (c == this.cancelCommand) {
            this.inputBox.setString("");
            ImageUtil.display.setCurrent(ImageUtil.gameCanvas);
            ImageUtil.gameCanvas.setScreen(this);
        }
    }

    public final void handleKey(int key) {
        // mapKey gives the game action used for fire; key -7 is matched on its raw code.
        int action = mapKey(key);
        switch (key) {
            // Key -7 closes the open list first. Otherwise it stops any recording, returns to the
            // chat room and drops the recorded clip.
            case -7:
                if (this.contactList.opened) {
                    this.contactList.close();
                    return;
                }
                if (this.recording) {
                    handleAction(20, true);
                }
                ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
                this.recordBuffer = null;
                return;
            default:
                switch (action) {
                    case Canvas.FIRE:
                        if (this.contactList.opened) {
                            this.contactList.close();
                            return;
                        }
                        if (this.mode == 0) {
                            // A pressed, empty input opens the TextBox. The box and its two
                            // commands are built once and then reused.
                            if (this.messageInput.isPressed() && this.messageInput.text.equals("")) {
                                if (this.inputBox == null) {
                                    this.inputBox = new TextBox(Strings.getText(7), "", 200, TextField.ANY);
                                    this.sendCommand = new Command(Strings.getText(85), Command.OK, 0);
                                    this.cancelCommand = new Command(Strings.getText(118), Command.BACK, 0);
                                    this.inputBox.addCommand(this.sendCommand);
                                    this.inputBox.addCommand(this.cancelCommand);
                                    this.inputBox.setCommandListener(this);
                                }
                                ImageUtil.display.setCurrent(this.inputBox);
                                // openedAt is reset on every open, so the typing time covers only
                                // the latest edit.
                                this.openedAt = System.currentTimeMillis();
                                return;
                            }
                            if (!this.messageInput.text.equals("")) {
                                try {
                                    // Without a selected contact an alert is shown and the text is
                                    // kept.
                                    if (this.contactList.getSelected().equals("")) {
                                        showAlert(Strings.getText(104), -10);
                                        return;
                                    }
                                    this.recipient = this.contactList.getSelected();
                                    // typing time is only reported for a message sent within 15 s of editing
                                    if (System.currentTimeMillis() - this.sentAt < 15000) {
                                        // Example: opened at 1000 ms and sent from the TextBox at
                                        // 9000. Pressed at 12000 with the text unchanged, it
                                        // reports 8000 ms; after an edit, 11000 ms. Pressed at
                                        // 30000, it reports 0.
                                        if (this.messageInput.text.equals(this.lastText)) {
                                            ChatMidlet.chatRoomScreen.connection.sendMail(this.contactList.getSelected(), this.messageInput.text, this.sentAt - this.openedAt);
                                        } else {
                                            ChatMidlet.chatRoomScreen.connection.sendMail(this.contactList.getSelected(), this.messageInput.text, System.currentTimeMillis() - this.openedAt);
                                        }
                                    } else {
                                        ChatMidlet.chatRoomScreen.connection.sendMail(this.contactList.getSelected(), this.messageInput.text, 0L);
                                    }
                                    // The input is cleared only after sendMail returns, so a
                                    // failed send keeps the text.
                                    this.messageInput.setText("");
                                } catch (Exception e) {
                                    // the listener has shown the failure on the chat room;
                                    // showing that view again would close its alert
                                    return;
                                }
                                ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
                                return;
                            }
                        } else {
                            // Recording is stopped first so the clip is committed to recordBuffer
                            // before its size is checked.
                            if (this.recording) {
                                handleAction(20, true);
                            }
                            if (this.contactList.getSelected().equals("")) {
                                showAlert(Strings.getText(104), -10);
                                return;
                            }
                            if (this.recordBuffer != null && this.recordBuffer.size() > 0) {
                                this.recipient = this.contactList.getSelected();
                                // The upload runs in run on a new thread rather than in the key
                                // handler; with no clip recorded, nothing happens.
                                Thread upload = new Thread(this);
                                upload.start();
                            }
                        }
                        return;
                    default:
                        super.handleKey(key);
                        return;
                }
        }
    }

    public final void run() {
        // The wait screen stays up while the clip is uploaded and announced.
        ImageUtil.gameCanvas.setScreen(ChatMidlet.waitScreen);
        ChatMidlet.waitScreen.setText(Strings.getText(97));
        try {
            // The clip is uploaded first, then announced to the selected contact under a
            // time-based .snd name. On a failure the clip is kept here to be sent again.
            ChatMidlet.chatRoomScreen.connection.uploadFile(this.recordBuffer.toByteArray());
            ChatMidlet.chatRoomScreen.connection.sendAudio(this.contactList.getSelected(), "aud" + System.currentTimeMillis() + ".snd");
        } catch (Exception e) {
            ImageUtil.gameCanvas.setScreen(this);
            showAlert("Error:" + e.toString(), -10);
            return;
        }
        // The buffer is cleared only after both calls succeed.
        this.recordBuffer = null;
        ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
    }

    /**
     * Formats the elapsed time as mm:ss. For example, 125000 ms gives 125 s, which is "02:05";
     * from 100 minutes on, the minutes take three digits.
     */
    private void updateTimer() {
        long milliseconds = System.currentTimeMillis() - this.recordStart;
        long seconds = milliseconds / 1000;
        this.elapsed = "";
        if (seconds / 60 < 10) {
            this.elapsed = "0";
        }
        this.elapsed += Long.toString(seconds / 60) + ":";
        if (seconds % 60 < 10) {
            this.elapsed += "0";
        }
        this.elapsed += Long.toString(seconds % 60);
        this.timerLabel.setText(this.elapsed);
    }

    @Override // unnamed.BaseScreen
    public final void tick() {
        // The timer is refreshed on each tick only while recording.
        if (this.recording) {
            updateTimer();
        }
        super.tick();
    }
}
