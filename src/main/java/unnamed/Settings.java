/*
 * Loads and stores the user's settings as static fields in one record store. Record 1 holds the
 * values as a DataOutputStream sequence, and record 2 holds raw image bytes. load runs once per
 * start: it reads record 1 if the store has any records, counts the start, writes the values back,
 * and then applies the font and skin through Painter. Every store error is swallowed, so the
 * fields keep whatever values they had.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Settings kept in the record store: record 1 holds the values, record 2 the avatar strip.
 */
public final class Settings {
    private static final String STORE = "settings";
    public static int startCount = 0;
    /**
     * The default is the first entry of CanvasBase.fontSizes, which Painter.reload maps to the
     * small font.
     */
    public static int fontSize = CanvasBase.fontSizes[0];
    public static int backgroundIndex = 0;
    public static boolean showClock = false;
    public static boolean showJoinLeave = true;
    public static boolean scrollTicker = true;
    public static String linkLabel = "";
    public static String linkUrl = "";
    public static int clientType = 0;
    public static int skinVersion = 0;
    public static String loginSuffix = "";
    public static boolean serverFlag = false;
    public static boolean videoChecked = false;
    public static int customImageSize = 0;
    public static String nick = "";
    public static String password = "";
    public static boolean rememberPassword = false;

    /**
     * Reads the saved values, counts this start and applies the font size.
     */
    public static void load() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            // An empty store, as on the first start, keeps the defaults.
            if (rs.getNumRecords() > 0) {
                // Fields are read in exactly the order save writes them, so any field added to or
                // moved in one method must be changed the same way in the other. clientType,
                // loginSuffix and videoChecked are not part of the record.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                startCount = in.readInt();
                fontSize = in.readInt();
                backgroundIndex = in.readInt();
                showClock = in.readBoolean();
                showJoinLeave = in.readBoolean();
                scrollTicker = in.readBoolean();
                linkLabel = in.readUTF();
                linkUrl = in.readUTF();
                skinVersion = in.readInt();
                serverFlag = in.readBoolean();
                customImageSize = in.readInt();
                nick = in.readUTF();
                password = in.readUTF();
                rememberPassword = in.readBoolean();
            }
            // If a read fails partway, the fields already read keep their new values and the rest
            // keep their defaults.
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        // The start is counted even when loading failed, and is written back at once.
        startCount++;
        save();
        // reload sets the chat font and line height before the skin is rebuilt.
        Painter.reload();
        Painter.rebuild();
    }

    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(startCount);
            out.writeInt(fontSize);
            out.writeInt(backgroundIndex);
            out.writeBoolean(showClock);
            out.writeBoolean(showJoinLeave);
            out.writeBoolean(scrollTicker);
            out.writeUTF(linkLabel);
            out.writeUTF(linkUrl);
            out.writeInt(skinVersion);
            out.writeBoolean(serverFlag);
            out.writeInt(customImageSize);
            out.writeUTF(nick);
            // Without rememberPassword an empty string is stored, so the password does not outlive
            // a restart.
            out.writeUTF(rememberPassword ? password : "");
            out.writeBoolean(rememberPassword);
            writeRecord(1, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    /**
     * Record ids start at 1 and setRecord needs an existing id, so empty records are added until
     * the id exists. For example, an empty store writing id 2 gets records 1 and 2 before 2 is
     * set.
     */
    private static void writeRecord(int id, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(STORE, true);
        while (rs.getNumRecords() < id) {
            rs.addRecord(new byte[0], 0, 0);
        }
        rs.setRecord(id, data, 0, data.length);
        rs.closeRecordStore();
    }

    public static void saveSkin(int version, byte[] png) {
        try {
            // The version and size are updated only when the image record was written, but the
            // values are saved either way.
            writeRecord(2, png);
            skinVersion = version;
            customImageSize = png.length;
        } catch (Exception e) {
        }
        save();
    }

    public static byte[] loadCustomImage() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            // Returns null when record 2 does not exist or the store cannot be read.
            byte[] data = rs.getNumRecords() >= 2 ? rs.getRecord(2) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
