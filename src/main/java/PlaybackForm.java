/*
 * Plays back the most recently saved recording: the constructor reads an info record and a data
 * record from two record stores, shows the stored date, type and length, starts a one-second timer
 * and plays the bytes through a media player built on an in-memory stream. Playback state lives in
 * elapsedTicks and finished, which the timer task reaches through the package-private accessors,
 * while playerUpdate sets finished at end of media. Errors from loading or playing replace the
 * screen with the info form, whose Ok returns to the caller's screen, as does Back after closing
 * the player.
 */
import java.io.ByteArrayInputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class PlaybackForm extends Form implements CommandListener, PlayerListener {
    private Player player;

    private Displayable returnScreen;
    private Form infoForm;
    private Form playbackForm;

    private String recordType;
    private String recordDate;
    private byte[] recordedData;
    private int elapsedTicks = 0;

    private RecordStore recordStore = null;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set only when the player reports end of media; nothing in this class clears it again.
     */
    private boolean finished = false;

    private Command okCommand   = new Command("Ok", Command.OK, 3);
    private Command backCommand = new Command("Back", Command.SCREEN, 1);

    public PlaybackForm(Displayable returnScreen) {
        super("PlayBack - ");
        this.returnScreen = returnScreen;

        infoForm = new Form("INFO");
        infoForm.addCommand(okCommand);
        infoForm.setCommandListener(this);

        playbackForm = this;
            playbackForm.addCommand(backCommand);
        playbackForm.setCommandListener(this);
        // Shown first, so that an error while loading or playing stays on top.
        J2MEPAVMidlet.display.setCurrent(playbackForm);

        // loadRecords may already have shown the info form after an exception; the message is
        // appended to this form either way.
        if (!loadRecords()) {
            playbackForm.append("There is no stored record find!\nRecord/Save first!");
        } else { 
        playbackForm.setTitle("0 sec - start");
        playbackForm.append("PlayBack ...");
                playbackForm.append("Date:   " + recordDate);
                playbackForm.append("Type:   " + recordType + "\n");
                playbackForm.append("Length: " + recordedData.length + "\n");
        
        // The timer is armed before the player is created, so ticks begin even if player creation
        // then fails.
        scheduleTimer();

        try {
            // The player reads the bytes loaded by loadRecords with the stored content type, and
            // is taken through realize, prefetch and start in turn.
            player = Manager.createPlayer(new ByteArrayInputStream(recordedData), recordType);
        player.realize();
        player.prefetch();
        player.start();
        
        // The listener is attached only after start, so finished depends on END_OF_MEDIA arriving
        // after this call.
        player.addPlayerListener(this);

                } catch (Exception e) {
            infoForm.deleteAll();
            infoForm.append("Error - Exception:\n" + e.toString());
            J2MEPAVMidlet.display.setCurrent(infoForm);
        }
        } // else
    }

    /**
     * Cancels any earlier timer and task before arming a new one, so at most one tick is pending;
     * each schedule fires once after 1000 ms, so a further tick needs another call, which
     * rescheduleTimer allows.
     */
    private void scheduleTimer() {
        if (timer != null) 
            timer.cancel();
        if (timerTask != null) 
            timerTask.cancel();
        timer = new Timer();
        timerTask = new PlaybackTimerTask(this);
        timer.schedule(timerTask, 1000L);
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // The event string is compared by reference with the PlayerListener constant.
        if (event == PlayerListener.END_OF_MEDIA) {
            finished = true;
        }
        System.out.println("playerUpdate: "+event);
    }

    /**
     * Returns false when either store has no records. On an exception the open store is closed,
     * the info form is shown and false is returned.
     */
    private boolean loadRecords() {
        // Cleared when either store is empty or on an exception; after an empty store the loading
        // still runs to the end.
        boolean isLoad=true;
        try {
        // Fallback size used when the info store holds no records, so recordedData is then 5000
        // zero bytes.
        int recordSize=5000;

        final int BUFFER_SIZE = 100;
        // Each info record is copied into this 100-byte buffer from offset 0.
        byte[] buffer = new byte[BUFFER_SIZE];

        // Create new record store if none available
        recordStore = RecordStore.openRecordStore("RecordTypeA", true);
        System.out.println("RECORD_TYPE has: " + recordStore.getNumRecords() + " record");

        if (recordStore.getNumRecords() < 1) {
            isLoad = false;
        }

        // info record: type-:-length:-:date
        for (int i = 1; i <= recordStore.getNumRecords(); i++) {
            int infoLength = recordStore.getRecord(i, buffer, 0);
            String recordInfo = new String(buffer,0,infoLength);

            // Parses type-:-length:-:date; for "audio/amr-:-3200:-:d", typeEnd is 9 and lengthEnd
            // is 16, giving type "audio/amr", size 3200 and date "d". With several records, the
            // last one read sets all three fields.
            int typeEnd=recordInfo.indexOf("-:-");
            int lengthEnd=recordInfo.indexOf(":-:");
            recordType=recordInfo.substring(0,typeEnd);
            recordSize=Integer.parseInt(recordInfo.substring(typeEnd+3,lengthEnd));
            recordDate=recordInfo.substring(lengthEnd+3);
            System.out.println("Record #" + i + ": " + recordType + " " + recordSize + " " + recordDate);
        }

        recordStore.closeRecordStore();

        // Sized from the parsed length so that the data record fits the array from offset 0.
        recordedData = new byte[recordSize];

        // Create new record store if none available
        recordStore = RecordStore.openRecordStore("RecordDataA", true);
        System.out.println("RECORD_STORE has: " + recordStore.getNumRecords() + " record");

        if (recordStore.getNumRecords() < 1) {
            isLoad = false;
        }

        // Each data record is copied into recordedData at offset 0, so a later record overwrites
        // an earlier one; RecordForm's save leaves one record per store.
        for (int i = 1; i <= recordStore.getNumRecords(); i++) {
            int dataLength = recordStore.getRecord(i, recordedData, 0);
            System.out.println("Record #" + i + ": " + dataLength );
        }
    
        recordStore.closeRecordStore();

             
        } catch (Exception e) {
            isLoad = false;
            try {
                // Closes the store left open by the failing step; a failure while closing is
                // ignored so the error form is still shown.
                if (recordStore != null) recordStore.closeRecordStore();
            } catch (Exception ex) {}
            infoForm.deleteAll();
            infoForm.append("readRMS Error - Exception:\n" + e.toString());
            J2MEPAVMidlet.display.setCurrent(infoForm);
        }
        return isLoad;
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == okCommand) {
            J2MEPAVMidlet.display.setCurrent(returnScreen);
        } else if (c == backCommand) {
            try {
                // Back releases the player before returning; a close failure is ignored so
                // navigation still happens.
                if (player != null) player.close();
            } catch (Exception e) {}
            J2MEPAVMidlet.display.setCurrent(returnScreen);
        }
    }

    // accessors used by the timer task
    int incrementTicks(int step) {
        return ++elapsedTicks;
    }

    Form getPlaybackForm() {
        return playbackForm;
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

}
