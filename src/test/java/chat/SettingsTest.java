/*
 * Changes settings through the settings screen and checks that they are applied and kept.
 * tickerShown paints the chat into an offscreen image and looks for the ticker's fill colour in
 * its top row of pixels. The server starts with one ticker line of type 0, which the chosen
 * settings hide. After a new login, Settings.load runs over values overwritten just before, so
 * each assert shows what was stored.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ChatSetupScreen;
import unnamed.ImageUtil;
import unnamed.Settings;

public class SettingsTest {
    @BeforeClass
    public static void logIn() throws Exception {
        App.startLoggedIn("--ticker-type", "0", "--ticker", "Geser");
    }

    // whether the chat shows a ticker line: its fill colour in the top row
    static boolean tickerShown() {
        Image image = Image.createImage(ImageUtil.gameCanvas.getWidth(), ImageUtil.gameCanvas.getHeight());
        ChatMidlet.chatRoomScreen.paint(image.getGraphics());
        int[] row = new int[image.getWidth()];
        image.getRGB(row, 0, row.length, 0, 1, row.length, 1);
        for (int rgb : row) {
            // The top byte holds alpha, so it is masked off before comparing with the fill colour.
            if ((rgb & 0xffffff) == 0xffff66) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void chosenSettingsAreSavedAndApplied() throws Exception {
        App.waitFor(SettingsTest::tickerShown);
        App.press(App.RIGHT_SOFT);
        App.choose(75);
        App.waitForScreen(ChatMidlet.settingsScreen);
        App.press(App.DOWN);
        App.press(App.LEFT_SOFT);
        App.press(App.DOWN);
        App.press(App.LEFT_SOFT);
        App.press(App.DOWN);
        App.press(App.RIGHT);
        App.press(App.RIGHT);
        App.press(App.DOWN);
        App.press(App.FIRE);
        App.press(App.DOWN);
        App.press(App.FIRE);
        App.press(App.DOWN);
        App.press(App.FIRE);
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.chatRoomScreen);
        assertEquals(ChatSetupScreen.colorPalette[0][2], ChatTest.chat().backgroundColor);
        App.waitFor(() -> !tickerShown());
        App.leave();
        App.login("budi", "adgj");
        App.waitForScreen(ChatMidlet.chatRoomScreen);
        // the new ticker line waits until the last one has scrolled 100 pixels past the left side
        for (int i = 0; i < 60; i++) {
            assertFalse(tickerShown());
            Thread.sleep(100);
        }

        // These are overwritten first so that only load can bring back the saved values checked
        // below.
        Settings.fontSize = 7;
        Settings.backgroundIndex = 0;
        Settings.showClock = false;
        Settings.showJoinLeave = true;
        Settings.load();
        assertEquals(9, Settings.fontSize);
        assertEquals(2, Settings.backgroundIndex);
        assertTrue(Settings.showClock);
        assertFalse(Settings.showJoinLeave);
        assertFalse(Settings.scrollTicker);
    }
}
