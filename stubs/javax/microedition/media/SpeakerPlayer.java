/*
 * Stand-in for the phone's speaker: plays a received clip on this machine's sound device when
 * there is one, and else reads the clip through; either way it reports on standard output what
 * it played.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

final class SpeakerPlayer extends StandInPlayer {
    private final byte[] clip;

    SpeakerPlayer(InputStream stream, String type) throws IOException {
        super(type);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        clip = out.toByteArray();
    }

    /**
     * Unlike MMAPI, stop and close never halt the Clip started here.
     */
    public void start() throws MediaException {
        super.start();
        String how = "read through";
        try {
            Clip line = AudioSystem.getClip();
            line.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(clip)));
            line.start();
            how = "played";
        } catch (Exception e) {
            // no sound device here: the clip has been read through
        }
        System.out.println("speaker: " + how + " " + getContentType() + " clip of " + clip.length + " bytes");
    }
}
