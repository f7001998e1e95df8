/*
 * Starts the server with users budi and sari and a blank 60 by 15 avatar of version 2, then moves
 * to the login screen for every test. Tests log in with the phone keys and check whether a nick is
 * in the server's user list through a separate Peer connection. They cover a registered login,
 * registration of an unknown nick (including a taken one), and rejected logins. Each test that
 * gets in leaves again, so the next one starts on the login screen.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Settings;
import unnamed.SkinState;

public class LoginTest {
    @BeforeClass
    public static void startApp() throws Exception {
        java.io.File avatar = java.io.File.createTempFile("avatar", ".png");
        avatar.deleteOnExit();
        // The test expects imageWidth divided by frameSize to be 4 for this 60-pixel-wide image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 15, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", avatar);
        App.start("--user", "budi:adgj", "--user", "sari:adgj", "--avatar", avatar.getPath(), "--avatar-version", "2");
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.loginScreen);
    }

    static boolean listed(String nick) throws Exception {
        // A fresh connection as sari asks for the user list each time and is closed either way.
        Peer peer = new Peer("sari", "adgj");
        peer.send("LSUSR");
        peer.expect("USERS:");
        boolean found;
        try {
            peer.expect("\"" + nick + "\"");
            found = true;
        } catch (AssertionError e) {
            // An AssertionError from expect counts as the nick not being listed.
            found = false;
        }
        peer.close();
        return found;
    }

    @Test
    public void registeredNickLogsInAndLeaves() throws Exception {
        App.login("budi", "adgj");
        App.waitForScreen(ChatMidlet.chatRoomScreen);
        assertTrue(listed("budi"));
        assertEquals(2, Settings.skinVersion);
        assertEquals(4, SkinState.imageWidth / SkinState.frameSize);
        App.leave();
        assertFalse(listed("budi"));
    }

    @Test
    public void unknownNickRegistersThenLogsIn() throws Exception {
        App.login("andi", "adgj");
        // An unknown nick first gets an alert, and fire on it leads to the registration screen.
        App.waitFor(() -> App.base().isOverlayShown());
        App.press(App.FIRE);
        App.waitForScreen(ChatMidlet.registrationScreen);
        // a taken nick is refused with an alert on the registration screen
        for (int i = 0; i < 4; i++) {
            App.press(App.LEFT_SOFT);
        }
        App.type("budi");
        App.press(App.FIRE);
        App.waitFor(() -> App.base().isOverlayShown());
        assertSame(ChatMidlet.registrationScreen, App.screen());
        App.press(App.FIRE);
        for (int i = 0; i < 4; i++) {
            App.press(App.LEFT_SOFT);
        }
        App.type("andi");
        App.press(App.FIRE);
        // A successful registration returns to the login screen, where fire connects.
        App.waitForScreen(ChatMidlet.loginScreen);
        App.press(App.FIRE);
        App.waitForScreen(ChatMidlet.chatRoomScreen);
        assertTrue(listed("andi"));
        App.leave();
    }

    @Test
    public void emptyFieldOrWrongPasswordAlertsAndStaysOnLogin() throws Exception {
        App.login("budi", "");
        // The empty field is refused at once, so the alert is checked without waiting, while the
        // wrong password's alert is awaited.
        assertTrue(App.base().isOverlayShown());
        App.press(App.FIRE);
        App.login("budi", "gjad");
        App.waitFor(() -> App.base().isOverlayShown());
        assertSame(ChatMidlet.loginScreen, App.screen());
        App.press(App.FIRE);
        assertFalse(App.base().isOverlayShown());
        assertFalse(listed("budi"));
    }
}
