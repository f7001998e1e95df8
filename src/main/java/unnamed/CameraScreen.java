/*
 * Shows a live camera viewfinder under a recipient list and, on FIRE, takes a snapshot on its own
 * thread. In MODE_VIEW the shot is sent to the selected user; in MODE_SAVE it goes to the album
 * and the photos screen. The constructor checks for video capture and creates the player, setMode
 * places the preview overlay through layoutPreview, and handleKey leads to onCaptureKey,
 * startCapture and run. When run succeeds it returns to returnScreen or the chat room and clears
 * returnScreen; when run fails it goes to the chat room.
 */
package unnamed;

import chat.ChatMidlet;

import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

/**
 * CameraScreen.java
 * Camera (taking pictures) functionality
 */
public final class CameraScreen extends BaseScreen implements Runnable {

    private ContactList userList; // list of user names
    private Component previewPane; // area of the camera viewfinder
    private TextBlock errorPanel;
    private Player player;
    public VideoControl videoControl; // camera control
    private boolean playerCreated = false;
    private boolean cameraAvailable = false;
    public String lastRecipient = "";
    public static int MODE_VIEW = 0;
    public static int MODE_SAVE = 1;
    private int mode = MODE_VIEW;
    public CanvasBase returnScreen = null; // screen to return to
    private int previewTop = 0;
    private int fieldTop = 0;
    // used to skip triggering of camera trigger key event
    private boolean skipNext = false;

    private Thread captureThread;

    /**
     * Throws when video capture is reported unsupported or when the player cannot be built, so no
     * screen object exists; cameraAvailable turns true only after initPlayer returns.
     */
    public CameraScreen(MIDlet p) throws Exception {
        super(p);
        // The capability property is read only while Settings.videoChecked is false; otherwise
        // creation goes straight on.
        if (Settings.videoChecked == false) {
            if (System.getProperty("supports.video.capture").equals("true")) {
            } else {
                throw new MediaException("");
            }
        }
        
        animated = 0;
        // create widgets
        showTitleBar();

        title = Strings.getText(88);
        showSoftKeys();

        rightLabel = Strings.getText(118);

        // create layout
        root.initMenus();
        initMenus();

        fieldTop = 5;
        userList = new ContactList(5, 5, getWidth() - 10, ImageUtil.lineHeight);
        addItem(userList);

        // window to display camera viewer
        int wt = 5 + ImageUtil.lineHeight;
        // wt starts at the list's bottom edge, 5 + lineHeight, and 5 more leaves a gap; with
        // lineHeight 16 the preview starts at 26 and is root.height - 36 tall.
        wt += 5;
        previewTop = wt;
        previewPane = new Component(5, wt, getWidth() - 10,
                root.height - wt - 10);
        initPlayer();
        cameraAvailable = true;
    }

