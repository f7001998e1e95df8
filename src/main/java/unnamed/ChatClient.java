/*
 * Talks to a line-based chat server over one SocketClient. login runs the greeting, HELLO, LOGIN
 * and PASS exchange and an optional skin download, then normally starts a thread whose run loop
 * calls processPending every 100 ms, passing each unsolicited line through handleLine to
 * chatListener. Request-reply commands wrap their exchange in beginCommand and endCommand: the
 * busy flag keeps the poll loop from reading, and readResponse forwards any chat lines that arrive
 * before the status line. parseResponse leaves the reply's code and text in lastCode and
 * lastMessage, which callers test after each exchange, and chatListener must be set before login.
 */
package unnamed;

import chat.ChatMidlet;

import java.io.IOException;
import java.util.Vector;

public final class ChatClient implements Runnable {
    private String host;
    private int port;
    private String userName;
    private String password;
    /**
     * When true, run ends quietly on an IOException instead of reporting "Connection dropped.".
     */
    public boolean stopped = false;
    /**
     * True until login has done the greeting and HELLO exchange on the current connection;
     * disconnect sets it again, so the next login repeats the handshake.
     */
    private boolean needsHandshake = true;
    /**
     * Volatile because run reads it without holding the lock, while beginCommand and endCommand
     * set it from the calling thread.
     */
    private volatile boolean busy = false;
    /**
     * Set by parseResponse; a reply line that does not start with a digit counts as 200.
     */
    public int lastCode;
    private String lastMessage;
    public String fileInfo;
    private boolean busyLocked = false;
    private SocketClient connection;
    /**
     * Set when login sees the ":Server:adv" line; the next login call then skips the whole
     * exchange and only starts the reader thread.
     */
    private boolean advertised = false;
    public ChatRoomScreen chatListener;
    public ChatListener errorListener;
    private Thread thread;
    /**
     * Filled by login when the server answers LOGIN with code 522, and emptied by drainPending.
     */
    public Vector pendingLines = null;
    private String lastLine;

    public ChatClient(String host, int port, String userName, String password) {
        this.host = host;
        this.userName = userName;
        this.password = password;
        this.port = port;
        busy = false;
        pendingLines = new Vector();
    }

    public final void sendMessageAt(String message, long typingTime) throws IOException {
        // No reply is read here; while the reader thread runs, the server's answer reaches
        // handleLine through the poll loop, because busy is not set.
        connection.writeLine(new StringBuffer().append("S \"").append(message).append("\" ").append(Long.toString(typingTime)).toString());
    }

    public final void sendSms(String message) throws IOException {
        connection.writeLine(new StringBuffer().append("SMS ").append(message).toString());
    }

    public final void connect()
            throws IOException {
        // A new SocketClient replaces the field on every call, so callers must not expect the
        // earlier connection to be reused.
        connection = SocketClient.create();

        try {
            connection.connect(host, port, false);
        } catch (Exception e) {
            throw new IOException("Unable to connect");
        }
        busy = false;
        if (!connection.isConnected()) {
            throw new IOException("Unable to connect");
        }
    }

    public final String[] drainPending() {
        // The array is sized to the count at entry, and lines are taken from the front, so they
        // come back in the order they were added.
        String[] results = new String[pendingLines.size()];
        int idx = 0;
        while (!pendingLines.isEmpty()) {
            results[idx] = (String) pendingLines.elementAt(0);
            pendingLines.removeElementAt(0);
            idx++;
        }
        return results;
    }

