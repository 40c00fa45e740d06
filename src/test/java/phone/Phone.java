package phone;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs a MIDlet of the suite in MicroEmulator's headless phone and works its screens
public final class Phone {
	public static final int FIRE=-5;

	public static void start(String midlet) throws InterruptedException {
		Headless.main(new String[]{"--usesystemclassloader",midlet});
		// Waits up to 100 times 50 ms, 5 seconds, for the first screen.
		for(int i=0;i<100&&current()==null;i++)
			Thread.sleep(50);
	}

	// runs the task on the phone's event thread, after what is queued there, as the phone runs key presses and paints
	private static void serially(final Runnable task) throws InterruptedException {
		final Object done=new Object();
		// The lock is held before queuing, so the task cannot notify before wait starts. Its own
		// synchronized block waits until wait releases the lock.
		synchronized(done){
			Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable(){
				public void run(){
					task.run();
					synchronized(done){
						done.notify();
					}
				}
			});
			// Gives up after 5 seconds rather than blocking the test.
			done.wait(5000);
		}
	}

	// what the phone shows once the screens set so far have come up
	public static Displayable current() throws InterruptedException {
		// An empty task: once it has run, every earlier setCurrent has taken effect.
		serially(new Runnable(){
			public void run(){
			}
		});
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	private static Vector commands(Displayable d) throws Exception {
		// The command list is read through the declared getCommands method, reached by reflection.
		Method m=Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector)m.invoke(d);
	}

	public static boolean has(Displayable d,String label) throws Exception {
		for(Object c:commands(d))
			if(((Command)c).getLabel().equals(label))
				return true;
		return false;
	}

	// the command as the phone's soft key gives it to the screen's listener
	public static void command(Displayable d,String label) throws Exception {
		for(Object c:commands(d))
			if(((Command)c).getLabel().equals(label)){
				((CommandListener)d).commandAction((Command)c,d);
				return;
			}
		throw new AssertionError("no command "+label+" on "+d);
	}

	// what the screen paints, pixel by pixel
	public static int[] screen(final Displayable d) throws Exception {
		final Image image=Image.createImage(d.getWidth(),d.getHeight());
		// Looked up on the screen's own class, so that class must declare paint itself.
		final Method paint=d.getClass().getDeclaredMethod("paint",Graphics.class);
		paint.setAccessible(true);
		// Paints on the event thread, after the key presses already queued.
		serially(new Runnable(){
			public void run(){
				try {
					paint.invoke(d,image.getGraphics());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		int[] rgb=new int[d.getWidth()*d.getHeight()];
		image.getRGB(rgb,0,d.getWidth(),0,0,d.getWidth(),d.getHeight());
		return rgb;
	}
}