    /**
     * The playerCreated guard makes repeat calls do nothing. The player must be realized before
     * getControl, because MMAPI controls are unavailable on an unrealized player.
     */
    private void initPlayer() throws Exception {
        if (playerCreated) return;
        player = Manager.createPlayer("capture://video");
        player.realize();
        // grab the video control
        videoControl = (VideoControl)player.
                        getControl("VideoControl");

        // Direct video draws straight onto the shared canvas; its position and size are set later
        // by layoutPreview.
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
                                     ImageUtil.gameCanvas);
        playerCreated = true;
    }

    /**
     * Builds names and colours under the lock on userNames. Colours are read by the same index
     * from userLevels, so the two vectors must stay parallel.
     */
    public final void updateLists() {
        synchronized (ChatMidlet.chatRoomScreen.userNames) {
            String[] list = new String[ChatMidlet.chatRoomScreen.userNames.size()];
            for (int i = 0; i < ChatMidlet.chatRoomScreen.userNames.size(); i++) {
                list[i] = ChatMidlet.chatRoomScreen.userNames.elementAt(i).toString();
            }
            userList.setItems(list);
            // add user colours
            int[] colors = new int[ChatMidlet.chatRoomScreen.userNames.size()];
            for (int i = 0; i < ChatMidlet.chatRoomScreen.userNames.size(); i++) {
                colors[i] = ImageUtil.toColor(((Integer)ChatMidlet.chatRoomScreen.userLevels.elementAt(i)).intValue());
            }
            userList.setColors(colors);
        }

        // Reselects the last recipient after the refill so repeated shots keep the same target.
        if (mode == MODE_VIEW && lastRecipient.equals("") == false) {
            userList.select(lastRecipient);
        }
    }

    public final void setMode(int mode) {
        this.mode = mode;
        layoutPreview();
    }

    public final void handleAction(int id, boolean yes)  {
        // Id 20 restarts the preview; other ids are ignored.
        if (id == 20) {
            startPreview();
        }
    }

    // updates the soft-key labels

    public final void updateStatus() {
        // The left label shows text 25 only when the list has focus in view mode; in every other
        // case it is empty.
        leftLabel = root.focused == userList ?
                    (mode == MODE_VIEW ? Strings.getText(25) : "") : "";
    }

    public final void startPreview() {
        // focus the list
        root.setFocus(userList);
        if (cameraAvailable) {
            // Failures to start the player or show the video are swallowed, so the screen still
            // refreshes.
            try {
                player.start();
                // set video capture controller to be visible
                videoControl.setVisible(true);
            } catch (Exception e) { }
        } else {
            errorPanel.show();
        }
        refresh();
    }

    private void stopPreview() {
        if (cameraAvailable) {
            try {
                if (videoControl != null) {
                    videoControl.setVisible(false);
                    player.stop();
                }
            } catch (Exception e) { }
        } else {
            errorPanel.show();
        }
        refresh();
    }

    // starts the capture thread

    private void startCapture() {
        skipNext = false;
        if (cameraAvailable) {
            // Each capture gets a new thread. Because run is synchronized, a second capture
            // started before the first ends waits for it.
            captureThread = null;
            captureThread = new Thread(this);
            captureThread.start();
        } else {
            errorPanel.show();
            showAlert(Strings.getText(116), 10);
        }
    }

    /**
     * In view mode the preview sits below the list and the video is hidden while the list is open.
     * In save mode the list is hidden and the preview moves up to fieldTop.
     */
    public final void layoutPreview() {
        if (mode == MODE_VIEW) {
            // snapshot is sent to the selected user
            clearLabels();
            title = Strings.getText(89);
            rightLabel = Strings.getText(118);

            previewPane.x = 5;
            previewPane.setTop(previewTop);
            previewPane.setWidth(getWidth() - 10);
            previewPane.setHeight(root.height - previewTop - 10);
            userList.show();

            if (userList.opened) {
                if (videoControl != null) {
                    videoControl.setVisible(false);
                }
                leftLabel = Strings.getText(122);
            } else {
                if (videoControl != null) {
                    videoControl.setVisible(true);
                }
                refresh();
                // The centre label appears only once a recipient is selected.
                if (userList.getSelected().equals("") == false) {
            centerLabel = Strings.getText(27);
                }
            }
        } else {
            // snapshot is kept in the image menu
            clearLabels();
            title = Strings.getText(60);
            rightLabel =  Strings.getText(118);
            centerLabel = Strings.getText(27);

            previewPane.x = 5;
            previewPane.setTop(fieldTop);
            previewPane.setWidth(getWidth() - 10);
            previewPane.setHeight(root.height - fieldTop - 10);
            userList.hide();
        }

        // if capture active (video control)
        try {
            // The overlay coordinates add root's offset to the pane's; a pane at 5,26 inside a
            // root at 0,20 puts the video at 5,46.
            if (videoControl != null) {
                videoControl.setDisplayLocation(previewPane.x + root.x,
                                                previewPane.y + root.y);
                videoControl.setDisplaySize(previewPane.width, previewPane.height);
            }
        } catch (Exception e) { }
        refresh();
    }

    /**
     * With the list open, FIRE only closes it. In view mode an empty selection stops the preview
     * and alerts instead of capturing; save mode needs no recipient.
     */
    private void onCaptureKey() {
        if (cameraAvailable) {
            if (userList.opened) {
                userList.close();
            } else {
                // validate selected item
                if (mode == MODE_VIEW && userList.getSelected().equals("")) {
                    stopPreview();
                    showAlert(Strings.getText(104), 20);
                    return;
                }
                startCapture();
                if (skipNext == true) {
                    skipNext = false;
                    return;
                }
            }
        } else {
            // camera not available
            showAlert(Strings.getText(116), 10);
        }
    }

    public final void handleKey(int key) {
        int action = mapKey(key);
        // The raw key -7 is tested before the game action, so it never reaches the FIRE branch.
        switch (key) {
        case -7: {
            // return to previous screen
            if (userList.opened) {
                userList.close();
            } else {
                // The preview stops before leaving, and returnScreen is used once and then
                // cleared.
                stopPreview();
                if (returnScreen != null) {
                    ImageUtil.gameCanvas.setScreen(returnScreen);
                    returnScreen = null;
                    } else {
                    ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
                }
            }
        }
            break;
        default:
            switch (action) {
                // capture button clicked
            case Canvas.FIRE: {
                onCaptureKey();
            } break;
            default:
                super.handleKey(key);
            }
        }
    }

    // called when camera capture triggered

    public final synchronized void run() {
        try {
            // The wait screen covers the capture while its text changes through the steps.
            ImageUtil.gameCanvas.setScreen(ChatMidlet.waitScreen);
            ChatMidlet.waitScreen.setText(Strings.getText(24));
            ChatMidlet.waitScreen.refresh();
            // timestamp for the file name
            Date now = new Date();
            byte[] raw = null;
            // The video is hidden before the snapshot is taken.
            videoControl.setVisible(false);
            // check which encoding to capture in

            String encoding = System.getProperty("video.snapshot.encodings");
            // The encoding comes from the snapshot property. A value containing "jpeg" gives
            // encoding=jpeg, then "jpg" gives encoding=jpg, and otherwise null asks for the device
            // default. A missing property becomes "" and so gets null.
            if (encoding == null) {
                encoding = "";
            }
			if (encoding.indexOf("jpeg") != -1) {
				raw = videoControl.getSnapshot("encoding=jpeg");
			} else if (encoding.indexOf("jpg") != -1) {
				raw = videoControl.getSnapshot("encoding=jpg");
			} else {
				raw = videoControl.getSnapshot(null);
			}

            ChatMidlet.waitScreen.setText(Strings.getText(32));
            stopPreview();
            ChatMidlet.waitScreen.setText(Strings.getText(97));
            ChatMidlet.waitScreen.refresh();
            // hand the snapshot to the connection
            ChatMidlet.chatRoomScreen.connection.uploadFile(raw);
            if (mode == MODE_VIEW) {
                // Stored so updateLists can reselect this user next time.
                lastRecipient = userList.getSelected();
                ChatMidlet.chatRoomScreen.connection.sendImage(userList.getSelected(),
                                    "shot"+now.getTime() + ".jpg");
            } else {
                String name = "s"+now.getTime() + ".jpg";
                ChatMidlet.chatRoomScreen.connection.saveToAlbum(name);
                // copy image locally
                Image image = Image.createImage(raw, 0, raw.length);
                // save image in the image menu
                ChatMidlet.myPhotosScreen.saveShot(image, name);
            }

        } catch (Exception e) {
            // Every failure returns to the chat room, ignoring returnScreen, which stays
            // set.
            videoControl.setVisible(false);
            ChatMidlet.chatRoomScreen.showAlert(e.toString(), -10);
            ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
            return;
        }
        // return to the previous screen
        if (returnScreen != null) {
            ImageUtil.gameCanvas.setScreen(returnScreen);
            // The photos screen is scrolled to its end when it is the return target.
            if (returnScreen == ChatMidlet.myPhotosScreen) {
                ChatMidlet.myPhotosScreen.root.scrollToEnd();
            }
            returnScreen = null;
        } else {
            ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);
           }
        }
  }