    public final boolean login()
            throws IOException, ChatException {
        // After an advertisement reply, a repeat call goes straight to starting the reader thread,
        // with no new exchange.
        if (advertised) {
            return startThread();
        }
        if (connection == null) {
            connect();
        }

        if (needsHandshake) {
            needsHandshake = false;

            String line = connection.readLine();
            int seed = 0;
            try {
                // The seed is the text after the first space; with no space, indexOf gives -1 and
                // the whole line is parsed. A parse failure leaves the seed at 0.
                String seedStr = line.substring(line.indexOf(" ") + 1, line.length());
                seed = Integer.parseInt(seedStr);
            } catch (Exception ce) {
            }
            // Key derived from the number in the server's greeting
            int key = seed % 47385 + 70313;


            // The second greeting line is read and discarded.
            connection.readLine();


            // The property can be null on some devices, so a fixed word is sent instead.
            String platform = System.getProperty("microedition.platform");
            if (platform == null) {
                platform = "unknown";
            }

            // Sends ten quoted fields in this order: a fixed number, platform, screen width,
            // screen height, client type, capabilities, the number 1, the derived key and the
            // stored skin version.
            connection.writeLine(
                    new StringBuffer().append("HELLO \"").append(70313).append("\" \"").append(
                    platform).append("\" \"").append(ImageUtil.gameCanvas.screenWidth).append("\" \"").append(
                    ImageUtil.gameCanvas.screenHeight).append("\" \"").append(Settings.clientType).append(
                    "\" \"").append(SplashScreen.capabilities).append("\" \"").append(1).append(
                    "\" \"").append(key).append("\" \"").append(Settings.skinVersion).append(
                    "\"").toString());

            line = connection.readLine();

            // "REDIRECT:host:port" or "REDIRECT:host". An unparsable port becomes 4000, and with
            // no port the previous port is kept. disconnect sets needsHandshake, so the recursive
            // login repeats the full handshake with the new server.
            if (line.startsWith("REDIRECT:")) {
                line = ImageUtil.afterDelimiter(line, ":");

                int delim = line.indexOf(":");
                if (delim != -1) {
                    host = ImageUtil.beforeDelimiter(line, ":");
                    String portStr = ImageUtil.afterDelimiter(line, ":");
                    try {
                        port = Integer.parseInt(portStr.trim());
                    } catch (Exception e) {
                        port = 4000;
                    }
                } else {
                    host = line.trim();
                }

                disconnect();
                connect();
                return login();
            }


            // One more line after the HELLO reply is read and discarded before LOGIN.
            line = connection.readLine();
        }

        // A configured suffix is appended unquoted after the quoted user name.
        if (!Settings.loginSuffix.equals("")) {
            connection.writeLine(
                    new StringBuffer().append("LOGIN \"").append(userName).append("\" ").append(Settings.loginSuffix).toString());
        } else {
            connection.writeLine(
                    new StringBuffer().append("LOGIN \"").append(userName).append("\"").toString());
        }
        String line = connection.readLine();

        parseResponse(line);


        // Code 522 is followed by six items that are stored in pendingLines before the
        // ChatException: a line's text after ':', four counted lists each joined into one string
        // with no separator (a zero count adds an empty string), and one more line's text after
        // ':'. Callers collect them with drainPending.
        if (lastCode == 522) {

            line = connection.readLine();

            line = ImageUtil.afterDelimiter(line, ":");

            pendingLines.addElement(line);

            String[] list = readLineList();

            line = "";
            for (int i = 0; list != null && i < list.length; i++) {
                line = new StringBuffer().append(line).append(list[i]).toString();
            }

            pendingLines.addElement(line);

            list = readLineList();

            line = "";
            for (int i = 0; list != null && i < list.length; i++) {
                line = new StringBuffer().append(line).append(list[i]).toString();
            }

            pendingLines.addElement(line);

            list = readLineList();

            line = "";
            for (int i = 0; list != null && i < list.length; i++) {
                line = new StringBuffer().append(line).append(list[i]).toString();
            }

            pendingLines.addElement(line);

            list = readLineList();

            line = "";
            for (int i = 0; list != null && i < list.length; i++)
            {
                line = new StringBuffer().append(line).append(list[i]).toString();
            }

            pendingLines.addElement(line);

            line = connection.readLine();

            line = ImageUtil.afterDelimiter(line, ":");

            pendingLines.addElement(line);

            throw new ChatException(lastMessage);
        }


        // Any other code of 500 or more ends login before the password is sent.
        if (lastCode >= 500) {
            throw new ChatException(lastMessage);
        }

        connection.writeLine(new StringBuffer().append("PASS \"").append(password).append("\"").toString());
        line = connection.readLine();
        parseResponse(line);
        if (lastCode >= 500) {
            throw new ChatException(lastMessage);
        }


        // Expected as "levels,type,version", for example "3,1,12". If parsing fails partway, the
        // fields already parsed keep their values and the rest keep their defaults; a version of
        // -1 never triggers a skin download.
        line = connection.readLine();

        int levels = 0;
        int type = 0;
        int avatarVersion = -1;

        int commaIndex = line.indexOf(",");
        try {
            levels = Integer.parseInt(line.substring(0, commaIndex));
            int commaIndex2 = line.indexOf(",", commaIndex + 1);
            type = Integer.parseInt(line.substring(commaIndex + 1, commaIndex2));
            avatarVersion = Integer.parseInt(line.substring(commaIndex2 + 1, line.length()));
        } catch (Exception ice) {
        }

        // chatListener is used without a null check, so it must be assigned before login.
        chatListener.setOwnLevel(levels);
        chatListener.messageType = type;


        // A version newer than the stored one (for example 12 against 10) is followed by a line
        // giving a byte count and then that many raw bytes, which are saved and applied before
        // login continues.
        if (avatarVersion > Settings.skinVersion) {
            ChatMidlet.waitScreen.setText(
                    Strings.getText(79));

            Settings.saveSkin(avatarVersion, readBytes(Integer.parseInt(connection.readLine())));


            Skin.applySkin();
        }


        line = connection.readLine();

        // An advertisement line returns false without starting the reader thread; the caller calls
        // login again to proceed.
        if (line.startsWith(":Server:adv")) {
            advertised = true;
            return false;
        }

        return startThread();
    }

