/*
 * Wraps a ChatClient session: most methods forward to the session method of the same name and
 * report a failure to the optional ChatListener before rethrowing it. An IOException is reported
 * through onIoError with code 101 and a ChatException through onError with code 102; login instead
 * passes the session's own last code. No failure is swallowed except in closeQuietly. setListener
 * hands one listener to both this wrapper and the session, and must come before the calls whose
 * failures should be reported. Some calls report only IOException, and a few report nothing.
 */
package unnamed;

import java.io.IOException;

public final class FileTransferClient {
    /**
     * Every call goes to this session, which the constructor creates.
     */
    private ChatClient session;
    /**
     * When true, connect() and login() skip the listener, and connect() rethrows an
     * IOException with an empty message instead of the original.
     */
    public boolean suppressErrors = false;
    /**
     * Null until setListener is called; while null, failures are only rethrown.
     */
    private ChatListener listener = null;

    /**
     * A ChatException from creating the session propagates unreported, since no listener can be
     * set yet.
     */
    public FileTransferClient(String host, int port, String userName, String password) throws ChatException {
        this.session = new ChatClient(host, port, userName, password);
    }

    /**
     * Only IOException is reported here; anything else from the session passes straight through.
     */
    public final void sendSms(String message) throws IOException {
        try {
            this.session.sendSms(message);
        } catch (IOException ex) {
            if (this.listener != null) {
                this.listener.onIoError(101, ex.getMessage());
            }
            throw ex;
        }
    }

    /**
     * Unlike most methods here, only IOException is caught and reported; anything else thrown by
     * sendMessageAt passes straight through.
     */
    public final void sendMessageAt(String message, long typingTime) throws IOException {
        try {
            this.session.sendMessageAt(message, typingTime);
        } catch (IOException ex) {
            if (this.listener != null) {
                this.listener.onIoError(101, ex.getMessage());
            }
            throw ex;
        }
    }

    /**
     * Opens the session's socket, without the handshake.
     */
    public final void connect() throws IOException {
        try {
            this.session.connect();
        } catch (IOException ex) {
            if (this.listener != null && !this.suppressErrors) {
                this.listener.onIoError(101, ex.getMessage());
            }
            if (this.suppressErrors) {
                throw new IOException("");
            }
            throw ex;
        }
    }

