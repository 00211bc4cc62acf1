import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.rms.RecordStore;

//class for VideoPlaybackScreen
public final class VideoPlaybackScreen extends Form implements CommandListener,  PlayerListener{

    private Player player;
    private VideoControl videoControl;

    private Displayable returnScreen;
    private Form infoForm;

    private RecordStore store = null;

    private String date;
    private String type;
    private byte data[];

    private Form mainForm;
    
    //generate some necessary commands for VideoPlaybackScreen
    private Command okCommand = new Command ("Ok", Command.OK, 3);
    private Command backCommand = new Command ("Back", Command.BACK, 1);
    private Command playCommand = new Command ("Play", Command.OK, 3);

    public VideoPlaybackScreen (Displayable ret) {

        super ("PlayBack - ");

        returnScreen = ret;

        infoForm = new Form ("INFO");
        //add ok command for infoForm with command listener
        infoForm.addCommand (okCommand);
        infoForm.setCommandListener (this);

        mainForm = this;
        //add back command for mainForm with command listener
        mainForm.addCommand (backCommand);
        mainForm.setCommandListener (this);

        //show
        J2MEPAVMidlet.display.setCurrent (mainForm);

        //read record and show the records; a read error stays shown on infoForm
        if (readRecords ()) {
            // data is non-null here, because readRecords only returns true after allocating it.
            mainForm.setTitle ("PlayBack - FindRecord");
            mainForm.append ("Date:   " + date); //show the recorded date
            mainForm.append ("Type:   " + type + "\n");//show the recorded type
            mainForm.append ("Length: " + data.length + "\n"); //show the recorded length of the data
            //add play command
            mainForm.addCommand (playCommand);
            //show
            J2MEPAVMidlet.display.setCurrent (mainForm);
        }
        else {
            mainForm.setTitle ("PlayBack - NoRecord");
            mainForm.append ("There is no stored record find!\nRecord/Save first!");
        }
    }
    
    //check the status of video playing
    public final void playerUpdate(Player player, String event, Object eventData)
    {
        mainForm.setTitle ("PlayBack - " + event);
        System.out.println ( "playerUpdate: " + event );
    }



    /**
     * Reads the metadata store "RecordTypeV", then the data store "RecordDataV". It returns false
     * if either store has no records. On an exception the open store is closed, the info form is
     * shown and false is returned.
     */
    private boolean readRecords(){

        boolean isExist = true;
        
        try{

            // If the type store holds no records, this is the size used for the data buffer.
            int length = 5000;
            // Each metadata record must fit in these 100 bytes, or getRecord throws and the catch
            // below runs.
            byte buffer[] = new byte[100];

            store = RecordStore.openRecordStore("RecordTypeV", true);

            System.out.println ("RECORD_TYPE has: " + store.getNumRecords () + " record");
            
            if (store.getNumRecords() < 1)
                isExist = false;

            // Record IDs start at 1. Each pass overwrites type, length and date, so only the last
            // record's values remain.
            for (int i = 1; i <= store.getNumRecords(); i++) {
                int len = store.getRecord(i, buffer, 0);
                String recordInfo = new String(buffer, 0, len);

                //format is type-:-length:-:date

                int typeEnd = recordInfo.indexOf("-:-");
                int lengthEnd = recordInfo.indexOf(":-:");

                // A record such as "video/3gpp-:-1234:-:date" gives type "video/3gpp" and length
                // 1234. A missing marker makes indexOf return -1, and substring or parseInt then
                // throws into the catch.
                type = recordInfo.substring(0, typeEnd);
                length = Integer.parseInt(recordInfo.substring(typeEnd+3, lengthEnd));
                date = recordInfo.substring(lengthEnd+3);

                System.out.println ("Record #" + i + ": " + type + " " + length + " " + date);
            }
            store.closeRecordStore();

            // The buffer is sized from the last stored length. Every data record is read into it
            // at offset 0, so the last one wins. A longer record throws.
            data = new byte[length];

            store = RecordStore.openRecordStore("RecordDataV", true);

            System.out.println ("RECORD_STORE has: " + store.getNumRecords () + " record");

            if (store.getNumRecords () < 1)
                isExist = false;

            for (int i = 1; i <= store.getNumRecords(); i++) {
                int len = store.getRecord(i, data, 0);
                System.out.println ("Record #" + i + ": " + len);
            }
            store.closeRecordStore();

        }catch(Exception e){
            isExist = false;
            try {
                if (store != null) store.closeRecordStore ();
            } catch (Exception ex) {}
            infoForm.deleteAll();
            infoForm.append ("readRMS Error - Exception:\n"+ e.toString ());
            //show
            J2MEPAVMidlet.display.setCurrent (infoForm);
        }

        return isExist;
    }


    public final void commandAction (Command cmd, Displayable dis) {

        if (cmd == okCommand) {
            //show
            J2MEPAVMidlet.display.setCurrent (returnScreen);
        }
        else if (cmd == backCommand){
            try {
                // Closing releases the player's resources. Errors on close are ignored so that
                // Back always returns.
                if(player != null) player.close();
            } catch (Exception e) {}
            //show
            J2MEPAVMidlet.display.setCurrent (returnScreen);
        }
        else if (cmd == playCommand) {
            try{
                // A player from an earlier Play is released first.
                if (player != null) player.close ();
                //create player
                player = Manager.createPlayer (new ByteArrayInputStream(data), type );
                
                player.realize();
                player.prefetch ();
                player.start ();
                // The listener is registered after start(), so it only receives events issued from
                // this point on.
                player.addPlayerListener (this);

                //get video control
                videoControl = (VideoControl) player.getControl ("VideoControl");

                //use the videoControl for UI
                if (videoControl != null) {
                    // In LCDUI mode USE_GUI_PRIMITIVE with a null class returns an Item, which is
                    // what makes this cast valid.
                    Item videoItem = (Item)videoControl.initDisplayMode (VideoControl.USE_GUI_PRIMITIVE, null);
                    videoItem.setLayout (Item.LAYOUT_CENTER |
                                         Item.LAYOUT_VCENTER);
                    mainForm.deleteAll ();
                    mainForm.append (videoItem);
                }
            }

            catch(Exception e){
                infoForm.deleteAll ();
                infoForm.append ("Error - Exception:\n"+ e.toString ());
                //show
                J2MEPAVMidlet.display.setCurrent (infoForm);
            }
        }
    }
}
