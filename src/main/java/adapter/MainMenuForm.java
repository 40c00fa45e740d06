/*
 * Shows a start screen that chooses whether the Moshaf reader or the tafsir reader opens first,
 * then builds both canvases and shows the chosen one. Each canvas gets this form as its back
 * reference. After Start, the form drops its widgets and offers Continue, which returns to
 * whichever canvas moshafMain names. Exit ends the whole MIDlet through the shared Adapter
 * instance.
 */
package adapter;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import quran.QuranCanvas;

//Main menu
public final class MainMenuForm extends Form implements CommandListener{
	private Command exitCommand,startCommand,continueCommand;
	public QuranCanvas quranForm;
	public tafsir.QuranCanvas tafsirForm;
	public boolean moshafMain=true;// true if the Moshaf is the main application, else the tafsir
	private ChoiceGroup mainChoice;
	
	public MainMenuForm() {
		super("");
		try {
			this.setCommandListener(this);
			
			exitCommand=new Command("Exit",Command.EXIT,1);
			startCommand=new Command("Start",Command.OK,0);
			continueCommand=new Command("Continue",Command.OK,0);
			
			// A MULTIPLE group with a single entry acts as a checkbox; selecting index 0 makes the
			// Moshaf the main application unless the user unticks it.
			mainChoice=new ChoiceGroup("Set Moshaf the main",Choice.MULTIPLE);
			
			mainChoice.append("Yes",null);
			mainChoice.setSelectedIndex(0,true);
			this.addCommand(exitCommand);
			this.addCommand(startCommand);	
			this.append(mainChoice);
			this.append("to topple between the applications, uses '#'");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void commandAction(Command command,Displayable d){
		if(command==this.exitCommand){
			Adapter.instance.destroyApp(true);
			Adapter.instance.notifyDestroyed();
			Adapter.instance=null;
			
		}else if(command==this.startCommand){
			// The checkbox must be read here, before deleteAll further down removes it from the
			// form.
			moshafMain=mainChoice.isSelected(0);
			// Both canvases are built on Start even though only one is shown; Continue later
			// switches to whichever one moshafMain names.
			quranForm=new QuranCanvas(Adapter.instance.display,this);
			tafsirForm=new tafsir.QuranCanvas(Adapter.instance.display,this);
			if(moshafMain){
				// An unregistered Moshaf canvas goes to RegistrationForm with only that canvas
				// set, so the form's Try command returns to it.
				if(quranForm.registered)
					Display.getDisplay(Adapter.instance).setCurrent(quranForm);
				else
					Display.getDisplay(Adapter.instance).setCurrent(new RegistrationForm(quranForm,null));
			}else{
				if(tafsirForm.ready)
					Display.getDisplay(Adapter.instance).setCurrent(tafsirForm);
				else
					Display.getDisplay(Adapter.instance).setCurrent(new RegistrationForm(null,tafsirForm));
			}
			// Swapping Start for Continue keeps a second Start from rebuilding the canvases and
			// losing their state.
			removeCommand(startCommand);
			deleteAll();
			addCommand(continueCommand);
			
		}else if(command==this.continueCommand){
			if(moshafMain)
				Display.getDisplay(Adapter.instance).setCurrent(quranForm);
			else
				Display.getDisplay(Adapter.instance).setCurrent(tafsirForm);
		}
	}
}
