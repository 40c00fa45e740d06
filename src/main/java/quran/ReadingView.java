/*
 * Shows one sura of the Moshaf as sprite glyphs, a screen of 35-pixel lines at a time. loadText
 * cuts the sura out of the resource and records where each line starts. showPosition, keyPressed
 * and paint all address lines as position times linesOnScreen. Star returns to the index canvas,
 * and pound opens the same sura in the tafsir. The Bookmark command stores the sura and position
 * in the Bookmark1 record store.
 */
package quran;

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

import adapter.MainMenuForm;

//the text of the chosen sura, a screen at a time
public final class ReadingView extends Canvas implements CommandListener{
	public static int currentSura;
	private QuranCanvas canvas;
	private MainMenuForm mainMenu;
	private TiledLayer background;
	private Sprite pageSprite;
	private byte[] text;
	private int lines[];// the first glyph of each line
	private int linesOnScreen,position;

	public ReadingView(QuranCanvas canvas,MainMenuForm mainMenu) {
		this.canvas=canvas;
		this.mainMenu=mainMenu;
		currentSura=canvas.selectedSura;
		linesOnScreen=this.getHeight()/35;
		this.setCommandListener(this);
		this.addCommand(new Command("Bookmark",Command.OK,1));
		background=new TiledLayer(this.getWidth()/23+1,this.getHeight()/23+1,canvas.tilesImage,23,23);
		background.fillCells(0,0,background.getColumns(),background.getRows(),2);
		pageSprite=new Sprite(canvas.pagesImage,30,40);
		loadText();
	}

	// the glyphs of the current sura: 148 ends a line, 149 a sura
	private void loadText(){
		ByteArrayOutputStream res=new ByteArrayOutputStream();
		int sura=1,tmp,count=0;
		InputStream f=this.getClass().getResourceAsStream("data/moshaf");
		try {
			// Each byte is stored three above its glyph code. The loop counts sura ends and stops
			// once it has passed the wanted sura, so later suras are not read.
			while(sura<=currentSura&&(tmp=f.read())!=-1){
				if(tmp-3==149)
					sura++;
				else if(sura==currentSura)
					res.write(tmp-3);
			}
			f.close();
		} catch (Exception e) {
		}
		text=res.toByteArray();
		for(int i=0;i<text.length;i++)
			if((text[i]&0xff)==148)
				count++;
		lines=new int[count];
		// lines[0] keeps its default 0 for the first line, so the count restarts at 1. Each later
		// entry is the index just after a line end, and the last line end adds none: ends at a and
		// b then c give {0, a+1, b+1}.
		count=1;
		for(int i=0;count<lines.length;i++)
			if((text[i]&0xff)==148)
				lines[count++]=i+1;
	}

	public void showPosition(int position){
		// A 320-pixel-high screen holds 9 lines. With 20 lines, positions 0 to 2 pass, and 3 is
		// refused because 27 is not below 20.
		if(position<0||position*linesOnScreen>=lines.length)
			throw new IllegalArgumentException("No such position: "+position);
		this.position=position;
		repaint();
	}

	protected void paint(Graphics g){
		int x=this.getWidth()-pageSprite.getWidth()-15,y=canvas.topMargin;
		background.paint(g);
		// Glyphs are laid right to left from the right margin. A 148 glyph is drawn too and then
		// moves down a line, and drawing stops when the next line would not fit.
		for(int i=lines[position*linesOnScreen];i<text.length&&y+35<=this.getHeight();i++){
			int frame=text[i]&0xff;
			pageSprite.setPosition(x,y-5);
			pageSprite.setFrame(frame);
			pageSprite.paint(g);
			x-=canvas.getCharWidth(frame);
			if(frame==148){
				y+=35;
				x=this.getWidth()-pageSprite.getWidth()-15;
			}
		}
	}

	public void keyPressed(int keyCode){
		if(keyCode==getKeyCode(LEFT)||keyCode==KEY_NUM1||keyCode==-3){
			// left: the next screen
			if((position+1)*linesOnScreen<lines.length)
				position++;
		}else if(keyCode==getKeyCode(RIGHT)||keyCode==KEY_NUM3||keyCode==-4){
			// right: the previous screen
			if(position>0)
				position--;
		}else if(keyCode==KEY_STAR)
			canvas.display.setCurrent(canvas);
		else if(keyCode==KEY_POUND&&mainMenu!=null)
			mainMenu.tafsirForm.openPage(currentSura,0);
		repaint();
	}

	public void commandAction(Command c,Displayable d){
		try {
			RecordStore bookmark=RecordStore.openRecordStore("Bookmark1",true);
			byte[] sura=Integer.toString(currentSura).getBytes(),place=Integer.toString(position).getBytes();
			// A new store gets the sura and the position as records 1 and 2, both decimal strings.
			// A store that already has records has those two overwritten.
			if(bookmark.getNumRecords()==0){
				bookmark.addRecord(sura,0,sura.length);
				bookmark.addRecord(place,0,place.length);
			}else{
				bookmark.setRecord(1,sura,0,sura.length);
				bookmark.setRecord(2,place,0,place.length);
			}
			bookmark.closeRecordStore();
		} catch (Exception e) {}
	}

	// the code that serials are checked against: the phone's IMEI
	public static String getRegistrationCode(){
		return System.getProperty("com.nokia.mid.imei");
	}
}
