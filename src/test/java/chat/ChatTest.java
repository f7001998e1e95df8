/*
 * Tests chat in one logged-in app as budi, with a second registered user, sari, connected as a
 * Peer. The server also gets a --quick text. The app and the Peer are started once per class and
 * shared by all tests, so each test first makes its own line the newest one before acting on it.
 * Lines are checked in both directions. The tests also cover the nick menu's quick item and text
 * box, sending text pasted into the box, and the order of the last items in the right soft key
 * menu.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEInputMethod;
import org.junit.Test;

import unnamed.ImageUtil;
import unnamed.MessageList;
import unnamed.SkinState;

public class ChatTest {
    /**
     * Shared by all tests, so each test reads only the reply it waits for.
     */
    static Peer sari;

    @BeforeClass
    public static void logIn() throws Exception {
        // The --quick text reappears in the message the quick nick-menu item sends.
        App.startLoggedIn("--user", "sari:adgj", "--quick", "Halo teman");
        sari = new Peer("sari", "adgj");
    }

    static MessageList chat() {
        // The chat lines are the first item of the chat room's root.
        return (MessageList) ChatMidlet.chatRoomScreen.root.items.firstElement();
    }

    static SkinState last() {
        return (SkinState) chat().items.lastElement();
    }

    // selects the newest line with UP (nothing selected) or DOWN
    static void selectLastLine() throws Exception {
        // Stops after 40 presses, pressing UP while nothing is selected and DOWN otherwise until
        // the newest line is selected.
        for (int i = 0; i < 40 && chat().selectedItem != last(); i++) {
            App.press(chat().selectedItem == null ? App.UP : App.DOWN);
        }
    }

    @Test
    public void linesGoBothWays() throws Exception {
        App.type("halo");
        App.press(App.FIRE);
        assertEquals(":\"budi\":1:0:halo", sari.expect(":\"budi\""));
        sari.send("S \"apa kabar\" 0");
        App.waitFor(() -> "sari".equals(last().userName));
        // A line sent by sari is listed with colour index 1.
        assertEquals(1, last().colorIndex);
    }

    @Test
    public void nickMenuQuickItemMailsTheNick() throws Exception {
        sari.send("S \"tes\" 0");
        App.waitFor(() -> "sari".equals(last().userName));
        selectLastLine();
        // Once a line from a user is selected, the left soft key carries this label and opens the
        // nick menu.
        assertEquals("/\\", App.base().leftLabel);
        App.press(App.LEFT_SOFT);
        assertTrue(App.base().hasPopup());
        App.choose(141);
        assertEquals("p:\"budi\":Halo teman", sari.expect("p:"));
    }

    @Test
    public void nickMenuT9BoxSendsALineToTheNick() throws Exception {
        sari.send("S \"siapa di sini\" 0");
        App.waitFor(() -> "sari".equals(last().userName));
        selectLastLine();
        App.press(App.LEFT_SOFT);
        App.choose(125);
        App.waitFor(() -> ImageUtil.display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) ImageUtil.display.getCurrent();
        // The box opens filled with the selected nick and a colon.
        assertEquals("sari:", box.getString());
        box.insert("saya", box.size());
        sendBox(box);
        assertEquals(":\"budi\":1:0:sari:saya", sari.expect(":\"budi\""));
        // The line that budi sent appears as the newest entry without a user name.
        App.waitFor(() -> last().userName == null);
        assertSame(ChatMidlet.chatRoomScreen, App.screen());
    }

    // fire on the empty field opens the box, which gets the key's release
    @Test
    public void textTypedSlowlyIntoTheBoxIsSent() throws Exception {
        ImageUtil.gameCanvas.keyPressed(App.FIRE);
        App.waitFor(() -> ImageUtil.display.getCurrent() instanceof TextBox);
        // Waits two seconds before pasting, so the text arrives well after the box opened.
        Thread.sleep(2000);
        ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).clipboardPaste("pelan");
        sendBox((TextBox) ImageUtil.display.getCurrent());
        assertEquals(":\"budi\":1:0:pelan", sari.expect(":\"budi\""));
    }

    // the box's "Kirim"
    static void sendBox(TextBox box) throws Exception {
        // Displayable's command list is read through reflection, and the OK command is handed to
        // the chat screen's commandAction as if it were chosen.
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector) commands.invoke(box)) {
            if (((Command) c).getCommandType() == Command.OK) {
                ChatMidlet.chatRoomScreen.commandAction((Command) c, box);
            }
        }
    }

    @Test
    public void serverLinkItemGoesBeforeKeluarAfterTheNickMenu() throws Exception {
        sari.send("S \"lihat\" 0");
        App.waitFor(() -> "sari".equals(last().userName));
        selectLastLine();
        App.press(App.LEFT_SOFT);
        // The right soft key leaves the nick menu before the link is set.
        App.press(App.RIGHT_SOFT);
        ChatMidlet.chatRoomScreen.setServerLink("Situs:http://localhost/");
        App.press(App.RIGHT_SOFT);
        unnamed.Menu menu = App.base().activeMenu;
        // The link item must be second to last and item 10 last.
        assertEquals(new Integer(105), menu.ids.elementAt(menu.itemCount - 2));
        assertEquals(new Integer(10), menu.ids.elementAt(menu.itemCount - 1));
        App.press(App.RIGHT_SOFT);
    }
}
