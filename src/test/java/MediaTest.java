import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 5, 6, 7, 10, 11, 13, 14, 15 and 17 on the stand-in for the phone's media system. */
public class MediaTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Before
    public void startMidlet() {
        Phone.restart(true);
    }

    @Test
    public void photoCapturesTheCameraPictureIntoAFrameAndBackRestartsTheViewfinder() throws Exception {
        Phone.open("Photo (P)");
        Phone.select("encoding=png");
        Displayable camera = Phone.awaitTitle("encoding=png");
        assertEquals(200, Phone.item(camera, ImageItem.class).getImage().getWidth());
        Phone.press("Capture");
        Phone.awaitText("Capturing, please wait");
        Phone.awaitTitle("Photo Frame:200x150");
        Phone.press("Back");
        Phone.await(shown -> shown == camera);
    }

    @Test
    public void audioRecordsSavesAndPlaysBackTheMicrophone() throws Exception {
        Phone.open("Audio (A)");
        Phone.select("Record");
        Phone.awaitTitle("1 sec");
        Phone.awaitText("Type:   audio/x-wav");
        Phone.awaitTitle("2 sec");
        Phone.press("Stop");
        Phone.press("Save");
        Displayable saved = Phone.awaitTitle("Save: Ok");
        assertTrue(Phone.text(saved), Phone.text(saved).contains("Length: " + Phone.wav.length()));
        assertTrue(Phone.text(saved), Phone.text(saved).matches("(?s).*Total Record Elapse: [23] sec.*"));
        Phone.press("Back");

        Phone.select("PlayBack");
        Displayable playback = Phone.awaitText("Type:   audio/x-wav");
        assertTrue(Phone.text(playback), Phone.text(playback).contains("Length: " + Phone.wav.length()));
        // the clip lasts 2.5 s: the title counts to 2 sec and stops there
        Phone.awaitTitle("2 sec");
        Thread.sleep(1500);
        assertEquals("2 sec", playback.getTitle());
    }

    @Test
    public void videoRecordsSavesAndPlaysBackTheCamera() throws Exception {
        Phone.open("Video (V)");
        Phone.select("Record");
        Displayable record = Phone.awaitTitle("Record - start");
        Phone.item(record, ImageItem.class);
        Phone.press("Stop");
        Phone.awaitTitle("Record - stop");
        Phone.press("Save");
        Phone.awaitTitle("Save: Ok");
        Phone.press("Back");

        Phone.select("PlayBack");
        Displayable playback = Phone.awaitTitle("PlayBack - FindRecord");
        assertTrue(Phone.text(playback), Phone.text(playback).contains("Type:   video/mpeg"));
        assertTrue(Phone.text(playback), Phone.text(playback).contains("Length: " + Phone.mpg.length()));
        Phone.press("Play");
        Phone.awaitText("video/mpeg, " + Phone.mpg.length() + " bytes");
    }

    @Test
    public void aboutListsCaptureAndTheCaptureControls() throws Exception {
        Phone.open("About");
        String about = Phone.text(Phone.awaitTitle("About"));
        assertTrue(about, about.contains("capture, "));
        assertTrue(about, about.contains("Your mobile support 1 audio controls"));
        assertTrue(about, about.contains("Your mobile support 2 video controls"));
        assertTrue(about, about.contains("RecordControl"));
        assertTrue(about, about.contains("VideoControl"));
    }

    @Test
    public void playbackWithNothingSavedSaysSo() throws Exception {
        Phone.open("Audio (A)");
        Phone.select("PlayBack");
        Phone.awaitText("There is no stored record find!");
        Phone.press("Back");

        Phone.open("Video (V)");
        Phone.select("PlayBack");
        Phone.awaitTitle("PlayBack - NoRecord");
    }
}
