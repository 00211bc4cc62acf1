/*
 * Records audio into memory and lets the user replay, save or upload it. The constructor shows the
 * recording screen with a Stop command, starts a RecordStarter thread that sets up capture through
 * the package-private setters, and arms a one-second timer whose task reaches the tick count
 * through the accessors. Stop commits the recording into recordedData and swaps Stop for Back,
 * Replay, Save and Upload, which all work on that array and on the content type reported by
 * RecordControl. Save writes an info record and a data record to two stores in the format
 * PlaybackForm parses. Errors show the info form, whose Ok returns to the caller's screen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.rms.RecordStore;

public final class RecordForm extends Form implements CommandListener, PlayerListener {
    private Player capturePlayer;
    private Player replayPlayer;

    private RecordControl recordControl;
    /**
     * Receives the encoded audio while recording; package-private because RecordStarter assigns it
     * directly.
     */
    ByteArrayOutputStream recordBuffer;

    private Displayable returnScreen;
    private Form infoForm;
    private Form mainForm;

    private String recordDate;
    private String contentType;
    private byte[] recordedData;
    /**
     * Length of the capture in seconds, set through setElapsedSeconds and shown after Replay and
     * Save.
     */
    private int elapsedSeconds = 0;
    /**
     * Timer tick count; reset to 0 when a replay starts, so it then counts the replay rather than
     * the capture.
     */
    private int elapsedTicks = 0;

    private RecordStore recordStore = null;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set when Stop commits the data or the replay player reaches end of media; cleared again when
     * a replay starts.
     */
    private boolean finished = false;

    private Command stopCommand   = new Command("Stop",   Command.SCREEN, 1);
    private Command uploadCommand = new Command("Upload", Command.SCREEN, 2);
    private Command replayCommand = new Command("Replay", Command.SCREEN, 2);
    private Command saveCommand   = new Command("Save",   Command.SCREEN, 2);
    private Command okCommand     = new Command("Ok",     Command.OK,     3);
    private Command backCommand   = new Command("Back", Command.SCREEN, 1);

    public RecordForm(Displayable returnScreen) {
        super("0 sec - start");
        this.returnScreen = returnScreen;
        // The capture time is kept as Date.toString text and later saved in the info record.
        java.util.Date date = Calendar.getInstance().getTime();
        recordDate = date.toString();

        infoForm = new Form("INFO");
        infoForm.addCommand(okCommand);
        infoForm.setCommandListener(this);

        mainForm = this;
        mainForm.append("Recoding ...\n");
        mainForm.append("Date: " + recordDate + "\n");
        mainForm.addCommand(stopCommand);
        mainForm.setCommandListener(this);

        // Capture setup runs on its own thread and fills in capturePlayer, recordControl,
        // contentType and recordBuffer later. Until it finishes, those fields can still be null.
        RecordStarter recordStarter = new RecordStarter(this);
        recordStarter.start();

        scheduleTimer();
    }

    /**
     * Cancels the previous timer and task so only one tick is pending; each schedule fires once
     * after 1000 ms.
     */
    private void scheduleTimer() {
        if (timer != null) 
            timer.cancel();
        if (timerTask != null) 
            timerTask.cancel();
        timer = new Timer();
        timerTask = new RecordTimerTask(this);
        timer.schedule(timerTask, 1000L);
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event == PlayerListener.END_OF_MEDIA) {
            finished = true;
        }
        System.out.println("playerUpdate: "+event);
    }

    /**
     * listRecordStores returns null when this suite has no record stores, so deletion is skipped
     * then; any exception from deleteRecordStore, such as for a missing store, is ignored so that
     * saving can go on and create a fresh store.
     */
    private static void deleteStore(String storeName) {
        // only delete when any record store exists at all
        if (RecordStore.listRecordStores() != null) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception ex) {
            }
        }
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == stopCommand){ 
            try {
                if (recordControl != null) {
                    // stopRecord then commit finishes the recording and flushes it into
                    // recordBuffer; only after commit does toByteArray hold the whole capture.
                    recordControl.stopRecord();
                recordControl.commit(); 
                recordedData=recordBuffer.toByteArray();
                System.out.println("Recorded: "+recordedData.length);
                recordBuffer.close();
                finished = true;
                }

                // If RecordStarter has not yet set capturePlayer, this throws and the catch shows
                // the info form instead of adding the new commands.
                capturePlayer.stop();
                capturePlayer.close();
                // The commands that need recorded data are added only here, after a successful
                // stop, so they cannot run before recordedData is set.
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
        } else if (c == replayCommand) {
            try {

                // The replay player is built from the bytes in memory, using the type
                // RecordControl reported, and goes through realize, prefetch and start in that
                // order. A player from an earlier Replay is released first.
                if (replayPlayer != null) replayPlayer.close();
                replayPlayer = Manager.createPlayer(
                        new ByteArrayInputStream(recordedData), contentType);

                replayPlayer.realize();
                replayPlayer.prefetch();
                replayPlayer.start();

        replayPlayer.addPlayerListener(this);

    mainForm.setTitle("0 sec");
            mainForm.deleteAll();
                mainForm.append("Replaying ...");
                mainForm.append("Date:   " + recordDate + "\n");
                mainForm.append("Type:   " + contentType + "\n");
                mainForm.append("Length: " + recordedData.length + "\n");

                // Shows the capture length, not the replay position, since elapsedSeconds is left
                // unchanged here.
                mainForm.append("Total Record Elapse: " + elapsedSeconds + " sec\n");

        // Resetting ticks and finished and rearming the timer makes the timer task count the
        // replay from zero.
        elapsedTicks = 0;
        finished = false;
        scheduleTimer();

                J2MEPAVMidlet.display.setCurrent(mainForm);
            } catch (Exception e) {
                infoForm.deleteAll();
                infoForm.append("Error - Exception:\n" + e.toString());
                J2MEPAVMidlet.display.setCurrent(infoForm);
            }
        } else if (c == saveCommand) {
                // Declared outside the try so the error message can report it when addRecord fails
                // for lack of space.
                int sizeAvail = 0;
                try {
                    // delete old RMS before create new one
                    deleteStore("RecordTypeA");

                    recordStore = null;
                    recordStore = RecordStore.openRecordStore("RecordTypeA", true);

                    // add info(as type, length, data, etc) in First record
                    String recordInfo =
                        contentType+"-:-"+recordedData.length+":-:"+recordDate;
                    byte[] recordBytes = recordInfo.getBytes();

                    recordStore.addRecord(recordBytes, 0, recordBytes.length);
                    System.out.println(recordInfo + " size: " + recordBytes.length);
                    recordStore.closeRecordStore();

                    // delete old RMS before create new one
                    deleteStore("RecordDataA");
                    recordStore=null;

                    recordStore = RecordStore.openRecordStore("RecordDataA", true);
                    sizeAvail = recordStore.getSizeAvailable();
                    System.out.println("size: " + recordStore.getSize() + 
                        " sizeAvail: " + sizeAvail);

                    recordStore.addRecord(recordedData, 0, recordedData.length);
                    recordStore.closeRecordStore();

                    System.out.println("SaveRMS ok");

                    mainForm.setTitle("Save: Ok");
                    mainForm.deleteAll();
                    mainForm.append("Date:   " + recordDate);
                    mainForm.append("Type:   " + contentType + "\n");
                    mainForm.append("Length: " + recordedData.length + "\n");
                    mainForm.append("Total Record Elapse: " + elapsedSeconds + " sec\n");

                J2MEPAVMidlet.display.setCurrent(mainForm);

                } catch (Exception e) {
                    try {
                        // Closes whichever store was open when the failure happened; a close
                        // failure is ignored so the error form is still shown.
                        if (recordStore != null) recordStore.closeRecordStore();
                    } catch (Exception ex) {}
                    infoForm.deleteAll();
                    infoForm.append("saveRMS Error - Exception:\n" 
                        + e.toString() + "\n");
                    infoForm.append("sizeAvail: "+ sizeAvail
                    +" dataLength: "+recordedData.length);

            J2MEPAVMidlet.display.setCurrent(infoForm);
        } 
        } else if (c == uploadCommand) {
            try {
            String ext=null;
            String ctype=contentType.toLowerCase();
                    // Substring tests run in this order and the first match wins, so audio/x-wav
                    // gives .wav and audio/amr gives .amr; a type matching none throws and shows
                    // the info form.
                    if (ctype.indexOf("wav")!=-1) 
                ext=".wav";
                else if (ctype.indexOf("mpg")!=-1) 
                ext=".mpg";
                else if (ctype.indexOf("3gpp")!=-1) 
                ext=".3gp";
                else if (ctype.indexOf("mp3")!=-1) 
                ext=".mp3";
                else if (ctype.indexOf("mp4")!=-1) 
                ext=".mp4";
                else if (ctype.indexOf("midi")!=-1) 
                ext=".mid";
                else if (ctype.indexOf("amr")!=-1) 
                ext=".amr";
                else if (ctype.indexOf("jpeg")!=-1) 
                ext=".jpg";
                else if (ctype.indexOf("gif")!=-1) 
                ext=".gif";
            else 
                throw new Exception("Can't support content type "+ contentType);

            // UploadForm makes itself the current screen and returns to this form on Back or Ok.
            new UploadForm(recordedData, ext, this);
            } catch (Exception e) {
                infoForm.deleteAll();
                infoForm.append("Error - Exception:\n" + e.toString());
                J2MEPAVMidlet.display.setCurrent(infoForm);
        }
        } else if (c == okCommand) {
            // The info form leaves this form, so the capture player is released.
            if (capturePlayer != null) capturePlayer.close();
            J2MEPAVMidlet.display.setCurrent(returnScreen);
        } else if (c == backCommand) {
            try {
                // Back closes the replay player; the capture player was already closed by the Stop
                // that added this command.
                if (replayPlayer != null) replayPlayer.close();
            } catch (Exception e) {}
            J2MEPAVMidlet.display.setCurrent(returnScreen);
        }
    }

    // accessors used by the recording thread and the timer task
    int incrementTicks(int step) {
        return ++elapsedTicks;
    }

    Form getMainForm() {
        return mainForm;
    }

    int getElapsedTicks() {
        return elapsedTicks;
    }

    boolean isFinished() {
        return finished;
    }

    void rescheduleTimer() {
        scheduleTimer();
    }

    /**
     * The setters return the value they store.
     */
    int setElapsedSeconds(int seconds) {
        elapsedSeconds = seconds;
        return seconds;
    }

    Player setCapturePlayer(Player player) {
        capturePlayer = player;
        return player;
    }

    Player getCapturePlayer() {
        return capturePlayer;
    }

    RecordControl setRecordControl(RecordControl control) {
        recordControl = control;
        return control;
    }

    RecordControl getRecordControl() {
        return recordControl;
    }

    Form getInfoForm() {
        return infoForm;
    }

    String setContentType(String type) {
        contentType = type;
        return type;
    }

    String getContentType() {
        return contentType;
    }

}
