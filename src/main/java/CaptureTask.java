/**
 * Takes CameraScreen's snapshot off the event thread, so the wait message can be drawn while
 * getSnapshot works.
 */
final class CaptureTask implements Runnable {
    private final CameraScreen camera;

    CaptureTask(CameraScreen camera) {
        this.camera = camera;
    }

    public final void run() {
        CameraScreen.captureImage(camera);
    }
}
