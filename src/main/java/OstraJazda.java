/*
 * MIDlet entry point: loads the title and stripe images into static fields that the menu screens
 * draw, then shows the SplashScreen. Pausing stops sound and sets Gra.pauza when Gra.start is
 * above 0 and Gra.koniec is 0. exitRequested runs destroyApp before notifyDestroyed.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class OstraJazda extends MIDlet {

    public static Image image2, image;

    public OstraJazda() {
        try {
            image = Image.createImage("/tytul.png");
        } catch (IOException e) {
        }
        try {
            image2 = Image.createImage("/stripe.png");
        } catch (IOException e) {
        }
        SplashScreen hello = new SplashScreen(this);
        Display.getDisplay(this).setCurrent(hello);
    }

    public void startApp() {
    }

    public void pauseApp() {
        Sounds.stopSound();
        if (Gra.koniec == 0 & Gra.start > 0) {
            Gra.pauza = 1;
        }
    }

    public void destroyApp(boolean unc) {
        Sounds.stopSound();
    }

    void vibrate(int millis) {
        Display.getDisplay(this).vibrate(millis);
    }

    void exitRequested() {
        destroyApp(false);
        notifyDestroyed();
    }
}
