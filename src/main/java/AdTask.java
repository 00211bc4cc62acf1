import java.util.TimerTask;

/**
 * PhotoFrame's ad task, scheduled once adDelay after the frame opens: it makes the ad visible and
 * slides it in from the top.
 */
final class AdTask extends TimerTask {
    private final PhotoFrame frame;

    AdTask(PhotoFrame frame) {
        this.frame = frame;
    }

    public final void run() {
        PhotoFrame.setAdVisible(frame, true);
        PhotoFrame.runAdAnimation(frame);
    }
}
