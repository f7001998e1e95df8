/*
 * A settings screen with a font size list, a background colour grid and three checkbox rows, each
 * seeded in the constructor from the matching Settings field. Nothing is written back until
 * handleKey sees key -7. That key copies every control into Settings, refreshes the painter and
 * the chat room colours, saves, and switches to the chat room screen. Every key first goes through
 * handleItemKey; keys other than -7 are then passed on to the base screen.
 */
package unnamed;

import chat.ChatMidlet;

import javax.microedition.midlet.MIDlet;

public final class ChatSetupScreen extends BaseScreen {
    private ChoiceGrid colorChoice;
    private ContactList fontSizeList;
    private ToggleItem clockToggle;
    private ToggleItem joinLeaveToggle;
    private ToggleItem tickerToggle;
    /**
     * One palette row of nine entries: index 0 holds -1 rather than a colour, and entries 1 to 8
     * are RGB values.
     */
    public static int[][] colorPalette = {
        {
            -1, 0xeeeeee, 0xffffcc, 0xffcccc, 0xffcc99,
            0xccffcc, 0xccffff, 0xccccff, 0xffccff
        }
    };

    public ChatSetupScreen(MIDlet m) {
        super(m);
        // animated 1 is the same setting ChatScreen2 uses before building its items.
        animated = 1;
        showTitleBar();
        showSoftKeys();
        title = Strings.getText(38);
        leftLabel = Strings.getText(25);
        rightLabel = Strings.getText(125);
        super.root.addLabel(Strings.getText(44));
        // Indented 5 pixels from the layout cursor and narrowed by the scroll bar plus 10 pixels
        // of margin.
        fontSizeList = new ContactList(super.root.cursorX + 5,
                                   super.root.cursorY,
                                   super.root.width - CanvasBase.scrollBarWidth - 10,
                                   ImageUtil.lineHeight);
        // The choices offered are whatever sizes CanvasBase.fontSizes holds, shown as decimal text.
        // The current Settings.fontSize is preselected by matching that text.
        String[] names = new String[CanvasBase.fontSizes.length];
        for (int i = 0; i < CanvasBase.fontSizes.length; i++) {
            names[i] = Integer.toString(CanvasBase.fontSizes[i]);
        }
        fontSizeList.setItems(names);
        fontSizeList.select(Integer.toString(Settings.fontSize));
        addItem(fontSizeList);
        super.root.addLabel(Strings.getText(40));
        // The grid's labels are the decimal indices 0 to 8, which is why select below can find the
        // saved index by turning it into a string.
        String[][] indexLabels = new String[1][colorPalette[0].length];
        for (int i = 0; i < colorPalette[0].length; i++) {
            indexLabels[0][i] = Integer.toString(i);
        }
        colorChoice = new ChoiceGrid(5, super.root.cursorY,
                                     contentWidth() - CanvasBase.scrollBarWidth - 12,
                                     ImageUtil.lineHeight);
        colorChoice.setItems(indexLabels, colorPalette);
        colorChoice.select(Integer.toString(Settings.backgroundIndex));
        addItem(colorChoice);
        int rowY = super.root.cursorY + 2;
        // Each row is a square checkbox lineHeight wide at x 3, with a label 2 pixels to its
        // right; with lineHeight 14 the label starts at x 19 and is contentWidth minus 19 wide, so
        // it ends at contentWidth.
        clockToggle = new ToggleItem(3, rowY, ImageUtil.lineHeight, ImageUtil.lineHeight);
        clockToggle.checked = Settings.showClock;
        addItem(clockToggle);
        addItem(new TextBlock(3 + ImageUtil.lineHeight + 2, rowY,
                        contentWidth() - (5 + ImageUtil.lineHeight), ImageUtil.lineHeight,
                        Strings.getText(45)));
        // Rows are stacked lineHeight plus 2 pixels apart.
        rowY += ImageUtil.lineHeight + 2;
        joinLeaveToggle = new ToggleItem(3, rowY, ImageUtil.lineHeight, ImageUtil.lineHeight);
        joinLeaveToggle.checked = Settings.showJoinLeave;
        addItem(joinLeaveToggle);
        addItem(new TextBlock(3 + ImageUtil.lineHeight + 2, rowY,
                        contentWidth() - (5 + ImageUtil.lineHeight), ImageUtil.lineHeight,
                        Strings.getText(56)));
        rowY += ImageUtil.lineHeight + 2;
        tickerToggle = new ToggleItem(3, rowY, ImageUtil.lineHeight, ImageUtil.lineHeight);
        tickerToggle.checked = Settings.scrollTicker;
        addItem(tickerToggle);
        addItem(new TextBlock(3 + ImageUtil.lineHeight + 2, rowY,
                        contentWidth() - (5 + ImageUtil.lineHeight), ImageUtil.lineHeight,
                        Strings.getText(78)));
        layout();
        super.root.refresh();
    }

    public final void handleKey(int key) {
        handleItemKey(key);
        // -7: save the chosen settings and return to the chat
        if (key == -7) {
            // The selected text is one of the strings built from CanvasBase.fontSizes, so it
            // parses back to an int.
            Settings.fontSize = Integer.parseInt(fontSizeList.getSelected());
            fontSizeList.close();
            // The grid's position is stored, not its label text.
            Settings.backgroundIndex = colorChoice.selectedIndex;
            Settings.showClock = clockToggle.checked;
            Settings.showJoinLeave = joinLeaveToggle.checked;
            Settings.scrollTicker = tickerToggle.checked;
            // Every Settings field is assigned before the painter calls, the chat room colour
            // update and the save run.
            Painter.reload();
            Painter.rebuild();
            ChatMidlet.chatRoomScreen.applyColorScheme();
            Settings.save();
            ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
        } else {
            super.handleKey(key);
        }
    }

}
