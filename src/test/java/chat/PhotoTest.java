/*
 * Exercises photos with camera capture switched on by a system property. A photo taken in the app
 * is offered to a peer and downloaded by another. A received photo is viewed at once or later from
 * the mailbox, and a photo that arrives while the menu is open is still handled as a photo.
 * picture builds a small PNG to upload, and shown reads the photo screen's private image field by
 * reflection. acceptAndView clears that field first, so a non-null value proves a new picture was
 * shown.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

public class PhotoTest {
    static Peer sari;

    @BeforeClass
    public static void logIn() throws Exception {
        System.setProperty("supports.video.capture", "true");
        App.startLoggedIn("--user", "sari:adgj", "--user", "tono:adgj", "--user", "claudia:adgj");
        sari = App.join("sari");
    }

    static byte[] picture() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    static Object shown() throws Exception {
        Field f = ChatMidlet.photoScreen.getClass().getDeclaredField("image");
        f.setAccessible(true);
        return f.get(ChatMidlet.photoScreen);
    }

    // answers the photo prompt with yes: the viewer shows the picture, Back returns to the chat
    static void acceptAndView() throws Exception {
        ChatMidlet.photoScreen.setImage(null);
        App.waitFor(() -> App.base().isOverlayShown());
        App.press(App.FIRE);
        App.waitForScreen(ChatMidlet.photoScreen);
        assertNotNull(shown());
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.chatRoomScreen);
    }

    @Test
    public void photoTakenReachesTheOtherUser() throws Exception {
        App.press(App.RIGHT_SOFT);
        App.choose(95);
        App.waitForScreen(ChatMidlet.cameraScreen);
        // the recipient list is on screen
        assertTrue(App.base().root.focused.isVisible());
        App.press(App.LEFT_SOFT);
        App.press(App.LEFT_SOFT);
        App.press(App.FIRE);
        // The offer line ends with the stored file name after its last colon. The second peer asks
        // for that name with FD, giving the app's user as owner.
        String offer = sari.expect("p:\"budi\":img:");
        App.waitForScreen(ChatMidlet.chatRoomScreen);
        Peer tono = new Peer("tono", "adgj");
        tono.send("FD \"budi\" \"" + offer.substring(offer.lastIndexOf(':') + 1) + "\"");
        assertEquals("200 - ok", tono.expect("200"));
        assertTrue(tono.expect("SIZE:").length() > 5);
        tono.close();
    }

    @Test
    public void photoReceivedIsShownOrKeptInTheMailbox() throws Exception {
        sari.upload(picture());
        sari.send("PIMG \"budi\" \"a.png\"");
        acceptAndView();
        ChatMidlet.photoScreen.setImage(null);

        sari.upload(picture());
        sari.send("PIMG \"budi\" \"b.png\"");
        App.waitFor(() -> App.base().isOverlayShown());
        // This time the prompt is left with the right soft key instead of FIRE, and the photo is
        // then opened from the mailbox through the menu.
        App.press(App.RIGHT_SOFT);
        App.press(App.RIGHT_SOFT);
        App.choose(70);
        App.waitForScreen(ChatMidlet.mailboxScreen);
        App.press(App.UP);
        App.press(App.DOWN);
        App.press(App.UP);
        App.press(App.FIRE);
        App.waitForScreen(ChatMidlet.photoScreen);
        assertNotNull(shown());
        // When the viewer is opened from the mailbox, Back must lead there rather than to the
        // chat.
        assertSame(ChatMidlet.mailboxScreen, ChatMidlet.photoScreen.returnScreen);
        // a photo kept in the mailbox opens again from there
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.mailboxScreen);
        ChatMidlet.photoScreen.setImage(null);
        App.press(App.UP);
        App.press(App.FIRE);
        App.waitForScreen(ChatMidlet.photoScreen);
        assertNotNull(shown());
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.mailboxScreen);
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.chatRoomScreen);
    }

    @Test
    public void photoQueuedBehindTheMenuFromANickWithAudIsStillAPhoto() throws Exception {
        Peer claudia = new Peer("claudia", "adgj");
        App.press(App.RIGHT_SOFT);
        claudia.upload(picture());
        claudia.send("PIMG \"budi\" \"c.png\"");
        // The menu was opened before the upload, so the notice arrives behind it; the pause lets
        // it come in before the menu closes. The sender's nick contains the letters aud, yet the
        // notice must still give a photo prompt.
        Thread.sleep(500);
        App.press(App.RIGHT_SOFT);
        acceptAndView();
        claudia.close();
    }
}
