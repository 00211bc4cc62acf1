import javax.microedition.lcdui.Form;

/**
 * Posts SceneUploadForm's video off the event thread and shows the wait message meanwhile.
 */
final class SceneUploadTask implements Runnable {
    private final SceneUploadForm uploadForm;

    SceneUploadTask(SceneUploadForm uploadForm) {
        this.uploadForm = uploadForm;
    }

    public final void run() {
        Form infoForm = SceneUploadForm.getInfoForm(uploadForm);
        infoForm.deleteAll();
        infoForm.append("Uploading, please wait... \n");
        J2MEPAVMidlet.display.setCurrent(infoForm);

        uploadForm.upload(SceneUploadForm.getVideoData(uploadForm), uploadForm.uploadUrl);
    }
}
