/*
 * A form titled like the screen it covers and showing a single text; since it keeps that screen,
 * Back makes it current again as it was, which is how PortugueseMenu's help returns to the list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Form showing a text, with a Back command that makes the previous screen current again.
 */
public final class MessageScreen extends Form implements CommandListener {
	
	private MIDlet midlet;
	private Displayable back;
	private Command backCommand;
	

	public MessageScreen(MIDlet midlet, Displayable back, String text) {
		// back must not be null, because its title is read first.
		super(back.getTitle());
		this.midlet = midlet;
		this.back = back;
		
		append(text);
		
		backCommand = new Command("Back", Command.BACK, 0);
		addCommand(backCommand);
		setCommandListener(this);
	}
	
	
	public final void commandAction(Command comm, Displayable disp) {
		if (comm == backCommand) {
			// Back is the only command added, so any other command is ignored.
			Display.getDisplay(midlet).setCurrent(back);
		}
	}
	
}
