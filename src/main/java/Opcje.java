/*
 * Options canvas with three items: a sound toggle, a vibration toggle, and a score reset behind a
 * YES/NO confirmation. paint reloads dzwiek and wibracja from Settings every time. keyPressed
 * decides each toggle from those cached values, then repaints so the new setting shows. Key code
 * -4 cancels a pending reset or otherwise returns to the Menu given to the constructor.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

class Opcje extends GameCanvas {

    private final OstraJazda game;
    Sounds sounds = new Sounds();
    private Menu menu; // Reference to the main menu
    private Gra gra;
    Image image;
    Image image2;
    /**
     * Highlighted item, 1 to 3; UP and DOWN wrap around as in Menu.
     */
    int opcja = 1;
    /**
     * 1 while the reset confirmation is shown; cleared by -4 or by confirming.
     */
    int reset = 0;
    /**
     * Both flags are refreshed only in paint, so they reflect the settings as of the last draw.
     */
    boolean dzwiek;
    boolean wibracja;

    public void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // With a reset pending, -4 answers NO and stays on this screen instead of leaving.
        if (keyCode == -4) {
            if (reset == 0) {
                Display.getDisplay(game).setCurrent(menu);
            } else {
                reset = 0;
                repaint();
            }
        }
        if (action == UP) {
            if (opcja > 1) {
                opcja--;
            } else {
                opcja = 3;
            }
            repaint();
        }
        // Selection keys are -1, KEY_NUM5 or FIRE, excluding -4, which is handled above.
        if (keyCode != -4 & (keyCode == -1 || keyCode == KEY_NUM5 || action == FIRE)) {
            if (opcja == 1) {
                // Turning sound off stops playback; turning it on stops any current playback
                // first, then starts the music.
                if (dzwiek) {
                    Settings.setUseSound(false);
                    sounds.stopSound();
                } else {
                    Settings.setUseSound(true);
                    sounds.stopSound();
                    sounds.playSound("music", 1);
                }
            }
            if (opcja == 2) {
                if (wibracja == true) {
                    Settings.setUseVibration(false);
                } else {
                    Settings.setUseVibration(true);
                }
            }
            if (opcja == 3) {
                // Reset takes two selects: the first only raises the prompt, and the second writes
                // 0 into both the day and night stores.
                if (reset == 0) {
                    reset = 1;
                } else {
                    Highscore.setHighScore(0);
                    Highscore2.setHighScore(0);
                    reset = 0;
                    repaint();
                }
            }
            repaint();
        }
        if (action == DOWN) {
            if (opcja < 3) {
                opcja++;
            } else {
                opcja = 1;
            }
            repaint();
        }
    }

    // Constructor
    public Opcje(OstraJazda game, Menu menu) {
        super(false);
        setFullScreenMode(
                true);

        this.game = game;
        this.menu = menu;
        repaint();
    }

    protected void showNotify() {
        repaint();
    }

    public void paint(Graphics g) {
        // Reread on each paint, so a toggle made in keyPressed appears after its repaint.
        dzwiek = Settings.getUseSound();
        wibracja = Settings.getUseVibration();
        int x = 66;
        int y = 88;
        Font font_menu = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int kotwica = Graphics.HCENTER | Graphics.TOP;
        int kotwica_centr = Graphics.HCENTER | Graphics.VCENTER;
        int kotwica_lewa = Graphics.LEFT | Graphics.BOTTOM;
        int kotwica_prawa = Graphics.RIGHT | Graphics.BOTTOM;
        //Draw background
        g.setColor(0x000000);
        g.fillRect(0, 0, x * 2,
                y * 2);
        //Draw title
        g.drawImage(game.image, x, 8, kotwica);
        g.setColor(0xFF0000);
        //Draw menu options
        if (opcja == 1 & reset == 0) {
            g.drawImage(game.image2, x, y - 14, kotwica);
        }
        if (opcja == 2 & reset == 0) {
            g.drawImage(game.image2, x, y + 2, kotwica);
        }
        if (opcja == 3 & reset == 0) {
            g.drawImage(game.image2, x, y + 18, kotwica);
        }
        g.setFont(font_menu);
        g.drawString("OPTIONS:", x, y - 31, kotwica);
        if (reset == 0) {
            g.setColor(0xE8E8FF);
            if (opcja == 1) {
                g.setColor(0xFFFFFF);
            }
            if (dzwiek) {
                g.drawString("SOUNDS   (*) ", x, y - 12, kotwica);
            } else {
                g.drawString("SOUNDS   ( )", x, y - 12, kotwica);
            }
            g.setColor(0xE8E8FF);
            if (opcja == 2) {
                g.setColor(0xFFFFFF);
            }
            if (wibracja) {
                g.drawString("VIBRATION (*)", x, y + 4, kotwica);
            } else {
                g.drawString("VIBRATION ( )", x, y + 4, kotwica);
            }
            if (opcja == 3) {
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0xE8E8FF);
            }
            g.drawString("RESET SCORES", x, y + 20, kotwica);
        } else {
            g.setColor(0xE8E8FF);
            g.drawString("RESET SCORES?", x, y + 4, kotwica);
        }

        g.setColor(0xE8E8FF);
        // Soft key labels change with reset: SELECT/BACK normally, YES/NO while confirming.
        if (reset == 0) {
            g.drawString("SELECT", 3, (y * 2) - 3, kotwica_lewa);
        } else {
            g.drawString("YES", 3, (y * 2) - 3, kotwica_lewa);
        }

        if (reset == 0) {
            g.drawString("BACK", (x * 2) - 5, (y * 2) - 5, kotwica_prawa);
        } else {
            g.drawString("NO", (x * 2) - 3, (y * 2) - 3, kotwica_prawa);
        }
    }
}
