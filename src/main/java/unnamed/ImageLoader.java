/*
 * Browser screen that fetches pages from the chat server's connection as text and shows them in an
 * HtmlView. The view reports chosen links back through onLinkClicked. Web addresses are handed to
 * the phone, while other links are loaded into the same view. The showingWelcome flag decides
 * where Back leads.
 */
package unnamed;

import chat.ChatMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Portal browser: shows pages of the chat server in an HtmlView, follows their links and loads
 * their images. On the first starts it shows the welcome page, and closing it opens the login.
 */
public final class ImageLoader extends BaseScreen implements LinkListener {
    // the welcome page is shown before the login; closing it goes to the login screen
    public boolean showingWelcome = false;
    private HtmlView view;

    public ImageLoader(MIDlet m) {
        super(m);
        showTitleBar();
        title = Strings.getText(64);
        showSoftKeys();
        try {
            // The view starts with the built-in welcome text, and start sets that text again each
            // time it shows the screen.
            view = new HtmlView(0, 0, contentWidth(), contentHeight(), Strings.getText(76), this);
        } catch (Exception e) {
        }
        addItem(view);
        initialized = true;
    }

    public final void start() throws Exception {
        view.setText(Strings.getText(76));
        ImageUtil.gameCanvas.setScreen(this);
    }

    public final void openUrl(String url) {
        ImageUtil.gameCanvas.setScreen(this);
        try {
            // The screen is shown before the fetch, so a failure alerts over the browser. An empty
            // page counts as a failure through the thrown exception, and the view keeps its
            // previous text.
            String page = SocketClient.decode(ChatMidlet.chatRoomScreen.connection.getFile(url));
            if (page.equals("")) {
                throw new ChatException(url);
            }
            view.setText(page);
        } catch (Exception e) {
            showAlert(Strings.getText(21), -10);
        }
        refresh();
    }

    /**
     * Any failure, including a missing connection, yields null instead of an exception.
     */
    public static Image getImage(String path) {
        try {
            byte[] data = ChatMidlet.chatRoomScreen.connection.getFile(path);
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    public final void onLinkClicked(String link) {
        // Web addresses go to the phone's browser through platformRequest. Other links are paths
        // on the chat server and are followed only while a connection exists.
        if (link.startsWith("http:") || link.startsWith("https:")) {
            try {
                midlet.platformRequest(link);
            } catch (Exception e) {
            }
        } else if (ChatMidlet.chatRoomScreen.connection != null) {
            openUrl(link);
        }
    }

    public final void updateStatus() {
        centerLabel = Strings.getText(55);
        rightLabel = Strings.getText(123);
    }

    public final void handleKey(int key) {
        int action = mapKey(key);
        if (action == Canvas.UP) {
            view.selectPrevious();
        } else if (action == Canvas.DOWN) {
            view.selectNext();
        } else if (action == Canvas.FIRE) {
            view.followLink();
        } else if (key == -7) {
            // The welcome page leads to the login only once: clearing the flag sends later Backs
            // to the chat.
            if (showingWelcome) {
                showingWelcome = false;
                ImageUtil.gameCanvas.setScreen(ChatMidlet.loginScreen);
            } else {
                ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
            }
        }
    }
}
