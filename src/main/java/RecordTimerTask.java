import java.util.TimerTask;

import javax.microedition.media.Player;

/**
 * One tick of RecordForm's seconds counter. While the form is not finished it counts a second,
 * shows it in the title and schedules the next tick. While the capture player runs, the count is
 * also kept as the recording's length.
 */
final class RecordTimerTask extends TimerTask {
    private final RecordForm recordForm;

    RecordTimerTask(RecordForm recordForm) {
        this.recordForm = recordForm;
    }

    public final void run() {
        if (recordForm.isFinished())
            return;
        int seconds = recordForm.incrementTicks(1);
        Player capturePlayer = recordForm.getCapturePlayer();
        if (capturePlayer != null && capturePlayer.getState() == Player.STARTED)
            recordForm.setElapsedSeconds(seconds);
        recordForm.getMainForm().setTitle(seconds + " sec");
        recordForm.rescheduleTimer();
    }
}
