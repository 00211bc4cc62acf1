/*
 * Checks whether the device's media manager lists the "capture" protocol and, in the constructor,
 * switches the display straight to either a Record/PlayBack menu or an INFO screen that lists the
 * supported protocols. Both screens send their commands to commandAction. There, a menu selection
 * opens RecordForm or PlaybackForm with the menu as their return screen, and Exit goes back to the
 * display passed in.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;

public final class AudioForm
    extends Form
    implements CommandListener {

    private Displayable returnDisplay;
    private Form infoForm;
    private boolean supported=false;
    private String protocol = "capture";
    /**
     * Field initializers run in declaration order, so protocol is already "capture" when this
     * message is built.
     */
    private StringBuffer protocolList
      = new StringBuffer("Your phone does not support "+protocol+" protocol."+
                     " Your phone only support following:\n");
    private List menuList;

    final Command exitCommand = new Command("Exit",Command.EXIT,1);
    final Command selectCommand = new Command("Select",Command.ITEM,1);
    final Command backCommand = new Command("Back",Command.BACK,2);


    public AudioForm(Displayable returnDisplay) {

      super("Audio (A)");
      this.returnDisplay = returnDisplay;

      // Passing null asks for the protocols of every content type. Each protocol is added to the
      // message, and the match ignores case, so "CAPTURE" also sets supported.
      String[] protocols=Manager.getSupportedProtocols(null);
      for(int i=0;i<protocols.length;++i) {
        protocolList.append(protocols[i]+"\n");
        if(protocols[i].toLowerCase().equals(protocol)) {
          supported=true;
        }
      }
      protocolList.append("Sorry. Good Bye!");
      log("Your mobile's "+protocol+" support is: "+supported);

        infoForm = new Form("INFO");
        infoForm.addCommand(exitCommand);
        infoForm.setCommandListener(this);

        if(supported) {
          try {
            Image image = Image.createImage("/icons/command.png");
            menuList = new List("Audio", List.IMPLICIT);
            menuList.append("Record",image);
            menuList.append("PlayBack",image);
            // Making selectCommand the list's select command means that choosing an item fires the
            // same command as the soft key.
            menuList.setSelectCommand(selectCommand);
            menuList.addCommand(selectCommand);
            menuList.addCommand(exitCommand);
            menuList.setCommandListener(this);

          } catch (Exception exception) {
            log("Exception"+exception.toString());
          }
          J2MEPAVMidlet.display.setCurrent(menuList);
        } else { // not supported
          log(protocolList.toString());
          infoForm.append(protocolList.toString());
          J2MEPAVMidlet.display.setCurrent(infoForm);
        }
    }

    /**
     * Both the menu and the INFO form are handled here. Each sub-form gets menuList so it can
     * return to the menu.
     */
    public final void commandAction(final Command c, final Displayable s) {
      if(c == selectCommand) {
        // The branch is chosen by the item's label, so these strings must match the ones appended
        // to the list.
        String key=menuList.getString(menuList.getSelectedIndex());
        if("Record".equals(key)) {
          new RecordForm(menuList);
        } else if("PlayBack".equals(key)) {
          new PlaybackForm(menuList);
        }
      } else if(c == backCommand) {
        J2MEPAVMidlet.display.setCurrent(menuList);
      } else if(c == exitCommand) {
        J2MEPAVMidlet.display.setCurrent(returnDisplay);
      }
    }

    private static void log(String s) {
        System.out.println(s);
    }
} // AudioForm
