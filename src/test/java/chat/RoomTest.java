/*
 * Checks changing rooms. One peer stays in the first room while another moves to Jakarta. Choosing
 * the second room in the list must tell the first peer the app left and the second peer it
 * arrived. Afterwards the chat must show only lines from the new room.
 */
package chat;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class RoomTest {
    @BeforeClass
    public static void logIn() throws Exception {
        App.startLoggedIn("--user", "sari:adgj", "--user", "tono:adgj", "--rooms", "Lobby,Jakarta,Surabaya");
    }

    @Test
    public void chosenRoomIsJoinedWithItsUsers() throws Exception {
        Peer sari = new Peer("sari", "adgj");
        Peer tono = new Peer("tono", "adgj");
        tono.send("CHROOM Jakarta");
        tono.expect("200");
        App.press(App.RIGHT_SOFT);
        App.choose(60);
        App.waitForScreen(ChatMidlet.roomListScreen);
        App.press(App.DOWN);
        App.press(App.FIRE);
        App.waitForScreen(ChatMidlet.chatRoomScreen);
        assertEquals(":S:1:\"budi\"", sari.expect(":S:1:\"budi\""));
        assertEquals(":S:0:\"budi\":1:", tono.expect(":S:0:"));
        Vector users = new Vector();
        users.addElement("tono");
        App.waitFor(() -> users.equals(ChatMidlet.chatRoomScreen.userNames));
        sari.send("S \"di lobby\" 0");
        tono.send("S \"di jakarta\" 0");
        App.waitFor(() -> !ChatTest.chat().items.isEmpty() && "tono".equals(ChatTest.last().userName));
        // Only the line sent in the new room reaches the chat, not the one sent in the lobby.
        assertEquals(1, ChatTest.chat().items.size());
    }
}
