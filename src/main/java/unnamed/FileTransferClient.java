package unnamed;

import java.io.IOException;

/**
 * Wraps one ChatClient and, for most calls, reports a failure to the listener before rethrowing
 * the same exception, so callers still see it. IOExceptions are reported with code 101 and
 * ChatExceptions with code 102.
 */
public final class FileTransferClient {
    private ChatClient session;
    /**
     * When true, connect() and isActive() skip the listener, and connect() rethrows an
     * IOException with an empty message instead of the original.
     */
    public boolean suppressErrors = false;
    private ChatListener listener = null;

    /**
     * The ChatClient is created here and never replaced, so every later call uses this one
     * session.
     */
    public FileTransferClient(String host, int port, String userName, String password) throws ChatException {
        this.session = new ChatClient(host, port, userName, password);
    }

    public final void sendMessage(String rawData) throws IOException {
        try {
            this.session.sendSms(rawData);
        } catch (IOException ex) {
            if (this.listener != null) {
                this.listener.onIoError(101, ex.getMessage());
            }
            throw ex;
        }
    }

    /**
     * Unlike most methods here, only IOException is caught and reported; anything else thrown by
     * sendStatus passes straight through.
     */
    public final void sendMessageAt(String message, long timestamp) throws IOException {
        try {
            this.session.sendStatus(message, timestamp);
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
            // Under suppressErrors the caller gets a fresh IOException with an empty message, so
            // the original message and stack are dropped.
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
            // The stopped flag is set before session.disconnect() runs, so it stays set even if
            // that call throws.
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

    public final boolean fileExists(String str) throws IOException, ChatException {
        try {
            return this.session.changeRoom(str);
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
     * No error handling: this just returns whatever drainPending gives back.
     */
    public final String[] listFiles() {
        return this.session.drainPending();
    }

    /**
     * Failures here report the session's lastCode rather than a fixed 102, so the listener sees
     * the code from the failed login.
     */
    public final boolean isActive() throws IOException, ChatException {
        try {
            return this.session.login();
        } catch (ChatException ce) {
            // Code 522 is never passed to the listener, and suppressErrors silences both error
            // branches in this method.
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

    public final void setDataHandler(ChatRoomScreen dataStorage) {
        this.session.chatListener = dataStorage;
    }

    /**
     * The listener is shared with the session, so errors the session raises on its own reach the
     * same object.
     */
    public final void setListener(ChatListener listener) {
        this.listener = listener;
        this.session.errorListener = listener;
    }

    /**
     * Returns the session's last code, not a port number.
     */
    public final int getPort() {
        return this.session.lastCode;
    }

    public final void copyFile(String user1, String user2, String content) throws IOException, ChatException {
        try {
            this.session.sendUserInfo(user1, user2, content);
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

    public final void open() throws IOException, ChatException {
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

    public final String[] listDirectory(String str) throws IOException, ChatException {
        try {
            return this.session.listRooms(str);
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
     * Only IOException is reported to the listener; a ChatException from sendMail passes through
     * unreported.
     */
    public final void writeTimed(String recipient, String message, long timestamp) throws IOException, ChatException {
        try {
            this.session.sendMail(recipient, message, timestamp);
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    public final void sendBytes(byte[] bytes) throws IOException, ChatException {
        try {
            this.session.uploadFile(bytes);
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

    public final void changeDir(String room) throws IOException, ChatException {
        try {
            this.session.sendFileSize(room);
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
     * No try/catch here or in renameTo, so failures never reach the listener.
     */
    public final void removeFile(String room) throws IOException {
        this.session.sendNoAudio(room);
    }

    public final void renameTo(String from, String to) throws IOException {
        this.session.sendAudio(from, to);
    }

    public final byte[] readFile(boolean startApp, String code, boolean refresh) throws IOException, ChatException {
        try {
            return this.session.downloadFile(startApp, code, refresh);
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
     * Catching and rethrowing has no effect, and the listener is never told about a failure.
     */
    public final byte[] downloadBytes(String room) throws Exception {
        try {
            return this.session.getFile(room);
        } catch (Exception ex) {
            throw ex;
        }
    }

    public final void sendFile(String source, String name) throws IOException, ChatException {
        // A blank or whitespace-only name is rejected before anything is sent and reported with
        // code 150; a null name throws NullPointerException.
        if (name.trim().equals("")) {
            if (this.listener != null) {
                this.listener.onError(150, "Sending file needs a filename!!!");
            }
            throw new ChatException("Sending file needs a filename!!!");
        }
        try {
            this.session.sendImage(source, name);
        } catch (IOException ioEx) {
            if (this.listener != null) {
                this.listener.onIoError(101, ioEx.getMessage());
            }
            throw ioEx;
        }
    }

    public final void logout() throws IOException, ChatException {
        try {
            this.session.requestServerInfo();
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

    public final String[] listNames(String prefix) throws IOException, ChatException {
        try {
            return this.session.getServerInfo(prefix);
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

    public final void makeDir(String room) throws IOException, ChatException {
        try {
            this.session.setColor(room);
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

    public final String[] listEntries(String prefix) throws IOException, ChatException {
        try {
            return this.session.listImages(prefix);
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

    public final void quit() throws IOException, ChatException {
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

    /**
     * Any Throwable from close is swallowed, including Errors, so this never throws.
     */
    public final void closeQuietly() {
        try {
            this.session.close();
        } catch (Throwable e) {
        }
    }

    public final String getStatusText() {
        return this.session.fileInfo;
    }
}
