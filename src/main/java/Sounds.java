/*
 * Plays MIDI resources through one shared static Player, so only one sound plays at a time.
 * playSound closes any existing player before building a new one, and stopSound stops and releases
 * whatever player is current.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

class Sounds {
    public static Player p;

    Sounds() {
    }

    void playSound(String filename, int loop) {
        if (p != null) {
            p.close();
            p = null;
        }
        try {
            // The resource path is "/" + filename + ".mid", so "intro" loads "/intro.mid" from the
            // jar root.
            InputStream is = this.getClass().getResourceAsStream("/"+filename+".mid");
            p = Manager.createPlayer(is, "audio/midi");    
            // A loop value of 0 plays once; any other value repeats 255 times.
            if (loop == 0)
            p.setLoopCount(1);    
            else p.setLoopCount(255);   
            // Realize, then prefetch, then start, following the MMAPI player lifecycle.
            p.realize();    
            p.prefetch();    
            p.start();
	}
        catch (IOException ioe) {
        }
        catch (MediaException me) {
        }
    }
    static void stopSound() {
        try {
            while(p != null) {
                  if (p.getState() != Player.CLOSED) { // MicroEmulator closes a player that has played to its end
                  p.stop();   
                  p.deallocate();   
                  }
                  // Close and null the player whether or not it was already closed, so the loop
                  // ends after a single pass.
                  p.close();   
                  p = null;    
                  
            }
        }
        catch (MediaException me) {
        }
    }
}
