/*
 * Draws a paged index of the 114 suras from glyph frames cut from a resource image, and lets the
 * user move a cursor to open a ReadingView for the chosen sura. The constructor sizes the layout
 * from the screen using 35-pixel rows and 110-pixel columns, loads glyph data and widths, and
 * splits the glyph sequence into pages. Selecting Index renders one page into an off-screen buffer
 * with drawRange, after which paint only copies that buffer and draws the cursor. The key handlers
 * keep row, column, suraColumn, selectedSura and indexPage in step, and redraw the buffer whenever
 * the page changes.
 */
package quran;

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

import adapter.MainMenuForm;

public final class QuranCanvas extends Canvas implements CommandListener{
	/**
	 * items refers to either menuItems or suraItems, and the key handlers compare the reference to
	 * tell the main menu from index mode.
	 */
	private String menuItems[]={"Index","Goto Bookmark","Help","About"},suraItems[]={"Souar"};
	private String items[];
	private int selectedItem,menuItemsOnScreen,columns,indexPage=1;
	int column=1,row=1,selectedSura=1;
	private int suraColumns,suraColumn=1;
	int topMargin;
	/**
	 * frames holds one sprite frame per glyph position; widths holds three values per glyph code,
	 * of which getCharWidth reads the first.
	 */
	private int frames[];int widths[];
	private boolean showIndex=false;
	public boolean registered=true;
	private Command selectCommand,exitCommand,menuCommand;
	private TiledLayer background;
	Image tilesImage,pagesImage,buffer;
	private Image cursorImage;
	Image buttonImage,logoImage;
	private Image selectImage;
	private Sprite pageSprite;
	private Vector pageStarts=new Vector();
	private byte[] pageData;
	public Display display;
	public ReadingView readingView;
	MainMenuForm mainMenu;
	public QuranCanvas(Display display,MainMenuForm mainMenu) {
		this.display=display;
		this.mainMenu=mainMenu;
		try {
			this.setCommandListener(this);
			items=menuItems;
			selectedItem=0;
			// For example, a 320-pixel-high screen gives 9 rows and a top margin of (320-315)/2=2.
			menuItemsOnScreen=this.getHeight()/35;
			topMargin=(this.getHeight()-(menuItemsOnScreen*35))/2;
			columns=this.getWidth()/110;
			// This is the ceiling of 114/rows; with 9 rows, 114/9 is 12 remainder 6, giving 13
			// sura columns.
			suraColumns=114/menuItemsOnScreen+(114%menuItemsOnScreen!=0?1:0);
			// The list starts at glyph 0, so index page n spans pageStarts[n-1] up to
			// pageStarts[n].
			pageStarts.addElement(new Integer(0));
			selectCommand=new Command("Select.",Command.OK,0);
			exitCommand=new Command("Exit",Command.OK,1);
			menuCommand=new Command("Menu",Command.OK,1);
			this.addCommand(selectCommand);
			this.addCommand(exitCommand);
			pageData=loadPageData();
			// The first 1104 bytes of pageData are the glyph sequence read by buildFrameSequence,
			// and the encoded glyph image starts at offset 1104.
			pagesImage=Image.createImage(pageData,1104,15180);	
			tilesImage=Image.createImage("/quran/data/3");
			cursorImage=Image.createImage("/quran/data/0");
			selectImage=Image.createImage("/quran/data/4");
			logoImage=Image.createImage("/quran/data/1");
			buttonImage=Image.createImage(117,30);
			// One extra tile in each direction covers any remainder when the screen size is not a
			// multiple of 23 pixels.
			background=new TiledLayer(this.getWidth()/23+1,this.getHeight()/23+1,tilesImage,23,23);
			background.fillCells(0,0,background.getColumns(),background.getRows(),2);
			background.setPosition(0,0);
			pageSprite=new Sprite(pagesImage,30,40);
			buffer=Image.createImage(this.getWidth(),this.getHeight());
			// This must run after pageSprite exists and while pageData is still loaded, since both
			// are used there; pageData is released afterwards.
			buildFrameSequence();
			pageData=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void commandAction(Command c,Displayable d){
		if(c==selectCommand){
			if(items[selectedItem].equals("Index")){
				// The current index page is drawn into the buffer before paint switches to index
				// mode.
				drawRange(((Integer)pageStarts.elementAt(indexPage-1)).intValue(),((Integer)pageStarts.elementAt(indexPage)).intValue());
				showIndex=true;
				items=suraItems;
				this.repaint();
				removeCommand(exitCommand);
				addCommand(menuCommand);
			}else if(items[selectedItem].equals("Goto Bookmark")){
				try {
					RecordStore bookmark=RecordStore.openRecordStore("Bookmark1",true);
					if(bookmark.getNumRecords()==0)
						bookmark.closeRecordStore();
					else{
						// Record 1 holds the sura number and record 2 the position, both stored as
						// decimal text.
						int sura=Integer.parseInt(new String(bookmark.getRecord(1)));
						int position=Integer.parseInt(new String(bookmark.getRecord(2)));
						bookmark.closeRecordStore();
						goToPosition(sura,position);
					}
				} catch (Exception e) {
					// On any failure, such as a missing second record or unparsable text, the menu
					// is reset to Index and selected again, so the index opens with an alert over
					// it.
					e.printStackTrace();
					items=menuItems;
					selectedItem=0;
					commandAction(selectCommand,this);
					Alert alert=new Alert("Error");
					alert.setTimeout(Alert.FOREVER);
					alert.setString("Bookmark is not set");
					display.setCurrent(alert,this);
				}
			}else if(items[selectedItem].equals("Help")){
				Alert alert=new Alert("Help");
				alert.setTimeout(Alert.FOREVER);
				alert.setString("Use the Left key or 1 for the next screen, \nUse the Right key or 3 for the previous screen\nPress '*' to show the current Sourate.");
				display.setCurrent(alert,this);
			}else if(items[selectedItem].equals("About")){
				Alert alert=new Alert("About");
				alert.setTimeout(Alert.FOREVER);
				alert.setString("MoshafTafsir 1.0 by\n appmaker.example\nE-mail: info@appmaker.example");
				display.setCurrent(alert,this);
			}else if(items[0].equals("Souar")){
				// An existing ReadingView is reused only while it still shows the selected sura.
				if(selectedSura==ReadingView.currentSura && readingView!=null)
					display.setCurrent(readingView);
				else{
					readingView=new ReadingView(this,mainMenu);
					display.setCurrent(readingView);
				}
			}
		}else{
			if(c.getLabel().equals("Menu")){
				showIndex=false;
				items=menuItems;
				this.repaint();
				removeCommand(menuCommand);
				addCommand(exitCommand);
			}else{
				if(c.getLabel().equals("Exit")){
					try{
						// If exitApp throws, for example because Quran.instance is null, the main
						// menu is shown instead.
						Quran.exitApp();
					}catch (Exception e) {
						mainMenu.deleteAll();
						mainMenu.append("Press Exit to quit");
						display.setCurrent(mainMenu);
					}
				}
			}
		}
	}

	public final void keyPressed(int keyCode){
		if(keyCode==getKeyCode(DOWN)||keyCode==-2){
			// down: next menu item or next sura
			if(items==menuItems)
				if(selectedItem<items.length-1)
					selectedItem++;
				else
					selectedItem=0;
			else if(items==suraItems){
				// With 9 rows, pressing down from sura 9 on row 9 gives row 10, which wraps to row
				// 1 with sura 1; the LEFT handler then adds 9, leaving sura 10 at the top of the
				// next column.
				row++;
				selectedSura++;
				if(row>menuItemsOnScreen||selectedSura>114){
					row=1;
					if(selectedSura>114){
						selectedSura=1;
						column=0;
					}
					selectedSura-=menuItemsOnScreen;
					keyPressed(getKeyCode(LEFT));
				}	
			}
			this.repaint();
		}else if(keyCode==getKeyCode(UP)||keyCode==-1){
			// up: previous menu item or previous sura
			if(items==menuItems)
				if(selectedItem>0)
					selectedItem--;
				else
					selectedItem=items.length-1;
			else if(items==suraItems){
				selectedSura--;
				// At sura 1, moving up leaves the cursor in place and returns without repainting.
				if(selectedSura<1){
					selectedSura=1;
					return;
				}else{
					// With 9 rows, moving up from sura 10 on row 1 gives sura 9 on row 0; this
					// becomes row 9 with sura 18, and the RIGHT handler subtracts 9 to land on
					// sura 9 in the previous column.
					row--;
					if(row<1||selectedSura<1){
						if(selectedSura<1)
							selectedSura=114;
						row=menuItemsOnScreen;
						selectedSura+=menuItemsOnScreen;
						keyPressed(getKeyCode(RIGHT));	
					}

				}
			}
			repaint();
		}else if(keyCode==getKeyCode(FIRE)||keyCode==-5)
			commandAction(selectCommand,this);
		else if(keyCode==getKeyCode(LEFT)||keyCode==KEY_NUM1||keyCode==-3){
			// left: next column of suras, turning the page when needed
			if(items.equals(suraItems)){
				// suraColumn counts sura columns across the whole index, while column counts
				// columns on the current page.
				suraColumn++;
				// Past the last column, the cursor returns to the first sura column on the same
				// row; adding columns to column forces the page turn below.
				if(selectedSura==114||suraColumn>suraColumns)
				{
					selectedSura=row;
					column+=columns;
					suraColumn=1;
				}
				else
					selectedSura+=menuItemsOnScreen;
				column++;
				// When that row does not exist in the next column, the cursor steps down one sura
				// at a time. With 9 rows, left from sura 107 on row 8 steps past row 9 and stops
				// at sura 109 on row 1.
				if(selectedSura>114){
					selectedSura-=menuItemsOnScreen;
					while(selectedSura<114&&suraColumn<=suraColumns){
						row++;
						selectedSura++;
						if(row>menuItemsOnScreen){
							row=1;
							break;
						}
					}
				}
				if(column>columns){
					column=1;
					indexPage++;
					// indexPage wraps among the pageStarts.size()-1 pages.
					if(indexPage>pageStarts.size()-1)
						indexPage=1;
					drawRange(((Integer)pageStarts.elementAt(indexPage-1)).intValue(),((Integer)pageStarts.elementAt(indexPage)).intValue());
				}
				repaint();
			}
		}else if(keyCode==getKeyCode(RIGHT)||keyCode==KEY_NUM3||keyCode==-4){
			// right: previous column of suras, turning the page back when needed
			suraColumn--;
			// At the first column, selectedSura would drop below 1, so both changes are undone and
			// nothing is repainted.
			selectedSura-=menuItemsOnScreen;
			if(selectedSura<1){
				selectedSura+=menuItemsOnScreen;
				suraColumn++;
			}else{
				column--;
				if(column<1){
					column=columns;
					indexPage--;
					if(indexPage<1)
						indexPage=pageStarts.size()-1;
					drawRange(((Integer)pageStarts.elementAt(indexPage-1)).intValue(),((Integer)pageStarts.elementAt(indexPage)).intValue());
				}
				repaint();
			}
		}
	}

	private byte[] loadPageData(){
		// Each byte read from data/index is stored lowered by 3, and a read error ends loading
		// silently, leaving the rest of the array zero.
		byte[] res=new byte[16285];
		int i=0,tmp;
		InputStream f=this.getClass().getResourceAsStream("data/index");
		try {
			while((tmp=f.read())!=-1)
				res[i++]=(byte)(tmp-3);
		} catch (Exception e) {
		}
		f=this.getClass().getResourceAsStream("data/st");
		// 444 entries give three values for each of the 148 glyph codes.
		widths=new int[444];
		i=0;
		try {
			while((tmp=f.read())!=-1)
				widths[i++]=tmp;
			f.close();
		} catch (Exception e) {
		}
		return res;
	}

	protected final void paint(Graphics g){
		if(showIndex){
			g.drawImage(buffer,0,0,0);
			// The cursor's x is measured from the right edge, 105 pixels per column, because
			// drawRange lays the page out from right to left.
			g.drawImage(cursorImage,this.getWidth()-2-(column-1)*105,(row-1)*35+topMargin+15,Graphics.TOP|Graphics.RIGHT);
			return;
		}
		background.paint(g);
		int x=(this.getWidth()-selectImage.getWidth())/2;
		int y=(this.getHeight()-selectImage.getHeight())/2;
		g.setColor(0x3399FF);
		// The highlight moves 29 pixels per menu item, so selectedItem 2 puts it 58 pixels below
		// the top of the image.
		g.fillRoundRect(x,y+29*selectedItem,64,29,5,5);
		g.drawImage(selectImage,x,y,0);			
	}

	public final void goToPosition(int sura,int position){
		// Selecting Index from the reset menu opens the index, and the repeated DOWN and UP
		// presses walk the cursor to the requested sura, turning index pages through the key
		// handlers.
		selectedItem=0;
		commandAction(selectCommand,this);
		while(selectedSura<sura)
			keyPressed(getKeyCode(DOWN));
		while(selectedSura>sura)
			keyPressed(getKeyCode(UP));
		if(readingView==null||selectedSura!=ReadingView.currentSura)
			readingView=new ReadingView(this,mainMenu);
		readingView.showPosition(position);	
		display.setCurrent(readingView);
	}

	private void buildFrameSequence(){
		frames=new int[1105];
		int y=0,lineCount=0;
		for(int i=0;i<frames.length;i++){
			int x=pageData[i]&0xff;
			// Glyph 148 ends a line; once rows*columns lines have been counted (18 with 9 rows and
			// 2 columns), the next page starts right after that glyph.
			if(x==148)
				lineCount++;
			if(lineCount==menuItemsOnScreen*columns){
				pageStarts.addElement(new Integer(y+1));
				lineCount=0;
			}
			frames[y++]=x;
		}
		// A partly filled last page is closed at glyph 1104.
		if(lineCount!=0)
			pageStarts.addElement(new Integer(1104));
		pageSprite.setFrameSequence(frames);
		pageData=null;
	}
 
	public final int getCharWidth(int ch){
		int width=0;
		// Codes of 148 and above, including the line break, get zero width; the largest index read
		// is 147*3=441.
		if(ch<148)
			width=widths[ch*3];
		return width;
	}
	
	private void drawRange(int from,int to){
		int x,y=topMargin,i,right=this.getWidth();
		Graphics bufferGraphics=buffer.getGraphics();
		background.paint(bufferGraphics);
		x=right-pageSprite.getWidth()-15;
		for(i=from;i<to;i++){
			// When the next row would run past the bottom of the screen, drawing moves 105 pixels
			// left to start a new column at the top margin.
			if(y+35>this.getHeight()){
				y=topMargin;
				right-=105;
				x=right-45;
			}
			int frame=frames[i];
			pageSprite.setPosition(x,y-5);
			// setFrame takes the sequence index, so the sprite shows frames[i] for glyph position
			// i.
			pageSprite.setFrame(i);
			pageSprite.paint(bufferGraphics);
			// Glyphs advance leftward by their width, and a line break resets x to the right side
			// of the current column.
			x-=getCharWidth(frame);
			if(frame==148){
				y+=35;
				x=right-pageSprite.getWidth()-15;
			}
		}
	}
}
