/*
 * Shows one sura of the tafsir as sprite glyphs, a page of FONT_HEIGHT-pixel rows at a time.
 * readTafsir cuts the sura out of the tafsir resource and records each line start. showPage,
 * keyPressed and paint address lines as page times rows. Star returns to the canvas that made the
 * screen. Pound opens the same sura in the Moshaf form when a menu was given. The Bookmark command
 * writes the sura and page into the same Bookmark1 store as the Moshaf reader.
 */
package tafsir;

import adapter.MainMenuForm;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

public final class SuraScreen extends Canvas implements CommandListener {

    public static int currentSura;    //sura of the last screen made
    private QuranCanvas canvas;     //canvas that made this screen
    private MainMenuForm mainMenu; //MoshafTafsir menu, or null
    private TiledLayer background;  //screen Background Layer
    private Sprite pageSprite;      //tafsir glyphs sprite
    private byte[] text;            //glyphs of the sura
    private int[] lineStarts;       //first glyph of each line
    /**
     * Sets rows, the step between drawn lines and the fit test in paint, so changing it changes
     * all three together.
     */
    private int FONT_HEIGHT = 35;
    private int rows;               //lines on a screen
    private int page;               //current screen

    public SuraScreen(QuranCanvas canvas, MainMenuForm mainMenu) {
        this.canvas = canvas;
        this.mainMenu = mainMenu;
        currentSura = canvas.sura;
        rows = getHeight() / FONT_HEIGHT;
        setCommandListener(this);
        addCommand(new Command("Bookmark", Command.SCREEN, 1));
        background = new TiledLayer(getWidth() / 23 + 1, getHeight() / 23 + 1, canvas.tiles, 23, 23);
        background.fillCells(0, 0, background.getColumns(), background.getRows(), 2);
        pageSprite = new Sprite(canvas.pageImage, 30, 40);
        readTafsir();
    }

    // Read the glyphs of the sura: 148 ends a line, 149 a sura
    private void readTafsir() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The path is absolute, so the data is read from the quran package's data folder although
        // this class is in tafsir.
        InputStream in = getClass().getResourceAsStream("/quran/data/tafsir");
        int sura = 1;
        int k;
        try {
            // Bytes are stored three above their glyph codes. Reading stops after the end of the
            // wanted sura, so only the suras up to it are scanned.
            while (sura <= currentSura && (k = in.read()) != -1) {
                if (k - 3 == 149) {
                    sura++;
                } else if (sura == currentSura) {
                    data.write(k - 3);
                }
            }
            in.close();
        } catch (Exception e) {
        }
        text = data.toByteArray();
        int lines = 0;
        for (int i = 0; i < text.length; i++) {
            if ((text[i] & 0xff) == 148) {
                lines++;
            }
        }
        lineStarts = new int[lines];
        // lineStarts[0] keeps its default 0 for the first line. Each later entry is the index
        // after a line end, and the final line end adds none, so n line ends give n starts.
        lines = 1;
        for (int i = 0; lines < lineStarts.length; i++) {
            if ((text[i] & 0xff) == 148) {
                lineStarts[lines++] = i + 1;
            }
        }
    }

    public void showPage(int page) {
        // With 35-pixel rows a 320-pixel screen has 9 rows. If the sura has 20 lines, pages 0 to 2
        // are accepted, and page 3 is refused since 27 is not below 20.
        if (page < 0 || page * rows >= lineStarts.length) {
            throw new IllegalArgumentException("No such page: " + page);
        }
        this.page = page;
        repaint();
    }

    protected void paint(Graphics g) {
        int y = canvas.topOffset;
        int x = getWidth() - pageSprite.getWidth() - 15;
        background.paint(g);
        // x moves left by each glyph's width from the right margin, so text runs right to left. A
        // 148 glyph is drawn and then starts the next row, and the loop ends when another row
        // would not fit.
        for (int i = lineStarts[page * rows]; i < text.length && y + FONT_HEIGHT <= getHeight(); i++) {
            int frame = text[i] & 0xff;
            pageSprite.setPosition(x, y - 5);
            pageSprite.setFrame(frame);
            pageSprite.paint(g);
            x -= canvas.glyphWidth(frame);
            if (frame == 148) {
                y += FONT_HEIGHT;
                x = getWidth() - pageSprite.getWidth() - 15;
            }
        }
    }

    public void keyPressed(int keyCode) {
        if ((keyCode == getKeyCode(LEFT)) || (keyCode == KEY_NUM1) || (keyCode == -3)) {
            if ((page + 1) * rows < lineStarts.length) { //next screen
                page++;
            }
        } else if ((keyCode == getKeyCode(RIGHT)) || (keyCode == KEY_NUM3) || (keyCode == -4)) {
            if (page > 0) { //previous screen
                page--;
            }
        } else if (keyCode == KEY_STAR) {
            canvas.display.setCurrent(canvas);
        } else if (keyCode == KEY_POUND && mainMenu != null) {
            // The Moshaf reader opens at the same sura, from its first screen, not at this page.
            mainMenu.quranForm.goToPosition(currentSura, 0);
        }
        repaint();
    }

    // Save the sura and the page in the bookmark
    public void commandAction(Command command, Displayable d) {
        try {
            RecordStore bookmark = RecordStore.openRecordStore("Bookmark1", true);
            byte[] sura = Integer.toString(currentSura).getBytes();
            byte[] place = Integer.toString(page).getBytes();
            // On an empty store, the sura and page go in as records 1 and 2, as decimal strings.
            // Otherwise those records are replaced, and any failure is ignored.
            if (bookmark.getNumRecords() == 0) {
                bookmark.addRecord(sura, 0, sura.length);
                bookmark.addRecord(place, 0, place.length);
            } else {
                bookmark.setRecord(1, sura, 0, sura.length);
                bookmark.setRecord(2, place, 0, place.length);
            }
            bookmark.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
