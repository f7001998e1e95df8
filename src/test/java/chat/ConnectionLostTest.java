/*
 * Stops the server under a logged-in app, expects an alert on the chat screen, and expects the
 * login screen after fire.
 */
package chat;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ConnectionLostTest {
    @Test
    public void droppedServerAlertsAndReturnsToLogin() throws Exception {
        App.startLoggedIn();
        App.server.stop();
        App.waitFor(() -> App.base().isOverlayShown());
        assertSame(ChatMidlet.chatRoomScreen, App.screen());
        App.press(App.FIRE);
        App.waitForScreen(ChatMidlet.loginScreen);
    }
}
