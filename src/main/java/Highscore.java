/*
 * Persists a single int score as record 1 of the "HighScores" record store, written with
 * DataOutputStream as four big-endian bytes. Each call reopens the store itself, so no setup order
 * is needed. The last value read is cached in a static field that getHighScore falls back on.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class Highscore {

  private static int highScore;
  private static RecordStore myStore;

  private Highscore() {
  }

  static void openHighScore() {
    try {
      myStore = RecordStore.openRecordStore("HighScores", true);
    } catch (RecordStoreException rse) {
    }
  }

  private static void closeHighScores() {
    if (myStore != null) {
      try {
        myStore.closeRecordStore();
      } catch (RecordStoreException frse) {
      }
    }
  }

  public static void setHighScore(int hscore) {
    openHighScore();
    highScore = getHighScore();
    ByteArrayOutputStream strmBytes;
    DataOutputStream strmDataType;
    try {
      strmBytes = new ByteArrayOutputStream();
      strmDataType = new DataOutputStream(strmBytes);
      strmDataType.writeInt(hscore);
      strmDataType.flush();
      byte[] data = strmBytes.toByteArray();
      System.out.println("name = " + myStore.getName());
      System.out.println("num rec = " + myStore.getNumRecords());
      // The first save adds the record, which takes id 1 in an empty store; later saves overwrite
      // record 1.
      if (myStore.getNumRecords() == 0) {
        myStore.addRecord(data, 0, data.length);
      } else {
        myStore.setRecord(1, data, 0, data.length);
      }
    } catch (Exception e) {
    }
  }

  static int getHighScore() {
    openHighScore();
    try {
      byte[] data = myStore.getRecord(1);
      if (data != null) {
        try {
          ByteArrayInputStream bais = new ByteArrayInputStream(data);
          DataInputStream dis = new DataInputStream(bais);

          highScore = dis.readInt();

          dis.close();
        } catch (IOException ioe) {
        }
      }
    } catch (Exception e) {
    }
    // If the store or record can't be read, the cached value from an earlier read is returned, or
    // 0 before any read succeeds.
    return highScore;
  }
}
