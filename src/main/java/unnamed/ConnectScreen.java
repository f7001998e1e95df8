package unnamed;

import chat.ChatMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * The registration screen shows the user three input controls: nick, password and nick colour.</p>
 * 
 * Once a user confirms their input, the nick is registered and the login screen is filled with it.</p>
 */
public final class ConnectScreen extends BaseScreen implements ChatListener {

  //-----------------------------------------------------------------------------------------//
  // Instance Data
  //-----------------------------------------------------------------------------------------//

  /**
   * Displays and optionally records the user's name.
   */
  private Config nameField;

  /**
   * Displays and optionally records the password the user has entered.
   */
  private Config passwordField;

  /**
   * Records the nick colour the user chooses.
   */
  private ChoiceGrid colorChoice;

  /**
   * Keypad input handler attached to this screen.
   */
  private KeypadInput keypad;

  /**
   * Last result code reported through onError.
   */
  private static int resultCode = 0;


  /**
   * Builds the input form.
   * 
   * @param midlet Owning MIDlet
   */
  public ConnectScreen(MIDlet midlet) {

    // The base constructor must run first because root and contentWidth() are used directly
    // afterwards.
    super(midlet);

    animated = 1;

    root.addItem(new TextBlock(0, 10, contentWidth(), ImageUtil.lineHeight, Strings.getText(127)));

    // Fields are stacked vertically one lineHeight apart, starting below the 10-pixel header text.
    int topY = 10 + ImageUtil.lineHeight;

    nameField = new Config(5, topY, contentWidth() - CanvasBase.scrollBarWidth - 10, ImageUtil.lineHeight, "");
    addItem(nameField);

    topY += ImageUtil.lineHeight;
    root.addItem(new TextBlock(0, topY, contentWidth() - CanvasBase.scrollBarWidth, ImageUtil.lineHeight, Strings.getText(139)));

    topY += ImageUtil.lineHeight;
    passwordField = new Config(5, topY, contentWidth() - CanvasBase.scrollBarWidth - 10, ImageUtil.lineHeight, "");
    // The password is limited to four characters.
    passwordField.setMaxLength(4);
    addItem(passwordField);

    topY += ImageUtil.lineHeight;
    root.addItem(new TextBlock(0, topY, contentWidth() - CanvasBase.scrollBarWidth, ImageUtil.lineHeight, Strings.getText(138)));

    topY += ImageUtil.lineHeight;
    // The choice grid is two lines tall, so it takes twice the usual row height.
    colorChoice = new ChoiceGrid(5, topY, contentWidth() - CanvasBase.scrollBarWidth - 12, ImageUtil.lineHeight * 2);
    colorChoice.setItems(ChoiceGrid.COLOR_NAMES, ChoiceGrid.COLOR_VALUES);
    addItem(colorChoice);

    showTitleBar();

    title = Strings.getText(140);
    // Only the title is set before showSoftKeys; centerLabel and rightLabel are assigned after it.
    showSoftKeys();
    centerLabel = Strings.getText(33);
    rightLabel = Strings.getText(118);

    root.setFocus(nameField);

    // The keypad handler is created last, once every input field has been added and focus is on
    // the name field.
    keypad = new KeypadInput();
    keypad.attach(this);

    layout();
    root.refresh();

  }


  /**
   * Displays an alert to the user.</p>
   * 
   * Callback for connection status. Codes above 500 raise an alert; code 501 is
   * shown on this screen, any other on the login screen.
   * 
   * @param resultCode Result code
   * @param errorMsg Error message
   */
  public final void onError(int resultCode, String errorMsg) {

    // The code is stored statically so that register can inspect it after sendUserInfo returns,
    // which covers the case where it reports an error synchronously through this callback.
    ConnectScreen.resultCode = resultCode;

    // Codes of 500 or below are recorded but produce no alert.
    if ( resultCode > 500 ) {
      BaseScreen screen;
      int key;
      if ( resultCode == 501 ) {
        screen = this;
        key = 5;
      } else {
        ImageUtil.gameCanvas.setScreen(ChatMidlet.loginScreen);
        screen = ChatMidlet.loginScreen;
        key = 30;
      }
      screen.showAlert(Strings.getText(key), 50);
    }

  }


  /**
   * Shows the login screen with an alert when the result code is 100.
   * 
   * @param resultCode Code indicating alert level, etc.
   * @param errorMsg Text for the alert dialog.
   */
  public final void onIoError(int resultCode, String errorMsg) {

    if ( resultCode == 100 ) {
      ImageUtil.gameCanvas.setScreen(ChatMidlet.loginScreen);
      ChatMidlet.loginScreen.showAlert(Strings.getText(30), 50);
    }

  }


  public final void updateStatus() {

    if (root.focused instanceof Config) {
      leftLabel = Strings.getText(119);
    }

    if (root.focused instanceof ChoiceGrid) {
      leftLabel = Strings.getText(122);
    }

    rightLabel = Strings.getText(118);

  }
  
  
  private void register() {
    // The name and password fields are validated in order, and only the first empty one is
    // reported.
    if ( nameField.text.trim().equals("") ) {
      showAlert(Strings.getText(57), 10 );
      return;
    } else if ( passwordField.text.trim().equals("") ) {
      showAlert(Strings.getText(69), 20 );
      return;
    } else {
      // The code is cleared before sending so that only an error raised during this send can stop
      // the switch to the login screen.
      resultCode = 0;

      try {
        // Both values are wrapped in double quotes before they are passed to sendUserInfo.
        String name = "\"" + nameField.text + "\"";
        String password = "\"" + passwordField.text + "\"";
        ChatMidlet.chatRoomScreen.connection.sendUserInfo(name, password, colorChoice.selectedValue() );
      } catch (Exception e) {
        // If sendUserInfo throws, the form stays as it is and no message is shown.
        return;
      }

      // A code above 500 means onError has already displayed an alert.
      if ( resultCode > 500 ) {
        return;
      }

      // Format the response screen
      ChatMidlet.loginScreen.setName(nameField.text );
      ChatMidlet.loginScreen.setPassword(passwordField.text );
      ChatMidlet.chatRoomScreen.setOwnLevel( ImageUtil.parseLevel(ImageUtil.colorNames, colorChoice.selectedValue()) );
      ChatMidlet.loginScreen.activate();
      return;
    }
  }


  /**
   * Locate an action for the requested key, if any, and execute
   * 
   * @param key The key pressed by the end user
   */
  public final void handleKey(int key) {

    int action = mapKey(key);

    // Navigation and soft keys are not mapped to actions here
    if ((key == Canvas.KEY_NUM2) || (key == Canvas.KEY_NUM8) || (key == Canvas.KEY_NUM5) || (key == -6) || (key == -7)) {
      // Keys 2, 8 and 5 and both soft keys fall to the default branch, even when getAction maps
      // them to 8.
      action = 0;
    }

    switch (action) {
      case Canvas.FIRE: {
        register();
        break;
      }
      default: {
        // Key -7 dismisses the screen, ends the connection on a best-effort basis and returns to
        // the login screen. The base handler still runs afterwards.
        if ( key == -7) {
          onDismiss();
          try {
            ChatMidlet.chatRoomScreen.connection.disconnect();
          } catch ( Exception e ) {
            // do nothing
          }
          ImageUtil.gameCanvas.setScreen(ChatMidlet.loginScreen);
        }
        super.handleKey(key);
        break;
      }

    }

  }


  public final void onStart() {

    keypad.attach(this);
    refresh();

  }
  
  
  public final void setName(String name) { nameField.setText(name); }
  
  
  public final void setPassword(String password) { passwordField.setText(password); }


}
