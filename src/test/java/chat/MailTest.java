/*
 * Drives mail through the app. A message sent without a recipient is refused with an overlay. Then
 * a PMAIL line from the peer is opened from the mailbox and answered, and the reply must reach the
 * peer as a p: line naming the app's user.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MailTest {
    static Peer sari;

    @BeforeClass
    public static void logIn() throws Exception {
        App.startLoggedIn("--user", "sari:adgj");
        sari = App.join("sari");
    }

    @Test
    public void mailIsRefusedWithoutRecipientThenReadAndAnswered() throws Exception {
        App.press(App.RIGHT_SOFT);
        App.choose(85);
        App.waitForScreen(ChatMidlet.messageScreen);
        App.press(App.DOWN);
        App.press(App.DOWN);
        App.type("halo");
        App.press(App.FIRE);
        // Sending with no recipient shows an overlay and keeps the message screen; the next FIRE
        // dismisses that overlay.
        assertTrue(App.base().isOverlayShown());
        assertSame(ChatMidlet.messageScreen, App.screen());
        App.press(App.FIRE);
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.chatRoomScreen);
        sari.send("PMAIL \"budi\" \"apa kabar\" 0");
        App.press(App.RIGHT_SOFT);
        App.choose(70);
        App.waitForScreen(ChatMidlet.mailboxScreen);
        App.press(App.UP);
        assertEquals("Balas", App.base().leftLabel);
        assertEquals("", App.base().centerLabel);
        App.press(App.LEFT_SOFT);
        App.waitForScreen(ChatMidlet.messageScreen);
        App.type("baik");
        App.press(App.FIRE);
        App.waitForScreen(ChatMidlet.chatRoomScreen);
        assertEquals("p:\"budi\":baik", sari.expect("p:"));
    }
}