    private boolean startThread()
            throws IOException, ChatException {
        // Each call creates a new thread running run; the field keeps only the latest one.
        thread = new Thread(this);


        thread.start();
        return true;
    }

    private String readResponse()
            throws IOException, ChatException {
        String line;
        // Lines that arrive before the status line, such as chat traffic interleaved with a
        // command reply, go through handleLine so they are not lost; the status line is returned
        // unparsed.
        while (!ImageUtil.isStatusLine(line = connection.readLine())) {
            handleLine(line);
        }
        return line;
    }

    public final String[] listImages(String user)
            throws IOException, ChatException {
        beginCommand();
        connection.writeLine(new StringBuffer().append("LS_IMGS \"").append(user).append("\"").toString());
        String line = readResponse();
        parseResponse(line);
        // Only codes above 500 count as failure here, so a reply of exactly 500 still goes on to
        // read the list.
        if (lastCode > 500) {
            endCommand();
            return null;
        }
        String[] info = readLineList();
        endCommand();
        return info;
    }

    private void handleLine(String line)
            throws IOException, ChatException {
        if (line.equals("200 - ok")) {
            return;
        }

        // Private message in the form p:name:text or p:"name":text. For p:"A:B":hi, the closing
        // quote is found first, so the next colon splits off the name A:B and the text hi. For
        // p:bob:hey, the search starts right after "p:", giving bob and hey.
        if (line.startsWith("p:")) {
            int idx1 = line.indexOf(":");
            if (idx1 == -1) {
                return;
            }

            int idx2 = -1;
            if (line.charAt(idx1 + 1) == '"') {
                idx2 = line.indexOf("\"", idx1 + 2);
                if (idx2 == -1) {
                    return;
                }
            } else {
                idx2 = idx1 + 1;
            }

            int idx3 = line.indexOf(":", idx2);
            if (idx3 == -1) {
                return;
            }

            String userName = line.substring(idx1 + 1, idx3);
            line = line.substring(idx3 + 1);

            if (userName.startsWith("\"")) {
                userName = userName.substring(1, userName.length() - 1);
            }
            chatListener.handleIncomingMessage(userName, line);
            return;
        }

        // Server control lines carry a one-character subcode after ":S:"; unknown subcodes are
        // dropped.
        if (line.startsWith(":S:")) {
            line = line.substring(":S:".length());
            if (line.startsWith("7:")) {
                line = line.substring(2, line.length());
                chatListener.messageType = Integer.parseInt(line);
                return;
            }


            if (line.startsWith("9:")) {
                line = line.substring(2, line.length());
                chatListener.addUserMenuItem(line);
                return;
            }

            if (line.startsWith("8:")) {
                // Fixed columns: for "8:a:ff0000:00ff00:Hello", the character at index 2 is a, the
                // characters at 4 to 9 and at 11 to 16 are the two six-character colours, and the
                // text starts at index 18. Shorter lines throw StringIndexOutOfBoundsException.
                String text = line.substring(18, line.length());
                String borderColour = line.substring(4, 10);
                String fillColour = line.substring(11, 17);
                line = line.substring(2, 3);
                chatListener.enqueueEntry(text, borderColour, fillColour, line);
                return;
            }


            // Checked after subcodes 7, 9 and 8 but before the rest. '5' sets the flag, '6' clears
            // it, and both persist it. An empty line after ":S:" throws here.
            if ((line.charAt(0) == '5') || (line.charAt(0) == '6')) {
                Settings.serverFlag = line.charAt(0) == '5';
                Settings.save();

                return;
            }

            if (line.startsWith("1:")) {
                if (chatListener == null) {
                    return;
                }
                line = line.substring(2);
                if (line.startsWith("\"")) {
                    // Surrounding quotes are removed by dropping the first and last characters.
                    line = line.substring(1, line.length() - 1);
                }
                chatListener.removeUser(line);
                return;
            }

            if (line.startsWith("3:")) {
                line = line.substring(2);
                chatListener.openUrl(line);
                return;
            }

            if (line.startsWith("4:")) {
                line = line.substring(2);
                chatListener.setServerLink(line);
                return;
            }

            if (line.startsWith("0:")) {
                if (chatListener == null) {
                    return;
                }

                // For `0:"bob" 3:x`, the name is taken between the quotes, one character after the
                // closing quote is skipped, and the number before the next colon gives level 3.
                line = line.substring(2);
                int idx12 = line.indexOf("\"", 1);
                String userName2 = line.substring(1, idx12);

                line = line.substring(idx12 + 2);
                idx12 = line.indexOf(":");
                int level = Integer.parseInt(line.substring(0, idx12));

                chatListener.setUserLevel(userName2, level);
            }
            return;
        }


        // Trimmed and compared case-insensitively. The closed-connection notice is shown, and the
        // line still goes on to handleServerLine below.
        if (line.trim().toLowerCase().equals("bye!")) {
            if (chatListener != null) {
                chatListener.showConnectionClosed();
            }
        }


        // Any line not handled above, including "bye!" lines, is passed on as ordinary server
        // text.
        chatListener.handleServerLine(line);
    }

