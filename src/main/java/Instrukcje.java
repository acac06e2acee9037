/*
 * Instructions screen that scrolls a fixed list of sixteen text lines page by page inside a window
 * on a 132x176 canvas. Text is drawn at its offset minus scroll. Black bars over the top and
 * bottom then hide everything outside the window, and the title, heading and key labels are
 * painted on top. keyPressed moves strona between 0 and 3, changing scroll in steps of 75, and key
 * code -4 returns to the Menu passed in.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

class Instrukcje extends GameCanvas {

    private final OstraJazda midlet;
    private Menu menu; // Reference to the main menu
    public Image image;
    String string1 = "Avoid road holes and";
    String string2 = "collisons with other";
    String string3 = "drivers. Collect bonuses";
    String string4 = "to mend your vehicle or";
    String string5 = "charge your battery";
    String string6 = "(Night mode). Try to get";
    String string7 = "the longest distance";
    String string8 = "you can. Good luck!";
    String string9 = " ";
    String string10 = ". . . . . . .";
    String string11 = "Controls:";
    String string12 = "2 - up";
    String string13 = "8 - down";
    String string14 = "4 - left";
    String string15 = "6 - right";
    String string16 = "5 - lights on/off (night)";
    /**
     * Pixel offset subtracted from every text line's y; each page step changes it by 75, which is
     * five 15-pixel lines.
     */
    int scroll = 0;
    /**
     * Current page, kept in 0..3 by keyPressed.
     */
    int strona = 0;

    // Constructor
    Instrukcje(OstraJazda midlet, Menu menu) {
        super(false);
        setFullScreenMode(true);
        this.strona = 0;
        this.midlet = midlet;
        this.menu = menu;
        // Load title image
        try {
            image = Image.createImage("/tytul.png");
        } catch (IOException x) {
        } // Nothing we can do
    }

    public void paint(Graphics g) {
        int x = 66;
        int y = 88;
        Font font_menu = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font font_menubold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int kotwica = Graphics.HCENTER | Graphics.TOP;
        int kotwica_centr = Graphics.HCENTER | Graphics.TOP;
        int kotwica_lewa = Graphics.LEFT | Graphics.BOTTOM;
        int kotwica_prawa = Graphics.RIGHT | Graphics.BOTTOM;
        //Draw background
        g.setColor(0x000000);
        g.fillRect(0, 0, x * 2, y * 2);
        // The clip covers the whole 132x176 area, so the bars drawn below, not the clip, bound the
        // visible text.
        g.setClip(0, 0, x * 2, y * 2);
        //Draw instructions text
        g.setFont(font_menu);
        g.setColor(0xE8E8FF);
        // Lines are 15 pixels apart starting at y-15, so at scroll 0 the first one sits at 73.
        g.drawString(string1, x, (y - 15) - scroll, kotwica_centr);
        g.drawString(string2, x, (y - 0) - scroll, kotwica_centr);
        g.drawString(string3, x, (y + 15) - scroll, kotwica_centr);
        g.drawString(string4, x, (y + 30) - scroll, kotwica_centr);
        g.drawString(string5, x, (y + 45) - scroll, kotwica_centr);
        g.drawString(string6, x, (y + 60) - scroll, kotwica_centr);
        g.drawString(string7, x, (y + 75) - scroll, kotwica_centr);
        g.drawString(string8, x, (y + 90) - scroll, kotwica_centr);
        g.drawString(string9, x, (y + 105) - scroll, kotwica_centr);
        g.drawString(string10, x, (y + 120) - scroll, kotwica_centr);
        g.drawString(string11, x, (y + 135) - scroll, kotwica_centr);
        g.drawString(string12, x, (y + 150) - scroll, kotwica_centr);
        g.drawString(string13, x, (y + 165) - scroll, kotwica_centr);
        g.drawString(string14, x, (y + 180) - scroll, kotwica_centr);
        g.drawString(string15, x, (y + 195) - scroll, kotwica_centr);
        g.drawString(string16, x, (y + 210) - scroll, kotwica_centr);
        // mask elements
        g.setColor(0x000000);
        // The top bar covers y 0 to 70 and the bottom bar starts at 147, leaving a 76-pixel band.
        // At strona 3, scroll is 225 and string16 lands at 88+210-225=73, the only line left
        // inside that band.
        g.fillRect(0, 0, x * 2, y - 17);
        g.fillRect(0, y + 59, x * 2, y * 2);
        //Draw title
        g.drawImage(midlet.image, x, 8, kotwica);
        g.setFont(font_menubold);
        g.setColor(0xFF0000);
        g.drawString("INSTRUCTIONS: ", x, y - 31, kotwica);
        g.setColor(0xE8E8FF);
        g.setFont(font_menu);
        // draw keys
        g.drawString("BACK", (x * 2) - 5, (y * 2) - 5, kotwica_prawa);
        // MORE disappears on the last page, matching the strona < 3 limit in keyPressed.
        if (strona < 3) {
            g.drawString("MORE", 5, (y * 2) - 5, kotwica_lewa);
        }
    }

    public void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (keyCode == -4) { //going back
            this.strona = 0;
            Display.getDisplay(midlet).setCurrent(menu);
        }
        // Key code -1 pages forward just like DOWN; on the last page only the repaint happens.
        if (action == DOWN || keyCode == -1) {
            if (strona < 3) {
                scroll = scroll + 75;
                strona++;
            }
            repaint();
        }
        if (action == UP) {
            if (strona > 0) {
                scroll = scroll - 75;
                strona--;
            }
            repaint();
        }
    }

    /**
     * Each time the screen is shown, the text offset returns to the top.
     */
    protected void showNotify() {
        this.scroll = 0;
        repaint();
    }
}
