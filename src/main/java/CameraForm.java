/*
 * Lets the user pick a snapshot encoding from the video.snapshot.encodings system property, then
 * shows a live camera viewfinder on this form and captures a still into a PhotoFrame. The
 * constructor only shows the encoding list. Choosing an entry stores encoding, shows this form and
 * calls startCamera, which creates player and videoControl. Capture then runs captureImage on its
 * own thread using that shared state, and Stop closes the player. Every error replaces the screen
 * with infoForm, whose Ok closes any player and returns to the caller.
 */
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

public final class CameraForm
    extends Form
    implements CommandListener {

    /**
     * Both stay null until an encoding is chosen and startCamera succeeds; videoControl also stays
     * null if the player offers no VideoControl.
     */
    private Player player;
    private VideoControl videoControl;
    private Displayable returnDisplay;
    private PhotoFrame snapshot;
    private Form infoForm;
    private Image image;
    /**
     * Raw snapshot bytes, handed to PhotoFrame together with the decoded image.
     */
    private byte[] imageData;
    private Form mainForm;
    private List encodingList;
    /**
     * Text of the chosen list entry. The entry "default" makes captureImage pass null to
     * getSnapshot, which selects the device's default format.
     */
    private String encoding;

    final Command stopCommand = new Command("Stop",Command.BACK,1);
    final Command captureCommand = new Command("Capture",Command.BACK,2);
    final Command okCommand = new Command("Ok",Command.OK,3);
    final Command backCommand = new Command("Back",Command.BACK,1);
    final Command goCommand = new Command("Go",Command.BACK,2);

    public CameraForm(Displayable returnDisplay) {
      super("Camera - ");
      this.returnDisplay = returnDisplay;
      // One form serves for every error and for the wait message, so each use calls deleteAll
      // before appending.
      infoForm = new Form("INFO");
      infoForm.addCommand(okCommand);
      infoForm.setCommandListener(this);

      // set up list of encodings
      encodingList = new List("select encoding",List.IMPLICIT);
      String encodings = System.getProperty("video.snapshot.encodings");
      System.out.println("video.snapshot.encodings: "+encodings);
      System.out.println("video.encodings: "+System.getProperty("video.encodings"));
      System.out.println("supports.video.capture: "+System.getProperty("supports.video.capture"));

      // Splits on single spaces. For "encoding=jpeg encoding=png", the loop appends
      // "encoding=jpeg" and moves from to 14, and the tail "encoding=png" is appended after the
      // loop. A missing property yields one "default" entry.
      if(encodings != null) {
        int from=0;
        int space=0;
        while((space=encodings.indexOf(" ", from)) != -1) {
          encodingList.append(encodings.substring(from,space),null);
          from = space+1;
        }
        encodingList.append(encodings.substring(from),null);
      } else {
        encodingList.append("default",null);
      }
      mainForm=this;
      encodingList.addCommand(goCommand);
      encodingList.addCommand(backCommand);
      encodingList.setCommandListener(this);

      // Only the list is shown now; the camera starts after a choice is made.
      J2MEPAVMidlet.display.setCurrent(encodingList);

      mainForm=this;
      addCommand(captureCommand);
      addCommand(stopCommand);
      setCommandListener(this);
    }

    private void startCamera() {
      try {
        try {
          // If the video locator is refused, the code retries with image capture before realizing.
          player = Manager.createPlayer("capture://video");
        } catch (MediaException noVideo) { // no video capture player, fall back to image capture
          player = Manager.createPlayer("capture://image");
        }
        // The player must be realized before getControl can return its controls.
        player.realize();
        videoControl = (VideoControl)player.getControl("VideoControl");
        if(videoControl != null) {
          // USE_GUI_PRIMITIVE returns an Item that can be appended to this Form and sized to the
          // form's dimensions.
          Item item = (Item)videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE,
                                                         null);
          append(item);
          videoControl.setDisplaySize(getWidth(),getHeight());
          videoControl.setVisible(true);

        }
        player.start();
      } catch (MediaException mediaexception) {
          infoForm.deleteAll();
          infoForm.append("Error - MediaException:\n" + mediaexception.toString());
          J2MEPAVMidlet.display.setCurrent(infoForm);
      } catch (Exception exception) {
          infoForm.deleteAll();
          infoForm.append("Error: no camera? - Exception:\n"+exception.toString());
          J2MEPAVMidlet.display.setCurrent(infoForm);
      }
    }

    private void captureImage() {
      try {
        String imgtype = ".jpg";

        // get image type
        if(encoding.toLowerCase().indexOf("png") != -1)
          imgtype = ".png";

        if("default".equals(encoding)) {
          imageData = videoControl.getSnapshot(null);
        } else {
          imageData = videoControl.getSnapshot(encoding);
        }
        // Decoding the bytes shows whether the snapshot is a usable image; a failure ends up on
        // infoForm.
        image = Image.createImage(imageData,0,imageData.length);

        // create a snapshot frame
        snapshot = new PhotoFrame(2,
                                  imageData,
                                  imgtype,
                                  this,
                                  player,
                                  false);

        snapshot.setPhoto(image,
                          null
                         );
        J2MEPAVMidlet.display.setCurrent(snapshot);
      } catch (Exception exception) {
          infoForm.deleteAll();
          infoForm.append("Error: in captureImage - Exception:\n"+exception.toString());
          J2MEPAVMidlet.display.setCurrent(infoForm);
      }
    }

    public final void commandAction(final Command c, final Displayable s) {
        if(c == stopCommand) {
          try {
            player.stop();
            player.close();
            J2MEPAVMidlet.display.setCurrent(returnDisplay);
          } catch (Exception exception) {
              infoForm.deleteAll();
              infoForm.append("Error - Exception:\n"+exception.toString());
              J2MEPAVMidlet.display.setCurrent(infoForm);
          }
        } else if(c == captureCommand) {
          infoForm.deleteAll();
          infoForm.append("Capturing, please wait... \n");
          J2MEPAVMidlet.display.setCurrent(infoForm);
          // run the capture in its own thread
          new Thread( new Runnable() {
                      public void run() {
                        captureImage();
                      }
          }).start();
        } else if(c == okCommand) {
          // The player may be null if the error happened before or during its creation.
          if(player != null) player.close();
          J2MEPAVMidlet.display.setCurrent(returnDisplay);
        } else if(c == List.SELECT_COMMAND
                  || c == goCommand) {
          encoding=encodingList.getString(encodingList.getSelectedIndex());
          setTitle(encoding);
          // Shown before the camera starts, so that an error from startCamera stays on top.
          J2MEPAVMidlet.display.setCurrent(mainForm);
          startCamera();
        } else if(c == backCommand) {
          J2MEPAVMidlet.display.setCurrent(returnDisplay);
        }
    }
} // CameraForm class