    private synchronized void processPending()
            throws NullPointerException, IOException, ChatException {
        // busy is rechecked before each line. getFile and downloadFile call this after
        // beginCommand has set busy, so there the loop reads nothing and only the connection check
        // below applies.
        while ((connection.available() > 0) && (!busy)) {
            // Once disconnect has set connection to null, this call throws NullPointerException,
            // which run catches to end the reader thread.
            lastLine = connection.readLine();
            handleLine(lastLine);
        }
        // the socket's reader marks a dropped connection closed once all it buffered is read
        if (!connection.isConnected()) {
            throw new IOException("Connection closed");
        }
    }

    private String[] readLineList()
            throws IOException, ChatException {
        int c = 0;

        // The count is read from the text after ':' on the first line. A zero count returns null,
        // which callers treat as an empty list or a failure; a non-numeric count throws
        // NumberFormatException.
        String response = connection.readLine();
        response = ImageUtil.afterDelimiter(response, ":");
        c = Integer.parseInt(response.trim());
        if (c == 0) {
            return null;
        }

        String[] lines = new String[c];
        int i = 0;
        while (i < c) {
            response = connection.readLine();
            lines[i] = response;
            i++;
        }

        return lines;
    }

    public final void disconnect()
            throws IOException, ChatException {
        // A connection that is already closed is just dropped, with no EXIT sent.
        if ((connection != null) && (!connection.isConnected())) {
            needsHandshake = true;
            connection = null;
            return;
        }

        // Clearing the field does not stop the thread; it ends on its next poll, when connection
        // is null.
        thread = null;
        if (connection != null) {
            try {
                // One reply line is read after EXIT, and any error during the exchange is ignored
                // so the socket is still closed.
                connection.writeLine("EXIT");
                connection.readLine();
            } catch (Exception e) {
            }

            connection.close();
        }
        needsHandshake = true;
        connection = null;
    }

    public final boolean changeRoom(String roomName)
            throws IOException, ChatException {
        beginCommand();
        connection.writeLine(new StringBuffer().append("CHROOM ").append(roomName).toString());
        parseResponse(readResponse());
        if (lastCode > 500) {
            endCommand();
            throw new ChatException(lastMessage);
        }
        endCommand();
        // Codes up to 500 succeed. The result is false only for 204 and true for every other
        // accepted code.
        return lastCode != 204;
    }

    public final String[] listRooms(String search)
            throws IOException, ChatException {
        beginCommand();
        if (search != null) {
            connection.writeLine(new StringBuffer().append("lsroom ").append(search).toString());
        } else {
            connection.writeLine("lsroom");
        }
        // The status line is not parsed here; a failure shows up only as a zero count, which
        // throws below.
        readResponse();

        String[] list = readLineList();
        if (list == null) {
            endCommand();
            throw new ChatException("Can't get rooms");
        }
        endCommand();
        return list;
    }

