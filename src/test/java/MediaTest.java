import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;

import org.junit.Test;

/** Jobs 5, 6, 7, 10, 11, 13, 14, 15 and 17 on the stand-in for the phone's media system. */
public class MediaTest extends Phone {

    @Test
    public void photoCapturesTheCameraPictureIntoAFrameAndBackRestartsTheViewfinder() throws Exception {
        open("Photo (P)");
        select("encoding=png");
        Displayable camera = awaitTitle("encoding=png");
        assertEquals(200, item(camera, ImageItem.class).getImage().getWidth());
        press("Capture");
        awaitText("Capturing, please wait");
        awaitTitle("Photo Frame:200x150");
        press("Back");
        await(shown -> shown == camera);
    }

    @Test
    public void audioRecordsReplaysSavesAndPlaysBackTheMicrophone() throws Exception {
        open("Audio (A)");
        select("Record");
        awaitTitle("1 sec");
        awaitText("Type:   audio/x-wav");
        awaitTitle("3 sec");
        press("Stop");
        // the replay counts the clip's 2.5 s and keeps the recording's seconds
        press("Replay");
        Displayable replay = awaitText("Total Record Elapse: 3 sec");
        awaitTitle("2 sec");
        Thread.sleep(1500);
        assertEquals("2 sec", replay.getTitle());
        press("Save");
        Displayable saved = awaitTitle("Save: Ok");
        assertTrue(text(saved), text(saved).contains("Length: " + wav.length()));
        assertTrue(text(saved), text(saved).contains("Total Record Elapse: 3 sec"));
        press("Back");

        select("PlayBack");
        Displayable playback = awaitText("Type:   audio/x-wav");
        assertTrue(text(playback), text(playback).contains("Length: " + wav.length()));
        awaitTitle("2 sec");
        Thread.sleep(1500);
        assertEquals("2 sec", playback.getTitle());
    }

    @Test
    public void videoRecordsSavesAndPlaysBackTheCamera() throws Exception {
        open("Video (V)");
        select("Record");
        Displayable record = awaitTitle("Record - start");
        item(record, ImageItem.class);
        press("Stop");
        awaitTitle("Record - stop");
        press("Save");
        awaitTitle("Save: Ok");
        press("Back");

        select("PlayBack");
        Displayable playback = awaitTitle("PlayBack - FindRecord");
        assertTrue(text(playback), text(playback).contains("Type:   video/mpeg"));
        assertTrue(text(playback), text(playback).contains("Length: " + mpg.length()));
        press("Play");
        awaitText("video/mpeg, " + mpg.length() + " bytes");
    }

    @Test
    public void aboutListsCaptureAndTheCaptureControls() throws Exception {
        open("About");
        String about = text(awaitTitle("About"));
        assertTrue(about, about.contains("capture, "));
        assertTrue(about, about.contains("Your mobile support 1 audio controls"));
        assertTrue(about, about.contains("Your mobile support 2 video controls"));
        assertTrue(about, about.contains("RecordControl"));
        assertTrue(about, about.contains("VideoControl"));
    }

    @Test
    public void playbackWithNothingSavedSaysSo() throws Exception {
        open("Audio (A)");
        select("PlayBack");
        awaitText("There is no stored record find!");
        press("Back");

        open("Video (V)");
        select("PlayBack");
        awaitTitle("PlayBack - NoRecord");
    }
}
