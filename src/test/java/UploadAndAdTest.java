/*
 * Checks uploads of photo, audio and video recordings and the ad on the photo frame against the
 * local HTTP server. Each upload test picks a category and then expects the form to show the
 * server's "Kept" line. The kept file must then match the capture input. The uploads folder lasts
 * the whole class, so each test uses its own category, which keeps the one-file check in kept()
 * valid.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Jobs 8, 9, 12 and 16 on the stand-in for the vendor's and the upload servers. */
public class UploadAndAdTest extends Phone {

    /** The one file the server kept under the category, after the form showed the server's line. */
    private static File kept(String category, String extension) {
        // Waiting for the server's line first means the file is fully written before the folder is
        // listed.
        Displayable answer = awaitText("Kept " + category + "/");
        File[] files = new File(uploads, category).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(extension));
        // The server's line names the kept file and its byte count, and both must agree with the
        // file on disk.
        assertTrue(text(answer), text(answer).contains(files[0].getName() + ", " + files[0].length() + " bytes"));
        return files[0];
    }

    private static Displayable capturePhoto() throws Exception {
        open("Photo (P)");
        select("encoding=png");
        awaitTitle("encoding=png");
        press("Capture");
        // awaitPhotoFrame returns only once the capture thread has ended.
        return awaitPhotoFrame();
    }

    @Test
    public void photoUploadPostsTheSnapshotUnderTheChosenCategory() throws Exception {
        capturePhoto();
        press("UpLoad");
        awaitTitle("Ready To Upload?");
        choose("Landscape");
        Displayable form = awaitText("c=Landscape");
        // The ext comes from the png encoding and c from the chosen category; the server files the
        // body under c with that suffix.
        assertTrue(item(form, TextField.class).getString().endsWith("handleUploadP.php?ext=.png&c=Landscape"));
        press("Upload");

        BufferedImage sent = ImageIO.read(kept("Landscape", ".png"));
        BufferedImage picture = ImageIO.read(png);
        assertEquals(picture.getWidth(), sent.getWidth());
        // The pixel Phone.start set at (10, 20) must come back unchanged after the upload.
        assertEquals(picture.getRGB(10, 20), sent.getRGB(10, 20));
    }

    @Test
    public void audioUploadPostsTheRecordingUnderTheChosenCategory() throws Exception {
        open("Audio (A)");
        select("Record");
        awaitText("Type:   audio/x-wav");
        press("Stop");
        press("Upload");
        awaitTitle("Ready To Upload?");
        choose("Speech");
        awaitText("handleUploadA.php?ext=.wav&c=Speech");
        press("Upload");
        // The recording must reach the server byte for byte as the WAV input.
        assertArrayEquals(Files.readAllBytes(wav.toPath()), Files.readAllBytes(kept("Speech", ".wav").toPath()));
    }

    @Test
    public void videoUploadPostsTheRecordingUnderTheChosenCategory() throws Exception {
        open("Video (V)");
        select("Record");
        awaitTitle("Record - start");
        press("Stop");
        awaitTitle("Record - stop");
        press("Upload");
        awaitTitle("Ready To Upload?");
        choose("People");
        awaitText("handleUploadV.php?ext=.mpg&c=People");
        press("Upload");
        assertArrayEquals(Files.readAllBytes(mpg.toPath()), Files.readAllBytes(kept("People", ".mpg").toPath()));
    }

    @Test
    public void uploadShowsAnAnswerOtherThan200() throws Exception {
        capturePhoto();
        press("UpLoad");
        PhotoUploadForm form = (PhotoUploadForm) awaitTitle("Ready To Upload?");
        // The server has no handler for this path and answers 404, which the form must show.
        form.upload(new byte[] {1, 2, 3}, "http://www.upload.example/pav/unknown.php");
        awaitText("HTTP response code: 404");
    }

    @Test
    public void photoFrameSlidesTheAdInAfterTheDelayAndAdLinkEndsTheMidlet() throws Exception {
        // With the field cleared, a non-null value afterwards shows an ad was fetched by the time
        // the frame is up.
        J2MEPAVMidlet.adInfo = null;
        Displayable frame = capturePhoto();
        assertTrue(J2MEPAVMidlet.adInfo != null);
        // Before the ad is shown, the frame's top row is white.
        assertEquals(0xffffff, topCentre((PhotoFrame) frame));
        Thread.sleep(5000 + 24 * 100 + 1000);
        // The server's ad is a black image, which now covers the top centre.
        assertEquals(0x000000, topCentre((PhotoFrame) frame));

        press("AdLink");
        await(shown -> ended() && told("http://www.vendor.example/pav.php?ad=1"));
        // Phone.start makes a new server for this class and only this test reports a click, so the
        // count is exactly 1.
        assertEquals(1, server.clicks());
    }

    /** The colour the frame paints at the middle of its top row. */
    private static int topCentre(PhotoFrame frame) {
        Image screen = Image.createImage(frame.getWidth(), frame.getHeight());
        // The whole frame is painted into an offscreen image so its pixels can be read.
        frame.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, frame.getWidth() / 2, 0, 1, 1);
        // The mask drops the alpha byte, leaving 0xRRGGBB.
        return pixel[0] & 0xffffff;
    }
}
