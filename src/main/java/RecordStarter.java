import java.io.ByteArrayOutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.control.RecordControl;

/**
 * Sets up capture off the constructing thread, because realize and prefetch can block, and stores
 * the results in the RecordForm.
 */
final class RecordStarter extends Thread {
    private final RecordForm recordScreen;

    RecordStarter(RecordForm recordForm) {
        this.recordScreen = recordForm;
    } 

    public final void run() {
        try {
        recordScreen.setPlaybackPlayer(Manager.createPlayer("capture://audio"));

        recordScreen.getPlaybackPlayer().realize();
        recordScreen.getPlaybackPlayer().prefetch();

        recordScreen.setRecordControl((RecordControl)recordScreen.getPlaybackPlayer().getControl("RecordControl"));
            // A null control means the device cannot record. The capture player is closed and only
            // the info form is shown.
            if (recordScreen.getRecordControl() == null) {
                recordScreen.getInfoForm().deleteAll();
                recordScreen.getInfoForm().append("Your mobile does not support RecordControl! Good-Bye.");
                System.out.println("Your mobile does not support RecordControl! Good-Bye.");

                recordScreen.getPlaybackPlayer().stop();
                recordScreen.getPlaybackPlayer().close();
                J2MEPAVMidlet.display.setCurrent(recordScreen.getInfoForm());
                return;
            }

            recordScreen.setContentType((recordScreen.getRecordControl()).getContentType());
        System.out.println("recordType: "+recordScreen.getContentType());
        recordScreen.getMainForm().append("Type:   "+recordScreen.getContentType()+"\n");

            recordScreen.recordBuffer = new ByteArrayOutputStream();

            // The stream must be set before startRecord. Bytes flow only once the player is
            // started after it.
            recordScreen.getRecordControl().setRecordStream(recordScreen.recordBuffer);
        recordScreen.getRecordControl().startRecord();
        recordScreen.getPlaybackPlayer().start();

        J2MEPAVMidlet.display.setCurrent(recordScreen.getMainForm());

        } catch (Exception e) {
            recordScreen.getInfoForm().deleteAll();
            recordScreen.getInfoForm().append("Error: Exception:\n" + e.toString());
            J2MEPAVMidlet.display.setCurrent(recordScreen.getInfoForm());
        }
    }
}
