/*
 * Drives the photo, audio and video screens, About and playback against the capture inputs written
 * by Phone.start: a 2.5 s WAV (20000 frames at 8000 Hz), a 200 by 150 PNG that is black except one
 * pixel, and 40000 random bytes as the MPEG clip. Tests check what the screens show: titles that
 * count seconds, type and length lines, pixels and player states.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 5, 6, 7, 10, 11, 13, 14, 15 and 17 on the stand-in for the phone's media system. */
public class MediaTest extends Phone {

    @Test
    public void photoCapturesTheCameraPictureIntoAFrameAndBackRestartsTheViewfinder() throws Exception {
        open("Photo (P)");
        select("encoding=png");
        Displayable camera = awaitTitle("encoding=png");
        // The viewfinder shows the camera PNG, which is 200 wide.
        assertEquals(200, item(camera, ImageItem.class).getImage().getWidth());
        press("Capture");
        // The capture runs off the event thread, so this message can appear before the frame does.
        awaitText("Capturing, please wait");
        PhotoFrame frame = awaitPhotoFrame();
        // a repaint of the photo's centre alone draws the (black) photo there
        Image screen = Image.createImage(frame.getWidth(), frame.getHeight());
        Graphics clipped = screen.getGraphics();
        clipped.setClip(frame.getWidth() / 2, frame.getHeight() / 2, 1, 1);
        frame.paint(clipped);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, frame.getWidth() / 2, frame.getHeight() / 2, 1, 1);
        // The camera PNG is black everywhere but (10, 20), so its centre pixel is 0 once the alpha
        // byte is masked off.
        assertEquals(0, pixel[0] & 0xffffff);
        press("Back");
        await(shown -> shown == camera);
    }

    @Test
    public void photoFallsBackToTheImageCaptureOnAPhoneWithoutVideoCapture() throws Exception {
        // System properties hold for the whole JVM, so the finally block puts the clip back for
        // the tests that follow.
        System.setProperty("capture.video", "");
        try {
            open("Photo (P)");
            select("encoding=png");
            assertEquals(200, item(awaitTitle("encoding=png"), ImageItem.class).getImage().getWidth());
        } finally {
            System.setProperty("capture.video", mpg.getPath());
        }
    }

    @Test
    public void audioRecordsReplaysSavesAndPlaysBackTheMicrophone() throws Exception {
        open("Audio (A)");
        select("Record");
        awaitTitle("1 sec");
        awaitText("Type:   audio/x-wav");
        // Waiting for "3 sec" makes the recorder tick three times while the capture player runs,
        // which the saved screen reports as the record's elapse.
        awaitTitle("3 sec");
        press("Stop");
        // the replay counts the clip's 2.5 s and keeps the recording's seconds
        press("Replay");
        Displayable replay = awaitText("Total Record Elapse: 3 sec");
        awaitTitle("2 sec");
        Thread.sleep(1500);
        // The clip lasts 2.5 s, so the counter reaches 2 and then stops rescheduling once the clip
        // ends; 1.5 s later the title must still read 2 sec.
        assertEquals("2 sec", replay.getTitle());
        press("Save");
        Displayable saved = awaitTitle("Save: Ok");
        // The length is the WAV file's size, header included.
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
        // The video record is the clip's bytes, 40000 of them.
        assertTrue(text(playback), text(playback).contains("Length: " + mpg.length()));
        press("Play");
        awaitText("video/mpeg, " + mpg.length() + " bytes");
        // Play again releases the first player
        Field field = VideoPlaybackScreen.class.getDeclaredField("player");
        field.setAccessible(true);
        // The field is read from the shown screen, so that screen must be a VideoPlaybackScreen.
        Player first = (Player) field.get(playback);
        press("Play");
        assertEquals(Player.CLOSED, first.getState());
    }

    @Test
    public void aboutListsCaptureAndTheCaptureControls() throws Exception {
        open("About");
        String about = text(awaitTitle("About"));
        assertTrue(about, about.contains("capture, "));
        // The counts are those of the emulated phone's capture controls.
        assertTrue(about, about.contains("Your mobile support 1 audio controls"));
        assertTrue(about, about.contains("Your mobile support 2 video controls"));
        assertTrue(about, about.contains("RecordControl"));
        assertTrue(about, about.contains("VideoControl"));
    }

    @Test
    public void playbackWithNothingSavedSaysSo() throws Exception {
        open("Audio (A)");
        select("PlayBack");
        // Stores are cleared before each test, so no record exists.
        awaitText("There is no stored record find!");
        press("Back");

        open("Video (V)");
        select("PlayBack");
        awaitTitle("PlayBack - NoRecord");
    }

    @Test
    public void playbackOfAnInfoRecordLongerThanItsBufferShowsTheReadError() throws Exception {
        // The type string plus this suffix makes a record longer than the buffer the playback
        // screens read it into, which they report as readRMS Error.
        String info = "-:-4:-:Fri Dec 18 10:00:00 UTC 2026";
        save("RecordTypeA", "audio/x-wav; codecs=1; rate=8000; bits=16; channels=1; endian=little" + info);
        save("RecordDataA", "data");
        save("RecordTypeV", "video/mpeg; codecs=mp1v; width=176; height=144; rate=15; profile=simple" + info);
        save("RecordDataV", "data");
        open("Audio (A)");
        select("PlayBack");
        awaitText("readRMS Error");
        // Ok leaves the error before the video check.
        press("Ok");

        open("Video (V)");
        select("PlayBack");
        awaitText("readRMS Error");
    }

    private static void save(String name, String record) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        // record.length() is the byte count only because these strings are ASCII.
        store.addRecord(record.getBytes(), 0, record.length());
        store.closeRecordStore();
    }
}
