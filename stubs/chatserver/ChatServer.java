/*
 * Stand-in for the chat server the client talks to, speaking its line protocol on a loopback
 * port: registered users and passwords, rooms, room lines, private mail, uploaded photos and
 * voice clips, profiles, colours, photo albums and portal pages read from a folder. Everything is
 * kept in memory.
 *
 * java chatserver.ChatServer [--port N] [--rooms A,B] [--pages DIR] [--ticker TEXT]...
 *      [--quick LABEL]... [--link LABEL:URL] [--avatar PNG --avatar-version N] [--user NICK:PW]...
 *      [--ticker-type 0|1] [--voice-flag 0|1]
 * A ticker line of type 1 is always shown, one of type 0 only with the client's scrolling lines
 * on; --ticker-type sets it for the --ticker lines after it. Voice notices carry the flag, 1 for
 * clips the client fetches and plays without asking.
 */
package chatserver;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class ChatServer {
    static final Charset CP1251 = Charset.forName("windows-1251");
    // the colour names of the client, in level order
    static final List<String> COLOURS = Arrays.asList("Black", "Blue", "Brown", "Green", "Grey",
            "Magenta", "Orange", "Purple", "Red", "Yellow");

    final ServerSocket socket;
    final List<String> rooms = new ArrayList<>();
    final Map<String, User> users = new HashMap<>();
    final Map<String, Session> online = new HashMap<>();
    // uploaded files by "owner/name"
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> loginPushes = new ArrayList<>();
    Path pages = Paths.get("stubs/pages");
    byte[] avatar = null;
    int avatarVersion = 0;
    String tickerType = "1";
    public String voiceFlag = "0";

    static final class User {
        String password;
        int level;
        List<String> profile = null;
        final List<String> album = new ArrayList<>();
        final List<String> waiting = new ArrayList<>();

        User(String password, int level) {
            this.password = password;
            this.level = level;
        }
    }

    public ChatServer(String[] args) throws IOException {
        int port = 4000;
        String roomList = "Lobby,Jakarta,Surabaya";
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--port": port = Integer.parseInt(v); break;
                case "--rooms": roomList = v; break;
                case "--pages": pages = Paths.get(v); break;
                case "--ticker-type": tickerType = v; break;
                case "--ticker": loginPushes.add(":S:8:" + tickerType + ":000000:ffff66:" + v); break;
                case "--voice-flag": voiceFlag = v; break;
                case "--quick": loginPushes.add(":S:9:" + v); break;
                case "--link": loginPushes.add(":S:4:" + v); break;
                case "--avatar": avatar = Files.readAllBytes(Paths.get(v)); break;
                case "--avatar-version": avatarVersion = Integer.parseInt(v); break;
                case "--user":
                    users.put(v.substring(0, v.indexOf(':')), new User(v.substring(v.indexOf(':') + 1), 1));
                    break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        rooms.addAll(Arrays.asList(roomList.split(",")));
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /**
     * Accepts connections on a thread of its own until the socket is closed.
     */
    public ChatServer start() {
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Session s = new Session(this, socket.accept());
                    new Thread(s).start();
                }
            } catch (IOException e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() throws IOException {
        socket.close();
        synchronized (this) {
            for (Session s : new ArrayList<>(online.values())) {
                s.close();
            }
        }
    }

    synchronized List<Session> inRoom(String room, Session except) {
        List<Session> list = new ArrayList<>();
        for (Session s : online.values()) {
            if (room.equals(s.room) && s != except) {
                list.add(s);
            }
        }
        return list;
    }

    void pushRoom(String room, Session except, String line) {
        for (Session s : inRoom(room, except)) {
            s.send(line);
        }
    }

    /**
     * Pushes a line to an online user, or keeps it for the user's next login.
     */
    synchronized void pushUser(String nick, String line) {
        Session s = online.get(nick);
        if (s != null) {
            s.send(line);
        } else if (users.containsKey(nick)) {
            users.get(nick).waiting.add(line);
        }
    }

    static int level(String colour) {
        String c = colour.replace("\"", "").trim();
        int i = COLOURS.indexOf(c);
        if (i != -1) {
            return i;
        }
        try {
            return Integer.parseInt(c);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    static String mime(byte[] data) {
        String head = new String(data, 0, Math.min(6, data.length), CP1251);
        return head.startsWith("#!AMR") ? "audio/amr" : head.startsWith("RIFF") ? "audio/x-wav" : "application/octet-stream";
    }

    static byte[] thumbnail(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(data));
            int h = 16, w = Math.max(1, img.getWidth() * h / img.getHeight());
            BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            t.getGraphics().drawImage(img.getScaledInstance(w, h, java.awt.Image.SCALE_FAST), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(t, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            return data;
        }
    }

    public static void main(String[] args) throws IOException {
        ChatServer server = new ChatServer(args).start();
        System.out.println("chat server on port " + server.getPort());
        while (true) {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * One client connection.
     */
    static final class Session implements Runnable {
        final ChatServer server;
        final Socket socket;
        final InputStream in;
        final OutputStream out;
        String nick = null;
        String room = null;
        String pendingLogin = null;
        boolean loggedIn = false;
        byte[] upload = null;
        int skinVersion = 0;

        Session(ChatServer server, Socket socket) throws IOException {
            this.server = server;
            this.socket = socket;
            in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        synchronized void send(String... lines) {
            try {
                for (String l : lines) {
                    out.write((l + "\r\n").getBytes(CP1251));
                }
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        synchronized void sendData(byte[] data, String... lines) {
            try {
                for (String l : lines) {
                    out.write((l + "\r\n").getBytes(CP1251));
                }
                out.write(data);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        String readLine() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != '\n') {
                if (c == -1) {
                    throw new IOException("closed");
                }
                if (c != '\r') {
                    b.write(c);
                }
            }
            return new String(b.toByteArray(), CP1251);
        }

        // the quoted arguments of a command line, or its words when none is quoted
        static List<String> args(String line) {
            List<String> list = new ArrayList<>();
            int q = line.indexOf('"');
            while (q != -1) {
                int e = line.indexOf('"', q + 1);
                if (e == -1) {
                    break;
                }
                list.add(line.substring(q + 1, e));
                q = line.indexOf('"', e + 1);
            }
            if (list.isEmpty()) {
                String[] words = line.trim().split(" ");
                list.addAll(Arrays.asList(words).subList(1, words.length));
            }
            return list;
        }

        public void run() {
            try {
                int seed = (int) (System.nanoTime() & 0xfffff);
                send("CHAT " + seed, "200 - welcome");
                String hello = readLine();
                List<String> fields = args(hello);
                if (!hello.startsWith("HELLO") || fields.size() < 9
                        || !fields.get(7).equals(Integer.toString(seed % 47385 + 70313))) {
                    send("513 - bad client key");
                    close();
                    return;
                }
                skinVersion = Integer.parseInt(fields.get(8));
                send("200 - hello", "200 - login please");
                while (true) {
                    String line = readLine();
                    if (!handle(line)) {
                        break;
                    }
                }
            } catch (IOException | RuntimeException e) {
                // the client went away
            } finally {
                leave();
                close();
            }
        }

        void leave() {
            synchronized (server) {
                if (loggedIn && server.online.get(nick) == this) {
                    server.online.remove(nick);
                    loggedIn = false;
                    server.pushRoom(room, this, ":S:1:\"" + nick + "\"");
                }
            }
        }

        boolean handle(String line) throws IOException {
            String cmd = line.indexOf(' ') == -1 ? line : line.substring(0, line.indexOf(' '));
            List<String> a = args(line);
            User me = nick == null ? null : server.users.get(nick);
            if (cmd.equals("EXIT")) {
                send("bye!");
                return false;
            }
            if (!loggedIn) {
                return handleLogin(line, cmd, a);
            }
            switch (cmd) {
                case "S": {
                    int start = line.indexOf('"') + 1, end = line.lastIndexOf("\" ");
                    server.pushRoom(room, this, ":\"" + nick + "\":" + me.level + ":0:" + line.substring(start, end));
                    break;
                }
                case "PMAIL":
                    server.pushUser(a.get(0), "p:\"" + nick + "\":" + a.get(1));
                    break;
                case "PIMG":
                case "PAUD":
                    if (upload != null) {
                        server.files.put(nick + "/" + a.get(1), upload);
                        upload = null;
                        server.pushUser(a.get(0), "p:\"" + nick + "\":" + (cmd.equals("PIMG") ? "img:" : "aud:" + server.voiceFlag + ":") + a.get(1));
                    }
                    break;
                case "pnoaud":
                    server.pushUser(a.get(0), "p:\"" + nick + "\":noaud");
                    break;
                case "FS":
                    if (upload != null) {
                        server.files.put(nick + "/" + a.get(0), upload);
                        me.album.add(a.get(0));
                        upload = null;
                    }
                    break;
                case "FU": {
                    int n = Integer.parseInt(a.get(0).trim());
                    send("200 - send");
                    byte[] data = new byte[n];
                    for (int got = 0; got < n;) {
                        int r = in.read(data, got, n - got);
                        if (r == -1) {
                            throw new IOException("closed");
                        }
                        got += r;
                    }
                    upload = data;
                    send("200 - stored");
                    break;
                }
                case "FD":
                case "FDT": {
                    String key = a.size() > 1 ? a.get(0) + "/" + a.get(1) : nick + "/" + a.get(0);
                    byte[] data = server.files.get(key);
                    if (data == null) {
                        send("514 - no such file");
                    } else if (cmd.equals("FDT")) {
                        data = thumbnail(data);
                        sendData(data, "200 - ok", "SIZE:" + data.length);
                    } else if (key.endsWith(".snd")) {
                        sendData(data, "200 - ok", "SIZE:" + data.length, "TYPE:" + mime(data));
                    } else {
                        sendData(data, "200 - ok", "SIZE:" + data.length);
                    }
                    break;
                }
                case "GET": {
                    byte[] data;
                    try {
                        String path = line.substring(4).trim();
                        Path file = server.pages.resolve(path.equals("/") ? "index.html" : path.replaceFirst("^/+", "")).normalize();
                        data = file.startsWith(server.pages.normalize()) ? Files.readAllBytes(file) : new byte[0];
                    } catch (IOException e) {
                        data = new byte[0];
                    }
                    sendData(data, "200 - ok", "SIZE:" + data.length);
                    break;
                }
                case "LS_IMGS": {
                    User u = server.users.get(a.get(0));
                    if (u == null) {
                        send("514 - no such user");
                    } else {
                        sendList("COUNT", u.album);
                    }
                    break;
                }
                case "lsroom": {
                    List<String> found = new ArrayList<>();
                    for (String r : server.rooms) {
                        if (a.isEmpty() || r.toLowerCase().contains(a.get(0).toLowerCase())) {
                            found.add(r);
                        }
                    }
                    sendList("COUNT", found);
                    break;
                }
                case "CHROOM": {
                    String to = a.isEmpty() ? "" : a.get(0);
                    if (!server.rooms.contains(to)) {
                        send("514 - no such room");
                    } else if (to.equals(room)) {
                        send("204 - already there");
                    } else {
                        server.pushRoom(room, this, ":S:1:\"" + nick + "\"");
                        room = to;
                        server.pushRoom(room, this, ":S:0:\"" + nick + "\":" + me.level + ":");
                        send("200 - ok");
                    }
                    break;
                }
                case "LSUSR": {
                    List<String> list = new ArrayList<>();
                    for (Session s : server.inRoom(room, this)) {
                        list.add("\"" + s.nick + "\":" + server.users.get(s.nick).level + ",0");
                    }
                    sendList("USERS", list);
                    break;
                }
                case "SPINFO":
                    if (upload != null) {
                        me.profile = new ArrayList<>(Arrays.asList(new String(upload, CP1251).split("\n", -1)));
                        me.profile.remove(me.profile.size() - 1);
                        upload = null;
                    }
                    send("200 - ok");
                    break;
                case "GPINFO": {
                    User u = server.users.get(a.get(0));
                    if (u == null || u.profile == null) {
                        send("404 - no profile");
                    } else {
                        List<String> info = new ArrayList<>(u.profile);
                        info.add("0");
                        info.add("0");
                        sendList("COUNT", info);
                    }
                    break;
                }
                case "S_COLOR":
                    me.level = level(line.substring(cmd.length()));
                    send("Your colour is now " + me.level);
                    server.pushRoom(room, this, ":S:0:\"" + nick + "\":" + me.level + ":");
                    break;
                case "UPD_IMGS":
                    send("200 - ok");
                    break;
                default:
                    // SMS and unknown commands get no reply
                    break;
            }
            return true;
        }

        void sendList(String name, List<String> lines) {
            String[] all = new String[lines.size() + 2];
            all[0] = "200 - ok";
            all[1] = name + ":" + lines.size();
            for (int i = 0; i < lines.size(); i++) {
                all[i + 2] = lines.get(i);
            }
            send(all);
        }

        boolean handleLogin(String line, String cmd, List<String> a) {
            synchronized (server) {
                if (cmd.equals("C_USER")) {
                    if (server.users.containsKey(a.get(0))) {
                        send("200 - checking", "501 - nick already exists");
                    } else {
                        String[] words = line.trim().split(" ");
                        server.users.put(a.get(0), new User(a.get(1), level(words[words.length - 1])));
                        send("200 - checking", "200 - user registered");
                    }
                } else if (cmd.equals("LOGIN")) {
                    String who = a.get(0);
                    if (!server.users.containsKey(who)) {
                        send("522 - no such user", "NICK:" + who, "COUNT:1", who, "COUNT:0", "COUNT:0",
                                "COUNT:0", "END:" + who);
                    } else if (server.online.containsKey(who)) {
                        send("515 - already logged in");
                    } else {
                        pendingLogin = who;
                        send("200 - ok");
                    }
                } else if (cmd.equals("PASS") && pendingLogin != null) {
                    User u = server.users.get(pendingLogin);
                    if (!u.password.equals(a.get(0)) || server.online.containsKey(pendingLogin)) {
                        pendingLogin = null;
                        send("512 - wrong password");
                    } else {
                        login(u);
                    }
                } else {
                    send("510 - log in first");
                }
            }
            return true;
        }

        void login(User u) {
            nick = pendingLogin;
            room = server.rooms.get(0);
            if (server.avatar != null && server.avatarVersion > skinVersion) {
                sendData(server.avatar, "200 - ok", u.level + ",0," + server.avatarVersion, Integer.toString(server.avatar.length));
                send("200 - welcome " + nick);
            } else {
                send("200 - ok", u.level + ",0," + skinVersion, "200 - welcome " + nick);
            }
            server.online.put(nick, this);
            loggedIn = true;
            server.pushRoom(room, this, ":S:0:\"" + nick + "\":" + u.level + ":");
            for (String l : server.loginPushes) {
                send(l);
            }
            for (String l : u.waiting) {
                send(l);
            }
            u.waiting.clear();
        }
    }
}
