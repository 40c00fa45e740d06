/*
 * Standalone Moshaf MIDlet: it publishes a static instance and builds a canvas that has no main
 * menu. startApp shows the registration form first when the canvas is unregistered, and exitApp
 * ends the app through the static instance.
 */
package quran;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import adapter.RegistrationForm;

public class Quran extends MIDlet {
	public static Quran instance;
	private Display display;
	private QuranCanvas canvas;

	public Quran(){
		instance=this;
		display=Display.getDisplay(this);
		canvas=new QuranCanvas(display,null);
	}
	public void startApp() {
		if(!canvas.registered)
			canvas.display.setCurrent(new RegistrationForm(canvas,null));
		else
			display.setCurrent(canvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance=null;
	}
}
