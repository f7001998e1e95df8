/*
 * Stand-in for the MMAPI (JSR-135) RecordControl, which MicroEmulator lacks: only the members the
 * voice screen calls. The microphone player of the Manager stand-in implements it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {
    void setRecordStream(OutputStream stream);

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
