import javax.microedition.lcdui.Form;

/**
 * Posts UploadForm's recording off the event thread and shows the wait message meanwhile.
 */
final class UploadTask implements Runnable {
    private final UploadForm uploadForm;

    UploadTask(UploadForm uploadForm) {
        this.uploadForm = uploadForm;
    }

    public final void run() {
        Form resultForm = uploadForm.getResultForm();
        resultForm.deleteAll();
        resultForm.append("Uploading, please wait... \n");
        J2MEPAVMidlet.display.setCurrent(resultForm);

        uploadForm.upload(uploadForm.getRecordData(), uploadForm.uploadUrl);
    }
}
