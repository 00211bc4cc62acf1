/*
 * Captures camera video on a background thread, records it into an in-memory buffer through
 * RecordControl, and lets the user replay, save or upload the captured bytes. The constructor
 * stamps the date and starts capture. commandAction then drives the flow. Stop must come first,
 * because it fills mediaData and contentType, releases the camera and swaps the Stop command for
 * Back, Replay, Save and Upload. Save writes a type/length/date record and a data record into two
 * record stores, Replay plays the bytes on this form, and Upload hands them with a file extension
 * to VideoUploadForm. Errors are shown on a shared info form whose Ok returns to the previous
 * screen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.rms.RecordStore;

/**
 * This class is record/replay Video 
 *
 */
public final class MediaRecorderForm
extends Form
implements CommandListener, PlayerListener
{
    /**
     * The capture player drives the camera until Stop closes it; the playback player is recreated
     * on each Replay and closed by Back.
     */
    private Player capturePlayer, playbackPlayer;
    /**
     * Holds the camera's control first and is overwritten by the playback player's control on
     * Replay.
     */
    private VideoControl videoControl;
    private RecordControl recordControl;
    /**
     * Reused for both stores in saveToRecordStore so its catch block can close whichever store is
     * open.
     */
    private RecordStore recordStore = null;

    private Displayable previousDisplayable;
    private Form infoForm, mainForm;

    /**
     * When true, capture only previews, recordControl stays null, and Stop loads the bundled
     * /demo.mpg as video/mpeg instead.
     */
    private boolean demoMode = false;

    /**
     * Receives the recorded stream from RecordControl; it is created per capture and closed once
     * Stop has copied it out.
     */
    ByteArrayOutputStream recordBuffer;
    private String contentType;
    /**
     * Null until Stop; Replay, Save and Upload all read it.
     */
    private byte[] mediaData;
    /**
     * Set once in the constructor, so Save records when the form was opened, not when Stop was
     * pressed.
     */
    private String capturedDate;

   /* Setup our Video Recorder form commands */
    final Command stopCommand = new Command("Stop", Command.BACK, 1);
    final Command uploadCommand =  new Command("Upload", Command.BACK, 2);
    final Command replayCommand =  new Command("Replay", Command.BACK, 2);
    final Command saveCommand = new Command("Save", Command.BACK, 2);
    final Command okCommand = new Command("Ok", Command.OK, 3);
    final Command backCommand = new Command("Back", Command.BACK, 1);

    public MediaRecorderForm(Displayable previousDisplayable)
    {
        super("Record - start");
        this.previousDisplayable = previousDisplayable;

        infoForm = new Form("INFO");
        infoForm.addCommand(okCommand);
        infoForm.setCommandListener(this);

        // Aliases this form so the capture thread and the handlers address one object.
        mainForm = this;
        mainForm.addCommand(stopCommand);
        mainForm.setCommandListener(this);
        
        capturedDate = Calendar.getInstance().getTime().toString();
        startCapture();
    }

    private void startCapture(){
    		
    	// Opening the camera runs on its own thread so the constructor and the caller's event
    	// handling return before the player is created.
    	Thread t = new Thread() {
    		public void run() {
    			try{
    				capturePlayer = Manager.createPlayer("capture://video");

    				// realize comes before getControl, since a Player in the unrealized state
    				// throws on getControl.
    				capturePlayer.realize();
    				capturePlayer.prefetch();

    				videoControl = (VideoControl)capturePlayer.getControl("VideoControl");

    				// Null when the device offers no video control; no viewfinder is added, but
    				// recording still proceeds.
    				if (videoControl != null) {
    					Item video  = (Item)videoControl.initDisplayMode(
    							VideoControl.USE_GUI_PRIMITIVE, null);

    					video.setLayout( Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER );

    					mainForm.append(video);
    				}

    				// Preview only: the method returns before fetching RecordControl, so Stop
    				// skips stopRecord and commit.
    				if (demoMode) {		   				
    					capturePlayer.start();
    					J2MEPAVMidlet.display.setCurrent(mainForm);
    					return;
    				}

    				// Get recordControl
    				recordControl = (RecordControl)capturePlayer.getControl("RecordControl");

    				// Without RecordControl the camera is released and the info form shown; its Ok
    				// then leaves this form.
    				if (recordControl == null) {
    					infoForm.deleteAll();  // Not Support
    					infoForm.append("Your mobile does not support RecordControl! Good-Bye.");
    					log("Your mobile does not support RecordControl! Good-Bye");
    					capturePlayer.stop();
    					capturePlayer.close();

    					J2MEPAVMidlet.display.setCurrent(infoForm);

    					return;
    				}

    		    	// Check for supported record type.
    		    	contentType = recordControl.getContentType();
    		    	log("recordType: " + contentType);
		   				
    				// The buffer must be attached before startRecord. startRecord on an unstarted
    				// player waits in standby, and recording begins once the next line starts the
    				// player.
    				recordBuffer = new ByteArrayOutputStream();
    				recordControl.setRecordStream(recordBuffer);
    				recordControl.startRecord();
    				capturePlayer.start();

    				J2MEPAVMidlet.display.setCurrent(mainForm);

    				return;
    			}catch (MediaException me) {
    				// Media error
    				infoForm.deleteAll();
    				infoForm.append("Error - MediaException:\n" + me.toString());

    				J2MEPAVMidlet.display.setCurrent(infoForm);

    				return;

    			}catch (Exception e) {
    				// General error
    				infoForm.deleteAll();
    				infoForm.append("Error: Exception:\n" + e.toString());

    				J2MEPAVMidlet.display.setCurrent(infoForm);
    				return;
    			}
    		}
    	};
    	t.start();		    
    }
    
    /**
     * Only the playback player registers this listener, so the title reflects playback events such
     * as started or endOfMedia.
     */
    public final void playerUpdate(Player p, String event, Object eventData) {
    	mainForm.setTitle("Replay - " + event);
    	log("playerUpdate: " + event);
    }

    public static void log(String message){

    	System.out.println(message);
    }
    
    /**
     * Each store is deleted and recreated so it holds just the latest capture as one record. For
     * example, type video/3gpp and 2048 bytes give the info string "video/3gpp-:-2048:-:" followed
     * by the date.
     */
    private void saveToRecordStore(){
		try{	
			 // Save record content type info		  
			 clearRecordStore("RecordTypeV");
			 // Cleared before opening so a failed open leaves nothing for the catch block to
			 // close.
			 recordStore = null;
			 recordStore = RecordStore.openRecordStore("RecordTypeV", true);
			 String s = contentType + "-:-"  + mediaData.length
			 			+ ":-:" + capturedDate;
			 log(s);
			 
			 // getBytes uses the platform's default encoding.
			 byte[] typeId = s.getBytes(); 
			 recordStore.addRecord(typeId, 0, typeId.length);
			 recordStore.closeRecordStore();
		 
		 	 // save captured data
			 clearRecordStore("RecordDataV");
			 recordStore = null;
			 recordStore = RecordStore.openRecordStore("RecordDataV", true);
			 recordStore.addRecord(mediaData, 0, mediaData.length);
			 recordStore.closeRecordStore();
		 
			 log("SaveRMS ok");
			 mainForm.setTitle("Save: Ok");
			 // Replaces the video item with a text summary of what was saved.
			 mainForm.deleteAll();
			 mainForm.append("Save Ok\n");
			 mainForm.append("Type:   " + contentType + "\n");
			 mainForm.append("Length: " + mediaData.length + "\n");
			 mainForm.append("Date:   " + capturedDate);
			 	    
			 J2MEPAVMidlet.display.setCurrent(mainForm);
			 
		 } catch (Exception e) {
			 try {
				 // Close errors are ignored so the original exception is the one reported.
				 if (recordStore != null) recordStore.closeRecordStore();
			 } catch (Exception ex) {}
			 infoForm.deleteAll();
			 infoForm.append("saveRMS Error - Exception:\n" + e.toString());
			 
			 J2MEPAVMidlet.display.setCurrent(infoForm);
		 }
	 }
     
     private void clearRecordStore(String recordName){
		 // listRecordStores returns null when the suite has no stores, so there is nothing to
		 // delete.
		 if(RecordStore.listRecordStores() == null){
			 return;
		 }
		 
		 try{
			 // Failures are shown on the info form and not rethrown, so saveToRecordStore
			 // continues either way.
			 RecordStore.deleteRecordStore(recordName);
		 } catch (Exception e) {
			 infoForm.deleteAll();
			 infoForm.append("deleteRMS Error - Exception:\n" + e.toString());
			 
			 J2MEPAVMidlet.display.setCurrent(infoForm);
		 }
    }
    
    /**
     * Event handler for the various commands associated with this form.
     */
    public final void commandAction(Command c, Displayable d) {
    	if (c== stopCommand) {

    		try {
    			if (recordControl != null) {
    				// stopRecord then commit must finish before toByteArray so the buffer holds
    				// the complete recording.
    				recordControl.stopRecord();
    				recordControl.commit();

    				mediaData = recordBuffer.toByteArray();
    				log("Recorded: " + mediaData.length);
    				recordBuffer.close();
    			}

    			if (demoMode) {
    				contentType = "video/mpeg";

    				DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/demo.mpg"));
    				// available() is taken as the whole resource length and readFully fills
    				// exactly that many bytes.
    				int len = is.available();
    				mediaData = new byte[len];
    				is.readFully(mediaData,0, len);
    				is.close();
    				log("len: " + len);
    			}
    			
    			// The camera is released only after the data has been copied out.
    			capturePlayer.stop();
    			capturePlayer.close();

    			mainForm.setTitle("Record - stop");
    	    	// Stop is removed so it cannot run twice on the closed capture player.
    	    	mainForm.removeCommand(stopCommand);
    	    	mainForm.addCommand(backCommand);
    	    	mainForm.addCommand(replayCommand);
    	    	mainForm.addCommand(saveCommand);
    	    	mainForm.addCommand(uploadCommand);
    	    	
    	    	J2MEPAVMidlet.display.setCurrent(mainForm);
    			
    		} catch (Exception e) {
    			infoForm.deleteAll();
    			infoForm.append("Error - Exception:\n" + e.toString());

    			J2MEPAVMidlet.display.setCurrent(infoForm);
    		}	
    	} else if (c == replayCommand){

    		try{
    			ByteArrayInputStream bais = new ByteArrayInputStream(mediaData);
    			// A player from an earlier Replay is released first.
    			if (playbackPlayer != null)
    				playbackPlayer.close();
    			// The content type reported by RecordControl tells the player how to decode the
    			// bytes.
    			playbackPlayer = Manager.createPlayer(bais, contentType);

    			playbackPlayer.realize();
    			playbackPlayer.prefetch();
    			playbackPlayer.start();
    			// Routes playback state changes to playerUpdate, which shows them in the title.
    			playbackPlayer.addPlayerListener(this);

    			// Create a video control to attach to the form
    			videoControl = (VideoControl)playbackPlayer.getControl("VideoControl");
    			if (videoControl != null) {
    				Item video  = (Item)videoControl.initDisplayMode(
    						VideoControl.USE_GUI_PRIMITIVE, null);

    				video.setLayout( Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER );
    				// Clears the previous video item or summary before adding the new playback
    				// view.
    				mainForm.deleteAll();
    				mainForm.append(video);
    			}
    			mainForm.setTitle("Replay - " );

    			J2MEPAVMidlet.display.setCurrent(mainForm);

    			return;

    		} catch (Exception e) {
    			infoForm.deleteAll();
    			infoForm.append("Error - Exception:\n" + e.toString());

    			J2MEPAVMidlet.display.setCurrent(infoForm);
    		}
    	} else if (c == saveCommand) {
    		saveToRecordStore();
    	} else if (c == uploadCommand) {
    		 
    		try{
    			// An extension such as .3gp. An unsupported type throws, and the error screen
    			// appears instead of the upload form.
    			String extension = getFileExtension(contentType);
    			log(extension);
			 			 
    			// VideoUploadForm displays itself in its constructor; this form is passed as the
    			// screen it returns to.
    			new VideoUploadForm(mediaData, extension, this);
    			
    		} catch (Exception e) {
    			infoForm.deleteAll();
    			infoForm.append("Error - Exception:\n" + e.toString());

    			J2MEPAVMidlet.display.setCurrent(infoForm);
    		}
    	}
    	else if (c== okCommand) {
    		// The info form leaves this form, so the capture player is released.
    		if (capturePlayer != null)
    			capturePlayer.close();
    		J2MEPAVMidlet.display.setCurrent(previousDisplayable);
    	}
    	else if (c== backCommand) {
    		// Closing the playback player releases it before leaving; close errors are ignored.
    		try {
    			if(playbackPlayer != null)
    				playbackPlayer.close();
    		} catch (Exception e) {}

    		J2MEPAVMidlet.display.setCurrent(previousDisplayable);
    	}
    }

    /**
	 * Get the file extension based on the content type
	 */
	private static String getFileExtension(String type) throws Exception {

		// Substrings are tested in order and the first match wins. video/3gpp misses wav, mpeg and
		// mpg, then matches 3gpp and gives .3gp; audio/mpeg gives .mpg because mpeg is tested
		// before mp3.
		String t = type.toLowerCase();
		String extension = null;
		if (t.indexOf("wav") != -1) {
		    extension = ".wav";
		} else if (t.indexOf("mpeg") != -1) {
		    extension = ".mpg";
		} else if (t.indexOf("mpg") != -1) {
		    extension = ".mpg";
		} else if (t.indexOf("3gpp") != -1) {
		    extension = ".3gp";
		} else if (t.indexOf("mp3") != -1) {
		    extension = ".mp3";
		} else if (t.indexOf("mp4") != -1) {
		    extension = ".mp4";
		} else if (t.indexOf("midi") != -1) {
		    extension = ".mid";
		} else if (t.indexOf("amr") != -1) {
		    extension = ".amr";
		} else if (t.indexOf("jpeg") != -1) {
		    extension = ".jpg";
		} else if (t.indexOf("gif") != -1) {
		    extension = ".gif";
		} else {
		    // The caller's catch block turns this into the error screen.
		    throw new Exception("Can't support content type " + type);
		}

		return extension;
    }
}
