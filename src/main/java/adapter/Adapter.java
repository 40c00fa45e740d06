/*
 * MIDlet entry point. The constructor publishes itself in the static instance, takes its Display
 * and builds the main menu. startApp then shows that menu.
 */
package adapter;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Adapter extends MIDlet {
	public static Adapter instance;
	public Display display;
	private MainMenuForm mainMenu;

	public Adapter(){
		instance=this;
		display=Display.getDisplay(this);
		mainMenu=new MainMenuForm();
	}
	public void startApp() {
		display.setCurrent(mainMenu);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
