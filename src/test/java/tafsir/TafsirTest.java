/*
 * Runs the tafsir MIDlet in the headless phone with the same key codes as the Moshaf tests. The
 * tests cover the wrapping main menu and moving through the 114-sura index by row and by column.
 * They also cover paging within a sura's tafsir, with star returning to the index, and a bookmark
 * that reopens its page but is refused when its data cannot be parsed. Screens are compared as
 * painted pixel arrays.
 */
package tafsir;

import static org.junit.Assert.*;
import static phone.Phone.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class TafsirTest {
    private QuranCanvas canvas;

    @Before
    public void startTafsir() throws Exception {
        start("tafsir.Tafsir");
        canvas = (QuranCanvas) current();
    }

    @Test
    public void menuWrapsShowsHelpAndAboutAndQuits() throws Exception {
        canvas.keyPressed(-1); // up from Index wraps to About
        canvas.keyPressed(FIRE);
        assertEquals("About", current().getTitle());
        assertTrue(((Alert) current()).getString().startsWith("MoshafTafsir 1.0"));
        canvas.keyPressed(-1);
        canvas.keyPressed(FIRE);
        assertTrue(((Alert) current()).getString().startsWith("Use the Left key or 1 for the next screen"));
        canvas.keyPressed(-2);
        canvas.keyPressed(-2); // down from About wraps to Index
        canvas.keyPressed(FIRE);
        assertTrue(has(canvas, "Menu"));
        command(canvas, "Menu");
        command(canvas, "Exit");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Tafsir);
    }

    @Test
    public void indexMovesSuraBySuraAndColumnByColumn() throws Exception {
        int[] menu = screen(canvas);
        canvas.keyPressed(FIRE);
        int[] first = screen(canvas);
        assertFalse(Arrays.equals(menu, first));
        // Down steps through all 114 suras one at a time, and one more wraps back to sura 1.
        for (int sura = 2; sura <= 114; sura++) {
            canvas.keyPressed(-2);
            assertEquals(sura, canvas.sura);
        }
        canvas.keyPressed(-2);
        assertEquals(1, canvas.sura);
        assertArrayEquals(first, screen(canvas));
        for (int i = 0; i < 5; i++) {
            canvas.keyPressed(-2);
        }
        // Five downs from sura 1 reach sura 6 on row 1, and up then gives row 5, so columns hold
        // five suras.
        assertEquals(1, canvas.row);
        assertFalse(Arrays.equals(first, screen(canvas)));
        canvas.keyPressed(-1);
        assertEquals(5, canvas.row);
        // Left and key 1 each advance a column of five, 5 to 10 to 15.
        canvas.keyPressed(-3);
        assertEquals(10, canvas.sura);
        canvas.keyPressed(49);
        assertEquals(15, canvas.sura);
        // Right and key 3 each go back a column, to 5, and four ups then reach sura 1.
        canvas.keyPressed(-4);
        canvas.keyPressed(51);
        for (int i = 0; i < 4; i++) {
            canvas.keyPressed(-1);
        }
        assertEquals(1, canvas.sura);
        assertArrayEquals(first, screen(canvas));
        command(canvas, "Menu");
        assertArrayEquals(menu, screen(canvas));
        assertTrue(has(canvas, "Exit"));
    }

    private SuraScreen openSura(int downs) throws Exception {
        canvas.keyPressed(FIRE);
        for (int i = 0; i < downs; i++) {
            canvas.keyPressed(-2);
        }
        canvas.keyPressed(FIRE);
        return (SuraScreen) current();
    }

    @Test
    public void suraScreenPagesWithinTheTafsirAndStarReturnsToIt() throws Exception {
        SuraScreen screen = openSura(1);
        assertEquals(2, SuraScreen.currentSura);
        int[] first = screen(screen);
        screen.keyPressed(51); // nothing before the first page
        assertArrayEquals(first, screen(screen));
        screen.keyPressed(-3);
        int[] second = screen(screen);
        assertFalse(Arrays.equals(first, second));
        // Two forward steps reach the last page, since a third changes nothing.
        screen.keyPressed(49);
        int[] last = screen(screen);
        assertFalse(Arrays.equals(second, last));
        screen.keyPressed(-3); // nothing after the last one
        assertArrayEquals(last, screen(screen));
        screen.keyPressed(-4);
        assertArrayEquals(second, screen(screen));
        screen.keyPressed(Canvas.KEY_STAR);
        assertSame(canvas, current());
        assertEquals(2, canvas.sura);
    }

    @Test
    public void bookmarkReopensItsPage() throws Exception {
        SuraScreen screen = openSura(1);
        // Key 1 moves to page 1, which the Bookmark command saves, and key 3 then returns to page
        // 0.
        screen.keyPressed(49);
        int[] marked = screen(screen);
        command(screen, "Bookmark");
        screen.keyPressed(51);
        screen.keyPressed(Canvas.KEY_STAR);
        canvas.keyPressed(-2);
        command(canvas, "Menu");
        canvas.keyPressed(-2);
        canvas.keyPressed(FIRE);
        assertEquals(2, SuraScreen.currentSura);
        assertArrayEquals(marked, screen(current()));
        RecordStore bookmark = RecordStore.openRecordStore("Bookmark1", false);
        // The page is stored as a decimal string, so page 1 reads back as "1".
        assertEquals("1", new String(bookmark.getRecord(2)));
        // A sura record of "x" cannot be parsed, so the next Goto Bookmark shows the alert.
        bookmark.setRecord(1, "x".getBytes(), 0, 1);
        bookmark.closeRecordStore();
        ((SuraScreen) current()).keyPressed(Canvas.KEY_STAR);
        command(canvas, "Menu");
        canvas.keyPressed(-2);
        canvas.keyPressed(FIRE); // Goto Bookmark with unparsable data
        assertEquals("Bookmark is not set", ((Alert) current()).getString());
        assertTrue(has(canvas, "Menu"));
    }
}