    /**
     * Logs out and closes the session.
     */
    public final void disconnect() throws IOException, ChatException {
        try {
            // stopped is set before disconnect, so it stays set even when disconnect throws.
            this.session.stopped = true;
            this.session.disconnect();
        } catch (ChatException ce) {
            if (this.listener != null) {
                this.listener.onError(102, ce.getMessage());
            }
            throw ce;
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    /**
     * Returns the session's result unchanged; failures are reported with 102 or 101 and then
     * rethrown.
     */
    public final boolean changeRoom(String roomName) throws IOException, ChatException {
        try {
            return this.session.changeRoom(roomName);
        } catch (ChatException ce) {
            if (this.listener != null) {
                this.listener.onError(102, ce.getMessage());
            }
            throw ce;
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    /**
     * Straight pass-through with no reporting.
     */
    public final String[] drainPending() {
        return this.session.drainPending();
    }

    public final boolean login() throws IOException, ChatException {
        try {
            return this.session.login();
        } catch (ChatException ce) {
            // A ChatException whose session code is 522 is rethrown without reporting. For any
            // other code the listener receives that code rather than 102.
            if (this.session.lastCode != 522 && this.listener != null && !this.suppressErrors) {
                this.listener.onError(this.session.lastCode, ce.getMessage());
            }
            throw ce;
        } catch (IOException ioEx) {
            if (this.listener != null && !this.suppressErrors) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    /**
     * The ChatRoomScreen goes straight to the session; this wrapper keeps no reference to it.
     */
    public final void setChatListener(ChatRoomScreen chatListener) {
        this.session.chatListener = chatListener;
    }

    /**
     * The session gets the same listener as its errorListener, so its reports and this wrapper's
     * go to one place.
     */
    public final void setListener(ChatListener listener) {
        this.listener = listener;
        this.session.errorListener = listener;
    }

    /**
     * The code of the session's last reply.
     */
    public final int getLastCode() {
        // Reads the session field at call time; login checks this same value before deciding
        // whether to report.
        return this.session.lastCode;
    }

    public final void sendUserInfo(String nick, String password, String colour) throws IOException, ChatException {
        try {
            this.session.sendUserInfo(nick, password, colour);
        } catch (ChatException ce) {
            if (this.listener != null) {
                this.listener.onError(102, ce.getMessage());
            }
            throw ce;
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    public final void listUsers() throws IOException, ChatException {
        try {
            this.session.listUsers();
        } catch (ChatException ce) {
            if (this.listener != null) {
                this.listener.onError(102, ce.getMessage());
            }
            throw ce;
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    public final String[] listRooms(String search) throws IOException, ChatException {
        try {
            return this.session.listRooms(search);
        } catch (ChatException ce) {
            if (this.listener != null) {
                this.listener.onError(102, ce.getMessage());
            }
            throw ce;
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    /**
     * Only IOException is reported; a ChatException from the session is rethrown without reaching
     * the listener.
     */
    public final void sendMail(String recipient, String message, long typingTime) throws IOException, ChatException {
        try {
            this.session.sendMail(recipient, message, typingTime);
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    /**
     * ChatScreen.run calls this before sendAudio; a failure here means sendAudio is never reached.
     */
    public final void uploadFile(byte[] data) throws IOException, ChatException {
        try {
            this.session.uploadFile(data);
        } catch (ChatException ce) {
            if (this.listener != null) {
                this.listener.onError(102, ce.getMessage());
            }
            throw ce;
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    public final void saveToAlbum(String name) throws IOException, ChatException {
        try {
            this.session.saveToAlbum(name);
        } catch (ChatException ce) {
            if (this.listener != null) {
                this.listener.onError(102, ce.getMessage());
            }
            throw ce;
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    /**
     * No try/catch here or in sendAudio, so failures never reach the listener.
     */
    public final void sendNoAudio(String nick) throws IOException {
        this.session.sendNoAudio(nick);
    }

    public final void sendAudio(String recipient, String name) throws IOException {
        this.session.sendAudio(recipient, name);
    }

    public final byte[] downloadFile(boolean isThumb, String name, boolean includeInfo) throws IOException, ChatException {
        try {
            return this.session.downloadFile(isThumb, name, includeInfo);
        } catch (ChatException ce) {
            if (this.listener != null) {
                this.listener.onError(102, ce.getMessage());
            }
            throw ce;
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    /**
     * Every exception is caught and rethrown unchanged, so nothing reaches the listener.
     */
    public final byte[] getFile(String name) throws Exception {
        try {
            return this.session.getFile(name);
        } catch (Exception ex) {
            throw ex;
        }
    }

    public final void sendImage(String recipient, String name) throws IOException, ChatException {
        // Blank names are rejected before any session call. A name of "  " trims to "", is
        // reported with code 150 and then thrown as a ChatException.
        if (name.trim().equals("")) {
            if (this.listener != null) {
                this.listener.onError(150, "Sending file needs a filename!!!");
            }
            throw new ChatException("Sending file needs a filename!!!");
        }
        try {
            // Past the name check, only IOException is reported.
            this.session.sendImage(recipient, name);
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    public final void saveProfile() throws IOException, ChatException {
        try {
            this.session.saveProfile();
        } catch (ChatException ce) {
            if (this.listener != null) {
                this.listener.onError(102, ce.getMessage());
            }
            throw ce;
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    public final String[] getProfile(String user) throws IOException, ChatException {
        try {
            return this.session.getProfile(user);
        } catch (ChatException ce) {
            if (this.listener != null) {
                this.listener.onError(102, ce.getMessage());
            }
            throw ce;
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    public final void setColor(String colour) throws IOException, ChatException {
        try {
            this.session.setColor(colour);
        } catch (ChatException ce) {
            if (this.listener != null) {
                this.listener.onError(102, ce.getMessage());
            }
            throw ce;
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    public final String[] listImages(String user) throws IOException, ChatException {
        try {
            return this.session.listImages(user);
        } catch (ChatException ce) {
            if (this.listener != null) {
                this.listener.onError(102, ce.getMessage());
            }
            throw ce;
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    public final void updateImages() throws IOException, ChatException {
        try {
            this.session.updateImages();
        } catch (ChatException ce) {
            if (this.listener != null) {
                this.listener.onError(102, ce.getMessage());
            }
            throw ce;
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    public final void closeQuietly() {
        // Any Throwable from close is ignored, so this method never throws.
        try {
            this.session.close();
        } catch (Throwable e) {
        }
    }

    public final String getFileInfo() {
        // Returns the session's fileInfo field as it stands at call time.
        return this.session.fileInfo;
    }
}
