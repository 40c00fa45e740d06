/*
 * Draws a sura index as screens of glyph rows and columns on a full-screen canvas, with a small
 * main menu in front of it. The constructor loads a glyph sheet and a frame list from bundled
 * resources, splits the frame list into screen-sized groups recorded in breaks, and renders the
 * current group into an off-screen buffer. keyPressed moves a row, column and sura cursor and
 * redraws the buffer only when the group changes. commandAction and keyPressed call each other,
 * and both use currentMenu to tell which list is active.
 */
package tafsir;

import adapter.MainMenuForm;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

public final class QuranCanvas extends Canvas implements CommandListener {

    private String[] menuItems = //Main list elements
            {
                "Index",
        "Goto Bookmark",
        "Help",
        "About",};
    private String[] sections = //List elements
            {
                "Souar",};
    private String[] currentMenu;   //current list
    private int selectedItem; //Selected Item from the list
    private int rows;   //Rows number of groups in the same screen
    private int columns;    //Columns number of groups in the same screen
    private int groupIndex = 1; //Group number in the screen
    /**
     * 1-based column of the cursor on the screen, counted from the right edge.
     */
    int column = 1;         //current Colmn
    /**
     * 1-based row of the cursor within its column, at most rows.
     */
    int row = 1;            //current Row
    /**
     * Kept between 1 and 114 by the navigation code.
     */
    int sura = 1;           //current sura
    /**
     * Worked example: with rows 9, 114 / 9 = 12 remainder 6, so 13 columns are needed.
     */
    private int suraColumns;   //number of columns needed to list all suras
    private int suraColumn = 1;  //column of the current sura
    int topOffset;                      //offset of the glyphs
    private int[] frames;   //group of frames of glyphs in the same page
    /**
     * Filled with 444 values, read three per frame by glyphWidth.
     */
    int[] suraTable;        //array of Data of the glyphs
    private int FONT_HEIGHT = 35;
    private boolean showingPage = false;    //true while the sura index is shown
    /**
     * Only read by the application's startApp, which shows a registration form instead of this
     * canvas while it is false.
     */
    public boolean ready = true;
    private Command selectCommand;  //"Select" command
    private Command exitCommand;    //"Exit" command
    private Command menuCommand;    //"Menu" command
    private TiledLayer background;  //canvas Background Layer
    Image tiles;                    //Tiles image
    Image pageImage;           //glyph sheet decoded from the index
    Image buffer;               //image buffer for glyphs
    private Image arrow;              //Arrow Image
    Image scratch;
    Image logo;                     //logo image
    private Image highlight;         //selected item Image
    private Sprite pageSprite;      //page glyphs sprite
    /**
     * Consecutive pairs (groupIndex - 1, groupIndex) give the half-open frame range drawn on one
     * screen, so the leading 0 must stay first.
     */
    private Vector breaks = new Vector();   //first frame index of each screen group
    private byte[] indexBytes;      //decoded Index bytes
    public Display display;
    public SuraScreen suraScreen;
    MainMenuForm mainMenu;

