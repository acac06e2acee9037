/*
 * Keeps two on/off preferences, sound and vibration, as one-byte records 1 and 2 in the "Settings"
 * record store. Each getter or setter opens the store, seeding missing records, then reads or
 * writes one byte and closes it.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class Settings {

  private static final int SOUND = 1;
  private static final int VIBRATION = 2;

  private Settings() {
  }

  static boolean getUseSound() {
    return getSetting(SOUND);
  }

  static boolean getUseVibration() {
    return getSetting(VIBRATION);
  }

  static void setUseSound(boolean useSound) {
    setSetting(SOUND, useSound);
  }

  static void setUseVibration(boolean useVibration) {
    setSetting(VIBRATION, useVibration);
  }

  // One record a choice; an empty store gets both on.
  private static RecordStore openSettings() throws RecordStoreException {
    RecordStore myStore = RecordStore.openRecordStore("Settings", true);
    // VIBRATION doubles as the record count needed; a new store gets records 1 and 2, each holding
    // 1.
    while (myStore.getNumRecords() < VIBRATION) {
      myStore.addRecord(new byte[] {1}, 0, 1);
    }
    return myStore;
  }

  private static boolean getSetting(int record) {
    try {
      RecordStore myStore = openSettings();
      // Any byte other than 1 reads as off.
      boolean on = myStore.getRecord(record)[0] == 1;
      myStore.closeRecordStore();
      return on;
    } catch (RecordStoreException rse) {
      // A store failure reads as on, like a new store.
      return true;
    }
  }

  private static void setSetting(int record, boolean on) {
    try {
      RecordStore myStore = openSettings();
      myStore.setRecord(record, new byte[] {(byte) (on ? 1 : 0)}, 0, 1);
      myStore.closeRecordStore();
    } catch (RecordStoreException rse) {
    }
  }
}
