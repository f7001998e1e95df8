/*
 * Stand-in for the phone's microphone (capture://audio): a RecordControl that, on commit, writes
 * a WAV clip (8 kHz, 16 bit, mono) as long as the time between startRecord and stopRecord, holding
 * a 440 Hz tone, since this machine has no microphone.
 */
package javax.microedition.media;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.control.RecordControl;

final class MicrophonePlayer extends StandInPlayer implements RecordControl {
    private static final int RATE = 8000;
    private OutputStream stream;
    private long started;
    private long recorded;

    MicrophonePlayer() {
        super("audio/x-wav");
    }

    public void setRecordStream(OutputStream stream) {
        this.stream = stream;
    }

    public void startRecord() {
        started = System.currentTimeMillis();
    }

    public void stopRecord() {
        recorded += System.currentTimeMillis() - started;
    }

    /**
     * Unlike MMAPI, commit does not stop a running recording first; time since startRecord is left
     * out.
     */
    public void commit() throws IOException {
        int samples = (int) (recorded * RATE / 1000);
        DataOutputStream out = new DataOutputStream(stream);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + samples * 2));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(RATE));
        out.writeInt(Integer.reverseBytes(RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples * 2));
        for (int i = 0; i < samples; i++) {
            out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE))));
        }
        out.flush();
    }
}