    public final void listUsers()
            throws IOException, ChatException {
        beginCommand();
        try {
            // Without a listener, nothing is sent and no reply is read.
            if (chatListener != null) {
                connection.writeLine("LSUSR");

                readResponse();

                String response = connection.readLine();

                int idx = response.indexOf(":");
                String echo = response.substring(idx + 1);

                idx = Integer.parseInt(echo);

                Vector users = new Vector();
                Vector userLevels = new Vector();

                for (int i = 0; i < idx; i++) {
                    response = connection.readLine();

                    // Each user line looks like `"ann",2,...`: the name is read between the
                    // quotes, two characters are skipped, and the number up to the next comma is
                    // the level. The two vectors stay parallel by index.
                    int idx2 = response.indexOf("\"", 1);
                    String userName = response.substring(1, idx2);
                    users.addElement(userName);

                    response = response.substring(idx2 + 2);
                    idx2 = response.indexOf(",");
                    int level = Integer.parseInt(response.substring(0, idx2));
                    userLevels.addElement(new Integer(level));
                }

                chatListener.setUserLists(users, userLevels);
            }
        } catch (IOException e) {
            endCommand();
            throw new IOException(e.getMessage());
        } catch (Exception e) {
            endCommand();
            throw new ChatException(e.getMessage());
        }
        endCommand();
    }

    public final void sendUserInfo(String nick, String password, String colour)
            throws IOException, ChatException {
        try {
            connection.writeLine(
                    new StringBuffer().append("C_USER ").append(nick).append(" ").append(password).append(" ").append(colour).toString());

            // The first reply line is discarded. The second line's first three characters are
            // parsed as the code, and errorListener gets it for every code, not only errors.
            String response = connection.readLine();
            response = connection.readLine();
            String code = response.substring(0, 3);
            int c = Integer.parseInt(code);
            if (errorListener != null) {
                errorListener.onError(c, response);
            }
        } catch (IOException ioe) {
            throw new IOException(ioe.getMessage());
        } catch (Exception e) {
            throw new ChatException(e.getMessage());
        }
    }

    public final void sendMail(String recipient, String message, long typingTime)
            throws IOException {
        connection.writeLine(
                new StringBuffer().append("PMAIL \"").append(recipient).append("\" \"").append(message).append("\" ").append(Long.toString(typingTime)).toString());
    }

    private void parseResponse(String response) {
        // Null or empty input leaves lastCode and lastMessage from the previous reply.
        if (response == null) {
            return;
        }
        if (response.length() == 0) {
            return;
        }

        // For "200 - ok", the first loop stops at the dash at index 4, so the code is the text
        // before index 3, "200". The second loop stops at the space at index 5, so lastMessage
        // becomes " ok". A numeric line must have one character between the code and a following
        // '-'.
        if ((response.charAt(0) >= '0') && (response.charAt(0) <= '9')) {
            int idx;
            for (idx = 0; response.charAt(idx) != '-'; idx++) {
                if (idx >= response.length()) {
                    break;
                }
            }
            String codeStr = response.substring(0, idx - 1);
            for (; response.charAt(idx) != ' '; idx++) {
                if (idx >= response.length()) {
                    break;
                }
            }
            int code = Integer.parseInt(codeStr);

            if (idx < response.length()) {
                response = response.substring(idx);
            }

            lastCode = code;
            lastMessage = response;
        } else {
            // A line that does not start with a digit is treated as success.
            lastCode = 200;
            lastMessage = "Ok";
        }
    }

    public final void uploadFile(byte[] data)
            throws IOException, ChatException {
        beginCommand();
        try {
            int idx = 0;
            // Data is sent only if the size announcement is answered with 200. The final status is
            // read in every case, and lastCode reflects it.
            connection.writeLine(new StringBuffer().append("FU ").append(data.length).append("\n").toString());
            String response = readResponse();
            parseResponse(response);
            if (lastCode == 200) {
                int i = 0;
                // The loop runs length / 1000 + 1 times: 2500 bytes go as 1000, 1000 and 500; 2000
                // bytes as 1000, 1000 and a zero-length write.
                while (i <= data.length / 1000) {
                    if (data.length - idx < 1000) {
                        connection.write(data, idx, data.length - idx);
                        idx += data.length - idx;
                    } else {
                        connection.write(data, idx, 1000);
                        idx += 1000;
                    }

                    i++;
                }
            }

            response = readResponse();
            parseResponse(response);
        } catch (IOException e) {
            endCommand();
            throw new IOException(e.getMessage());
        } catch (Exception e) {
            endCommand();
            throw new ChatException(e.getMessage());
        }
        endCommand();
    }

