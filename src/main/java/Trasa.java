/*
 * Game-mode selection screen offering Day and Night, with Night locked until the stored high score
 * reaches 100. keyPressed updates the state fields opcja (1 Day, 2 Night), info (1 while the lock
 * message is shown), loading and key, and paint draws everything from them. Starting sets loading,
 * then a timer task builds a Gra for route 1 or 3 and makes it current. A thread started in the
 * constructor polls the load stage and repaints a progress bar. The key handler, paint, the timer
 * task and the polling thread all share these fields.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

class Trasa extends GameCanvas implements Runnable {

    final OstraJazda game;
    private Timer timer;
    private Menu menu = null;
    private Gra gra = null;
    private Trasa trasa = null;

    Image image;
    Image image2;
    int loading;
    int loaded = 0;
    int opcja = 1;
    int trasax = 1;
    Thread myThread1 = null;
    int graLoaded;
    int progress;
    int score;
    int info;
    int key = 0;

    public void keyPressed(int keyCode)
    {
        int gameAction = this.getGameAction(keyCode);
        // Key -4 only works while not loading: with no message it returns to the menu, creating it
        // if needed; with the lock message shown it dismisses the message.
        if (((keyCode == -4) & (loading == 0)))
        {
            if (info == 0)
            {
            if (menu == null)
            menu = new Menu(game);
            Display.getDisplay(game).setCurrent(menu);
            }
            if (info == 1) 
            {
                info = 0;     
                key = 0;
                repaint();
            }
        }
        // key blocks repeated fire presses; it stays 1 after a start, and is reset when the lock
        // message appears or is dismissed.
        if ((key == 0) & (keyCode != -4) & (keyCode == -1 || keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE))
        {
            key = 1;
            // Day always starts; Night starts only when score >= 100. For example, with score 80
            // and Night selected, the lock message is shown below instead.
            if (((opcja == 2) & (score >= 100)) || ((opcja == 1) & (info == 0)))
            {
              loading = 1; 
              repaint();              
            }
            
            if ((opcja == 2) & (score < 100) & (info == 0))
            {
            }
            if ((info == 0) & (score < 100) & (opcja == 2))
            {
                info = 1;
                key = 0;
                repaint();
            }
            // loading was set a few lines above in the same press, so the load begins at once:
            // trasax 1 for Day, 3 for Night.
            if ((opcja == 1) & (loading == 1) & (info == 0))
            {
               trasax = 1;
               startTimer();
            }        
            if ((opcja == 2) & (loading == 1) & (score >= 100) & (info == 0))
            {
               trasax = 3;
               startTimer();
            }
        }
        // UP and DOWN wrap between the two options, so UP on Day selects Night.
        if ((gameAction == Canvas.UP) & (info == 0))
        {
            if (opcja > 1) opcja--;
            else opcja = 2;
            repaint();
        }
        if ((gameAction == Canvas.DOWN) & (info == 0))
        {
            if (opcja < 2) opcja++;
            else opcja = 1;
            repaint();
        }        
    }

    public Trasa(OstraJazda game, Menu menua) {
        super(false);
        setFullScreenMode(true);
        this.game = game;
        menu = menua;
        newThread();
    }

	protected void showNotify() {
		
		repaint();
	};

    public void paint(Graphics g) {            
        
        // The high score is read on every paint, so the Night unlock reflects the latest stored
        // value.
        score = Highscore.getHighScore();
        int x = 66;
        int y = 88;

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font font2 = Font.getFont(Font.FACE_SYSTEM,
                            Font.STYLE_PLAIN,
                            Font.SIZE_MEDIUM);
        
        int at1 = Graphics.HCENTER | Graphics.TOP;
        int at2 = Graphics.HCENTER | Graphics.TOP;
        int at3 = Graphics.LEFT | Graphics.BOTTOM;
        int at4 = Graphics.RIGHT | Graphics.BOTTOM;

        g.setColor(0);
        g.fillRect(0, 0, x*2, y*2);
        g.setFont(font);
        g.drawImage(game.image, x, 8, at1);
        
        g.setColor(0xff0000);

        // The highlight image sits behind the selected row: y - 14 for Day, y + 2 for Night.
        if ((opcja == 1) & (loading != 1) & (info == 0))
        g.drawImage(game.image2, x, y - 14, at2);
        if ((opcja == 2) & (loading != 1) & (info == 0))
        g.drawImage(game.image2, x, y + 2, at2);
        
        if (loading != 1)
        {
        g.drawString("GAME MODE:", x, y - 31, at1);
        g.setColor(0xe8e8ff);
        if (info == 0)
        {
        if (opcja == 1) g.setColor(255, 255, 255);
            g.drawString("DAY", x, y - 12, at2);
            // A locked Night is drawn grey, or black when selected, on the highlight.
            if (score >= 100) g.setColor(0xe8e8ff); else g.setColor(0x808080);
            if ((opcja == 2))
            {
                if (score >= 100) g.setColor(255, 255, 255); else g.setColor(0, 0, 0);
            }
            g.drawString("NIGHT", x, y + 4, at2); 
        }
        else
        {
            g.drawString("To unlock this mode", x, y - 12, at2);
            g.drawString("reach 100km in Day", x, y + 4, at2);
            g.drawString("mode.", x, y + 20, at2);            
            // Resetting key here lets the next fire press act again while the message is shown.
            key = 0;
        }
        }
        if (loading == 1)
        {
        g.setColor(0xe8e8ff);
        // The bar is a 92x7 frame around a 90x5 track; progress is a pixel width up to 90.
        g.fillRect(x - 47, y + 9, 92, 7);
        g.setColor(0);
        g.fillRect(x - 46, y + 10, 90, 5);
        g.setColor(0xff0000);
        g.fillRect(x - 46, y + 10, progress, 5);
        
        g.setFont(font);
        g.setColor(0xe8e8ff);
        g.drawString("LOADING...", x, y - 6, at1);
        }
        
        g.setColor(0xe8e8ff);
        if ((loading == 0) & (info == 0)) g.drawString("START", 3, y*2 - 3, at3);
        if (loading == 0) g.drawString("BACK", x*2 - 3, y*2 - 3, at4);        
    }    
    
    public void run()
    {
        // Polls until the timer task copies a nonzero load stage into graLoaded, mapping stages 1
        // to 5 onto 15, 30, 55, 75 and 90 pixels and repainting every 2 ms.
        while(graLoaded == 0)
        {
            if (gra.loaded == 1) progress = 15;
            if (gra.loaded == 2) progress = 30;
            if (gra.loaded == 3) progress = 55;
            if (gra.loaded == 4) progress = 75;
            if (gra.loaded == 5) progress = 90;
            try 
            {
                Thread.sleep(2);
            } catch (InterruptedException e) { }
            repaint();
        }
        if (gra.loaded == 5)
        {
            progress = 90;
            repaint();
            System.out.println("full");
        }
    }
    
    void newThread() 
    {
        if (myThread1 != null) 
        { 
            myThread1 = null;
        }
        // Started from the constructor, so polling runs from the moment the screen is created.
        myThread1 = new Thread(this);
        myThread1.start();
    }
    
    public void startTimer() {
        TimerTask task = new TimerTask() {
            public void run() {   
                // Gra is built on the timer thread, 10 ms after scheduling, which gives the
                // LOADING repaint a chance to show first; copying its loaded stage into graLoaded
                // ends the polling loop when the stage is nonzero.
                Gra gra = new Gra(game, trasax);
                graLoaded = gra.loaded;
                myThread1 = null;
                Display.getDisplay(game).setCurrent(gra);
            }
        };
        timer = new Timer();
        timer.schedule(task, 10);
    } 
}
