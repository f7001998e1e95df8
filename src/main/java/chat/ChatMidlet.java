/*
 * Acts as the application's entry point. The constructor records itself, hands itself to ImageUtil
 * and shows a splash screen, while pause and destroy only notify the platform. The public static
 * fields start as null and hold shared screens that other classes reach directly, such as
 * loginScreen and chatRoomScreen used by ConnectScreen.
 */
package chat;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AlertScreen;
import unnamed.ChatMenu;
import unnamed.ChatScreenMain;
import unnamed.ChatRoomScreen;
import unnamed.ChatScreen;
import unnamed.ChatSetupScreen;
import unnamed.CameraScreen;
import unnamed.CommandRegistry;
import unnamed.ConnectScreen;
import unnamed.EventDispatcher;
import unnamed.ImageCache;
import unnamed.ImageUtil;
import unnamed.KeyHandler;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.SplashScreen;
import unnamed.ChatScreen2;

public class ChatMidlet extends MIDlet {

  public static ImageLoader portalScreen = null;
  public static SplashScreen splashScreen = null;
  public static ChatScreen2 waitScreen = null;
  public static ChatScreenMain loginScreen = null;
  public static ChatRoomScreen chatRoomScreen = null;
  public static ConnectScreen registrationScreen = null;
  public static ChatScreen messageScreen = null;
  public static Logger mailboxScreen = null;
  public static CameraScreen cameraScreen = null;
  public static AlertScreen photoScreen = null;
  public static CommandRegistry editProfileScreen = null;
  public static ChatMenu myPhotosScreen = null;
  public static ImageCache profileScreen = null;
  public static EventDispatcher roomListScreen = null;
  public static KeyHandler keyHandler = null;
  public static MIDlet midlet = null;
  public static ChatSetupScreen settingsScreen = null;

  
  
  public ChatMidlet() {

    // The static reference is set before any screen is built, so code running during construction
    // can already reach the MIDlet.
    midlet = this;
    ImageUtil.setMidlet(this);
    splashScreen = new SplashScreen(this);
    // This relies on setMidlet having prepared ImageUtil.gameCanvas, so it has to follow that call.
    ImageUtil.gameCanvas.setScreen(splashScreen);

  }


  /**
   * Nothing is needed here because the constructor has already set the splash screen.
   */
  public void startApp() {

  }


  public void pauseApp() {

    this.notifyPaused();

  }


  /**
   * Any exception from destroyApp, including MIDletStateChangeException, is caught and discarded.
   */
  public final void destroyQuietly() {

    try {
      this.destroyApp(true);
    } catch (Exception e) {
      ;
    }

  }


  public void destroyApp(boolean removeScreens) throws MIDletStateChangeException {

    this.notifyDestroyed();
    // The current displayable is cleared only after notifyDestroyed has been called.
    Display.getDisplay(this).setCurrent(null);

  }

}
