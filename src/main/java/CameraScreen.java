/*
 * Lets the user pick a snapshot encoding, shows a live camera view and takes a still picture in
 * that encoding. The constructor fills a list from the video.snapshot.encodings system property
 * and shows it. Choosing an entry stores the encoding, shows this form and starts a capture player
 * whose video item is placed on the form. The Capture command shows a wait message and hands this
 * screen to a CaptureTask on a new thread; captureImage turns a snapshot into an image shown on a
 * PhotoFrameCanvas. Failures go to a shared info form, whose Ok closes the player and returns to
 * the caller's screen.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

//class for CameraScreen
public final class CameraScreen extends Form implements CommandListener {
    
    /**
     * Created when an encoding is chosen; captureImage also uses it, and Stop or Ok close it.
     */
    private Player player;
    /**
     * Null when the player offers no VideoControl; captureImage then throws inside its try and
     * reports the error on infoForm.
     */
    private VideoControl videoControl;

    private Displayable returnScreen;
    private PhotoFrameCanvas captureView;

    private Form infoForm;
    private Image image;

    private byte[] snapshotData;

    private Form mainForm;
    

    private List encodingList;
    /**
     * The entry chosen from encodingList, either a value from the property or "default";
     * captureImage reads it to pick the snapshot format and the file extension.
     */
    private String encoding;
     
    
    //generate some necessary commands for CameraScreen
    private Command stopCommand = new Command ("Stop", Command.BACK, 1);
    private Command captureCommand = new Command ("Capture", Command.BACK, 2);
    private Command okCommand = new Command ("Ok", Command.OK, 3);
    private Command backCommand = new Command ("Back", Command.BACK, 1);
    private Command goCommand = new Command ("Go", Command.BACK, 2);
    

    public CameraScreen (Displayable ret) {

        super ("Camera - ");

        returnScreen = ret;
        
        infoForm = new Form ("INFO");
        infoForm.addCommand (okCommand);
        infoForm.setCommandListener (this);

        //init encodingList
        encodingList = new List ("select encoding", Choice.IMPLICIT);

        //some information to stdout
        String encodeSnapshot = System.getProperty("video.snapshot.encodings");
        System.out.println("video.snapshot.encodings: " + encodeSnapshot);
        System.out.println("video.encodings: " + System.getProperty ("video.encodings"));
        System.out.println("supports.video.capture: " + System.getProperty ("supports.video.capture"));

        // The property is split on single spaces. For "jpeg png", the first space yields "jpeg",
        // from moves to 5, and the remainder "png" is added after the loop. Two adjacent spaces
        // would add an empty entry.
        if (encodeSnapshot != null) {
            String delim = " ";
            int from = 0;
            int to = 0;
            while ((to = encodeSnapshot.indexOf (delim, from)) != -1) {
                encodingList.append (encodeSnapshot.substring (from, to), null);
                from = to + delim.length ();
            }
            encodingList.append (encodeSnapshot.substring (from), null);
        }
        else
            encodingList.append ("default", null);


        mainForm = this;
        //add go command for encodingList with command listener
        this.encodingList.addCommand (goCommand);
        this.encodingList.addCommand (backCommand);
        this.encodingList.setCommandListener (this);
        //show
        J2MEPAVMidlet.display.setCurrent (encodingList);

        mainForm = this;
        //add capture command for mainForm with command listener
        this.addCommand (captureCommand);
        this.addCommand (stopCommand);
        this.setCommandListener (this);
    }

    public final void commandAction (Command cmd, Displayable dis) {

        // Any exception from stopping or closing the player is shown on infoForm instead of
        // returning to the caller's screen.
        if (cmd == stopCommand ) {
            try {
                //stop the player
                player.stop ();
                player.close();
                //show
                J2MEPAVMidlet.display.setCurrent (returnScreen);
            } catch (Exception e) {
                infoForm.deleteAll ();
                infoForm.append ("Error - Exception:\n"+ e.toString ());
                //show
                J2MEPAVMidlet.display.setCurrent (infoForm);
            }           
        }
        else if(cmd == captureCommand){
            infoForm.deleteAll ();
            infoForm.append ("Capturing, please wait... \n");
            J2MEPAVMidlet.display.setCurrent (infoForm);
            // Capture runs on its own thread, so commandAction returns and the wait message can be
            // painted while CaptureTask runs.
            new Thread(new CaptureTask(this)).start();        
        }
        else if(cmd == okCommand){
            if (player != null) player.close ();
            //show
            J2MEPAVMidlet.display.setCurrent (returnScreen);
        }
        else if (cmd == List.SELECT_COMMAND || cmd == goCommand) {

            //get selected cmd
            encoding = encodingList.getString(encodingList.getSelectedIndex());

            this.setTitle (encoding);
            // Shown before the camera starts, so that an error below stays on top.
            J2MEPAVMidlet.display.setCurrent (mainForm);

            try{
                // Video capture is tried first; any exception there falls back to the image
                // capture locator.
                try {
                    //create capture player with video
                    player = Manager.createPlayer("capture://video");
                }catch (Exception e){
                    //create capture player with image
                    player = Manager.createPlayer("capture://image");
                }
                player.realize();

                //get video control
                videoControl = (VideoControl) player.getControl ("VideoControl");

                //use the videoControl for UI
                if (videoControl != null) {
                    // With USE_GUI_PRIMITIVE and a null argument the control returns an Item. It
                    // is appended to this form and sized to the form's width and height.
                    Item videoItem = (Item)videoControl.initDisplayMode (VideoControl.USE_GUI_PRIMITIVE, null);
                    this.append(videoItem);
                    videoControl.setDisplaySize (this.getWidth(), this.getHeight());
                    videoControl.setVisible(true);
                }
                player.start ();

            }catch (MediaException ex1){
                infoForm.deleteAll ();
                infoForm.append ("Error - MediaException:\n"+ ex1.toString ());
                //show
                J2MEPAVMidlet.display.setCurrent (infoForm);
            }

            catch(Exception ex2){
                infoForm.deleteAll ();
                infoForm.append ("Error: no camera? - Exception:\n" + ex2.toString ());
                //show
                J2MEPAVMidlet.display.setCurrent (infoForm);
            }
        }
        else if (cmd == backCommand) {
        
            //show
            J2MEPAVMidlet.display.setCurrent (returnScreen);
        }
    }
        
    /**
     * Static and given the screen, so it reads and sets the screen's private fields directly. An
     * encoding containing "png", such as "encoding=png", gives the .png extension; any other gives
     * .jpg, and "default" asks for a snapshot with a null encoding.
     */
    static void captureImage (CameraScreen camera) {
       try {
            String imageExt = ".jpg";
            if (camera.encoding.toLowerCase ().indexOf ("png") != -1) {
                imageExt = ".png";
            }
            
            //check the encoding
            if ("default".equals (camera.encoding))
                camera.snapshotData = camera.videoControl.getSnapshot (null);
            else
                camera.snapshotData = camera.videoControl.getSnapshot (camera.encoding);

            // The snapshot bytes are decoded into an Image for display. The same raw bytes and
            // extension go to the PhotoFrameCanvas along with the player.
            camera.image = Image.createImage (camera.snapshotData, 0, camera.snapshotData.length);
            camera.captureView = new PhotoFrameCanvas (2, 
                                                       camera.snapshotData,
                                                       imageExt, camera, camera.player, false);
            camera.captureView.showImage (camera.image, null);
            J2MEPAVMidlet.display.setCurrent (camera.captureView);
       } catch (Exception e) {
            camera.infoForm.deleteAll ();
            camera.infoForm.append ("Error: in captureImage - Exception:\n"+ e.toString ());
            //show
            J2MEPAVMidlet.display.setCurrent (camera.infoForm);
       }
    }
        
}
