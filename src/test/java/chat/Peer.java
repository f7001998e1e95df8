/*
 * Opens a second client connection to the test server and does the handshake and login by hand.
 * From then on a daemon reader thread queues every incoming line for expect to match. Tests send
 * raw protocol lines with send, push file bytes with upload before the command that names them,
 * and close the socket when done.
 */
package chat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a second chat user on a plain socket, for the app to meet in its room.
 */
public final class Peer {
    private final Socket socket;
    private final OutputStream out;
    private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();

    public Peer(String nick, String password) throws Exception {
        socket = new Socket("localhost", App.server.getPort());
        out = socket.getOutputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "windows-1251"));
        // The greeting's second word is a seed, and the eighth quoted HELLO field is derived from
        // it as seed % 47385 + 70313; for example, seed 100 gives 70413.
        int seed = Integer.parseInt(in.readLine().split(" ")[1]);
        in.readLine();
        send("HELLO \"70313\" \"peer\" \"176\" \"220\" \"0\" \"0\" \"1\" \"" + (seed % 47385 + 70313) + "\" \"0\"");
        in.readLine();
        in.readLine();
        send("LOGIN \"" + nick + "\"");
        in.readLine();
        send("PASS \"" + password + "\"");
        in.readLine();
        in.readLine();
        in.readLine();
        // The reader starts only after the handshake and login replies have been read and dropped,
        // so the queue holds only later lines. Its loop ends when the socket closes.
        Thread reader = new Thread(() -> {
            try {
                for (String l; (l = in.readLine()) != null;) {
                    lines.add(l);
                }
            } catch (IOException e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    public void send(String line) throws IOException {
        out.write((line + "\r\n").getBytes("windows-1251"));
        out.flush();
    }

    /**
     * Uploads data (FU) for the next command to name.
     */
    public void upload(byte[] data) throws Exception {
        // Waits for "200 - send" before writing the raw bytes, so they are not sent until the
        // server is ready to read them.
        send("FU " + data.length);
        expect("200 - send");
        out.write(data);
        out.flush();
        expect("200 - stored");
    }

    /**
     * The next line the server sends that starts with the prefix, skipping the others.
     */
    public String expect(String prefix) throws Exception {
        // Non-matching lines are taken off the queue for good, so a later expect cannot see them.
        // No match within 10 seconds fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String l = lines.poll(100, TimeUnit.MILLISECONDS);
            if (l != null && l.startsWith(prefix)) {
                return l;
            }
        }
        throw new AssertionError("no line " + prefix);
    }

    public void close() throws IOException {
        socket.close();
    }
}
