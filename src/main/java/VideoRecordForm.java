/*
 * Records camera video, then offers replay, saving and upload of the recording. The constructor
 * offers only the Stop command and starts a CaptureThread, which stores player, videoControl,
 * recordControl, contentType and recordStream through the static accessors at the end. Stop ends
 * the recording, copies the stream into recordedData and replaces Stop with Back, Replay, Save and
 * Upload. Those later commands all read recordedData and contentType. Errors from any command
 * appear on infoForm, whose Ok closes the capture player and returns to the previous screen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.rms.RecordStore;

/**
 * Form with a VideoControl field that records video from the camera
 * and lets the user replay, save or upload the recording.
 */
public final class VideoRecordForm extends Form implements CommandListener, PlayerListener {
    private Command stopCommand = new Command("Stop", Command.BACK, 1);
    private Command uploadCommand = new Command("Upload", Command.BACK, 2);
    private Command replayCommand = new Command("Replay", Command.BACK, 2);
    private Command saveCommand = new Command("Save", Command.BACK, 2);
    private Command okCommand = new Command("Ok", Command.OK, 3);
    private Command backCommand = new Command("Back", Command.BACK, 1);

    /**
     * Capture player, created by CaptureThread and stopped and closed by Stop.
     */
    private Player player;
    /**
     * Playback player for Replay, separate from the capture player; closed before each new replay
     * and on Back.
     */
    private Player replayPlayer;
    /**
     * First set by CaptureThread from the capture player, then replaced with the replay player's
     * control on each Replay.
     */
    private VideoControl videoControl;
    private Form infoForm;

    private String contentType;     // content type of captured media
    private byte[] recordedData;    // recorded data
    private String dateText;      // record date

    private Form recordForm;
    private RecordControl recordControl;
    /**
     * Shared by both save steps so that the Save catch block can close whichever store is still
     * open.
     */
    private RecordStore recordStore = null;
    /**
     * Package-visible so CaptureThread can put a new buffer here before recording starts.
     */
    ByteArrayOutputStream recordStream;
    private Displayable previousScreen;

    private boolean isRecording = false;

    /**
     * Only Stop is offered at first; the other commands are added once Stop has collected the
     * data.
     */
    public VideoRecordForm(Displayable previousScreenIn) {
        super("Record - start");

        previousScreen = previousScreenIn;

        infoForm = new Form("INFO");
        infoForm.addCommand(okCommand);
        infoForm.setCommandListener(this);
        // Add Commands to this Form
        recordForm = this;
        recordForm.addCommand(stopCommand);
        recordForm.setCommandListener(this);

        // The time is taken when the form is built, before capture starts, and is saved with the
        // recording.
        dateText = Calendar.getInstance().getTime().toString();

        // Start a CaptureThread
        (new CaptureThread(this)).start();
    }

	
	// PlayerListener's method
    public final void playerUpdate(Player p, String event, Object eventData) {
        // Only the replay player registers this listener, so each of its events renames the form,
        // for example Replay - endOfMedia when playback ends.
        recordForm.setTitle("Replay - " + event); 
        System.out.println("playerUpdate: " + event);
    }


