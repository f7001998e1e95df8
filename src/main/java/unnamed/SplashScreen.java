package unnamed;

import chat.ChatMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * SplashScreen.java
 * Splash screen with logo
 */
// shows the logo while the screens are created
public final class SplashScreen extends CanvasBase implements Runnable {

    /**
     * Static and cleared at the end of initApp to free the logo once startup is done.
     */
    public static Image logoImage = null;
    // main midlet object (reference)
    public MIDlet midlet;
    public Thread initThread = null;
    public Font normalFont;
    public Font boldFont;
    // bit 1: camera available, bit 2: audio capture available
    public static int capabilities = 0;

    public SplashScreen(MIDlet midlet) {
        this.midlet = midlet;

        // get fonts for splash screen
        normalFont = Font.getFont(Font.FACE_SYSTEM,
                                  Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        boldFont = Font.getFont(Font.FACE_SYSTEM,
                                Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        // Loaded before the thread starts, so the first paint can draw it.
        logoImage = ImageUtil.loadImage("/img/l.png");
        // start thread to load screens
        try {
            initThread = new Thread(this);
            initThread.start();
        } catch (Exception e) {
        }
    }

    public final void run() {
        try {
        // Blocks until the canvas reports a width, then builds all screens before choosing the
        // first one.
        waitForSize();
        // show main screen
        if (Settings.startCount < 3) {
            // start the portal instead of the login screen
             ChatMidlet.portalScreen.showingWelcome= true;
                    ChatMidlet.portalScreen.start();
        } else {
        ImageUtil.gameCanvas.setScreen(ChatMidlet.loginScreen);
        }
        } catch (Exception e) {}
        }

        // paints splash screen
    public final void paint(Graphics g) {
            // fill screen with white background
        g.setColor(0xffffff);
        // Clears the whole screen first, since paint covers all of it.
        g.fillRect(0, 0, getWidth(), getHeight());
            // draw in black
        g.setColor(0x000000);
        // initApp clears the logo before the next screen is shown
        if (logoImage != null) {
        g.drawImage(logoImage, getWidth() / 2, getHeight() / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        }

        g.setFont(normalFont);
        // display version
        g.drawString("Version: " + CanvasBase.versionMajor + "." + 
                CanvasBase.versionMinor + "." +
                CanvasBase.versionPatch + " ",
                getWidth(), 0, Graphics.RIGHT | Graphics.TOP);
        }

    // does nothing 

    public final void keyPressed(int keyCode) { }

    private static void loadResources() {
        ImageUtil.init();

        Config.reset();
        // Skin loads before SkinState.reset and the image loads so those can use skin values.
        Skin.loadSkin();

        ListScreen.titleImage = ImageUtil.loadImage("/img/t.png");
        ChatScreen2.loadTiles();
        IconSet.image = ImageUtil.loadImage("/img/d.png");
        Painter.statusImage = ImageUtil.loadImage("/img/st.png");
        SkinState.reset();
    }

    private void waitForSize() {
        // wait until valid screen size known
        while (getWidth() == 0) {
            try {
            refresh();
            repaintNow();
            Thread.sleep(100);
            } catch (Exception e) { }
        }
        try {
            // Any startup exception is ignored, so later screens may stay null.
            initApp();
        } catch (Exception e) {  }
    }

    // called to start the full program

    private void initApp() {
        loadResources();

        // create objects to be used by classes
        ChatMidlet.waitScreen = new ChatScreen2(midlet);
        ChatMidlet.loginScreen = new ChatScreenMain(midlet);
        // load saved settings
        Settings.load();

		// add user skin changes
		Skin.applySkin();

        BaseScreen.painter = new Painter(null);
        ChatMidlet.chatRoomScreen = new ChatRoomScreen(midlet);
        ChatMidlet.registrationScreen = new ConnectScreen(midlet);
        ChatMidlet.messageScreen = new ChatScreen(midlet);
        ChatMidlet.mailboxScreen = new Logger(midlet);
        ChatMidlet.photoScreen = new AlertScreen(midlet);
        ChatMidlet.myPhotosScreen = new ChatMenu(midlet);
        // check if camera available
        try {
            // create object to take photos
            ChatMidlet.cameraScreen = new CameraScreen(midlet);
            capabilities |= 1;
        } catch (Exception e) {
            // Without a camera the camera-dependent menu items are removed, and cameraScreen stays
            // null.
            ChatMidlet.chatRoomScreen.removePhotoItem();
            ChatMidlet.myPhotosScreen.removeNewPhoto();
            ChatMidlet.cameraScreen = null;
            }

        ChatMidlet.editProfileScreen = new CommandRegistry(midlet);
        ChatMidlet.profileScreen = new ImageCache(midlet);
        String s;
        // check for audio capture
        if ((s = System.getProperty("supports.audio.capture")) != null
            && s.equals("true")) {
            capabilities |= 2;
        } else {
            // Without audio capture the matching item is removed from the chat room menu.
            ChatMidlet.chatRoomScreen.removeVoiceItem();
            }
        ChatMidlet.roomListScreen = new EventDispatcher(midlet);
        // get key handler
        ChatMidlet.keyHandler = new KeyHandler(midlet);
        ChatMidlet.settingsScreen = new ChatSetupScreen(midlet);
        ChatMidlet.portalScreen = new ImageLoader(midlet);
        // open login screen
        ChatMidlet.loginScreen.activate();
        // The splash is no longer shown, so the logo can be collected.
        logoImage = null;
        }
    }
