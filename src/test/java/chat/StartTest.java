/*
 * Starts the app with a file-backed record store in a fresh temporary home, so no earlier starts
 * are counted. The first two starts show the welcome portal page and the third goes straight to
 * the login screen. There the two text fields and the soft key labels are checked. field returns
 * the text of the i-th Config item on screen, or null when there are fewer.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

import unnamed.Config;
import unnamed.Settings;

public class StartTest {
    @Test
    public void welcomePageOnTheFirstTwoStartsThenTheLoginScreen() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        App.rms = "file";
        App.start();
        assertSame(ChatMidlet.portalScreen, App.screen());
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.loginScreen);
        App.launch();
        assertSame(ChatMidlet.portalScreen, App.screen());
        App.launch();
        assertEquals(3, Settings.startCount);
        assertSame(ChatMidlet.loginScreen, App.screen());
        App.type("andi");
        App.press(App.DOWN);
        App.type("1234");
        assertEquals("andi", field(0));
        assertEquals("1234", field(1));
        assertEquals("Sambung", App.base().centerLabel);
        assertEquals("Keluar", App.base().rightLabel);
        assertEquals("Hapus", App.base().leftLabel);
    }

    private static String field(int i) {
        int n = 0;
        for (Object w : App.base().root.items.toArray()) {
            // n counts only Config items, so other widgets between the fields do not shift the
            // index.
            if (w instanceof Config && n++ == i) {
                return ((Config) w).text;
            }
        }
        return null;
    }
}
