package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Image;

/**
 * MessageList.java
 * Vertical scrollable list of messages with images and sound support
 */
// message list used for chat window
public final class MessageList extends ListView {

    /**
     * Oldest entries beyond this count are dropped after each add.
     */
    public int maxMessages = 30;
    
    // parent assigned to each new entry
    public ParentList parentList;
    public int indent = 0;
    // whether new messages are inserted at the top
    public boolean reverseOrder = false;
    
    // Message list used in chat window constructor
    public MessageList(int x, int y, int w, int h) {
        super(x, y, w, h);
        // Entries copy this flag, so messages added while false cannot be focused.
        focusable = false; // can't focus/select items
        pressed = 0;
    }
    
    // adds given text from the given sender
    public final void addText(String from, String text,
                                       int color, int padding)
    {
        // Passes padding through unchanged; sets no extra limit of its own.
        addEntry(from, text, color, padding);
    }

    // adds a message without sender
    public final synchronized void addNote(String note, int color) {
        addMessage(null, note, color);
    }

    // adds a message without padding
    public final synchronized void addMessage(String from, String msg,
                                              int color)
    {
        addEntry(from, msg, color, 0);
    }

    /**
     * Entry width subtracts 2 pixels and CanvasBase.scrollBarWidth from the list width; e.g. width
     * 176 and scrollBarWidth 6 give 168.
     */
    private synchronized void addEntry(String from, String msg, int color, int padding) {
        // create message component (line) with proper size
        SkinState entry = new SkinState(0, 0,
                width - 2 - CanvasBase.scrollBarWidth, 0);

        // set message image/text
        entry.userName = from;
        entry.padding = padding;
        entry.setContent(msg, color);
        entry.indent = indent;

        // entries without a parent list get one extra pixel of height
        if (parentList == null) {
            // Entries inside a parent list keep their own height; standalone ones get one pixel of
            // spacing.
            entry.setHeight(entry.height + 1);
        }
        entry.focusable = focusable;
        addItem(entry);
        
        // addItem has already appended the entry, so this inserts a second reference at the top,
        // and removing the last slot drops the appended reference only; the entry keeps its
        // images.
        if (reverseOrder) {
            items.insertElementAt(entry, 0);
            items.removeElementAt(items.size() - 1);
        }
        // set entry parent
        if (parentList != null) {
            entry.parentList = parentList;
        }
        // truncate old messages
        while (items.size() > maxMessages) {
            if (reverseOrder) {
                removeEntryAt(items.size() - 1);
            } else {
            // Calls onStop when a selected entry is about to be dropped from the top.
            if (((SkinState)items.elementAt(0)).isPressed()) {
                onStop();
            }
            removeEntryAt(0);
            }
            }
            // This runs inside the loop, so the layout is recomputed after every removal, and no
            // relayout happens when nothing is trimmed.
            relayout();
            }

    private synchronized void removeEntryAt(int idx) {
        // Out-of-range indexes are ignored rather than thrown.
        if (idx < items.size()) {
            // clear buffer
            SkinState entry = (SkinState) items.elementAt(idx);
            // clear image memory
            if (entry.images != null) {
                // Nulls each image slot so the entry's images can be collected even if the entry
                // is still referenced elsewhere.
                for (int im = 0; im < entry.images.length; im++) {
                    entry.images[im] = null;
                }
            }
            entry.images = null;
            entry.image = null;
            items.removeElementAt(idx);
        }
    }

    public final boolean isFirstSelected() {
        // Throws on an empty list; callers must check size first.
        return ((SkinState)items.elementAt(0)).isPressed();
    }

    public final boolean isLastSelected() {
        return ((SkinState)items.elementAt(items.size() - 1)).isPressed();
    }

    public final synchronized void addSound(String from, String url, byte[] sound, String type) {
        Calendar now = Calendar.getInstance();
        String dateString = "";
        // Builds a 24-hour "HH:MM" stamp; e.g. 9:05 becomes "09:05".
        String hourStr = Integer.toString(now.get(Calendar.HOUR_OF_DAY));
        if (hourStr.length() < 2) {
            hourStr = "0"+hourStr;
        }
        dateString += hourStr + ":";
        String minStr = Integer.toString(now.get(Calendar.MINUTE));
        if (minStr.length() <2) {
            minStr = "0"+minStr;
        }
        dateString += minStr;

        String msg = "sound\nfrom: "+SkinState.displayName(from) +
                "\ntime: "+dateString;

        // create message component (line) with proper size
        SkinState entry = new SkinState(0, 0, width - 2 -
                CanvasBase.scrollBarWidth, 0);

        // set message image/text
        entry.kind = 2;
        entry.fileName = url;
        entry.userName = from;
        entry.sound = sound;
        entry.mimeType = type;

        entry.setText(msg);
        entry.indent = indent;
        entry.focusable = focusable;
        addItem(entry);

        // Same reversal as addEntry: the appended copy is dropped and the new entry stays at the
        // top.
        if (reverseOrder) {
            items.insertElementAt(entry, 0);
            items.removeElementAt(items.size() - 1);
        }
        // set entry parent
        if (parentList != null) {
            entry.parentList = parentList;
        }
        // truncate old messages
        while (items.size() > maxMessages) {
            if (reverseOrder) {
                removeEntryAt(items.size() - 1);
            } else {
                // Unlike addEntry, no expiry check or onStop here before dropping the oldest
                // entry.
                removeEntryAt(0);
            }
        }
        // update layout
        relayout();
    }

