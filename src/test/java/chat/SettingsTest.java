package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ChatSetupScreen;
import unnamed.Settings;

public class SettingsTest {
    @BeforeClass
    public static void logIn() throws Exception {
        App.startLoggedIn();
    }

    @Test
    public void chosenSettingsAreSavedAndApplied() throws Exception {
        App.press(App.RIGHT_SOFT);
        App.choose(75);
        App.waitForScreen(ChatMidlet.timer);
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
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.connection);
        assertEquals(ChatSetupScreen.colorPalette[0][2], ChatTest.chat().textColor);

        Settings.fontSize = 7;
        Settings.backgroundIndex = 0;
        Settings.showClock = false;
        Settings.showJoinLeave = true;
        Settings.load();
        assertEquals(9, Settings.fontSize);
        assertEquals(2, Settings.backgroundIndex);
        assertTrue(Settings.showClock);
        assertFalse(Settings.showJoinLeave);
        assertTrue(Settings.wrapLines);
    }
}
