/*
 * Shows a two-stage splash, first a logo and then a splash image, before handing the display to a
 * Menu built in the constructor. A timer moves from logo to splash after 3 seconds, or a fire or
 * raw -1 key press does it early and cancels that timer. Either path calls startTimer2, which
 * switches to the menu 4 seconds later. paint chooses what to draw from the logo flag, which both
 * the key handler and the timer thread write.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

class SplashScreen extends GameCanvas {

    final OstraJazda midlet;
    private Timer timer;
    Menu menu;
    public Image image;
    public Image image_logo;
    public Image image_tytul;
    /**
     * 1 while the logo is shown, 0 once the splash image stage begins.
     */
    int logo = 1;

    SplashScreen(OstraJazda midlet) {
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;
        menu = new Menu(midlet);
        startTimer();
        repaint();
    }

    public void paint(Graphics g) {

        // x and y are the centre of a fixed area; the fills cover 2x by 2y, which is 132 by 176.
        int x = 66;
        int y = 88;

        try {
            // Images are reloaded on every paint; if loading fails, the field keeps its previous
            // value, or null if none.
            image = Image.createImage("/splash.png");
        }
        catch (IOException e) {}
        
        try {
            image_logo = Image.createImage("/logo.png");
        }
        catch (IOException e) {}        

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font font2 = Font.getFont(Font.FACE_SYSTEM,
                            Font.STYLE_PLAIN,
                            Font.SIZE_MEDIUM);
        int at1 = Graphics.HCENTER | Graphics.TOP;
        int at2 = Graphics.HCENTER | Graphics.VCENTER;
        int at3 = Graphics.LEFT | Graphics.BOTTOM;

        if (logo == 1)
        {
            g.setColor(0);
            g.fillRect(0, 0, x*2, y*2);
            g.drawImage(image_logo, x, y, at2);
        }
        else
        {
            g.setColor(0);
            g.fillRect(0, 0, x*2, y*2);
            g.drawImage(image, x, y, at2);
            g.setFont(font);
            g.setColor(0xe8e8ff);
            String vendor = midlet.getAppProperty("MIDlet-Vendor");
        }

        g.setFont(font2);
    }
    
    public void keyPressed(int keyCode)
    {
        int gameAction = this.getGameAction(keyCode);
        // Only acts while logo is still 1, so later presses cannot restart the second timer.
        if ((gameAction == Canvas.FIRE || keyCode == -1) && logo == 1)
        {
            logo = 0;
            repaint();
            // Cancel the 3-second timer first so its task cannot also call startTimer2 and
            // schedule a second switch to the menu.
            timer.cancel();
            startTimer2();
        }
    }    

    public void startTimer() {
        TimerTask task = new TimerTask() {
            public void run() {
                logo = 0;
                repaint();
                startTimer2();
            }
        };
        timer = new Timer();
        timer.schedule(task, 3000);
    }
    
    public void startTimer2() {
        TimerTask task = new TimerTask() {
            public void run() {
                // Drop the image references before leaving the screen so they can be reclaimed.
                image = null;
                image_logo = null;
                Display.getDisplay(midlet).setCurrent(menu);
            }
        };
        timer = new Timer();
        timer.schedule(task, 4000);
    }
    
    /**
     * Cancels whichever timer the field currently holds, the first or the second.
     */
    public void timerStop() {
        timer.cancel();
    }
}
