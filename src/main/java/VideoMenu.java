/*
 * Checks whether the device reports the "capture" protocol through Manager.getSupportedProtocols
 * and, in the constructor, shows either a Record/PlayBack list or an info form naming the
 * protocols it does support. Both screens use this object as their command listener. Selecting a
 * list entry opens the recording or playback screen, with the list as its return screen, and Exit
 * goes back to the screen passed in.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;

final public class VideoMenu extends Form implements CommandListener {
	private Displayable previousScreen;
	private List menuList;
	private Form infoForm;

	private boolean supported = false;
	private String protocolName = "capture"; 

	/**
	 * Field initializers run in declaration order, so protocolName is already set when this text
	 * is built.
	 */
	private StringBuffer message = new StringBuffer(
		"Your phone does not support "+protocolName+" protocol. Your phone only support following:\n"); 

	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private Command selectCommand = new Command("Select", Command.ITEM, 1);
	private Command backCommand = new Command("Back", Command.BACK, 2);

	public VideoMenu(Displayable previous){
		super("Video (V)");
		previousScreen = previous;

		// Check the availability using Manager.getSupportedProtocols()
		String[] protocols = Manager.getSupportedProtocols(null);
		for (int i = 0; i < protocols.length; i++) {
			message.append(protocols[i] + "\n");
			// Only the device's entry is lowercased, so protocolName must stay lowercase for any
			// match.
			if (protocols[i].toLowerCase().equals(protocolName)) {
				supported = true;
			}
		}
		// The closing line is appended in both cases but shown only when capture is unsupported.
		message.append("Sorry. Good Bye!");

		System.out.println("Your mobile's " + protocolName + " support is: " + supported);

		infoForm = new Form("INFO");
		infoForm.addCommand(exitCommand);
		infoForm.setCommandListener(this);

		if (supported) {
			try {
				Image pngIcon = Image.createImage("/icons/command.png");
				menuList = new List("Video", Choice.IMPLICIT);
				menuList.append("Record", pngIcon);
				menuList.append("PlayBack", pngIcon);
				menuList.setSelectCommand(selectCommand);
				menuList.addCommand(selectCommand);
				menuList.addCommand(exitCommand);
				menuList.setCommandListener(this);
			} catch (Exception e) {
				System.out.println("Exception" + e.toString());
			}
			// set menuList
			J2MEPAVMidlet.display.setCurrent(menuList);
		} else {
			System.out.println(message.toString());
			infoForm.append(message.toString());
			J2MEPAVMidlet.display.setCurrent(infoForm);
		}

	}

	public final void commandAction(Command c, Displayable d) {
		if (c == selectCommand) {
			// The chosen label is compared with the exact strings appended in the constructor, so
			// renaming an entry means changing both places.
			String choice = menuList.getString(menuList.getSelectedIndex());
			if (choice.equals("Record")) {
				new VideoRecordForm(menuList);
			} else if (choice.equals("PlayBack")) {
				new VideoPlaybackScreen(menuList);
			}
		} else if (c == backCommand) {
			J2MEPAVMidlet.display.setCurrent(menuList);
		} else if (c == exitCommand) {
			J2MEPAVMidlet.display.setCurrent(previousScreen);
		}

	}
	
}
