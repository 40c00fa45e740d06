package tafsir;

import adapter.RegistrationForm;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Tafsir extends MIDlet {

    /**
     * The static reference lets the static quit() reach this MIDlet.
     */
    private static Tafsir instance;//required to kill the application
    private Display display;  //required to diaply
    private QuranCanvas canvas;

    // Constructor of the application
    public Tafsir() {
        instance = this; //initialize the reference to this class
        display = Display.getDisplay(this); //initialize the display
        canvas = new QuranCanvas(display,null); //intilaize the canvas to be drawn
    }
    /*
     Start Application : draws the canvas when starting up
     */
    public void startApp() {
        if(!canvas.ready)
        {
            canvas.display.setCurrent(new RegistrationForm(null, canvas));
        }
        else
        display.setCurrent(canvas);//draw the canvas
    }
    public void pauseApp() {
    }

    /*
    Destroy Application
    */
    public void destroyApp(boolean unconditional) {
    }

    /*
    Shutting Down the Application
    */
    public static void quit() {
        // notifyDestroyed does not call destroyApp, so it is called first here.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        // A second quit() call throws NullPointerException, which the canvas Exit handler catches.
        instance = null;
    }
}
