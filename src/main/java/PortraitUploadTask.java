import javax.microedition.lcdui.Form;

/**
 * Posts PortraitUploadForm's photo off the event thread and shows the wait message meanwhile.
 */
final class PortraitUploadTask implements Runnable {
    private final PortraitUploadForm uploadForm;

    PortraitUploadTask(PortraitUploadForm uploadForm) {
        this.uploadForm = uploadForm;
    }

    public final void run() {
        Form infoForm = PortraitUploadForm.getInfoForm(uploadForm);
        infoForm.deleteAll();
        infoForm.append("Uploading, please wait... \n");
        J2MEPAVMidlet.display.setCurrent(infoForm);

        uploadForm.upload(PortraitUploadForm.getImageData(uploadForm), uploadForm.uploadUrl);
    }
}
