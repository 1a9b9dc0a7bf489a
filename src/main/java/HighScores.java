/*
 * Keeps one score and one player name for each difficulty level 1 to 3 in a record store, opening
 * the store before and closing it after every read or write. Level n keeps its score as a
 * four-byte int at record ID 2n−1 and its name as a UTF string at ID 2n, so level 2 uses records 3
 * and 4. Storage failures are swallowed, and the getters then return the defaults 100 and
 * "Master".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScores {
    private static RecordStore store = null;

    private HighScores() {
    }

    /**
     * An empty store is seeded with three score and name pairs in that order. Record IDs count up
     * from 1, so this creates IDs 1 to 6 in the layout the getters and setters index. Adding the
     * records in another order would swap scores and names.
     */
    private final static void openStore() throws RecordStoreException, IOException {
        ByteArrayOutputStream baos;
        DataOutputStream dos;
        byte[] scores;
        byte[] names;
        if (HighScores.store == null) {
            HighScores.store = RecordStore.openRecordStore("hs.db", true);
        }
        if (store.getNumRecords() == 0) {
            scores = HighScores.encodeInt(100);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeUTF("Master");
            names = baos.toByteArray();
            for (int i = 0; i < 3; i++) {
                HighScores.store.addRecord(scores, 0, scores.length);
                HighScores.store.addRecord(names, 0, names.length);
            }
        }
    }

    /**
     * The static field is cleared after closing so that the next openStore opens the store again.
     */
    private final static void closeStore() throws RecordStoreException {
        if (HighScores.store != null) {
            HighScores.store.closeRecordStore();
            HighScores.store = null;
        }
    }

    /**
     * Writes four big-endian bytes. decodeInt reads them back with readInt, so record data shorter
     * than four bytes fails there and the caller keeps its default.
     */
    private final static byte[] encodeInt(int val) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(val);
        return baos.toByteArray();
    }

    private final static int decodeInt(byte[] data) throws IOException {
        int val = 0;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        val = dis.readInt();
        return val;
    }

    /**
     * The range check sits outside the try block, so an invalid level throws to the caller, while
     * a storage error only yields the default 100.
     */
    public final static int getScore(int level) {
        int score = 100;
        if ((level < 1) || (level > 3)) {
            throw new IllegalArgumentException("Level of difficulty out of range: " + level);
        }
        try {
            HighScores.openStore();
            byte[] record = store.getRecord((level * 2) - 1);
            score = HighScores.decodeInt(record);
            HighScores.closeStore();
        } catch (Exception ex) {
        }
        return score;
    }

    /**
     * Overwrites the existing score record in place. If any storage step throws, the write is lost
     * without notice.
     */
    public final static void setScore(int level, int score) {
        byte[] record;
        if ((level < 1) || (level > 3)) {
            throw new IllegalArgumentException("Level of difficulty out of range: " + level);
        }
        try {
            HighScores.openStore();
            record = HighScores.encodeInt(score);
            store.setRecord((level * 2) - 1, record, 0, record.length);
            HighScores.closeStore();
        } catch (Exception ex) {
        }
    }

    /**
     * The name was stored with writeUTF, so readUTF expects its two-byte length prefix. On failure
     * the trace is printed and "Master" is returned.
     */
    public final static String getName(int level) {
        String name = "Master";
        byte[] data;
        ByteArrayInputStream bais;
        DataInputStream dis;
        if ((level < 1) || (level > 3)) {
            throw new IllegalArgumentException("Level of difficulty out of range: " + level);
        }
        try {
            HighScores.openStore();
            data = store.getRecord(level * 2);
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            name = dis.readUTF();
            HighScores.closeStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return name;
    }

    public final static void setName(int level, String name) {
        ByteArrayOutputStream baos;
        DataOutputStream dos;
        byte[] data;
        if ((level < 1) || (level > 3)) {
            throw new IllegalArgumentException("Level of difficulty out of range: " + level);
        }
        try {
            HighScores.openStore();
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeUTF(name);
            data = baos.toByteArray();
            HighScores.store.setRecord(level * 2, data, 0, data.length);
            HighScores.closeStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
