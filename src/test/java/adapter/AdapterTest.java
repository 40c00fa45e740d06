/*
 * Drives the combined MIDlet through the headless phone. It checks that the main menu's choice
 * decides whether the Moshaf or the tafsir form opens first, and that Exit goes back to the menu,
 * which can continue or quit. It also checks that pound on a reading screen opens the same sura in
 * the other book, in both directions.
 */
package adapter;

import static org.junit.Assert.*;
import static phone.Phone.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

import quran.ReadingView;
import tafsir.SuraScreen;

public class AdapterTest {
	private MainMenuForm menu;

	@Before
	public void startMoshafTafsir() throws Exception {
		start("adapter.Adapter");
		menu=(MainMenuForm)current();
	}

	@Test
	public void startShowsTheMainCanvasAndExitGoesThroughTheMainMenu() throws Exception {
		ChoiceGroup main=(ChoiceGroup)menu.get(0);
		assertEquals("Set Moshaf the main",main.getLabel());
		assertTrue(main.isSelected(0));
		command(menu,"Start");
		assertSame(menu.quranForm,current());
		command(menu.quranForm,"Exit");
		assertSame(menu,current());
		assertEquals("Press Exit to quit",((StringItem)menu.get(0)).getText());
		command(menu,"Continue");
		assertSame(menu.quranForm,current());
		command(menu,"Exit");
		// A second Exit from the menu ends the MIDlet, which clears the static instance.
		assertNull(Adapter.instance);
	}

	@Test
	public void theTafsirCanBeTheMainOne() throws Exception {
		((ChoiceGroup)menu.get(0)).setSelectedIndex(0,false);
		command(menu,"Start");
		assertSame(menu.tafsirForm,current());
		command(menu.tafsirForm,"Exit");
		assertEquals("Press Exit to quit",((StringItem)menu.get(0)).getText());
		command(menu,"Continue");
		assertSame(menu.tafsirForm,current());
	}

	@Test
	public void poundSwitchesToTheSameSuraInTheOtherBook() throws Exception {
		command(menu,"Start");
		// FIRE opens the index, down moves it to sura 2, and FIRE opens that sura in the reader.
		menu.quranForm.keyPressed(FIRE);
		menu.quranForm.keyPressed(-2);
		menu.quranForm.keyPressed(FIRE);
		((ReadingView)current()).keyPressed(Canvas.KEY_POUND);
		SuraScreen tafsir=(SuraScreen)current();
		assertEquals(2,SuraScreen.currentSura);
		tafsir.keyPressed(Canvas.KEY_STAR);
		// Star returned to the tafsir index, still on sura 2, so one down reaches sura 3.
		menu.tafsirForm.keyPressed(-2);
		menu.tafsirForm.keyPressed(FIRE);
		((SuraScreen)current()).keyPressed(Canvas.KEY_POUND);
		assertTrue(current() instanceof ReadingView);
		assertEquals(3,ReadingView.currentSura);
	}
}
