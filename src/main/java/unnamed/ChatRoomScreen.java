/*
 * Runs the chat room screen: a scrolling message list with a one-line input below it, a main menu,
 * a per-nick user menu, a ticker bar that scrolls queued notices across the top, and a clock and
 * unread label in the status area. Server lines and user messages arrive through handleServerLine
 * and handleIncomingMessage; media notices either prompt at once or wait in pendingDialogs until
 * the integer state returns to 1. Menu and dialog choices land in handleAction, which either
 * switches screens directly or sets nextAction for the background thread in run, which polls it
 * every 100 ms and does the blocking network or loading work. The nick list is kept as two
 * index-aligned vectors, guarded by locking userNames.
 */
package unnamed;

import chat.ChatMidlet;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class ChatRoomScreen extends BaseScreen implements ChatListener, Runnable, CommandListener {
   /**
    * Font for the ticker text; the constructor derives textHeight from it and makes itemHeight
    * four pixels taller, giving the ticker bar's height.
    */
   private Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private Menu mnuMain;

   // Scrolling Info Bar
   private int scrollX = 0;
   private int textWidth = 0;
   /**
    * -1 means no ticker entry is moving; tick sets it to 0 when an entry starts and back to -1
    * once the text has left the screen.
    */
   private int activeScroll = -1;
   private int textHeight = 0;
   private int itemHeight = 0;
   private int borderColour = 0;
   private int fillColour = 0xffffff;
   /**
    * infoBar, borderColours, fillColours and scrollTypes are parallel queues: enqueueEntry appends
    * one element to each and tick removes index 0 from each, so an entry's fields share an index.
    */
   private Vector infoBar = new Vector();
   private Vector borderColours = new Vector();
   private Vector fillColours = new Vector();
   private Vector scrollTypes = new Vector();
   private String currentInfoText = "";

   // time at which the text box was opened
   private long typingStartTime;

   /**
    * Used for sending messages and mail and for file downloads; leaveRoom disconnects it.
    */
   public FileTransferClient connection;
   /**
    * Index-aligned with userLevels; every reader and writer of either vector locks userNames.
    */
   public Vector userNames = new Vector();
   public Vector userLevels = new Vector();
   /**
    * Passed as the type of each line the user sends, next to ownLevel.
    */
   public int messageType = 0;

   public boolean viewingProfiles = false;
   /**
    * Starts at 1 and is set to 0 at the end of the constructor. Elsewhere 1 is idle chat, 2 is a
    * dialog or menu over the chat, and 3 means another screen or a queued action has taken over;
    * processNextPending shows queued notices only at 1.
    */
   public int state = 1;

   /**
    * Set by updateStatus when the selected line carries a nick, and checked by handleKey before
    * opening the user menu.
    */
   private boolean hasSelectedNick = false;
   private String selectedNick = "";
   private boolean showingNickMenu = false;

   // TextBox used for typing a message
   private TextBox textBox = null;
   private Command cancelCommand = null;
   private Command sendCommand = null;
   private KeypadInput keypad;

   private Config input;

   // time at which the typed message was sent
   private long sentAt;
   /**
    * Time of the last UP key; addChatLine holds automatic scrolling to the newest line for 5
    * seconds after it.
    */
   private long lastTouchTime = 0;

   public String sessionKey = "";

   private boolean isUnreadLabelVisible = false;

   /**
    * Level drawn with the user's own lines; setOwnLevel also forwards it to the profile editor.
    */
   private int ownLevel = 2;
   private MessageList lstChat;

   private String linkUrl = "";
   private int photoItemIndex = 0;
   private int voiceItemIndex = 0;

   // media notifications waiting until no dialog is shown
   private Vector pendingDialogs = null;
   private Thread actionThread;

   private Vector userMenuLabels = new Vector();
   /**
    * Built once, on the first call to filterAllowedChars, and shared by all instances.
    */
   private static String allowedTypingList = null;

   private Menu userMenu;

   public ChatRoomScreen(MIDlet m) {
      super(m);
      textHeight = textFont.getHeight();
      itemHeight = textHeight + 4;
      this.animated = 1;
      showTitleBar();

      super.leftLabel = "";
      super.rightLabel = Strings.getText(121);

      showSoftKeys();
      super.root.refresh();
      // The list fills from y 0 down to just above the input: with a root height of 200 and an
      // input height of 20 the list is 178 high and the input starts at 178 with height 21, ending
      // at row 199.
      int chatViewY = 0;
      int chatViewHeight = super.root.height - ImageUtil.inputHeight - 2;
      lstChat = new MessageList(chatViewY, 0, this.getWidth() - 2, chatViewHeight);
      lstChat.disableFocus();
      lstChat.indent = 0xFFFFFF;
      lstChat.prepare();
      addItem(lstChat);

      int inputY = super.root.height - ImageUtil.inputHeight - 1;
      int inputW = this.getWidth() - 2;
      int inputH = ImageUtil.inputHeight + 1;
      input = new Config(0, inputY - 1, inputW, inputH);
      input.setInputMode(Config.MODE_TEXT | Config.MODE_UPPER | Config.MODE_LOWER);
      input.setMaxLength(100);
      addItem(input);

      mnuMain = new Menu();
      mnuMain.owner = this;
      mnuMain.addItem(Strings.getText(74), 70);
      mnuMain.addItem(Strings.getText(91), 75);
      mnuMain.addItem(Strings.getText(26), 80);
      mnuMain.addItem(Strings.getText(87), 85);
      mnuMain.addItem(Strings.getText(109), 90);
      // removePhotoItem and removeVoiceItem remove these entries by id.
      photoItemIndex = mnuMain.addItem(Strings.getText(86), 95);
      mnuMain.addItem(Strings.getText(1), 60);
      mnuMain.addItem(Strings.getText(41), 100);
      voiceItemIndex = mnuMain.addItem(Strings.getText(8), 115);
      mnuMain.addItem(Strings.getText(64), 120);
      mnuMain.addItem(Strings.getText(58), 10);

      // The main menu is the one the base class opens until showUserMenu swaps in userMenu.
      super.activeMenu = mnuMain;

      super.root.setFocus(input);
      keypad = new KeypadInput();
      keypad.attach(this);
      super.dirty = true;
      super.root.refresh();

      state = 0;
      // Created before the action thread starts, so incoming notices can be queued as soon as the
      // screen exists.
      pendingDialogs = new Vector();

      applyColorScheme();

      initialized = true;
      // The thread runs for the life of the screen, executing whatever nextAction is set to.
      actionThread = new Thread(this);
      actionThread.start();
   }

   /**
    * Must follow buildUserMenu, which creates userMenu and empties the label list; the label at
    * index i gets id 141 + i. After a rebuild, adding "A" then "B" gives ids 141 and 142, and
    * handleAction(142) mails "B" to the selected nick.
    */
   public final void addUserMenuItem(String label) {
      userMenuLabels.addElement(label);
      userMenu.addItem(label, 141 + userMenuLabels.size() - 1);
   }

   /**
    * Id 124 is an empty header whose label handleKey later sets to the selected nick; 125, 130 and
    * 140 map to the text box, message screen and profile cases of handleAction.
    */
   public final void buildUserMenu() {
      userMenu = null;
      userMenu = new Menu();
      userMenu.owner = this;
      userMenu.addItem("", 124);
      userMenu.addItem(Strings.getText(93), 125);
      userMenu.addItem(Strings.getText(87), 130);
      userMenu.addItem(Strings.getText(92), 140);
      userMenu.select(124);
      userMenu.selectedIndex = 1;
      userMenuLabels.removeAllElements(); // clear vector for next time
   }

   public final void applyColorScheme() {
      // Background colour is looked up from the first palette row using the index stored in
      // Settings.
      lstChat.backgroundColor = ChatSetupScreen.colorPalette[0][Settings.backgroundIndex];
   }

   public final void removePhotoItem() {
      mnuMain.removeItem(95);
      photoItemIndex = 0;
   }

   public final void removeVoiceItem() {
      mnuMain.removeItem(115);
   }

   // SEND PHOTO //
   private void openCamera() {
      // dismissOverlay runs first so a menu closed here returns state to 1 before it is set to 3.
      dismissOverlay();

      // The wait screen stays up while the camera lists are refreshed and the preview starts, then
      // the camera screen replaces it.
      ImageUtil.gameCanvas.setScreen(ChatMidlet.waitScreen);

      ChatMidlet.cameraScreen.setMode(CameraScreen.MODE_VIEW);
      ChatMidlet.cameraScreen.updateLists();
      state = 3;

      ChatMidlet.cameraScreen.startPreview();

      ImageUtil.gameCanvas.setScreen(ChatMidlet.cameraScreen);
   }

   // EDIT PROFILE //

   private void queueEditProfile() {
      dismissOverlay();
      state = 3;
      // Only queues the work: run sees 0 on its next poll and loads the profile editor there.
      nextAction = 0;
   }

   // PROFILES //
   private void openProfiles() {
      // onResume clears this flag again.
      viewingProfiles = true;
      state = 2;
      openUserList();
      dismissOverlay();
   }

   // PROFILE VIEW //

   public final void queueProfileView(String nick, int level) {
      state = 3;
      viewingProfiles = false;
      profileNick = nick;
      profileLevel = level;
      // run case 1 opens the profile of profileNick and colours it from profileLevel.
      nextAction = 1;
   }

   public final void clearChat() {
      lstChat.init();
   }

   // Shows the dialog for the next queued media notification
   private synchronized void processNextPending() {
      // Queued notifications are shown only while the chat is idle (state 1); any open dialog or
      // other screen leaves them queued until onDismiss, resumeProcessing or setActive calls back
      // here.
      if (state != 1) {
         return;
      }

      if (pendingDialogs == null || pendingDialogs.size() == 0) {
         return;
      }

      String notice = (String) pendingDialogs.firstElement();
      pendingDialogs.removeElementAt(0);

      // Worked trace: for the notice "\"bob\":aud:1:clip", mark is 4 (the closing quote),
      // senderNick is "bob" and fullRemainder is ":aud:1:clip".
      int mark = notice.indexOf("\"", 1);
      String senderNick = notice.substring(1, mark);
      String fullRemainder = notice.substring(mark + 1, notice.length());
      String payload = ImageUtil.afterDelimiter(fullRemainder, ":");
      // The type prefix is tested before the second afterDelimiter strips it; after that call
      // payload holds only the text following the next colon.
      boolean isMailboxNotice = payload.startsWith("mbox");
      boolean isAudio = payload.startsWith("aud");
      boolean noAudio = payload.startsWith("noaud");
      payload = ImageUtil.afterDelimiter(payload, ":");
      // if recipient does not have auto audio enabled.
      if (noAudio) {
         this.showAlert(Strings.getText(99) + senderNick + Strings.getText(100), -10);

      }
      // message box notice: show its text
      else if (isMailboxNotice) {
         this.showAlert(payload, -10);

      }
      // otherwise ask whether to receive the image or audio message
      else {
         boolean receive = false;
         if (isAudio) {
            // An audio payload starts with a one-character flag and a separator; '1' means receive
            // without asking, and substring(2) drops both, so "1:clip" leaves "clip".
            receive = payload.charAt(0) == '1';
            payload = payload.substring(2);
         }

         // Kept for handleAction and the download cases of run, which use them after the user
         // answers.
         pendingNick = senderNick;
         pendingText = payload;
         if (!isAudio) {
            this.showPrompt(Strings.getText(99) + senderNick + Strings.getText(2), 20);
         } else {
            // receive without asking
            if (receive) {
               ChatRoomScreen.this.handleAction(30, true);
               return;
            }
            this.showPrompt(Strings.getText(99) + senderNick + Strings.getText(101), 30);
         }
         // Marks a dialog as open, so later notices keep waiting until it is dismissed; the
         // auto-receive branch returns before this, leaving state to handleAction.
         state = 2;
      }
   }

   private void openMessageScreen(boolean voice) {
      dismissOverlay();

      // Mode 1 opens the message screen for voice, 0 for text.
      ChatMidlet.messageScreen.setMode(voice ? 1 : 0);
      ImageUtil.gameCanvas.setScreen(ChatMidlet.messageScreen);

      ChatMidlet.messageScreen.root.refresh();
      ChatMidlet.messageScreen.refreshContacts();
      state = 3;
   }

   private void showOptions() {
      dismissOverlay();
      state = 3;
      ImageUtil.gameCanvas.setScreen(ChatMidlet.settingsScreen);
   }

   private void openMailbox() {
      dismissOverlay();
      // Opening the mailbox counts as reading the new messages, so the unread label in paintStatus
      // goes away.
      isUnreadLabelVisible = false;
      ImageUtil.gameCanvas.setScreen(ChatMidlet.mailboxScreen);
      ChatMidlet.mailboxScreen.root.clearItems();
      ChatMidlet.mailboxScreen.root.refresh();
      state = 3;
   }

   public final void showMainMenu() {
      state = 2;
      super.activeMenu = mnuMain;
      super.showMainMenu();
   }

   private void showUserMenu() {
      // While set, addChatLine keeps the current selection instead of jumping to the newest line;
      // dismissOverlay clears it.
      showingNickMenu = true;
      state = 2;
      super.activeMenu = userMenu;
      super.showMainMenu();
      dirty = true;
   }

   /**
    * Returns the chat to idle and immediately shows the next queued notice, if any.
    */
   public final void resumeProcessing() {
      state = 1;
      processNextPending();
   }

   public final void dismissOverlay() {
      showingNickMenu = false;

      // State goes back to 1 only when an overlay was really open, so a state of 3 set by a screen
      // switch is not overwritten here.
      if (isOverlayShown()) {
         state = 1;
      }
      super.dismissOverlay();
   }

   public final void onShow() {
      state = 1;
      super.onShow();
   }

   public final void refresh() {
      super.refresh();
   }

   public final void onDismiss() {
      // Closing a dialog or menu (state 2) is the point where the next queued media notice gets
      // its turn.
      if (state == 2) {
         state = 1;
         super.onDismiss();
         processNextPending();
         return;
      }
      state = 1;
      super.onDismiss();
   }

   // OPEN URL
   public final void openUrl(String url) {
      try {
         // Hands the URL to the platform; any failure is swallowed and the chat stays as it is.
         super.midlet.platformRequest(url);
      } catch (Exception e) {
      }
   }

   public final void setServerLink(String serverLink) {
      // The argument is "label:link": for "Info:page" the menu label is "Info" and the link
      // "page". An empty string removes the menu entry and clears the stored pair.
      if (!serverLink.equals("")) {
         // split into the menu label and the link
         String label = ImageUtil.beforeDelimiter(serverLink, ":");
         String url = ImageUtil.afterDelimiter(serverLink, ":");
         linkUrl = url;

         Settings.linkLabel = label;
         Settings.linkUrl = url;
         // A second call with a new link relabels the existing entry, so the menu holds one id-105
         // entry at most.
         if (mnuMain.hasItem(105)) {
            // replace label of the existing item
            mnuMain.setLabel(105, label);
         } else {
            // The link item goes before the last entry of the main menu.
            mnuMain.insertItem(mnuMain.itemCount - 1, label, 105);
         }
      } else {
         linkUrl = "";
         mnuMain.removeItem(105);
         Settings.linkLabel = "";
         Settings.linkUrl = "";
      }
      // Settings are saved on every call, both when setting and when clearing the link.
      Settings.save();
   }

   private void openUserList() {
      // The joiner gets this screen as listener and a copy of the nick list under the userNames
      // lock, so it sees a consistent pair of vectors.
      RoomJoiner users = new RoomJoiner(super.midlet);
      users.setListener(this);
      synchronized (userNames) {
         users.setUsers(userNames, userLevels);
      }
      users.setSessionKey(sessionKey);
      ChatRoomScreen.this.refresh();
      state = 2;
   }

   // Add a line and scroll if needed
   private synchronized void addChatLine(String nick, String text, int level, int padding) {
      lstChat.addText(nick, text, level, padding);

      // More than 5 seconds after the last UP key, with no user menu open, the view follows the
      // newest line and drops any selection.
      if (((System.currentTimeMillis() - lastTouchTime) > 5000L)
              && !showingNickMenu) {
         lstChat.jumpToEnd();
         lstChat.clearSelection();
         return;
      }

      // Otherwise the selection's position decides: 1 keeps following the end, 0 moves the
      // selection to the new last entry, and any other value leaves the user's place alone.
      int pos = lstChat.locateSelection();
      if (pos == 1) {
         lstChat.jumpToEnd();
      } else if (pos == 0) {
         lstChat.selectLastEntry();
      }
   }

   /**
    * Adds a user to the nick list, or updates the level of a listed user
    */
   public final void setUserLevel(String userName, int level) {
      // The join line is added even when the user was already listed and only the level changes.
      if (Settings.showJoinLeave) {
         this.addChatLine(userName, userName + Strings.getText(145), 0, 0);
      }

      synchronized (userNames) {
         // Names are matched exactly; a listed name keeps its index and only its level changes, so
         // no duplicate is added.
         for (int i = 0; i < userNames.size(); i++) {
            if (userNames.elementAt(i).toString().equals(userName)) {
               userLevels.setElementAt(new Integer(level), i);
               return;
            }
         }

         userNames.addElement(userName);
         userLevels.addElement(new Integer(level));
      }
   }

   /**
    * Removes a user from the nick list
    */
   public final void removeUser(String userName) {
      if (Settings.showJoinLeave) {
         this.addChatLine(userName, userName + Strings.getText(144), 0, 0);
      }

      synchronized (userNames) {
         // Only the first matching entry is removed, from both vectors at the same index.
         for (int i = 0; i < userNames.size(); i++) {
            if (userNames.elementAt(i).toString().equals(userName)) {
               userNames.removeElementAt(i);
               userLevels.removeElementAt(i);
               break;
            }
         }
      }
   }

   // Process incoming message

   private String pendingNick = "", pendingText = "";

   public final void handleIncomingMessage(String nick, String text) {
      boolean isAudio;

      String trimmed = text.trim();
      // check for media notifications (aud = audio message, img = image upload,
      // mbox = message box, noaud = no audio support)
      if (trimmed.startsWith("img") || trimmed.startsWith("aud")) {
         // Outside idle state the whole trimmed text is queued with the sender, in the form
         // processNextPending parses.
         if (state != 1) {
            pendingDialogs.addElement("\"" + nick + "\":" + trimmed);
            return;
         }

         isAudio = trimmed.startsWith("aud");

         // find colon in string
         int x = 0;
         // Worked trace: for "aud:1:song" the scan stops at x = 3, filename becomes "1:song", the
         // flag '1' sets receive, and filename ends as "song". Text with no colon is dropped.
         while (x < trimmed.length() && trimmed.charAt(x) != ':') {
            x++;
         }
         if (x == trimmed.length()) {
            // couldn't find colon;
            return;
         }

         // filename is everything after the colon
         String filename = trimmed.substring(x + 1);

         boolean receive = false;

         if (isAudio) {
            receive = filename.charAt(0) == '1';
            filename = filename.substring(2);
         }

         pendingNick = nick;
         pendingText = filename;

         if (!isAudio) {
            if (state == 1) {
               this.showPrompt(Strings.getText(99) + nick + Strings.getText(2), 20);
               state = 2;
            } else {
               pendingDialogs.addElement("\"" + nick + "\":" + filename);
            }
         } else {
            if (state == 1) {
               if (receive) {
                  // receive without asking
                  handleAction(30, true);
                  return;
               }

               this.showPrompt(Strings.getText(99) + nick + Strings.getText(101), 30);
               state = 2;
            } else {
               pendingDialogs.addElement("\"" + nick + "\":" + filename);
            }
         }
         return;
      }

      if (trimmed.startsWith("noaud")) {
         if (state == 1) {
            this.showAlert(Strings.getText(99) + nick + Strings.getText(100), -10);
         } else {
            pendingDialogs.addElement("\"" + nick + "\":" + trimmed);
         }
         return;
      }

      if (trimmed.startsWith("mbox")) {
         if (state == 1) {
            this.showAlert(ImageUtil.afterDelimiter(trimmed, ":"), -10);
         } else {
            pendingDialogs.addElement("\"" + nick + "\":" + trimmed);
         }
         return;
      }

      // Plain messages are stored in the mailbox with the sender's listed level, or 0 when the
      // sender is not in the nick list; the untrimmed text is stored.
      int level = 0;
      synchronized (userNames) {
         for (int i = 0; i < userNames.size(); i++) {
            if (userNames.elementAt(i).toString().equals(nick)) {
               level = ((Integer) userLevels.elementAt(i)).intValue();
               break;
            }
         }
      }

      ChatMidlet.mailboxScreen.addMessage(nick, text, level);
      // The unread label is shown only when the message store is not already on screen;
      // openMailbox and leaveRoom clear it.
      if (ImageUtil.gameCanvas.currentScreen != ChatMidlet.mailboxScreen) {
         isUnreadLabelVisible = true;
      }
   }

   // LEAVE ROOM

   private void leaveRoom() {
      try {
         // Clearing the room filter and the chat list here leaves no state behind for the next
         // room.
         ChatMidlet.roomListScreen.filter = null;

         ChatMidlet.waitScreen.setText(Strings.getText(37));
         ImageUtil.gameCanvas.setScreen(ChatMidlet.waitScreen);
         isUnreadLabelVisible = false;

         lstChat.init();
         input.setText("");

         dismissOverlay();
         connection.disconnect();
      } catch (Exception e) {
      } finally {
         // Runs even when disconnecting throws, so the user always ends on the login screen with
         // state 0.
         state = 0;

         ImageUtil.gameCanvas.setScreen(ChatMidlet.loginScreen);
      }
   }

   // Send message when you press the send button
   private void submitInput() {
      // An empty input line opens the full-screen text box instead of sending.
      if (input.text.equals("")) {
         openTextBox(null);
      } else {
         try {
            // Messages sent from the inline input report a typing time of 0; an IOException
            // returns before the line is echoed or the input cleared, other exceptions are ignored
            // and the line is still shown.
            connection.sendMessageAt(input.text, 0L);
         } catch (IOException ioe) {
            return;
         } catch (Exception e) {
         }

         addChatLine(null, ChatMidlet.loginScreen.getNick() + ":" + input.text,
                 ownLevel, messageType);

         input.setText("");
      }
      resetLabels();
   }

   // TYPING
   private void openTextBox(String text) {
      // The text box and its two commands are created once and reused; commandAction compares
      // commands by identity, so they must stay the same objects.
      if (textBox == null) {
         textBox = new TextBox(Strings.getText(7), "", 100, TextField.ANY);
         sendCommand = new Command(Strings.getText(85), Command.OK, 0);
         cancelCommand = new Command(Strings.getText(118), Command.BACK, 0);
         textBox.addCommand(sendCommand);
         textBox.addCommand(cancelCommand);
         textBox.setCommandListener(this);
      }

      // A null argument keeps whatever text the box already holds; a non-null one replaces it, as
      // with "nick:" from the user menu.
      if (text != null) {
         textBox.setString(text);
      }

      ImageUtil.display.setCurrent(textBox);

      // record when typing started
      typingStartTime = System.currentTimeMillis();
   }

   public final void enqueueEntry(String text, String borderColourHex, String fillColourHex, String scrollType) {
      // Colours are hex strings parsed in tick, so "ff0000" gives 0xff0000; scrollType "1" forces
      // scrolling even when Settings.scrollTicker is off.
      borderColours.addElement(borderColourHex);
      fillColours.addElement(fillColourHex);
      infoBar.addElement(text);
      scrollTypes.addElement(scrollType);
   }

   public final synchronized void handleServerLine(String text) {
      String user = null;
      int level = 1;
      int type = 0;

      // line from a user: :"nick":level:type:text
      if (text.startsWith(":")) {
         // Worked trace for ":\"bob\":3:0:hi": the quote search from index 2 finds index 5, user
         // is "bob", text becomes "3:0:hi", then level 3, type 0 and text "hi", and the line is
         // shown as "bob:hi".
         int end = text.indexOf("\"", 2);

         // get nick
         user = text.substring(2, end);
         text = text.substring(end + 2);

         // get colour
         end = text.indexOf(":");
         level = Integer.parseInt(text.substring(0, end));
         text = text.substring(end + 1);

         // get type
         end = text.indexOf(":");
         type = Integer.parseInt(text.substring(0, end));
         text = text.substring(end + 1);

         // The sender's level in the nick list is updated from every line it sends; an unlisted
         // sender is not added.
         synchronized (userNames) {
            for (int x = 0; x < userNames.size(); x++) {
               if (user.equals(userNames.elementAt(x).toString())) {
                  userLevels.setElementAt(new Integer(level), x);
                  break;
               }
            }
         }

         text = user + ":" + text;
      } else if (text.trim().equals("")) {
         return;
      }

      addChatLine(user, text, level, type);
   }

   /**
    * levels must hold at least as many elements as nicks, since both are read at the same index.
    */
   public final void setUserLists(Vector nicks, Vector levels) {
      // The contents are replaced, not the vectors, so every reader keeps locking the same one.
      synchronized (this.userNames) {
         this.userNames.removeAllElements();
         this.userLevels.removeAllElements();
         for (int i = 0; i < nicks.size(); i++) {
            this.userNames.addElement(nicks.elementAt(i));
            this.userLevels.addElement(levels.elementAt(i));
         }
      }
   }

   private boolean containsUser(String n) {
      synchronized (userNames) {
         for (int i = 0; i < userNames.size(); i++) {
            if (userNames.elementAt(i).toString().equals(n)) {
               return true;
            }
         }
      }
      return false;
   }

   // update labels
   public final void updateStatus() {
      hasSelectedNick = false;

      super.leftLabel = "";
      super.centerLabel = "";

      // With a menu or popup open, both soft keys take the overlay's labels and the selected-nick
      // check is skipped, so hasSelectedNick stays false.
      if (isOverlayShown() || hasPopup()) {
         super.leftLabel = Strings.getText(122);
         super.rightLabel = Strings.getText(123);
      } else {
         if (super.root.focused == input && !input.text.equals("")) {
            super.leftLabel = Strings.getText(119);
            super.centerLabel = Strings.getText(120);
         } else {
            super.centerLabel = "T9";

            if (lstChat.selectedItem != null && lstChat.selectedItem.hasUser()) {
               SkinState item = lstChat.selectedItem;

               if (item.userName != null && !item.userName.equals("")) {
                  hasSelectedNick = true;
                  super.leftLabel = "/\\";
               }
            }
         }

         super.rightLabel = Strings.getText(121);
      }
   }

   /**
    * Same labels as updateStatus without the overlay and selected-nick checks; used after a
    * message is sent.
    */
   public final void resetLabels() {
      super.leftLabel = "";
      super.centerLabel = "";

      if (super.root.focused == input && !input.text.equals("")) {
         super.leftLabel = Strings.getText(119);
         super.centerLabel = Strings.getText(120);
      } else {
         super.centerLabel = "T9";
      }

      super.rightLabel = Strings.getText(121);
   }

   // ACTION FUNCTION
   public final void handleAction(int id, boolean yes) {
      switch (id) {
         // 10 is the id given to the connection-closed alert; a yes leaves the room and returns to
         // login.
         case 10:
            if (yes) {
               leaveRoom();
               lstChat.init();
               ImageUtil.gameCanvas.setScreen(ChatMidlet.loginScreen);
               return;
            }
            break;
         case 20:
            // Accepting an image queues run case 2; declining records the notice in the mailbox
            // and moves on to the next queued one.
            if (yes) {
               state = 3;
               nextAction = 2;
               return;
            }
            ChatMidlet.mailboxScreen.addImageNotice(pendingNick, pendingText);
            processNextPending();
            break;
         case 30:
            // Accepting audio queues run case 4; declining records the notice in the mailbox and
            // moves on to the next queued one.
            if (yes) {
               state = 3;
               nextAction = 4;
               return;
            }
            ChatMidlet.mailboxScreen.addAudioNotice(pendingNick, pendingText);
            processNextPending();
            break;
         // 50 is the id passed with I/O error alerts in onIoError.
         case 50:
            leaveRoom();
            break;
         case 60:
            // Queues run case 3, which clears the chat and loads the room list.
            nextAction = 3;
            break;
         case 70:
            openMailbox();
            break;
         case 75:
            showOptions();
            break;
         case 80:
            openUserList();
            break;
         case 85:
            openMessageScreen(false);
            break;
         case 90:
            openProfiles();
            break;
         case 95:
            openCamera();
            break;
         case 100:
            queueEditProfile();
            break;
         case 105:
            openUrl(linkUrl);
            break;
         case 115:
            openMessageScreen(true);
            break;
         case 120:
            dismissOverlay();
            state = 3;
            ChatMidlet.portalScreen.openUrl("/");
            lstChat.updateVisibleEntries();
            break;
         case 125:
            // Starts a reply addressed to the nick, prefilled as "nick:" in the text box.
            if (null != selectedNick) {
               openTextBox(selectedNick + ":");
            }
            break;
         case 130:
            // The nick must still be listed; otherwise an alert explains that the user has left.
            if (containsUser(selectedNick)) {
               ChatMidlet.messageScreen.setMode(0);
               ChatMidlet.messageScreen.refreshContacts();
               state = 3;
               ChatMidlet.messageScreen.selectRecipient(selectedNick);
               ChatMidlet.messageScreen.messageInput.setText("");
               ChatMidlet.messageScreen.root.setFocus(ChatMidlet.messageScreen.messageInput);
               ImageUtil.gameCanvas.setScreen(ChatMidlet.messageScreen);
            } else {
               this.showAlert("This user left the chat.", 0);
            }
            break;
         case 140:
            profileNick = selectedNick;
            nextAction = 1;
            break;
         default:
            // entries added with addUserMenuItem
            if (id >= 141 && id < (141 + userMenuLabels.size())) {
               try {
                  ChatMidlet.chatRoomScreen.connection.sendMail(selectedNick,
                          userMenuLabels.elementAt(id - 141).toString(),
                          10000L);
               } catch (Exception io) {
               }
            }
            break;
      }
   }

   // typing filter - drops characters that are not in the allowed list
   public static String filterAllowedChars(String rawText) {
      String cleanText = "";

      // Tags are stripped before filtering, so only the visible text is checked character by
      // character.
      String text = SkinState.stripTags(rawText);

      if (allowedTypingList == null) {
         allowedTypingList = "";

         // The list holds the 32 characters with codes 1072 to 1103, three single symbols, then
         // digits, lowercase Latin letters and punctuation.
         for (int i = 1072; i <= 1103; i++) {
            allowedTypingList = allowedTypingList + ((char) i);
         }

         allowedTypingList += '\u00a3';
         allowedTypingList += '\u20ac';
         allowedTypingList += '\u0451';
         allowedTypingList += "0123456789abcdefghijklmnopqrstuvwxyz?,.<>-(){}[]'+ _*#@/&:;!=\\%$";
      }

      // A newline becomes a space and any other character outside the list is dropped; uppercase
      // Latin letters are not in the list, so "Hi\nyo!" becomes "i yo!".
      for (int i = 0; i < (text.length()); i++) {
         if (text.charAt(i) == '\n') {
            cleanText += " ";
         } else {
            if (allowedTypingList.indexOf(text.charAt(i)) == -1) {
               continue;
            }
            cleanText += text.charAt(i);
         }
      }
      return cleanText;
   }

   // command action for the text box
   public final void commandAction(Command c, Displayable s) {
      // send message
      if (c == sendCommand) {
         // The send time is taken before any other work, so the reported typing time covers only
         // the user's time in the text box.
         sentAt = System.currentTimeMillis();

         ImageUtil.display.setCurrent(ImageUtil.gameCanvas);
         // The chat is shown again before the text is checked, so an empty result returns with
         // nothing sent but the chat already back.
         ImageUtil.gameCanvas.setScreen(this);

         String text;
         // Filtering runs before the 100-character cut, so the limit counts the characters that
         // are actually sent.
         if ((text = filterAllowedChars(textBox.getString())).length() > 100) {
            text = text.substring(0, 100);
         }

         if (text.equals("")) {
            return;
         }

         try {
            // Passes how long the user spent typing, measured from openTextBox to the send command.
            connection.sendMessageAt(text, (sentAt - typingStartTime));
         } catch (IOException ioe) {
            // On an IOException the text stays in the box and no line is echoed; other exceptions
            // are ignored and the line is still shown.
            return;
         } catch (Exception e) {
         }
         addChatLine(null, ChatMidlet.loginScreen.getNick() + ":" + text, ownLevel, messageType);

         textBox.setString("");
         resetLabels();
      }

      if (c == cancelCommand) {
         // cancel - return to the chat
         ImageUtil.display.setCurrent(ImageUtil.gameCanvas);
         ImageUtil.gameCanvas.setScreen(this);
      }
   }

   public final void tick() {
      super.tick();

      // While an entry is moving, no new one is taken from the queue; the text moves 2 pixels per
      // tick until its right edge is more than 100 pixels past the left side. With a width of 176
      // and a text 60 wide it stops at scrollX -162 after 169 moves.
      if (activeScroll != -1) {
         // move the text left until it has left the screen
         if ((scrollX + textWidth) < -100) {
            activeScroll = -1;
            return;
         }
         scrollX -= 2;
         return;
      }

      if (infoBar.size() > 0) {
         // The next entry starts just past the right edge of the screen, with its width measured
         // once for the end check and for paint.
         currentInfoText = infoBar.elementAt(0).toString();

         borderColour = Integer.parseInt(borderColours.elementAt(0).toString(), 16);
         fillColour = Integer.parseInt(fillColours.elementAt(0).toString(), 16);

         scrollX = getWidth();

         textWidth = textFont.stringWidth(currentInfoText);

         infoBar.removeElementAt(0);
         borderColours.removeElementAt(0);
         fillColours.removeElementAt(0);

         // An entry scrolls only when scrolling lines are on or its type is "1"; otherwise it is
         // dropped without being shown.
         if (Settings.scrollTicker || scrollTypes.elementAt(0).toString().equals("1")) {
            activeScroll = 0;
         }

         // scrollTypes is removed last because the check above still reads the entry's type at
         // index 0.
         scrollTypes.removeElementAt(0);
      }
   }

   // handle keys
   public final void handleKey(int key) {
      switch (mapKey(key)) {
         case Canvas.UP:
            if (!isOverlayShown()) {
               // Moving up records the time, which stops addChatLine from jumping to new lines for
               // the next 5 seconds.
               lastTouchTime = System.currentTimeMillis();

               if (!lstChat.isFirstSelected()) {
                  lstChat.previousEntry();
               }
               return;
            }
            break;
         case Canvas.DOWN:
            if (!isOverlayShown()) {
               if (!lstChat.isLastSelected()) {
                  lstChat.nextEntry();
               }
               return;
            }
            break;
         case Canvas.FIRE:
            if (!isOverlayShown()) {
               // FIRE sends only when the input has focus and no overlay is open; otherwise the
               // key goes on to the base class.
               if (super.root.focused == input) {
                  submitInput();
                  return;
               }
            }
            break;
      }

      // The left soft key opens the user menu only when updateStatus found a nick on the selected
      // line.
      if (key == -6 && hasSelectedNick) {
         // The selection is checked again because it may have changed since updateStatus last set
         // hasSelectedNick.
         if (lstChat.selectedItem != null && lstChat.selectedItem.hasUser()) {
            SkinState item = lstChat.selectedItem;
            selectedNick = item.userName;
            // the level of the line's nick, for "Profil" (140)
            profileLevel = item.colorIndex;
            userMenu.borderColor = Painter.nickColors[item.colorIndex];
            userMenu.setLabel(124, selectedNick);

            if (!selectedNick.equals("")) {
               showUserMenu();
            }
         }
         return;
      }

      // Keys not handled above, including UP, DOWN and FIRE while an overlay is shown, go to the
      // base class.
      super.handleKey(key);
   }

   public final void setOwnLevel(int level) {
      ownLevel = level;
      ChatMidlet.editProfileScreen.setLevel(level);
   }

   public final void onIoError(int code, String message) {
      ImageUtil.gameCanvas.setScreen(this);
      // The alert carries id 50, the handleAction case that leaves the room.
      this.showAlert(message, 50);
   }

   public final void onError(int code, String message) {
      // Codes of 500 or below are ignored here; higher ones bring the chat to front and show the
      // code with its message.
      if (code > 500) {
         ImageUtil.gameCanvas.setScreen(this);
         this.showAlert(Strings.getText(43) + code + "\n" + message, -10);
      }
   }

   // nick and level for the profile view
   private String profileNick;
   private int profileLevel;

   public final void onStart() {
      keypad.attach(this);
      refresh();
   }

   public final void showConnectionClosed() {
      // The alert id 10 matches the handleAction case that asks before leaving the room.
      this.showAlert(Strings.getText(29), 10);
      state = 0;
   }

   public final void onResume() {
      state = 1;
      // The profile mode set by openProfiles is cleared once the screen resumes.
      if (viewingProfiles) {
         viewingProfiles = false;
      }
   }

   public final void setActive(boolean active) {
      // Becoming active makes the chat idle and gives the next queued notice its turn;
      // deactivation changes nothing.
      if (active) {
         state = 1;
         processNextPending();
      }
   }

   public final void paint(Graphics g) {
      super.paint(g);
      // Draw the info bar while it is on screen
      int x = scrollX, width = 0;

      // The bar is drawn while its right edge, the text plus 6 pixels of padding, is still on
      // screen.
      if (activeScroll != -1 && ((scrollX + textWidth + 6) >= 0)) {
         // The box is clipped to the screen: with a width of 176, scrollX -20 and text width 60, x
         // is -1 and the right edge 46, so a 47-pixel box is filled while the text starts at -17
         // and slides out.
         if (scrollX < 0) {
            x = -1;
         }

         if ((scrollX + textWidth + 6) > getWidth()) {
            width = getWidth() + 1;
         } else {
            width = scrollX + textWidth + 6;
         }

         g.setColor(fillColour);

         g.fillRect(x, 0, width - x, itemHeight);

         g.setColor(borderColour);
         g.drawRect(x, 0, width - x, itemHeight);
         g.setFont(textFont);
         g.drawString(currentInfoText, scrollX + 3, (itemHeight - textHeight) / 2, Graphics.TOP | Graphics.LEFT);
      }
   }

   // Clock display
   private StringBuffer currentDate = new StringBuffer();
   private String timeStr;
   private int clockTicks = 0;
   private Calendar calendar;
   private int currentDateHour;
   private int currentDateMinutes;

   public final void paintStatus(Graphics g) {
      try {
         if (Settings.showClock) {

            final Font skinFont = BaseScreen.statusFont.font;
            // the time text is rebuilt every tenth call
            if (clockTicks % 10 == 0) {
               currentDate.setLength(0);
               calendar = Calendar.getInstance();
               currentDateHour = calendar.get(Calendar.HOUR_OF_DAY);
               currentDateMinutes = calendar.get(Calendar.MINUTE);

               // Hours and minutes are zero-padded, so 9 hours and 5 minutes give "09:05".
               if (currentDateHour < 10) {
                  currentDate.append("0");
               }
               currentDate.append(currentDateHour + ":");
               if (currentDateMinutes < 10) {
                  currentDate.append("0");
               }
               currentDate.append(Integer.toString(currentDateMinutes));
               timeStr = currentDate.toString();
            }

            clockTicks = (clockTicks + 1) % 10;
            final int textWidth = skinFont.stringWidth(timeStr);
            // The clock box, 6 pixels wider than the text, sits at the right of the status area
            // inside the canvas margin.
            final int clockX = super.root.width - CanvasBase.margin - 4 - textWidth - 2 - 4;
            g.setColor(0xffffff);
            g.fillRoundRect(clockX, 0, textWidth + 6, skinFont.getHeight() + 4, 4, 4);
            g.setColor(0);
            g.drawRoundRect(clockX, 0, textWidth + 6, skinFont.getHeight() + 4, 4, 4);
            g.setFont(skinFont);
            Painter.drawText(g, timeStr, clockX + 3, 2, Graphics.LEFT | Graphics.TOP);
         }
      } catch (Exception e) {
      }

      // Drawn after the clock, so this box spans the status width from the left edge and covers
      // the clock.
      if (isUnreadLabelVisible) {
         g.setColor(0xffffff);
         Font skinFont = BaseScreen.statusFont.font;
         g.fillRoundRect(0, 0, super.root.width - CanvasBase.margin - 4, skinFont.getHeight() + 4, 4, 4);
         g.setColor(0);
         g.drawRoundRect(0, 0, super.root.width - CanvasBase.margin - 4, skinFont.getHeight() + 4, 4, 4);
         g.setFont(skinFont);
         Painter.drawText(g, Strings.getText(115), 2, 2, Graphics.LEFT | Graphics.TOP);
      }
   }

   /**
    * -1 means no queued work; 0 edits the profile, 1 opens a profile, 2 downloads an image, 3
    * opens the room list and 4 downloads audio.
    */
   private int nextAction = -1;

   public final void run() {
      // Process queued actions one at a time
      while (true) {
         try {
            switch (nextAction) {
               case 0:
                  // Each case resets nextAction first, so the action runs once even if it fails
                  // partway.
                  nextAction = -1;

                  // Only an available profile is loaded, behind a wait screen; otherwise the
                  // editor opens in mode 0 without loading.
                  if (ChatMidlet.editProfileScreen.isAvailable()) {
                     ImageUtil.gameCanvas.setScreen(ChatMidlet.waitScreen);

                     ChatMidlet.waitScreen.setText(Strings.getText(39));

                     try {
                        ChatMidlet.editProfileScreen.loadProfile();
                     } catch (IOException ioe) {
                        ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
                        ChatMidlet.chatRoomScreen.showAlert(ioe.toString(), -10);
                        break;
                     }
                  } else {
                     ChatMidlet.editProfileScreen.setMode(0);
                  }
                  ChatMidlet.editProfileScreen.root.refresh();
                  ImageUtil.gameCanvas.setScreen(ChatMidlet.editProfileScreen);
                  break;
               case 1:
                  // open image
                  nextAction = -1;

                  ChatMidlet.waitScreen.setText(Strings.getText(53));

                  ImageUtil.gameCanvas.setScreen(ChatMidlet.waitScreen);

                  try {
                     ChatMidlet.profileScreen.open(profileNick);
                  } catch (IOException ioe) {
                     ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
                     ChatMidlet.chatRoomScreen.showAlert(ioe.toString(), -10);
                     break;
                  } catch (Exception ioe) {
                     ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
                     ChatMidlet.chatRoomScreen.showAlert(ioe.toString(), -10);
                     break;
                  }
                  ChatMidlet.profileScreen.color = ImageUtil.toColor(profileLevel);
                  ImageUtil.gameCanvas.setScreen(ChatMidlet.profileScreen);
                  ChatMidlet.profileScreen.root.refresh();
                  break;
               case 2:
                  // download image
                  nextAction = -1;

                  ChatMidlet.waitScreen.setText(Strings.getText(39));

                  ImageUtil.gameCanvas.setScreen(ChatMidlet.waitScreen);

                  try {
                     // The request names the sender and file as two quoted strings; the last
                     // argument is false here and true for audio in case 4.
                     byte[] data = connection.downloadFile(false, "\"" + pendingNick + "\" \"" + pendingText + "\"", false);
                     Image img = Image.createImage(data, 0, data.length);
                     ChatMidlet.mailboxScreen.addPhoto(pendingNick, pendingText, img);
                     ChatMidlet.photoScreen.returnScreen = ChatMidlet.chatRoomScreen;
                     ChatMidlet.photoScreen.setImage(img);
                     // The pending sender and file are cleared only after a download succeeds; on
                     // failure an alert is shown and they are kept.
                     pendingNick = "";
                     pendingText = "";
                     ImageUtil.gameCanvas.setScreen(ChatMidlet.photoScreen);
                  } catch (Exception e) {
                     ImageUtil.gameCanvas.setScreen(this);
                     this.showAlert(Strings.getText(21), -10);
                  }
                  break;
               case 3:
                  nextAction = -1;
                  // State 3 keeps queued notices waiting while the room list loads.
                  state = 3;
                  lstChat.init();

                  ChatMidlet.roomListScreen.filter = "";

                  ChatMidlet.waitScreen.setText(Strings.getText(3));

                  ImageUtil.gameCanvas.setScreen(ChatMidlet.waitScreen);

                  ChatMidlet.roomListScreen.mode = 1;
                  ChatMidlet.roomListScreen.loadRooms();
                  ChatMidlet.roomListScreen.updateStatus();

                  ImageUtil.gameCanvas.setScreen(ChatMidlet.roomListScreen);
                  break;
               case 4:
                  // download audio, store it and play it
                  nextAction = -1;

                  ChatMidlet.waitScreen.setText(Strings.getText(39));

                  ImageUtil.gameCanvas.setScreen(ChatMidlet.waitScreen);

                  try {
                     byte[] clip = connection.downloadFile(false, "\"" + pendingNick + "\" \"" + pendingText + "\"", true);
                     // The clip is stored in the mailbox before playback starts, so it stays there
                     // even if playing it fails.
                     ChatMidlet.mailboxScreen.addSound(pendingNick, pendingText, clip, ChatMidlet.chatRoomScreen.connection.getFileInfo());
                     pendingNick = "";
                     pendingText = "";

                     ImageUtil.gameCanvas.setScreen(ChatMidlet.mailboxScreen);
                     ChatMidlet.mailboxScreen.play(clip, ChatMidlet.chatRoomScreen.connection.getFileInfo());

                  } catch (Exception e) {
                     ImageUtil.gameCanvas.setScreen(this);
                     this.showAlert(Strings.getText(21), -10);
                     // pendingNick is still set here because it is cleared only after the store
                     // and play steps succeed.
                     Logger.reportCannotPlay(pendingNick);
                  }
                  break;
            }
         } catch (Exception e) {
            // Any exception escaping a case also resets nextAction, so a failing action is not
            // retried on every poll.
            nextAction = -1;
         }

         try {
            // The loop checks nextAction every 100 ms; actions set while one is running are picked
            // up on a later poll.
            Thread.sleep(100);
         } catch (Exception e) {
         }
      }
   }
}
