/*
 * Sets up audio capture on a separate thread for a RecordForm: it creates and prepares a capture
 * player, fetches its RecordControl and, when one exists, publishes the content type, points
 * recording at a fresh in-memory buffer and starts recording. Results go into the form's fields,
 * and any exception shows the form's info screen.
 */
import java.io.ByteArrayOutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.control.RecordControl;

final class RecordStarter extends Thread {
    private final RecordForm recordForm;

    RecordStarter(RecordForm recordForm) {
        this.recordForm = recordForm;
    } 

    public final void run() {
        try {
        recordForm.setCapturePlayer(Manager.createPlayer("capture://audio"));

        recordForm.getCapturePlayer().realize();
        recordForm.getCapturePlayer().prefetch();

        // A null control means this player cannot record; the player is then stopped, closed and
        // the info form shown.
        recordForm.setRecordControl((RecordControl)recordForm.getCapturePlayer().getControl("RecordControl"));
            if (recordForm.getRecordControl() == null) {
                recordForm.getInfoForm().deleteAll();
                recordForm.getInfoForm().append("Your mobile does not support RecordControl! Good-Bye.");
                System.out.println("Your mobile does not support RecordControl! Good-Bye.");

                recordForm.getCapturePlayer().stop();
                recordForm.getCapturePlayer().close();
                J2MEPAVMidlet.display.setCurrent(recordForm.getInfoForm());
                return;
            }

            recordForm.setContentType(recordForm.getRecordControl().getContentType());
        System.out.println("recordType: "+recordForm.getContentType());
        recordForm.getMainForm().append("Type:   "+recordForm.getContentType()+"\n");

            recordForm.recordBuffer = new ByteArrayOutputStream();

            // The record stream is set before startRecord, and capture begins once the player
            // itself starts.
            recordForm.getRecordControl().setRecordStream(recordForm.recordBuffer);
        recordForm.getRecordControl().startRecord();
        recordForm.getCapturePlayer().start();

        J2MEPAVMidlet.display.setCurrent(recordForm.getMainForm());

        } catch (Exception e) {
            recordForm.getInfoForm().deleteAll();
            recordForm.getInfoForm().append("Error: Exception:\n" + e.toString());
            J2MEPAVMidlet.display.setCurrent(recordForm.getInfoForm());
        }
    }
}
