/*
 * Exercises voice clips with audio capture switched on. A clip recorded in the app must reach the
 * server as a .snd file that downloads with a WAV type. A received clip must play after its
 * prompt, or at once when the server's voice flag is 1. Playback is detected by capturing
 * System.out and waiting for a speaker line. The finally block restores the stream and the flag so
 * later tests keep the console and flag 0.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class VoiceTest {
    static Peer sari;

    @BeforeClass
    public static void logIn() throws Exception {
        System.setProperty("supports.audio.capture", "true");
        App.startLoggedIn("--user", "sari:adgj", "--user", "tono:adgj");
        sari = App.join("sari");
    }

    @Test
    public void recordedClipReachesTheOtherUserWithItsType() throws Exception {
        App.press(App.RIGHT_SOFT);
        App.choose(115);
        App.waitForScreen(ChatMidlet.messageScreen);
        App.press(App.DOWN);
        App.press(App.LEFT_SOFT);
        App.press(App.LEFT_SOFT);
        App.press(App.DOWN);
        App.press(App.LEFT_SOFT);
        Thread.sleep(500);
        App.press(App.LEFT_SOFT);
        App.press(App.FIRE);
        // The offer carries flag 0 and a file name after the last colon, which the second peer
        // then downloads by name.
        String offer = sari.expect("p:\"budi\":aud:0:");
        assertTrue(offer.endsWith(".snd"));
        Peer tono = new Peer("tono", "adgj");
        tono.send("FD \"budi\" \"" + offer.substring(offer.lastIndexOf(':') + 1) + "\"");
        tono.expect("SIZE:");
        assertEquals("TYPE:audio/x-wav", tono.expect("TYPE:"));
        tono.close();
        App.waitForScreen(ChatMidlet.chatRoomScreen);
    }

    @Test
    public void receivedClipIsPlayedAfterThePromptOrAtOnce() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // These are 20 bytes starting with RIFF; the printed line below must report the WAV
            // type and this length.
            sari.upload("RIFF....WAVEfmt clip".getBytes("ISO-8859-1"));
            sari.send("PAUD \"budi\" \"a.snd\"");
            App.waitFor(() -> App.base().isOverlayShown());
            App.press(App.FIRE);
            App.waitForScreen(ChatMidlet.mailboxScreen);
            App.waitFor(() -> printed.toString().contains("speaker:"));
            assertTrue(printed.toString().contains("audio/x-wav clip of 20 bytes"));
            App.press(App.RIGHT_SOFT);
            App.waitForScreen(ChatMidlet.chatRoomScreen);
            printed.reset();
            // With flag 1 no prompt is answered; the app must open the mailbox and play the clip
            // by itself.
            App.server.voiceFlag = "1";
            sari.upload("RIFF....WAVEfmt clip".getBytes("ISO-8859-1"));
            sari.send("PAUD \"budi\" \"b.snd\"");
            App.waitForScreen(ChatMidlet.mailboxScreen);
            App.waitFor(() -> printed.toString().contains("speaker:"));
        } finally {
            System.setOut(console);
            App.server.voiceFlag = "0";
        }
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.chatRoomScreen);
        // A pnoaud notice also raises an overlay, which FIRE dismisses.
        sari.send("pnoaud \"budi\"");
        App.waitFor(() -> App.base().isOverlayShown());
        App.press(App.FIRE);
    }
}
