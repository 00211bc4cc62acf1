import java.util.TimerTask;

/**
 * One tick of PlaybackForm's seconds counter. While the clip has not ended it counts a second,
 * shows it in the title and schedules the next tick.
 */
final class PlaybackTimerTask extends TimerTask {
    private final PlaybackForm playbackForm;

    PlaybackTimerTask(PlaybackForm playbackForm) {
        this.playbackForm = playbackForm;
    }

    public final void run() {
        if (playbackForm.isFinished())
            return;
        int seconds = playbackForm.incrementTicks(1);
        playbackForm.getPlaybackForm().setTitle(seconds + " sec");
        playbackForm.rescheduleTimer();
    }
}
