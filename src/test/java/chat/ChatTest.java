package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MessageList;
import unnamed.SkinState;

public class ChatTest {
    static Peer sari;

    @BeforeClass
    public static void logIn() throws Exception {
        App.startLoggedIn("--user", "sari:adgj", "--quick", "Halo teman");
        sari = new Peer("sari", "adgj");
    }

    static MessageList chat() {
        return (MessageList) ChatMidlet.connection.root.items.firstElement();
    }

    static SkinState last() {
        return (SkinState) chat().items.lastElement();
    }

    @Test
    public void linesGoBothWays() throws Exception {
        App.type("halo");
        App.press(App.FIRE);
        assertEquals(":\"budi\":1:0:halo", sari.expect(":\"budi\""));
        sari.send("S \"apa kabar\" 0");
        App.waitFor(() -> "sari".equals(last().userName));
        assertEquals(1, last().colorIndex);
    }

    @Test
    public void nickMenuQuickItemMailsTheNick() throws Exception {
        sari.send("S \"tes\" 0");
        App.waitFor(() -> "sari".equals(last().userName));
        App.press(App.UP);
        assertEquals("/\\", App.base().leftLabel);
        App.press(App.LEFT_SOFT);
        assertTrue(App.base().hasPopup());
        App.choose(141);
        assertEquals("p:\"budi\":Halo teman", sari.expect("p:"));
    }
}
