/*
 * Checks whether the device's media manager reports the capture protocol. If it does, it shows a
 * Record/PlayBack menu; if not, it shows an info form listing the protocols the device does
 * support. The constructor does the check and picks the screen, and commandAction sends each menu
 * choice to a recording or playback form, passing the menu as the screen to return to.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;

//class for AudioScreen
public final class AudioScreen extends Form implements CommandListener
{
    /**
     * Screen handed in by the caller; Exit returns here from either the menu or the info form.
     */
    private Displayable previous;

    private Form infoForm;
    private List mediaList;

    /**
     * Set in the constructor when any reported protocol, once lowercased, equals protocolName; it
     * decides which screen is shown.
     */
    private boolean captureSupported = false;
    private String protocolName = "capture";

    /**
     * Text for the info form: this heading, then one line per supported protocol, then a closing
     * line.
     */
    private StringBuffer message = new StringBuffer (
        "Your phone does not support capture protocol. Your phone only support following:\n");

    //generate some necessary commands for AudioScreen
    private Command exitCommand = new Command ("Exit", Command.EXIT, 1);
    private Command selectCommand = new Command ("Select", Command.ITEM, 1);
    private Command backCommand = new Command ("Back", Command.BACK, 2);
    private Command linkCommand = new Command ("Link", Command.ITEM, 2);

    public AudioScreen (Displayable previous) {

        super ("Audio (A)");

        this.previous = previous;

        
        //check if capture protocol is supported
        String protocols[] = Manager.getSupportedProtocols (null);
        // Every protocol is added to the message whatever the outcome, so the info form lists the
        // full set; "CAPTURE" also counts as a match because it is lowercased first.
        for (int i = 0; i < protocols.length; i++) {
            message.append (protocols[i] + "\n");

            //check if capture is supported
            if (protocols[i].toLowerCase ().equals (protocolName))
                captureSupported = true;
        }
        message.append ("Sorry. Good Bye!");
        
        System.out.println ("Your mobile's " + protocolName + " support is: " + captureSupported);
        
        infoForm = new Form ("INFO");
        infoForm.addCommand (exitCommand);
        infoForm.setCommandListener (this);
        
        if (captureSupported) {

            try{
                Image icon = Image.createImage ("/icons/command.png");
                
                // IMPLICIT, so pressing select on an entry fires selectCommand, which is set as
                // the list's select command below.
                mediaList = new List ("Audio", Choice.IMPLICIT);

                mediaList.append ("Record", icon);
                mediaList.append ("PlayBack", icon);


                mediaList.setSelectCommand(selectCommand);
                mediaList.addCommand (selectCommand);
                mediaList.addCommand (exitCommand);
                mediaList.setCommandListener (this);
            }catch(Exception e){
                System.out.println("Exception" + e.toString ());
            }

            //show
            J2MEPAVMidlet.display.setCurrent (mediaList);
        }
        else {
            
            System.out.println (message.toString ());
            
            infoForm.append (message.toString ());
            //show
            J2MEPAVMidlet.display.setCurrent (infoForm);
        }
    }


    public final void commandAction (Command cmd, Displayable dis) {
        
        if (cmd == selectCommand) {
            String selected_option;
            // The choice is read back by its label, so the strings compared here must match the
            // entries appended to mediaList.
            if( (selected_option = mediaList.getString (mediaList.getSelectedIndex())).equals ("Record")) {
                //show with RecordForm
                new RecordForm(mediaList);
            }
            else if( selected_option.equals ("PlayBack") ) {
                //show with PlaybackForm
                new PlaybackForm(mediaList);
            }
        }
        else if(cmd == backCommand){
            J2MEPAVMidlet.display.setCurrent (mediaList);            
        }
        else if( cmd == exitCommand ){
            J2MEPAVMidlet.display.setCurrent(previous);
        }
    }
}