    public final void saveToAlbum(String name)
            throws IOException, ChatException {
        // The name is quoted only when it contains a space, and no reply is read here.
        if (name.indexOf(" ") != -1) {
            connection.writeLine(new StringBuffer().append("FS \"").append(name).append(
                    "\"\n").toString());
        } else {
            connection.writeLine(new StringBuffer().append("FS ").append(name).append("\n").toString());
        }
    }

    public final void sendAudio(String recipient, String name) throws IOException {
        try {
            connection.writeLine(
                    new StringBuffer().append("PAUD \"").append(recipient).append("\" \"").append(name).append("\"").toString());
        } catch (IOException eio) {
            throw new IOException(eio.getMessage());
        }
    }

    private byte[] readBytes(int size)
            throws IOException {
        int idx = 0;
        int available = 0;

        byte[] buffer = new byte[size];


        // While nothing is buffered and the socket is connected, the loop sleeps 100 ms and tries
        // again; otherwise it reads at most 1024 bytes per pass. A size of 0 still costs one sleep
        // before returning an empty array.
        do {
            // once the connection is closed with nothing buffered, read throws instead of waiting
            if (connection.available() == 0 && connection.isConnected()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e1) {
                }
            } else {
                available = connection.available() > 1024 ? 1024 : connection.available();
                idx += connection.read(buffer, idx, available);
            }
        } while (idx < size);