    /**
     * Same layout as addSound, but the photo goes in image.
     */
    public final synchronized void addPhoto(String from, String url, Image photo) {
        Calendar now = Calendar.getInstance();
        String dateString = "";
        String hourStr = Integer.toString(now.get(Calendar.HOUR_OF_DAY));
        if (hourStr.length() < 2) {
            hourStr = "0"+hourStr;
        }
        dateString += hourStr + ":";
        String minStr = Integer.toString(now.get(Calendar.MINUTE));
        if (minStr.length() <2) {
            minStr = "0"+minStr;
        }
        dateString += minStr;
        String msg = "photo\nfrom: "+SkinState.displayName(from) +
                "\ntime: "+dateString;
        // create message component (line) with proper size
        SkinState entry = new SkinState(0, 0, width -2 -
                CanvasBase.scrollBarWidth, 0);

        // set message image/text
        entry.kind = 1; // image is 1, sound is 2
        entry.fileName = url;
        entry.userName = from;
        entry.image = photo;

        entry.setText(msg);
        entry.indent = indent;
        entry.focusable = focusable;
        addItem(entry);

        if (reverseOrder) {
            items.insertElementAt(entry, 0);
            items.removeElementAt(items.size() - 1);
        }
        // set entry parent
        if (parentList != null) {
            entry.parentList = parentList;
        }
        // truncate old messages
        while (items.size() > maxMessages) {
            if (reverseOrder) {
                removeEntryAt(items.size() - 1);
            } else {
                removeEntryAt(0);
            }
        }
        // update layout
        relayout();
    }
    private void relayout() {
        // Stacks items from y=1 with one pixel between them; e.g. heights 12 and 15 give tops 1
        // and 14.
        int top = 1;
        // position all items correctly
        for (int i = 0; i < items.size(); i++) {
            ((Widget)items.elementAt(i)).setTop(top);
            top += ((Widget)items.elementAt(i)).height + 1;
        }
        updateScrollOffset();
        updateVisibleEntries();
        // scrolls to bottom of chat window
        if (reverseOrder) {
            // Reverse lists jump to the end after each relayout.
            scrollToEnd();
        }
        }

    public final void onActivate() {
        super.onActivate();
        if (parent != null && parent instanceof ListScreen) {
            ((ListScreen)parent).onActivate();
        }
    }

    public final synchronized void init() {
        // reset list
        resetScroll();
        updateScrollOffset();
    }

    // scrolls to the end of the list
    public final void jumpToEnd() {
        scrollPos = scrollBar.scrollLimit;
        scrollBar.scrollTo(scrollPos);
    }

    // scrolls to the last marked entry
    public final void scrollToSelected() {
        SkinState seek = null;
        for (int i = 0; i < items.size(); i++) {
            seek = (SkinState)items.elementAt(i);
            // No break, so the view ends on the last selected entry.
            if (seek.isPressed()) {
                scrollPos = seek.y;
                scrollBar.scrollTo(scrollPos);
            }
        }
    }

    // result 1 = a marked entry lies within the last page
    // result 2 = a marked entry lies within the current view
    // result 0 = otherwise
    public final synchronized int locateSelection()  {
        SkinState seek = null;

        // locate selection for each item in list
        for (int i = 0; i < items.size(); i++) {
            seek = (SkinState)items.elementAt(i);

            if (seek.isPressed()) {
                // The last-page test comes first, so an entry in both ranges returns 1.
                if (seek.y >= scrollBar.scrollLimit && seek.y < scrollBar.scrollLimit + height) {
                    return 1;
                }
                if (seek.y >= scrollPos && seek.y < scrollPos + height) {
                    return 2;
                }
            }
        }
        return 0;
    }

    // scrolls view up when possible
    public final void moveUp() {
        // Scroll step is 20 pixels for fonts above 9, else 10.
        scrollPos -= CanvasBase.fontSize > 9 ? 20 : 10;
        if (scrollPos < 0) {
            scrollPos = 0;
        }
        scrollBar.scrollTo(scrollPos);
    }

    // scrolls view down when possible
    public final void moveDown() {
        updateScroll();
        if (selectedItem == null) {
            // scroll to start of array
            scrollPos = 0;
            scrollBar.scrollTo(scrollPos);
            return;
        } else if (selectedItem.y + selectedItem.height >= height) {
            scrollPos += CanvasBase.fontSize > 9 ? 20 : 10;
            if (scrollPos >= scrollBar.scrollLimit){
                scrollPos = scrollBar.scrollLimit;
            }
        }
        scrollBar.scrollTo(scrollPos);
            }

    //  paints chat entries
    public final synchronized void paint(Painter g) {
        super.paint(g);
        for (int i = 0; i < items.size(); i++) {
            ((SkinState)items.elementAt(i)).onPaint();
        }
    }
    
    // refreshes every entry
    public final void refreshEntries() {
        int i = 0;
        while (i < items.size()) {
            if (items.elementAt(i) instanceof SkinState) {
                ((SkinState)items.elementAt(i)).refreshEntry();
            }
            i++;
        }
    }
    
    public final void setBounds(int x, int y) {
        super.setBounds(x, y);
    }
    
    public final void makeSelectable() {
        // Turns on focus for entries added from now on; existing entries keep their flag.
        focusable = true;
        pressed = 1;
    }
  }