    /**
     * listRecordStores returns null when the suite has no stores, and then no delete is tried. If
     * the named store does not exist, deleteRecordStore throws; the error is shown on infoForm but
     * not rethrown, so Save goes on and later shows its own result.
     */
    private void deleteStore(String storeName) {
        if (RecordStore.listRecordStores() != null) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {
                infoForm.deleteAll();
                infoForm.append("deleteRMS Error - Exception:\n" + e.toString());
                J2MEPAVMidlet.display.setCurrent(infoForm);
            }
        }
    }


    /**
     * Listen to key presses.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == stopCommand) {
            try {
                // Stopping the recording must occur before the player
                if (recordControl != null) {
                    // commit completes writing to recordStream, so the bytes are copied only after
                    // it.
                    recordControl.stopRecord();
                    recordControl.commit();
                    recordedData = recordStream.toByteArray();
                    System.out.println("Recorded: " + recordedData.length);
                    recordStream.close();
                }
                
                player.stop();
                player.close();
                recordForm.setTitle("Record - stop"); 
                // Swapping the commands here makes Replay, Save and Upload reachable only after
                // this step has succeeded.
                recordForm.removeCommand(stopCommand);
                recordForm.addCommand(backCommand);
                recordForm.addCommand(replayCommand);
                recordForm.addCommand(saveCommand);
                recordForm.addCommand(uploadCommand);
                J2MEPAVMidlet.display.setCurrent(recordForm);
            } catch(Exception e) {
                infoForm.deleteAll();
                infoForm.append("Error - Exception:\n" + e.toString());
                J2MEPAVMidlet.display.setCurrent(infoForm);
            }
        } else if(c == replayCommand) {
            try {
                // Plays back the in-memory bytes using the type reported at capture. A player from an
                // earlier Replay is released first.
                if (replayPlayer != null) replayPlayer.close();
                // The player decodes the bytes collected by Stop, using the type reported at
                // capture.
                replayPlayer = Manager.createPlayer(new ByteArrayInputStream(recordedData), contentType);
                replayPlayer.realize();
                replayPlayer.prefetch();
                replayPlayer.start();
                replayPlayer.addPlayerListener(this);
                // videoControl now belongs to the replay player; if it has one, the form's items
                // are cleared and the replay picture takes the place of the live item.
                videoControl = (VideoControl)replayPlayer.getControl("VideoControl");
                if(videoControl != null) {
                    // Call videoControl.initDisplayMode sets the video to be an item
                    // in the GUIForm
                    Item videoItem = (Item)videoControl.initDisplayMode(
                        VideoControl.USE_GUI_PRIMITIVE, null);
                    videoItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER);
                    recordForm.deleteAll();
                    recordForm.append( videoItem );
                }
                recordForm.setTitle("Replay - "); 
                J2MEPAVMidlet.display.setCurrent(recordForm);
            } catch(Exception e) {
                infoForm.deleteAll();
                infoForm.append("Error - Exception:\n" + e.toString());
                J2MEPAVMidlet.display.setCurrent(infoForm);
            }
        } else if(c == saveCommand) {
            // Save recordData, contentType
            try {
                // save contentType, recordData
                this.deleteStore("RecordTypeV");
                // Cleared before the open so that the catch block does not close again the store
                // that was already closed above.
                recordStore = null;
                // Deleting the store and creating it again leaves exactly one record in it, the
                // latest save.
                recordStore = RecordStore.openRecordStore("RecordTypeV", true);
				
				// Metadata record: a 20480-byte clip of type video/3gpp gives
				// video/3gpp-:-20480:-: followed by the date text; the two separators differ.
				String recordInfo = contentType + "-:-" + recordedData.length + ":-:" + dateText;
                System.out.println(recordInfo);
				byte[] recordBytes = recordInfo.getBytes();
                recordStore.addRecord(recordBytes, 0, recordBytes.length);
				recordStore.closeRecordStore();
                
                this.deleteStore("RecordDataV");
                recordStore = null;
                recordStore = RecordStore.openRecordStore("RecordDataV", true);
                // The raw bytes go into their own store as a single record, kept apart from the
                // metadata string.
                recordStore.addRecord(recordedData, 0, recordedData.length);
                recordStore.closeRecordStore();
                System.out.println("SaveRMS ok");
                recordForm.setTitle("Save: Ok");
                recordForm.deleteAll();
                recordForm.append("Save Ok\n");
                recordForm.append("Type:   " + contentType + "\n");
                recordForm.append("Length: " + recordedData.length + "\n");
                recordForm.append("Date:   " + dateText);
                J2MEPAVMidlet.display.setCurrent(recordForm);
            } catch (Exception e) {
                try {
                    // Closes a store left open by a failed step; errors from this close are
                    // ignored so the original error is the one shown.
                    if (recordStore != null) recordStore.closeRecordStore();
                } catch (Exception ex) {}
                infoForm.deleteAll();
                infoForm.append("saveRMS Error - Exception:\n" + e.toString());
                J2MEPAVMidlet.display.setCurrent(infoForm);
            }
        } else if(c == uploadCommand) {
            // upload recordData to server
            try {

                // parse to get file's extension
                String fileExtension = null;
                // Lowercasing makes the substring tests ignore case, and the first match in this
                // order wins: video/3gpp gives .3gp and audio/x-wav gives .wav. A null contentType
                // throws here and ends on infoForm.
                String cType = contentType.toLowerCase();
                if(cType.indexOf("wav") != -1) {
                    fileExtension = ".wav";
                } else if(cType.indexOf("mpeg") != -1) {
                    fileExtension = ".mpg";
                } else if(cType.indexOf("mpg") != -1) {
                    fileExtension = ".mpg";
                } else if(cType.indexOf("3gpp") != -1) {
                    fileExtension = ".3gp";
                } else if(cType.indexOf("mp3") != -1) {
                    fileExtension = ".mp3";
                } else if(cType.indexOf("mp4") != -1) {
                    fileExtension = ".mp4";
                } else if(cType.indexOf("midi") != -1) {
                    fileExtension = ".mid";
                } else if(cType.indexOf("amr") != -1) {
                    fileExtension = ".amr";
                } else if(cType.indexOf("jpeg") != -1) {
                    fileExtension = ".jpg";
                } else if(cType.indexOf("gif") != -1) {
                    fileExtension = ".gif";
                } else {
                    // Any other type stops the upload here with a message on infoForm.
                    throw new Exception("Can't support content type " + contentType);
                }
                System.out.println(fileExtension);

                // SceneUploadForm displays itself when built and gets this form as the screen to
                // return to.
                new SceneUploadForm(recordedData, fileExtension, this);

            } catch(Exception e) {
                infoForm.deleteAll();
                infoForm.append("Error - Exception:\n" + e.toString());
                J2MEPAVMidlet.display.setCurrent(infoForm);
            }
        }  else if (c == okCommand){
            // Ok on infoForm leaves this form for the screen it came from, so the capture player
            // is released.
            if (player != null) player.close();
            J2MEPAVMidlet.display.setCurrent(previousScreen);
        } else if (c == backCommand) {
            try {
                // Only the replay player is closed here; Stop has already closed the capture
                // player.
                if (replayPlayer != null) {
                    replayPlayer.close();
                }
            } catch (Exception e) {}
            J2MEPAVMidlet.display.setCurrent(previousScreen);
        }
    }


    /**
     * These static setters and getters give CaptureThread access to the private capture state;
     * each setter returns the value it stored.
     */
    static Player setPlayer(VideoRecordForm recorder, Player playerIn)
    {
        recorder.player = playerIn;
        return playerIn;
    }

    static Player getPlayer(VideoRecordForm recorder)
    {
        return recorder.player;
    }

    static VideoControl setVideoControl(VideoRecordForm recorder, VideoControl videoControlIn)
    {
        recorder.videoControl = videoControlIn;
        return videoControlIn;
    }

    static VideoControl getVideoControl(VideoRecordForm recorder)
    {
        return recorder.videoControl;
    }

    static Form getRecordForm(VideoRecordForm recorder)
    {
        return recorder.recordForm;
    }

    static RecordControl setRecordControl(VideoRecordForm recorder, RecordControl recordControlIn)
    {
        recorder.recordControl = recordControlIn;
        return recordControlIn;
    }

    static RecordControl getRecordControl(VideoRecordForm recorder)
    {
        return recorder.recordControl;
    }

    static Form getInfoForm(VideoRecordForm recorder)
    {
        return recorder.infoForm;
    }

    static String setContentType(VideoRecordForm recorder, String contentTypeIn)
    {
        recorder.contentType = contentTypeIn;
        return contentTypeIn;
    }

    static String getContentType(VideoRecordForm recorder)
    {
        return recorder.contentType;
    }
}
