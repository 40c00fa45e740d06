/*
 * Collects a serial number, checks it against the code from ReadingView.getRegistrationCode, and
 * on success stores it in the "rgstr" record store and marks the Moshaf canvas registered. Exactly
 * one of the two canvases passed in is expected to be non-null, and Try returns to that one
 * without registering.
 */
package adapter;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import quran.Quran;
import quran.QuranCanvas;
import quran.ReadingView;

// to regiter your copy
public final class RegistrationForm extends Form implements CommandListener{
	private TextField SerialNumber = new TextField("","",50,TextField.ANY);
	private QuranCanvas quranForm;
	private tafsir.QuranCanvas tafsirForm;
	public RegistrationForm(QuranCanvas quranForm,tafsir.QuranCanvas tafsirForm) {
		super("Registration");
		this.quranForm=quranForm;
		this.tafsirForm=tafsirForm;
		try {
			this.setCommandListener(this);
			this.addCommand(new Command("Register",Command.OK,1)); 
			this.addCommand(new Command("Try",Command.OK,2));
			SerialNumber.setLabel("Serial Number");
			this.append(SerialNumber);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void commandAction(Command c,Displayable s){
		if(c.getLabel().equals("Try")){
			// When both canvases or neither are set, Try does nothing.
			if(quranForm!=null && tafsirForm==null){
				quranForm.display.setCurrent(quranForm);
			}else if(quranForm==null && tafsirForm!=null){
				tafsirForm.display.setCurrent(tafsirForm);
			}
		}else if(c.getLabel().equals("Register")){
			Alert alert=new Alert("Registration","Thank you for registering",null,AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			// The serial is upper-cased because isValidSerial compares against upper-case base-36
			// text.
			if(isValidSerial(SerialNumber.getString().toUpperCase(),ReadingView.getRegistrationCode())){
				try {
					RecordStore database=RecordStore.openRecordStore("rgstr",true);
					// The store holds a single record: the first save adds record 1, and later
					// saves overwrite it.
					if(database.getNumRecords()==0)
						database.addRecord(SerialNumber.getString().getBytes(),0,SerialNumber.getString().getBytes().length);
					else
						database.setRecord(1,SerialNumber.getString().getBytes(),0,SerialNumber.getString().getBytes().length);
					database.closeRecordStore();
				} catch (Exception e) {} 
				quranForm.registered=true;
				quranForm.display.setCurrent(alert,quranForm);
			}else{
				alert.setString("Invalid serial number");
				quranForm.display.setCurrent(alert,this);
			}
			
		}
	}

	/**
	 * Checks input (the upper-cased serial) against input2 (the registration code). Digit pairs
	 * derived from the code index a character table loaded as a resource, starting at an offset
	 * taken from the serial. The table characters are turned into base-36 text, which must match
	 * the serial after its first two characters.
	 */
	private static boolean isValidSerial(String input,String input2) {
		if(input2==null)
			return false;
		if(input.length()<6)
			return false;//serial can't contain less than 6
		// After the first two characters are skipped, the next twelve are read as three
		// four-character base-36 numbers and joined as decimal text; for example, the block "0010"
		// adds "36".
		input2=input2.substring(2);
		// the three base-36 blocks of the code, written out in decimal
		String tmp="";
		tmp+=Integer.parseInt(input2.substring(0,4),36);
		tmp+=Integer.parseInt(input2.substring(4,8),36);
		tmp+=Integer.parseInt(input2.substring(8,12),36);
		char s[]=tmp.toCharArray();
		tmp="";
		String sr="";
		InputStream f=Quran.instance.getClass().getResourceAsStream(Integer.toString(523508, 34)+"/"+Integer.toString(24973577, 34));
		StringBuffer sb=new StringBuffer();
		int tmpi;
		try {
			while((tmpi=f.read())!=-1)
				sb.append((char)tmpi);
			f.close();
			// offset into the table, taken from the first two serial characters
			tmpi=Integer.parseInt(input.substring(0,2),36);
			// The offset must lie in 200..400; for example, "5K" in base 36 is 5*36+20=200, the
			// lowest accepted value.
			if(tmpi<200||tmpi>400)
				return false;
			for(int i=0;i<s.length-1;i++){
				// Each overlapping pair of digits, read as a number from 0 to 99, picks a table
				// character, and that character's code is appended in decimal.
				tmp+=(int)sb.charAt(tmpi+Integer.parseInt(""+s[i]+""+s[i+1]));
			}
			// Only whole six-digit groups are used, so with 14 digits the last two are ignored;
			// each group is rewritten in base 36.
			tmpi=tmp.length()/6;
			for(int i=0;i<tmpi;i++)
				sr+=Integer.toString(Integer.parseInt((tmp.substring(i*6,i*6+6))),36);
			if(!input.substring(2, input.length()).equals(sr.toUpperCase())){
				return false;	
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
