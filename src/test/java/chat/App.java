package chat;

import chatserver.ChatServer;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

import unnamed.BaseScreen;
import unnamed.CanvasBase;
import unnamed.ImageUtil;

/**
 * Test helper: the server stand-in on a free loopback port and the MIDlet in MicroEmulator's
 * headless device, driven through the phone's keys.
 */
public final class App {
    /**
     * Raw key codes of the emulated device; RIGHT_SOFT -7 is the code RoomJoiner treats as Back.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /**
     * The letters of each number key in tap order, indexed by digit. A letter's position plus one
     * is its tap count: 'c' is three taps on key 2.
     */
    private static final String[] KEYS = {" 0", ".,?!'-:@1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    public static ChatServer server;
    private static String jad;
    // where the record store is kept: "memory", or "file" under user.home to outlive a start
    public static String rms = "memory";

    /**
     * Starts the server with the given options, then the MIDlet once per test JVM.
     */
    public static void start(String... serverOptions) throws Exception {
        // Port 0 lets the server take a free port, which is read back with getPort for the jad.
        String[] options = new String[serverOptions.length + 2];
        options[0] = "--port";
        options[1] = "0";
        System.arraycopy(serverOptions, 0, options, 2, serverOptions.length);
        server = new ChatServer(options).start();
        File jad = File.createTempFile("chat", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            // The jad points the MIDlet at the server through Chat-Host and Chat-Port.
            w.write("MIDlet-1: Chat, , chat.ChatMidlet\nMIDlet-Name: Chat\nMIDlet-Vendor: Chat\nMIDlet-Version: 1.0.0\n"
                    + "Chat-Host: localhost\nChat-Port: " + server.getPort() + "\n");
        }
        App.jad = jad.getAbsolutePath();
        launch();
    }

    /**
     * Starts the MIDlet (again).
     */
    public static void launch() throws Exception {
        // Cleared so the wait below sees this start and not a previous one.
        ChatMidlet.portalScreen = null;
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system",
            "chat.ChatMidlet", "--propertiesjad", jad});
        // Waits until the portal exists and the splash screen is gone.
        waitFor(() -> ChatMidlet.portalScreen != null && screen() != ChatMidlet.splashScreen);
    }

    /**
     * Starts the app, closes the welcome page and logs in as budi (password adgj).
     */
    public static void startLoggedIn(String... serverOptions) throws Exception {
        String[] options = new String[serverOptions.length + 2];
        options[0] = "--user";
        options[1] = "budi:adgj";
        System.arraycopy(serverOptions, 0, options, 2, serverOptions.length);
        start(options);
        // The right soft key closes the welcome page.
        press(RIGHT_SOFT);
        waitForScreen(ChatMidlet.loginScreen);
        login("budi", "adgj");
        waitForScreen(ChatMidlet.chatRoomScreen);
    }

    /**
     * A second user (password adgj) in the app's room, once the app lists it.
     */
    public static Peer join(String nick) throws Exception {
        Peer peer = new Peer(nick, "adgj");
        // Creating the Peer connects it; the wait covers the app's user list catching up.
        waitFor(() -> ChatMidlet.chatRoomScreen.userNames.contains(nick));
        return peer;
    }

    public static CanvasBase screen() {
        return ImageUtil.gameCanvas == null ? null : ImageUtil.gameCanvas.currentScreen;
    }

    public static BaseScreen base() {
        return (BaseScreen) screen();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 10 seconds, then fails and names the current screen.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out, screen " + screen());
            }
            Thread.sleep(50);
        }
    }

    public static void waitForScreen(Object s) throws Exception {
        waitFor(() -> screen() == s);
    }

    /**
     * Presses and releases a key, then lets the event loop handle it.
     */
    public static void press(int key) throws Exception {
        ImageUtil.gameCanvas.keyPressed(key);
        ImageUtil.gameCanvas.keyReleased(key);
        // Gives the event loop time to handle the key before the next press.
        Thread.sleep(150);
    }

    /**
     * Moves the open popup menu to the item with the id and picks it.
     */
    public static void choose(int id) throws Exception {
        unnamed.Menu menu = base().activeMenu;
        // Takes at most itemCount steps; if the id is absent, the item under the cursor is picked
        // anyway.
        for (int i = 0; i < menu.itemCount && !menu.ids.elementAt(menu.selectedIndex).equals(new Integer(id)); i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /**
     * Types text with the number keys, tapping a key once per letter step.
     */
    public static void type(String text) throws Exception {
        int last = -1;
        for (char c : text.toCharArray()) {
            int key = 0;
            // A character on no key, such as an upper-case letter, runs past the table and throws.
            while (KEYS[key].indexOf(c) == -1) {
                key++;
            }
            // When a letter is on the same key as the one before, the wait lets the editor commit
            // that letter instead of cycling it. "adgj" uses four different keys and never waits.
            if (key == last) {
                Thread.sleep(1100);
            }
            for (int i = 0; i <= KEYS[key].indexOf(c); i++) {
                // '0' + key is the key code of that digit.
                ImageUtil.gameCanvas.keyPressed('0' + key);
                ImageUtil.gameCanvas.keyReleased('0' + key);
            }
            last = key;
        }
        Thread.sleep(200);
    }

    /**
     * Fills the login form with the keys and presses Connect.
     */
    public static void login(String nick, String password) throws Exception {
        press(UP);
        for (int i = 0; i < 8; i++) {
            press(LEFT_SOFT);
        }
        type(nick);
        press(DOWN);
        for (int i = 0; i < 8; i++) {
            press(LEFT_SOFT);
        }
        type(password);
        press(FIRE);
    }

    // leaves the room with "Keluar" of the chat's menu
    public static void leave() throws Exception {
        press(RIGHT_SOFT);
        if (!base().hasPopup()) {
            throw new AssertionError("no menu");
        }
        // 10 is the id of the "Keluar" item, which ChatTest also expects last in the menu.
        choose(10);
        waitForScreen(ChatMidlet.loginScreen);
        Thread.sleep(300);
    }
}
