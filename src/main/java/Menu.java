/*
 * Main menu canvas that owns the Trasa, Opcje and Instrukcje screens and switches the Display to
 * them. Flags choose the view: menu for the five-item list, rekordy for high scores, autor for the
 * about text and wyjscie for the exit prompt. paint draws whichever flags are set, and keyPressed
 * flips them. Constructing it starts the music when sound is enabled in Settings.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

class Menu extends GameCanvas {

    private final OstraJazda game;
    SplashScreen splash = null;
    Sounds sounds = new Sounds();
    Trasa trasa = null;
    Opcje opcje = null;
    Instrukcje ins = null;
    Image image;
    Image image2;
    /**
     * Highlighted item, 1 to 5 from the top: new game, options, instructions, high scores, about.
     */
    int opcja = 1;
    int stan_gry = 0;
    int autor;
    int rekordy;
    /**
     * 1 while the exit prompt is up; the list is hidden then, so UP and DOWN are ignored.
     */
    int wyjscie = 0;
    int menu = 1;
    int score;
    int score2;

    public void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);

        // On the main view, key code -4 toggles the exit prompt; from high scores or about it
        // falls to the next branch and returns to the list.
        if (keyCode == -4 & (rekordy == 0 & autor == 0)) {
            if (wyjscie == 0) {
                wyjscie = 1;
                menu = 0;
                repaint();
            } else {
                wyjscie = 0;
                menu = 1;
                repaint();
                flushGraphics();
            }
        } else if (keyCode == -4) {
            menu = 1;
            rekordy = 0;
            autor = 0;
            repaint();
        }

        // -1 and KEY_NUM5 select from any view, but FIRE only while high scores and about are
        // closed; with the exit prompt open, any of them exits.
        if (keyCode != -4 & (keyCode == -1 || keyCode == KEY_NUM5 || (action == FIRE & rekordy == 0 & autor == 0))) {
            // opcja can't change outside the list, so selecting inside high scores or about
            // repeats the item that opened them.
            if (opcja == 1 & wyjscie == 0) {
                Display.getDisplay(game).setCurrent(trasa);
            }
            if (opcja == 2 & wyjscie == 0) {
                Display.getDisplay(game).setCurrent(opcje);
            }
            if (opcja == 3 & wyjscie == 0) {
                Display.getDisplay(game).setCurrent(ins);
            }
            if (opcja == 4 & wyjscie == 0) {
                rekordy = 1;
                menu = 0;
                autor = 0;
                repaint();
            }
            if (opcja == 5 & wyjscie == 0) {
                autor = 1;
                menu = 0;
                rekordy = 0;
                repaint();
            }
            if (wyjscie == 1) {
                game.exitRequested();
            }
        }
        // Selection wraps around: UP from 1 goes to 5, and DOWN from 5 goes back to 1.
        if (action == UP & menu == 1) {
            if (opcja > 1) {
                opcja--;
            } else {
                opcja = 5;
            }
            repaint();
        }
        if (action == DOWN & menu == 1) {
            if (opcja < 5) {
                opcja++;
            } else {
                opcja = 1;
            }
            repaint();
        }
    }

    public Menu(OstraJazda game) {
        super(false);
        setFullScreenMode(true);
        // The sub-screens get the MIDlet argument directly, since this.game is assigned only
        // afterwards.
        trasa = new Trasa(game, this);
        opcje = new Opcje(game, this);
        ins = new Instrukcje(game, this);

        //Initialize new menu
        this.game = game;
        // The sound setting is read once here; later changes made in Opcje start or stop the music
        // themselves.
        boolean dzwiek = Settings.getUseSound();
        if (dzwiek) {
            sounds.playSound("music", 1);
        }
        repaint();
    }

    protected void showNotify() {
        repaint();
    }

    /**
     * Layout assumes a 132x176 area centred on x=66, y=88, as in the other screens.
     */
    public void paint(Graphics g) {
        int x = 66;
        int y = 88;
        Font font_menu = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font font_menubold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int kotwica = Graphics.HCENTER | Graphics.TOP;
        int kotwica_centr = Graphics.HCENTER | Graphics.VCENTER;
        int kotwica_lewa = Graphics.LEFT | Graphics.BOTTOM;
        int kotwica_prawa = Graphics.RIGHT | Graphics.BOTTOM;
        //Draw background
        g.setColor(0x000000);
        g.fillRect(0, 0, x * 2, y * 2);
        //Draw title
        g.drawImage(game.image, x, 8, kotwica);
        g.setColor(0x000000);
        if (menu == 1) {
            //Draw menu options
            if (opcja == 1) {
                // The highlight stripe sits 2 pixels above its label, and both step 16 pixels per
                // item; for example, item 3 has its stripe at y-2 for text at y.
                g.drawImage(game.image2, x, y - 34, kotwica);
            }
            if (opcja == 2) {
                g.drawImage(game.image2, x, y - 18, kotwica);
            }
            if (opcja == 3) {
                g.drawImage(game.image2, x, y - 2, kotwica);
            }
            if (opcja == 4) {
                g.drawImage(game.image2, x, y + 14, kotwica);
            }
            if (opcja == 5) {
                g.drawImage(game.image2, x, y + 30, kotwica);
            }
            g.setFont(font_menu);
            g.setColor(0xE8E8FF);
            // The selected label switches from the default pale colour to pure white.
            if (opcja == 1) {
                g.setColor(0xFFFFFF);
            }
            g.drawString("NEW GAME", x, y - 32, kotwica);
            g.setColor(0xE8E8FF);
            if (opcja == 2) {
                g.setColor(0xFFFFFF);
            }
            g.drawString("OPTIONS", x, y - 16, kotwica);
            g.setColor(0xE8E8FF);
            if (opcja == 3) {
                g.setColor(0xFFFFFF);
            }
            g.drawString("INSTRUCTIONS", x, y, kotwica);
            g.setColor(0xE8E8FF);
            if (opcja == 4) {
                g.setColor(0xFFFFFF);
            }
            g.drawString("HIGH SCORES", x, y + 16, kotwica);
            g.setColor(0xE8E8FF);
            if (opcja == 5) {
                g.setColor(0xFFFFFF);
            }
            g.drawString("ABOUT", x, y + 32, kotwica);
            g.setColor(0xE8E8FF);
            g.drawString("SELECT", 3, (y * 2) - 3, kotwica_lewa);
            g.drawString("EXIT", (x * 2) - 3, (y * 2) - 3, kotwica_prawa);
        }
        if (rekordy == 1) {
            // Both scores are reread from their record stores on every repaint of this view.
            score = Highscore.getHighScore();
            score2 = Highscore2.getHighScore();
            g.setFont(font_menubold);
            g.setColor(0xFF0000);
            g.drawString("HIGH SCORES:", x, y - 31, kotwica);
            g.setColor(0xE8E8FF);
            g.drawString("DAY:  " + score + " km", x, y - 12, kotwica);
            g.drawString("NIGHT:  " + score2 + " km", x, y + 4, kotwica);
            g.setFont(font_menu);
            // BACK here and in the about view relies on the key code -4 handling in keyPressed.
            g.drawString("BACK", (x * 2) - 3, (y * 2) - 3, kotwica_prawa);
        }
        if (autor == 1) {
            g.setFont(font_menubold);
            g.setColor(0xFF0000);
            g.drawString("ABOUT:", x, y - 31, kotwica);
            g.setColor(0xE8E8FF);
            g.drawString("Street Dare", x, y - 12 - 3, kotwica);
            g.drawString("Version 1.0", x, y + 4 - 3, kotwica);
            g.drawString("\u00A9 Sample Studio 2005", x, y + 19 - 3, kotwica);
            g.drawString("samplestudio.example", x, y + 36 - 3, kotwica);
            g.setFont(font_menu);
            g.drawString("BACK", (x * 2) - 3, (y * 2) - 3, kotwica_prawa);
        }
        // Drawn independently of the other flags; keyPressed sets menu to 0 when opening the
        // prompt, so the list isn't drawn beneath it.
        if (wyjscie == 1) {
            g.setFont(font_menubold);
            g.setColor(0xE8E8FF);
            g.drawString("EXIT GAME?", x, (y), kotwica);
            g.drawString("YES", (5), (y * 2) - 5, kotwica_lewa);
            g.drawString("NO", (x * 2) - 3, (y * 2) - 3, kotwica_prawa);
        }
    }
}
