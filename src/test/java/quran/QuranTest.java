/*
 * Runs the Moshaf MIDlet in the headless phone and presses its keys directly: -1 up, -2 down, -3
 * left, -4 right, 49 and 51 the 1 and 3 keys. The tests cover the wrapping main menu, moving
 * through the index of 114 suras, and paging within a sura. They also cover saving and reopening a
 * bookmark, rejecting a bad bookmark, and refusing wrong serials. Screens are compared as painted
 * pixel arrays.
 */
package quran;

import static org.junit.Assert.*;
import static phone.Phone.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import adapter.RegistrationForm;

public class QuranTest {
	private QuranCanvas canvas;

	@Before
	public void startMoshaf() throws Exception {
		start("quran.Quran");
		canvas=(QuranCanvas)current();
	}

	@Test
	public void menuWrapsShowsHelpAndAboutAndExits() throws Exception {
		canvas.keyPressed(-1);// up from Index wraps to About
		canvas.keyPressed(FIRE);
		assertEquals("About",current().getTitle());
		assertTrue(((Alert)current()).getString().startsWith("MoshafTafsir 1.0"));
		canvas.keyPressed(-1);
		canvas.keyPressed(FIRE);
		assertTrue(((Alert)current()).getString().startsWith("Use the Left key or 1 for the next screen"));
		canvas.keyPressed(-2);
		canvas.keyPressed(-2);// down from About wraps to Index
		canvas.keyPressed(FIRE);
		assertTrue(has(canvas,"Menu"));
		command(canvas,"Menu");
		command(canvas,"Exit");
		assertNull(Quran.instance);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Quran);
	}

	@Test
	public void indexMovesSuraBySuraAndColumnByColumn() throws Exception {
		int[] menu=screen(canvas);
		canvas.keyPressed(FIRE);
		int[] first=screen(canvas);
		assertFalse(Arrays.equals(menu,first));
		// Each down step selects the next sura, and down from 114 wraps to 1 with the first screen
		// repainted unchanged.
		for(int sura=2;sura<=114;sura++){
			canvas.keyPressed(-2);
			assertEquals(sura,canvas.selectedSura);
		}
		canvas.keyPressed(-2);
		assertEquals(1,canvas.selectedSura);
		assertArrayEquals(first,screen(canvas));
		for(int i=0;i<5;i++)
			canvas.keyPressed(-2);
		// Sura 6 is on row 1 and up from it gives row 5, so each index column has five rows.
		assertEquals(6,canvas.selectedSura);
		assertEquals(1,canvas.row);
		int[] second=screen(canvas);
		assertFalse(Arrays.equals(first,second));
		canvas.keyPressed(-1);
		assertEquals(5,canvas.row);
		// Left moves a whole column forward, 5 to 10, and key 1 does the same, 10 to 15.
		canvas.keyPressed(-3);
		assertEquals(10,canvas.selectedSura);
		canvas.keyPressed(49);
		assertEquals(15,canvas.selectedSura);
		// Right and key 3 each move a column back, 15 to 10 to 5, and four ups then reach sura 1.
		canvas.keyPressed(-4);
		canvas.keyPressed(51);
		for(int i=0;i<4;i++)
			canvas.keyPressed(-1);
		assertEquals(1,canvas.selectedSura);
		assertArrayEquals(first,screen(canvas));
		command(canvas,"Menu");
		assertArrayEquals(menu,screen(canvas));
		assertTrue(has(canvas,"Exit"));
	}

	private ReadingView openSura(int downs) throws Exception {
		canvas.keyPressed(FIRE);
		for(int i=0;i<downs;i++)
			canvas.keyPressed(-2);
		canvas.keyPressed(FIRE);
		return (ReadingView)current();
	}

	@Test
	public void readingViewPagesWithinTheSuraAndStarReturnsToIt() throws Exception {
		ReadingView view=openSura(1);
		assertEquals(2,ReadingView.currentSura);
		int[] first=screen(view);
		view.keyPressed(51);// nothing before the first screen
		assertArrayEquals(first,screen(view));
		view.keyPressed(-3);
		int[] second=screen(view);
		assertFalse(Arrays.equals(first,second));
		// After two forward steps a third changes nothing, so sura 2 fills exactly three screens
		// here.
		view.keyPressed(49);
		int[] last=screen(view);
		assertFalse(Arrays.equals(second,last));
		view.keyPressed(-3);// nothing after the last one
		assertArrayEquals(last,screen(view));
		view.keyPressed(-4);
		assertArrayEquals(second,screen(view));
		view.keyPressed(Canvas.KEY_STAR);
		assertSame(canvas,current());
		assertEquals(2,canvas.selectedSura);
	}

	@Test
	public void bookmarkReopensItsScreenAndAMissingPlaceIsReported() throws Exception {
		canvas.keyPressed(-2);
		canvas.keyPressed(FIRE);// Goto Bookmark with none stored
		assertSame(canvas,current());
		assertTrue(has(canvas,"Exit"));
		canvas.keyPressed(-1);
		ReadingView view=openSura(1);
		// Position 1 is bookmarked, then key 3 moves back to position 0, so reopening must restore
		// the marked screen.
		view.keyPressed(49);
		int[] marked=screen(view);
		command(view,"Bookmark");
		view.keyPressed(51);
		view.keyPressed(Canvas.KEY_STAR);
		canvas.keyPressed(-2);
		command(canvas,"Menu");
		canvas.keyPressed(-2);
		canvas.keyPressed(FIRE);
		assertEquals(2,ReadingView.currentSura);
		assertArrayEquals(marked,screen(current()));

		RecordStore bookmark=RecordStore.openRecordStore("Bookmark1",false);
		// Position 9 lies past the end of sura 2, so opening the bookmark fails and the alert
		// appears.
		bookmark.setRecord(2,"9".getBytes(),0,1);
		bookmark.closeRecordStore();
		((ReadingView)current()).keyPressed(Canvas.KEY_STAR);
		command(canvas,"Menu");
		canvas.keyPressed(-2);
		canvas.keyPressed(FIRE);
		assertEquals("Bookmark is not set",((Alert)current()).getString());

		RecordStore.deleteRecordStore("Bookmark1");
		// A store with only the sura record is treated as no bookmark.
		RecordStore.openRecordStore("Bookmark1",true).addRecord("2".getBytes(),0,1);
		command(canvas,"Menu");
		canvas.keyPressed(-2);
		canvas.keyPressed(FIRE);// Goto Bookmark with one record
		assertEquals("Bookmark is not set",((Alert)current()).getString());
		assertTrue(has(canvas,"Menu"));
	}

	@Test
	public void registrationRefusesWrongAndShortSerials() throws Exception {
		// The serials are checked against this property, so it is set before the form is made.
		System.setProperty("com.nokia.mid.imei","356938035643809");
		RegistrationForm form=new RegistrationForm(canvas,null);
		canvas.display.setCurrent(form);
		assertSame(form,current());
		String[] serials={"AB12345","AB12"};
		for(int i=0;i<serials.length;i++){
			((TextField)form.get(0)).setString(serials[i]);
			command(form,"Register");
			assertEquals("Invalid serial number",((Alert)current()).getString());
		}
		// Neither refused serial adds a record to the registration store.
		assertEquals(0,RecordStore.openRecordStore("rgstr",true).getNumRecords());
		command(form,"Try");
		assertSame(canvas,current());
	}
}
