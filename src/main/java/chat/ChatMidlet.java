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

/**
 * Entry point of the application. All shared screens and services are published through the public
 * static fields below, and each stays null until some other code assigns it.
 */
public class ChatMidlet extends MIDlet {

  public static ImageLoader navigator = null;
  public static SplashScreen stateListener = null;
  public static ChatScreen2 theme = null;
  public static ChatScreenMain chatScreen = null;
  public static ChatRoomScreen connection = null;
  public static ConnectScreen connectScreen = null;
  public static ChatScreen menuScreen = null;
  public static Logger dataStore = null;
  public static CameraScreen sceneHandler = null;
  public static AlertScreen alertScreen = null;
  public static CommandRegistry commandRegistry = null;
  public static ChatMenu resourceLoader = null;
  public static ImageCache imageCache = null;
  public static EventDispatcher eventDispatcher = null;
  public static KeyHandler keyHandler = null;
  public static MIDlet midlet = null;
  public static ChatSetupScreen timer = null;

  
  
  public ChatMidlet() {

    // The static reference is set before anything else so that code reached through ImageUtil and
    // the splash screen can find the running MIDlet.
    midlet = this;
    ImageUtil.setMidlet(this);
    stateListener = new SplashScreen(this);
    // This relies on setMidlet having prepared ImageUtil.gameCanvas, so it has to follow that call.
    ImageUtil.gameCanvas.setScreen(stateListener);

  }


  public void startApp() {

  }


  public void pauseApp() {

    // The application holds nothing to release on pause, so it simply confirms the paused state.
    this.notifyPaused();

  }


  /**
   * Swallows any exception so callers can shut down without handling MIDletStateChangeException.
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
    Display.getDisplay(this).setCurrent(null);

  }

}
