/*
 * Covers profiles with camera capture on: saving the app user's own profile, viewing another
 * user's profile and album photo, and taking a new photo into the album. Each test checks the
 * outcome on the server side through the peer, using GPINFO, LS_IMGS or a pushed status line.
 * editProfile moves focus up until it rests on the first or second row, so the key presses that
 * follow start from a known place.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ImageTextItem;
import unnamed.TextBlock;

public class ProfileTest {
    static Peer sari;

    @BeforeClass
    public static void logIn() throws Exception {
        System.setProperty("supports.video.capture", "true");
        App.startLoggedIn("--user", "sari:adgj");
        sari = App.join("sari");
    }

    static void editProfile() throws Exception {
        App.press(App.RIGHT_SOFT);
        App.choose(100);
        App.waitForScreen(ChatMidlet.editProfileScreen);
        while (App.base().root.items.indexOf(App.base().root.focused) > 1) {
            App.press(App.UP);
        }
    }

    @Test
    public void savedProfileIsWhatTheServerReturns() throws Exception {
        editProfile();
        App.type("adi");
        // The presses below depend on the order of the form's rows; adding or moving a row changes
        // what they set.
        for (int i = 0; i < 7; i++) {
            App.press(App.DOWN);
        }
        App.press(App.LEFT_SOFT);
        App.press(App.DOWN);
        App.press(App.LEFT_SOFT);
        App.press(App.DOWN);
        App.type("jakarta");
        App.press(App.DOWN);
        App.press(App.DOWN);
        App.press(App.RIGHT);
        App.press(App.RIGHT);
        App.press(App.DOWN);
        App.press(App.DOWN);
        App.press(App.FIRE);
        App.waitForScreen(ChatMidlet.chatRoomScreen);
        // Saving also changed the user's level, which reaches the peer as a :S:0: line ending in
        // 3.
        assertEquals(":S:0:\"budi\":3:", sari.expect(":S:0:\"budi\""));
        sari.send("GPINFO \"budi\"");
        assertEquals("COUNT:12", sari.expect("COUNT:"));
        assertEquals("adi", sari.expect("adi"));
        assertEquals("Cowok", sari.expect("Cowok"));
        assertEquals("jakarta", sari.expect("jakarta"));
    }

    @Test
    public void otherUsersProfileAndPhotosAreShown() throws Exception {
        // The uploaded text holds one profile field per line, and SPINFO stores it. The screen
        // check below looks for the second and ninth lines under their labels.
        sari.upload("Sari\nSari Dewi\n\n1.2.1990\n\n\n\nCewek\nBandung\nIndonesia\n".getBytes("windows-1251"));
        sari.send("SPINFO");
        sari.expect("200");
        sari.upload(PhotoTest.picture());
        // FS files the pending upload as an album photo; no reply is awaited.
        sari.send("FS s1.png");
        App.press(App.RIGHT_SOFT);
        App.choose(90);
        App.waitFor(() -> App.screen() instanceof unnamed.RoomJoiner);
        App.press(App.FIRE);
        App.waitForScreen(ChatMidlet.profileScreen);
        StringBuilder shown = new StringBuilder();
        for (Object w : App.base().root.items.toArray()) {
            if (w instanceof TextBlock) {
                shown.append(((TextBlock) w).text).append('|');
            }
        }
        assertTrue(shown.toString(), shown.toString().contains("Nama jelas: Sari Dewi|"));
        assertTrue(shown.toString().contains("Kota: Bandung|"));
        App.press(App.FIRE);
        // The wait ends once the last row is a photo item. rows is recorded so that returning from
        // the viewer can be checked to leave the list unchanged.
        App.waitFor(() -> App.base().root.items.lastElement() instanceof ImageTextItem);
        int rows = App.base().root.items.size();
        App.press(App.FIRE);
        App.press(App.DOWN);
        App.press(App.FIRE);
        App.waitForScreen(ChatMidlet.photoScreen);
        assertNotNull(PhotoTest.shown());
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.profileScreen);
        assertEquals(rows, App.base().root.items.size());
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.chatRoomScreen);
    }

    @Test
    public void newPhotoGoesIntoTheAlbum() throws Exception {
        editProfile();
        // Moves down at most 14 times, stopping when focus reaches the IconLabel that opens the
        // album.
        for (int i = 0; i < 14 && !(App.base().root.focused instanceof unnamed.IconLabel); i++) {
            App.press(App.DOWN);
        }
        App.press(App.FIRE);
        App.waitForScreen(ChatMidlet.myPhotosScreen);
        App.press(App.FIRE);
        App.waitForScreen(ChatMidlet.cameraScreen);
        App.press(App.FIRE);
        App.waitForScreen(ChatMidlet.myPhotosScreen);
        Object shot = App.base().root.focused;
        assertTrue(shot instanceof ImageTextItem);
        assertEquals(2, App.base().root.items.size());
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.editProfileScreen);
        sari.send("LS_IMGS \"budi\"");
        assertEquals("COUNT:1", sari.expect("COUNT:"));
        // The new album row's title must equal the file name the server lists for the user.
        assertEquals(((ImageTextItem) shot).title, sari.expect("s"));
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.chatRoomScreen);
    }
}
