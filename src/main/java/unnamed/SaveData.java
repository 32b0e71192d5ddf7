/*
 * Keeps best score, last score, upload state, creation timestamp, user id, phone number and
 * password in one record of a store named storeName plus "2188Spacewars". The constructor reads
 * the first record; if that throws for any reason, it writes a new record from the current fields
 * with a fresh timestamp. save rewrites record 1. Both writers and the reader share one field
 * order: two ints, a short, then four UTF strings.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveData {
    /**
     * Index 0 is the best score and index 1 the last score saved.
     */
    public int scores[] = new int[]{0, 0};
    public String storeName = "", uid = "", phoneNumber = "", password = "", timestamp = "";
    public short uploaded;
    
    public SaveData(String gid, String jadUid) {
        storeName = gid;
        if(!jadUid.equals("")) {
            // A non-empty jadUid is only a default; a stored uid read below replaces it.
            uid = jadUid;
        }
        
        RecordStore store = null;
        RecordEnumeration enumeration = null;
        
        try {
            // The store is created if absent; an empty store has no record, so nextRecordId throws
            // and control goes to the catch, which writes the first record.
            store = RecordStore.openRecordStore(storeName + "2188Spacewars", true);
            enumeration = store.enumerateRecords(null, null, true);
            
            byte[] rec = store.getRecord(enumeration.nextRecordId());
            ByteArrayInputStream bai = new ByteArrayInputStream(rec);
            DataInputStream dis = new DataInputStream(bai);
            scores[0] = dis.readInt();
            scores[1] = dis.readInt();
            uploaded = dis.readShort();
            timestamp = dis.readUTF();
            uid = dis.readUTF();
            phoneNumber = dis.readUTF();
            password = dis.readUTF();

            store.closeRecordStore();
        } catch(Exception ex) {
            try {
                byte[] rec = null;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(scores[0]);
                dos.writeInt(scores[1]);
                dos.writeShort(0);
                // The timestamp is the creation time in milliseconds as text, and save never
                // changes it.
                timestamp = new Date().getTime() + "";
                dos.writeUTF(timestamp);
                dos.writeUTF(uid);
                dos.writeUTF(phoneNumber);
                dos.writeUTF(password);
                dos.flush();
                dos.close();

                rec = baos.toByteArray();
                // In a new store this becomes record 1, the id save overwrites; if opening failed,
                // store is null and this throws into the empty catch.
                store.addRecord(rec, 0, rec.length);
            } catch(Exception ex2) {
            }
        } finally {
            try {
                if(store != null) {
                    store.closeRecordStore();
                }
            } catch(Exception ex) {
            }
        }
    }

    public final void save(int sc, int uploaded, String uid, String phoneNumber) {
        // The best score only rises, while the last score always takes sc.
        if(sc > scores[0]) {
            scores[0] = sc;
        }
        scores[1] = sc;
        this.uploaded = (short) uploaded;
        this.uid = uid;
        this.phoneNumber = phoneNumber;
        RecordStore store = null;
        
        try {
            store = RecordStore.openRecordStore(storeName + "2188Spacewars", true);

            byte[] rec = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(scores[0]);
            dos.writeInt(scores[1]);
            dos.writeShort(this.uploaded);
            dos.writeUTF(timestamp);
            dos.writeUTF(this.uid);
            dos.writeUTF(this.phoneNumber);
            // The password is written from the field as it stands; save has no parameter for it.
            dos.writeUTF(password);
            dos.flush();
            dos.close();
            
            rec = baos.toByteArray();
            // Relies on record 1 existing, normally created by the constructor; any failure here
            // is ignored.
            store.setRecord(1, rec, 0, rec.length);
        } catch(Exception ex2) {
        } finally {
            try {
                if(store != null) {
                    store.closeRecordStore();
                }
            } catch(Exception ex) {
            }
        }
    }
}
