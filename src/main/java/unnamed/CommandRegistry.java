/*
 * Profile editor built as one scrolling form: seven text fields, a gender list, two more text
 * fields, a colour grid and two action entries. loadProfile fetches the user's profile through the
 * chat room screen's connection and spreads its entries over the fields and the gender list. save
 * checks gender and the date field, then sends the same entries as newline-separated text, saves
 * the profile and sets the colour. Action ids 63 and 125 are the two entries at the bottom.
 */
package unnamed;

import chat.ChatMidlet;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;

/**
 * Edit-profile form: the profile fields, gender, nick colour, "Foto-foto saya" and "Simpan".
 * Saving uploads the fields (FU, then SPINFO) and sets the colour (S_COLOR).
 */
public final class CommandRegistry extends BaseScreen {
    // labels of the text fields, the same order as ImageCache.LABELS without gender
    private static final int[] FIELDS = {128, 129, 130, 131, 132, 133, 134};
    /**
     * The two slots beyond FIELDS are the fields placed after the gender list, labelled 157 and
     * 158.
     */
    private Config[] fields = new Config[FIELDS.length + 2];
    private ContactList gender;
    private ChoiceGrid colour;
    private KeypadInput keypad;

    public CommandRegistry(MIDlet m) {
        super(m);
        showTitleBar();
        title = Strings.getText(41);
        showSoftKeys();
        int w = contentWidth() - CanvasBase.scrollBarWidth - 10;
        for (int i = 0; i < fields.length; i++) {
            // The gender label and list are inserted just before the first extra field, so they
            // sit between the two groups of fields.
            if (i == FIELDS.length) {
                root.addLabel(Strings.getText(146));
                gender = new ContactList(5, root.cursorY, w, ImageUtil.lineHeight);
                gender.setItems(new String[] {Strings.getText(147), Strings.getText(148)});
                addItem(gender);
            }
            root.addLabel(Strings.getText(i < FIELDS.length ? FIELDS[i] : i == FIELDS.length ? 157 : 158));
            fields[i] = new Config(5, root.cursorY, w, ImageUtil.lineHeight);
            addItem(fields[i]);
        }
        root.addLabel(Strings.getText(138));
        // Two lines high, one line for each row of the colour grid.
        colour = new ChoiceGrid(5, root.cursorY, w, ImageUtil.lineHeight * 2);
        colour.setItems(ChoiceGrid.COLOR_NAMES, ChoiceGrid.COLOR_VALUES);
        addItem(colour);
        addItem(new IconLabel(5, root.cursorY + 2, w, ImageUtil.lineHeight, Strings.getText(63), 63));
        addItem(new IconLabel(5, root.cursorY + 2, w, ImageUtil.lineHeight, Strings.getText(125), 125));
        root.setFocus(fields[0]);
        keypad = new KeypadInput();
        keypad.attach(this);
        initialized = true;
    }

    public final boolean isAvailable() {
        return ChatMidlet.chatRoomScreen.connection != null;
    }

    /**
     * Loads the user's own profile into the form, or empties the form when there is none.
     */
    public final void loadProfile() throws IOException {
        String[] info = null;
        try {
            info = ChatMidlet.chatRoomScreen.connection.getProfile(ChatMidlet.loginScreen.getNick());
        } catch (ChatException e) {
        }
        setMode(0);
        // Entry 7 selects the gender, and later entries shift down one slot (info[8] goes to
        // fields[7]). At most 10 entries are read.
        for (int i = 0; info != null && i < info.length && i <= fields.length; i++) {
            if (i == FIELDS.length) {
                gender.select(info[i]);
            } else {
                fields[i < FIELDS.length ? i : i - 1].setText(info[i]);
            }
        }
    }

    // 0 empties the form
    public final void setMode(int mode) {
        // The mode value is not used: every call empties all fields and rebuilds the gender list.
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText("");
        }
        gender.setItems(new String[] {Strings.getText(147), Strings.getText(148)});
    }

    public final void setLevel(int level) {
        // The level is used directly as the flat index of the selected colour cell.
        colour.selectedIndex = level;
    }

    public final void updateStatus() {
        leftLabel = root.focused instanceof Config && !((Config) root.focused).text.equals("") ? Strings.getText(119)
                : root.focused == gender ? Strings.getText(25) : "";
        centerLabel = root.focused instanceof IconLabel ? Strings.getText(122) : "";
        rightLabel = Strings.getText(118);
    }

    public final void handleKey(int key) {
        // While the gender list is open, -7 only closes it; a second -7 leaves the form.
        if (key == -7 && gender.opened) {
            gender.close();
        } else if (key == -7) {
            ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
        } else {
            super.handleKey(key);
        }
    }

    public final void handleAction(int id, boolean yes) {
        if (id == 63) {
            ChatMidlet.myPhotosScreen.open();
        } else if (id == 125) {
            save();
        }
    }

    private void save() {
        // fields[3] holds the date checked below as day, month, year.
        String date = fields[3].text.trim();
        if (gender.getSelected().equals("")) {
            // Id -10 matches no action in handleAction, so closing these alerts only returns to
            // the form.
            showAlert(Strings.getText(149), -10);
            return;
        }
        if (!date.equals("")) {
            int[] dmy = new int[3];
            int part = 0;
            // Every non-digit ends the current part. "31.12.1999" gives 31, 12, 1999, while
            // "5/13/2020" gives month 13 and fails the month check. The day is not checked against
            // the month.
            for (int i = 0; i < date.length() && part < 3; i++) {
                char c = date.charAt(i);
                if (c >= '0' && c <= '9') {
                    dmy[part] = dmy[part] * 10 + c - '0';
                } else {
                    part++;
                }
            }
            if (dmy[0] < 1 || dmy[0] > 31 || dmy[1] < 1 || dmy[1] > 12) {
                showAlert(Strings.getText(14), -10);
                return;
            }
            if (dmy[2] < 1900 || dmy[2] > 2100) {
                showAlert(Strings.getText(15), -10);
                return;
            }
        }
        // The lines follow the same order that loadProfile reads: seven fields, the gender, then
        // the two extra fields.
        StringBuffer profile = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            if (i == FIELDS.length) {
                profile.append(gender.getSelected()).append('\n');
            }
            profile.append(fields[i].text).append('\n');
        }
        try {
            // The upload, the profile save and the colour call run in order. A failure at any step
            // shows its message and stays on the form.
            FileTransferClient client = ChatMidlet.chatRoomScreen.connection;
            client.uploadFile(SocketClient.encode(profile.toString()));
            client.saveProfile();
            client.setColor(colour.selectedValue());
            ChatMidlet.chatRoomScreen.setOwnLevel(colour.selectedIndex);
            ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
        } catch (Exception e) {
            showAlert(Strings.getText(43) + "\n" + e.getMessage(), -10);
        }
    }
}
