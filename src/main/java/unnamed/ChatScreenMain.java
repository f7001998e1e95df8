/*
 * Login form that checks the nick and password, saves them to Settings and then logs in on a
 * background thread. Meanwhile the wait screen shows progress and a Cancel button. The thread
 * builds a FileTransferClient, hands it to the chat room screen as its connection and logs in. It
 * then lists users, or returns to this form with an alert or a registration prompt. cancel() and
 * run share the cancelled flag and the client, so a cancelled attempt ends silently.
 */
package unnamed;

import chat.ChatMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Login screen: nick, password and "remember password"; fire connects, the right soft key exits.
 * The login runs on its own thread behind the wait screen, whose Cancel button calls cancel().
 */
public final class ChatScreenMain extends BaseScreen implements Runnable {
    private Config nameField;
    private Config passwordField;
    private ToggleItem rememberToggle;
    private KeypadInput keypad;
    /**
     * Kept across attempts, so each new login first closes the previous client.
     */
    private FileTransferClient client = null;
    private String nick = "";
    /**
     * Set by cancel() before it closes the client, so the login thread sees it when its blocked
     * call fails.
     */
    private boolean cancelled = false;

    public ChatScreenMain(MIDlet m) {
        super(m);
        showTitleBar();
        title = Strings.getText(28);
        showSoftKeys();
        // The field width leaves room for the scroll bar and a 5-pixel margin on each side.
        int w = contentWidth() - CanvasBase.scrollBarWidth - 10;
        addItem(new TextBlock(0, 5, contentWidth(), ImageUtil.lineHeight, Strings.getText(127)));
        nameField = new Config(5, root.cursorY, w, ImageUtil.lineHeight);
        addItem(nameField);
        addItem(new TextBlock(0, root.cursorY, contentWidth(), ImageUtil.lineHeight, Strings.getText(139)));
        passwordField = new Config(5, root.cursorY, w, ImageUtil.lineHeight);
        addItem(passwordField);
        // The toggle and its text share this row, with the text placed just right of the square
        // toggle.
        int rowY = root.cursorY + 2;
        rememberToggle = new ToggleItem(5, rowY, ImageUtil.lineHeight, ImageUtil.lineHeight);
        addItem(rememberToggle);
        addItem(new TextBlock(7 + ImageUtil.lineHeight, rowY, contentWidth() - 12 - ImageUtil.lineHeight,
                ImageUtil.lineHeight, Strings.getText(81)));
        root.setFocus(nameField);
        keypad = new KeypadInput();
        keypad.attach(this);
        initialized = true;
    }

    /**
     * Fills the empty form from the saved settings and shows it, unless the splash is still up.
     */
    public final void activate() {
        // The form is filled only while the nick is empty, so values the user already typed are
        // not replaced.
        if (nameField.text.equals("")) {
            nameField.setText(Settings.nick);
            passwordField.setText(Settings.password);
            rememberToggle.checked = Settings.rememberPassword;
        }
        // The screen is switched only when the current screen is a BaseScreen; the form is
        // repainted either way.
        if (ImageUtil.gameCanvas.currentScreen instanceof BaseScreen) {
            ImageUtil.gameCanvas.setScreen(this);
        }
        refresh();
    }

    public final void setName(String name) {
        nameField.setText(name);
    }

    public final void setPassword(String password) {
        passwordField.setText(password);
    }

    public final String getNick() {
        return nick;
    }

    public final void updateStatus() {
        // The delete label appears only when the focused text field has something to delete.
        leftLabel = root.focused instanceof Config && !((Config) root.focused).text.equals("") ? Strings.getText(119) : "";
        centerLabel = Strings.getText(28);
        rightLabel = Strings.getText(58);
    }

    public final void handleKey(int key) {
        if (key == -7) {
            ((ChatMidlet) midlet).destroyQuietly();
            return;
        }
        // Fire on the toggle goes to the base class, so it flips the toggle instead of logging in.
        if (mapKey(key) == Canvas.FIRE && root.focused != rememberToggle) {
            if (nameField.text.trim().equals("")) {
                showAlert(Strings.getText(57), 0);
            } else if (passwordField.text.trim().equals("")) {
                showAlert(Strings.getText(69), 0);
            } else {
                // The nick is stored trimmed, while the password is used exactly as typed.
                nick = nameField.text.trim();
                Settings.nick = nick;
                Settings.password = passwordField.text;
                Settings.rememberPassword = rememberToggle.checked;
                Settings.save();
                cancelled = false;
                // Settings are saved before the connection is tried, so a failed login still
                // remembers the form.
                new Thread(this).start();
            }
            return;
        }
        super.handleKey(key);
    }

    public final void run() {
        ChatMidlet.waitScreen.setText(Strings.getText(111));
        ChatMidlet.waitScreen.showCancel();
        ImageUtil.gameCanvas.setScreen(ChatMidlet.waitScreen);
        ChatRoomScreen chat = ChatMidlet.chatRoomScreen;
        chat.clearChat();
        // The previous session's chat text and user lists are cleared before connecting.
        chat.setUserLists(new Vector(), new Vector());
        chat.buildUserMenu();
        if (client != null) {
            client.closeQuietly();
        }
        try {
            // A missing or non-numeric Chat-Port property makes parseInt throw, which the last
            // catch handles by returning to the form.
            client = new FileTransferClient(midlet.getAppProperty("Chat-Host"),
                    Integer.parseInt(midlet.getAppProperty("Chat-Port")), nick, passwordField.text);
            chat.connection = client;
            client.setChatListener(chat);
            client.setListener(ChatMidlet.registrationScreen);
            // false means the server showed its advert slot: the second call starts the session
            while (!client.login()) {
            }
            client.setListener(chat);
            // Once logged in the attempt can no longer be cancelled, so the Cancel button is
            // removed before users are listed.
            ChatMidlet.waitScreen.hideCancel();
            client.listUsers();
        } catch (ChatException e) {
            if (cancelled) {
                return;
            }
            // Reply code 522 leads to a prompt with id 103 offering registration instead of a
            // plain failure.
            if (client.getLastCode() == 522) {
                client.drainPending();
                ImageUtil.gameCanvas.setScreen(this);
                showPrompt(Strings.getText(103), 103);
            } else {
                client.closeQuietly();
            }
        } catch (IOException e) {
            if (!cancelled) {
                client.closeQuietly();
                ImageUtil.gameCanvas.setScreen(this);
                showAlert(Strings.getText(30), 50);
            }
        } catch (Exception e) {
            // Any other failure returns to the form without an alert.
            ImageUtil.gameCanvas.setScreen(this);
        }
    }

    /**
     * Stops a login that is still running and returns to the form.
     */
    public final void cancel() {
        cancelled = true;
        if (client != null) {
            // suppressErrors is set before closing, so the close does not report an error for the
            // cancelled attempt.
            client.suppressErrors = true;
            client.closeQuietly();
        }
        ChatMidlet.waitScreen.hideCancel();
        ImageUtil.gameCanvas.setScreen(this);
    }

    public final void handleAction(int id, boolean yes) {
        // Accepting prompt 103 carries the nick and password to the registration screen; declining
        // it, or closing alert 50, closes the client.
        if (id == 103 && yes) {
            ChatMidlet.registrationScreen.setName(nick);
            ChatMidlet.registrationScreen.setPassword(passwordField.text);
            ImageUtil.gameCanvas.setScreen(ChatMidlet.registrationScreen);
        } else if (id == 103 || id == 50) {
            client.closeQuietly();
        }
    }
}
