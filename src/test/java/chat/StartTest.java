package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Settings;

public class StartTest {
    @Test
    public void firstStartShowsWelcomePageThenLoginTakesTypedText() throws Exception {
        App.start();
        assertSame(ChatMidlet.navigator, App.screen());
        assertEquals(1, Settings.startCount);
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.chatScreen);
        App.type("andi");
        App.press(App.DOWN);
        App.type("1234");
        assertEquals("andi", field(0));
        assertEquals("1234", field(1));
        assertEquals("Sambung", App.base().centerLabel);
        assertEquals("Keluar", App.base().rightLabel);
        assertTrue(App.base().leftLabel.length() > 0);
    }

    private static String field(int i) {
        int n = 0;
        for (Object w : App.base().root.items.toArray()) {
            if (w instanceof unnamed.Config && n++ == i) {
                return ((unnamed.Config) w).text;
            }
        }
        return null;
    }
}