        return buffer;
    }

    public final synchronized byte[] getFile(String name)
            throws Exception {
        byte[] data = null;
        beginCommand();
        try {
            processPending();
            connection.writeLine(new StringBuffer().append("GET ").append(name).toString());
            readResponse();

            String line = connection.readLine();
            // The byte count is the text after the first ':' on the line that follows the status
            // line.
            int index = line.indexOf(":") + 1;
            int size = Integer.parseInt(line.substring(index));

            data = readBytes(size);
        } catch (Exception e) {
            endCommand();
            // Unlike the other commands, the original exception is rethrown unchanged.
            throw e;
        }
        endCommand();
        return data;
    }

    public final synchronized byte[] downloadFile(boolean isThumb, String name, boolean includeInfo)
            throws IOException, ChatException {
        beginCommand();

        byte[] data = null;
        try {
            processPending();
            // A name is wrapped in quotes unless it already contains a quote character. isThumb
            // chooses FDT over FD.
            if (name.indexOf("\"") == -1) {
                name = new StringBuffer().append("\"").append(name).append("\"").toString();
            }
            if (!isThumb) {
                connection.writeLine(new StringBuffer().append("FD ").append(name).toString());
            } else {
                connection.writeLine(new StringBuffer().append("FDT ").append(name).toString());
            }

            String line = readResponse();
            parseResponse(line);

            // Codes other than 200 and 520 return null; 520 throws with the server's message.
            if (lastCode != 200 && lastCode != 520) {
                endCommand();
                return null;
            }

            if (lastCode == 520) {
                endCommand();
                throw new ChatException(lastMessage);
            }

            line = connection.readLine();

            int index = line.length() - 1;
            // The size is the text after the last colon, so "x:y:2048" gives 2048. A line whose
            // only colon is at index 0, or that has none, returns null.
            while ((line.charAt(index) != ':') && (index > 0)) {
                index--;
            }
            if (index == 0) {
                endCommand();

                return null;
            }
            line = line.substring(index + 1);

            try {
                index = Integer.parseInt(line);
            } catch (Exception e) {
                endCommand();

                return null;
            }

            // With includeInfo, one more line sits between the size line and the data, and its
            // text after ':' is kept in fileInfo.
            if (includeInfo) {
                line = connection.readLine();
                line = ImageUtil.afterDelimiter(line, ":");
                fileInfo = line;
            }

            data = readBytes(index);
        } catch (IOException e) {
            endCommand();
            throw new IOException(e.getMessage());
        } catch (Exception e) {
            endCommand();
            throw new ChatException(e.getMessage());
        }
        endCommand();

        return data;
    }

    public final void sendNoAudio(String nick) throws IOException {
        connection.writeLine(new StringBuffer().append("pnoaud \"").append(nick).append("\"").toString());
    }

    // waits until the reader thread has left processPending, so it can't take the reply
    private synchronized void beginCommand() {
        // busyLocked is never set in this class, so busy always ends up true after this call. A
        // call made while busy is already true returns at once, and the first endCommand then
        // clears busy for both.
        if (busyLocked) {
            return;
        }
        if (busy) {
            return;
        }
        busy = true;
    }

    /**
     * Every command calls this on each exit path, including just before throwing, so the poll loop
     * in run resumes reading.
     */
    private void endCommand() {
        if (busyLocked) {
            return;
        }
        busy = false;
    }

    public final void sendImage(String recipient, String name)
            throws IOException {
        try {
            connection.writeLine(
                    new StringBuffer().append("PIMG \"").append(recipient).append("\" \"").append(name).append("\"").toString());
        } catch (IOException eio) {
            throw new IOException(eio.getMessage());
        }
    }

    public final void saveProfile()
            throws IOException, ChatException {
        beginCommand();
        try {
            connection.writeLine("SPINFO");
            // The reply code is only recorded in lastCode; nothing here checks it.
            parseResponse(readResponse());
        } catch (IOException eio) {
            endCommand();
            throw new IOException(eio.getMessage());
        } catch (Exception ice) {
            endCommand();
            throw new ChatException(ice.getMessage());
        }
        endCommand();
    }

    public final String[] getProfile(String user)
            throws IOException, ChatException {
        beginCommand();
        try {
            connection.writeLine(new StringBuffer().append("GPINFO \"").append(user).append("\"").toString());
            parseResponse(readResponse());
            // Any code other than 200 returns null. Otherwise the counted list is returned, which
            // is null when the count is 0.
            if (lastCode != 200) {
                endCommand();
                return null;
            }
            String[] results = readLineList();
            endCommand();
            return results;
        } catch (IOException eio) {
            endCommand();
            throw new IOException(eio.getMessage());
        } catch (Exception ice) {
            endCommand();
            throw new ChatException(ice.getMessage());
        }
    }

    public final void setColor(String colour)
            throws IOException, ChatException {
        beginCommand();
        connection.writeLine(new StringBuffer().append("S_COLOR ").append(colour).toString());

        String line;
        // The reply ends with a line starting "Your" instead of a status line; lines before it go
        // through handleLine, and lastCode is left unchanged.
        while (!(line = connection.readLine()).startsWith("Your")) {
            handleLine(line);
        }
        endCommand();
    }

    public final void updateImages()
            throws IOException, ChatException {
        beginCommand();
        connection.writeLine("UPD_IMGS");
        String line = readResponse();
        parseResponse(line);
        if (lastCode >= 500) {
            endCommand();
            throw new ChatException("Can't update your images!");
        }
        endCommand();
    }

    public final void close() throws IOException,
            ChatException {
        try {
            // Clearing the reference does not stop the thread, and unlike disconnect no EXIT is
            // sent and connection keeps its value. Calling this before any connect throws
            // NullPointerException.
            if (thread != null) {

                thread = null;
            }

        } catch (Exception e) {
        } finally {
            connection.close();
        }
    }

    public final void run() {
        // The chat room screen is shown before polling starts.
        ImageUtil.gameCanvas.setScreen(ChatMidlet.chatRoomScreen);

        while (true) {
            try {
                do {
                    if (!busy) {
                        // Polling is skipped while a command holds busy; the 100 ms sleep runs
                        // either way.
                        processPending();
                    }
                    Thread.sleep(100L);
                } while (true);
            } catch (NullPointerException e) {
                // A null connection after disconnect, or an interrupt, ends the thread without any
                // report.
                return;
            } catch (InterruptedException e) {
                return;
            } catch (ChatException chatEx) {
                // A ChatException, for example from a listener call, is reported with code 101,
                // and polling continues.
                errorListener.onError(101, chatEx.getMessage());
            } catch (IOException e) {
                // A lost connection is reported as code 100 unless stopped is set or no
                // errorListener exists, and the thread then ends.
                if ((errorListener != null) && (!stopped)) {
                    errorListener.onIoError(100, "Connection dropped.");
                }
                return;
            } catch (Exception e) {
            }
        }
    }
}
