/*
 * Stand-in for the MMAPI Manager of the phone, put ahead of MicroEmulator's on the run class path
 * (MicroEmulator has no capture devices). It hands out a camera player (capture://video), a
 * microphone player (capture://audio...) and a speaker player for received clips.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[] {"audio/x-wav"};
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[] {"capture"};
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator.startsWith("capture://video")) {
            return new CameraPlayer();
        }
        if (locator.startsWith("capture://audio") && locator.indexOf("encoding=amr") == -1) {
            return new MicrophonePlayer();
        }
        throw new MediaException("Unsupported locator: " + locator);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new SpeakerPlayer(stream, type);
    }

    /**
     * Plays nothing in this stub; MMAPI sounds the tone.
     */
    public static void playTone(int note, int duration, int volume) throws MediaException {
    }
}