    public QuranCanvas(Display display,MainMenuForm mainMenu) {
        //initialize refernece of the display
        this.display = display;
        this.mainMenu = mainMenu;
        try {
            setCommandListener(this);
            currentMenu = menuItems;
            selectedItem = 0;
            // Worked example: a 240x320 screen gives rows 9, topOffset (320 - 315) / 2 = 2, and
            // columns 240 / 110 = 2.
            rows = getHeight() / FONT_HEIGHT;
            topOffset = (getHeight() - (rows * FONT_HEIGHT)) / 2;
            columns = getWidth() / 110;
            suraColumns = 114 / rows + ((114 % rows != 0) ? 1 : 0);
            breaks.addElement(new Integer(0));
            selectCommand = new Command("Select.", Command.SCREEN, 0);
            exitCommand = new Command("Exit", Command.SCREEN, 1);
            menuCommand = new Command("Menu", Command.SCREEN, 1);
            addCommand(selectCommand);
            addCommand(exitCommand);
            indexBytes = readIndex();
            // The leading part of the decoded index holds the frame list read by buildFrames, and
            // the rest is decoded as the glyph sheet image.
            pageImage = Image.createImage(indexBytes, 1104, 15180);
            tiles = Image.createImage("/quran/data/3");
            arrow = Image.createImage("/quran/data/0");
            highlight = Image.createImage("/quran/data/4");
            logo = Image.createImage("/quran/data/1");
            scratch = Image.createImage(117, 30);
            // One extra tile in each direction makes the 23-pixel tiles cover the whole screen,
            // for example 240 / 23 + 1 = 11 tiles, or 253 pixels.
            background = new TiledLayer(getWidth() / 23 + 1, getHeight() / 23 + 1, tiles, 23, 23);
            background.fillCells(0, 0, background.getColumns(), background.getRows(), 2);
            background.setPosition(0, 0);
            pageSprite = new Sprite(pageImage, 30, 40); //Coupe les glyphes
            buffer = Image.createImage(getWidth(), getHeight());
            // Must run after rows, columns, pageSprite and indexBytes are set, because it reads
            // all four.
            buildFrames();
            indexBytes = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void commandAction(Command command, Displayable d) {
        if (command == selectCommand) {
            if (currentMenu[selectedItem].equals("Index")) {
                // Renders the current group into buffer before paint shows it, since paint only
                // copies buffer while showingPage is true.
                drawPageRange(((Integer) breaks.elementAt(groupIndex - 1)).intValue(), ((Integer) breaks.elementAt(groupIndex)).intValue());
                showingPage = true;
                currentMenu = sections;
                repaint();
                // Exit and Menu are swapped so that only one of them is on screen at a time.
                removeCommand(exitCommand);
                addCommand(menuCommand);
            } else if (currentMenu[selectedItem].equals("Goto Bookmark")) {
                RecordStore bookmark;
                try {
                    // Record 1 holds the sura and record 2 the page, both as decimal text.
                    bookmark = RecordStore.openRecordStore("Bookmark1", true);
                    if (bookmark.getNumRecords() == 0) {
                        bookmark.closeRecordStore();
                    } else {
                        int sura = Integer.parseInt(new String(bookmark.getRecord(1)));
                        int page = Integer.parseInt(new String(bookmark.getRecord(2)));
                        bookmark.closeRecordStore();
                        this.openPage(sura,page);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Resets to the main menu and reruns its first entry so that the index is on
                    // screen behind the alert.
                    this.currentMenu = this.menuItems;
                    this.selectedItem = 0;
                    this.commandAction(this.selectCommand, this);
                    Alert err = new Alert("Error");
                    err.setTimeout(Alert.FOREVER);
                    err.setString("Bookmark is not set");
                    this.display.setCurrent(err,this);
                }
            } else if (currentMenu[selectedItem].equals("Help")) {
                Alert help = new Alert("Help");
                help.setTimeout(Alert.FOREVER);
                help.setString("Use the Left key or 1 for the next screen, \n"
                        + "Use the Right key or 3 for the previous screen\n"
                        + "Press '*' to show the current Sourate.");
                display.setCurrent(help,this);
            } else if (currentMenu[selectedItem].equals("About")) {
                Alert about = new Alert("About");
                about.setTimeout(Alert.FOREVER);
                about.setString("MoshafTafsir 1.0 by\n appmaker.example\nE-mail: contact@appmaker.example");
                display.setCurrent(about,this);

            }else if(currentMenu[0].equals("Souar"))
            {
                // Reuses the existing SuraScreen only when its static currentSura matches the
                // cursor, so returning to the same sura keeps its state.
                if(sura == SuraScreen.currentSura && suraScreen != null)
                display.setCurrent(suraScreen);
                else
                {
                suraScreen = new SuraScreen(this,mainMenu);
                display.setCurrent(suraScreen);
                }
            }
        } else if (command.getLabel().equals("Menu")) {
            showingPage = false;
            currentMenu = menuItems;
            repaint();
            removeCommand(menuCommand);
            addCommand(exitCommand);
        } else if (command.getLabel().equals("Exit")) {
            try
            {
            // If quitting throws, the main menu form is shown with a message instead.
            Tafsir.quit();
            }
            catch(Exception e)
            {
                mainMenu.deleteAll();
                mainMenu.append("Press Exit to quit");
             display.setCurrent(mainMenu);
            }
        }
    }

    public final void keyPressed(int keyCode) {
        if ((keyCode == getKeyCode(DOWN)) || (keyCode == -2)) {
            if (currentMenu == menuItems) {
                if (selectedItem < (currentMenu.length - 1)) {
                    selectedItem++;
                } else {
                    selectedItem = 0;
                }
            } else if (currentMenu == sections) {
                // Past the last row or past sura 114, row goes back to 1 and sura is pulled back
                // by rows, because the LEFT step then adds rows again. Worked example with rows 9:
                // at row 9, sura 9, DOWN gives row 1 and sura 1, and LEFT turns that into sura 10
                // in column 2.
                row++;
                sura++;
                if (row > rows || sura > 114) {
                    row = 1;
                    if (sura > 114) {
                        sura = 1;
                        column = 0;
                    }
                    sura -= rows;
                    keyPressed(getKeyCode(LEFT));
                }
            }
            repaint();
        } else if ((keyCode == getKeyCode(UP)) || (keyCode == -1)) {
            if (currentMenu == menuItems) {
                if (selectedItem > 0) {
                    selectedItem--;
                } else {
                    selectedItem = (currentMenu.length - 1);
                }
            } else if (currentMenu == sections) {
                // At sura 1 the cursor stays put and nothing is repainted.
                sura--;
                if (sura < 1) {
                    sura = 1;
                    return;
                } else {
                    // Leaving the top row mirrors DOWN. With rows 9, going up from row 1, sura 10
                    // gives row 9 and sura 18, and the RIGHT step subtracts 9 to land on sura 9
                    // one column back.
                    row--;
                    if (row < 1 || sura < 1) {
                        if (sura < 1) {
                            sura = 114;
                        }
                        row = rows;
                        sura += rows;
                        keyPressed(getKeyCode(RIGHT));
                    }
                }
            }
            repaint();
        } else if ((keyCode == getKeyCode(LEFT)) || (keyCode == KEY_NUM1) || (keyCode == -3)) {
            if (currentMenu.equals(sections)) {
                // After the last column, or from sura 114, sura wraps to the current row of the
                // first column, and column is pushed past columns to force the next group.
                suraColumn++;
                if ((sura == 114) || (suraColumn > suraColumns)) {
                    sura = row;
                    column += columns;
                    suraColumn = 1;
                } else {
                    sura += rows;
                }
                column++;
                // Handles the shorter last column. With rows 9, going left from row 7, sura 106
                // gives 115, which is set back to 106. The loop then walks down to row 1, sura
                // 109, the top of the last column.
                if (sura > 114) {
                    sura -= rows;
                    while (sura < 114 && suraColumn <= suraColumns) {
                        row++;
                        sura++;
                        if (row > rows) {
                            row = 1;
                            break;
                        }
                    }
                }
                if (column > columns) {
                    column = 1;
                    groupIndex++;
                    // breaks.size() - 1 is the number of groups, so the group index wraps around
                    // in both directions.
                    if (groupIndex > (breaks.size() - 1)) {
                        groupIndex = 1;
                    }
                    drawPageRange(((Integer) breaks.elementAt(groupIndex - 1)).intValue(), ((Integer) breaks.elementAt(groupIndex)).intValue());
                }
                repaint();
            }
        } else if ((keyCode == getKeyCode(RIGHT)) || (keyCode == KEY_NUM3) || (keyCode == -4)) {
            // RIGHT runs the same way whichever list is shown, and in the first column it undoes
            // the step without repainting.
            suraColumn--;
            sura -= rows;
            if (sura < 1) {
                sura += rows;
                suraColumn++;
            } else {
                column--;
                if (column < 1) {
                    column = columns;
                    groupIndex--;
                    if (groupIndex < 1) {
                        groupIndex = (breaks.size() - 1);
                    }
                    drawPageRange(((Integer) breaks.elementAt(groupIndex - 1)).intValue(), ((Integer) breaks.elementAt(groupIndex)).intValue());
                }
                repaint();
            }
        } else if ((keyCode == getKeyCode(FIRE)) || (keyCode == -5)) {
            commandAction(selectCommand, this);
        }
    }

    /**
     * Reads both resources byte by byte until end of stream. Each index byte is lowered by 3, and
     * the sura table bytes are kept as 0 to 255. A read failure stops that loop and leaves the
     * rest of the array zero.
     */
    private byte[] readIndex() {
        int i = 0;
        byte[] data = new byte[16285];// Create and initialiaze the array of des with 16285 size
        InputStream in = getClass().getResourceAsStream("/quran/data/index");//Read the frame files "Digital Index"
        int k;
        try {
            while ((k = in.read()) != -1) {
                data[i] = (byte) (k - 3);
                i++;
            }
        } catch (Exception e) {
        }
        InputStream st = getClass().getResourceAsStream("/quran/data/st");//Read the frame files "Index Sura Table"
        suraTable = new int[444];
        i = 0;
        try {
            while ((k = st.read()) != -1) {
                suraTable[i] = k;
                i++;
            }
            st.close();
        } catch (Exception e) {
        }
        return data;
    }

    protected final void paint(Graphics g) {
        if (showingPage) {
            g.drawImage(buffer, 0, 0, 0);
            // The arrow is anchored at its top right, and each column is 105 pixels to the left of
            // the previous one, matching drawPageRange.
            g.drawImage(arrow, getWidth() - 2 - ((column - 1) * 105), (row - 1) * FONT_HEIGHT + topOffset + 15, Graphics.TOP | Graphics.RIGHT);
        } else {
            background.paint(g);
            int xOffset = (getWidth() - highlight.getWidth()) / 2;
            int yOffset = (getHeight() - highlight.getHeight()) / 2;
            g.setColor(0x3399ff);
            // The blue bar is filled before the menu image is drawn over it, and it steps down 29
            // pixels per item.
            g.fillRoundRect(xOffset, yOffset + 29 * selectedItem, 64, 29, 5, 5);
            g.drawImage(highlight, xOffset, yOffset, 0);
        }
    }

    /**
     * Setting selectedItem to 0 makes the select command run the first entry of the current list.
     * The cursor is then stepped with simulated DOWN or UP keys, so row, column and group stay
     * consistent.
     */
    public final void openPage(int targetSura, int page) {
        selectedItem = 0;
        commandAction(selectCommand, this);
        while (sura < targetSura) {
            keyPressed(getKeyCode(DOWN));
        }
        while (sura > targetSura) {
            keyPressed(getKeyCode(UP));
        }
        if (suraScreen == null || sura != SuraScreen.currentSura)
        {
            suraScreen = new SuraScreen(this,mainMenu);
        }
        suraScreen.showPage(page);
        display.setCurrent(suraScreen);
    }

    /**
     * Frame 148 is treated as an end-of-line marker. After every rows * columns markers, a group
     * break is recorded just past that marker, and any remaining lines close with a final break at
     * 1104.
     */
    private void buildFrames() {
        frames = new int[1105];
        int index = 0;
        int k = 0;// this variable is for the Diamond frame between the page
        for (int i = 0; i < frames.length; i++) {
            int idx = indexBytes[i] & 0xff;
            if (idx == 148) {
                k++;
            }
            if (k == rows * columns) {
                breaks.addElement(new Integer(index + 1));
                k = 0;
            }
            frames[index++] = idx;
        }
        if (k != 0) {
            breaks.addElement(new Integer(1104));
        }
        // With the frame sequence set, setFrame(i) in drawPageRange shows frames[i].
        pageSprite.setFrameSequence(frames);
        indexBytes = null; // Free memory
    }

    /**
     * The first of the three table values per frame is its advance width, and frames from 148 up
     * take no width.
     */
    public final int glyphWidth(int frame) {
        if (frame < 148) {
            return suraTable[frame * 3];
        } else {
            return 0;
        }
    }

    private void drawPageRange(int begin, int end) {
        int y = topOffset;
        int width = getWidth();
        Graphics g = buffer.getGraphics();
        // The background is repainted first, so the previous group's glyphs are erased from
        // buffer.
        background.paint(g);
        int x = width - pageSprite.getWidth() - 15;
        for (int i = begin; i < end; i++) {
            if (y + FONT_HEIGHT > getHeight()) {
                y = topOffset;
                width -= 105;
                x = width - 45;
            }
            int frame = frames[i];
            pageSprite.setPosition(x, y - 5);
            pageSprite.setFrame(i);
            pageSprite.paint(g);
            x -= glyphWidth(frame);
            if (frame == 148) {
                y += FONT_HEIGHT;
                x = width - pageSprite.getWidth() - 15;
            }
        }
    }
}
