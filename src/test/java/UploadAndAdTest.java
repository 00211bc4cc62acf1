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

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 8, 9, 12 and 16 on the stand-in for the vendor's and the upload servers. */
public class UploadAndAdTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Before
    public void startMidlet() {
        Phone.restart(true);
    }

    /** The one file the server kept under the category, after the form showed the server's line. */
    private static File kept(String category, String extension) {
        Displayable answer = Phone.awaitText("Kept " + category + "/");
        File[] files = new File(Phone.uploads, category).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(extension));
        assertTrue(Phone.text(answer), Phone.text(answer).contains(files[0].getName() + ", " + files[0].length() + " bytes"));
        return files[0];
    }

    private static Displayable capturePhoto() throws Exception {
        Phone.open("Photo (P)");
        Phone.select("encoding=png");
        Phone.awaitTitle("encoding=png");
        Phone.press("Capture");
        return Phone.awaitTitle("Photo Frame:200x150");
    }

    @Test
    public void photoUploadPostsTheSnapshotUnderTheChosenCategory() throws Exception {
        capturePhoto();
        Phone.press("UpLoad");
        Phone.awaitTitle("Ready To Upload?");
        Phone.choose("Landscape");
        Displayable form = Phone.awaitText("c=Landscape");
        assertTrue(Phone.item(form, TextField.class).getString().endsWith("handleUploadP.php?ext=.png&c=Landscape"));
        Phone.press("Upload");

        BufferedImage sent = ImageIO.read(kept("Landscape", ".png"));
        BufferedImage picture = ImageIO.read(Phone.png);
        assertEquals(picture.getWidth(), sent.getWidth());
        assertEquals(picture.getRGB(10, 20), sent.getRGB(10, 20));
    }

    @Test
    public void audioUploadPostsTheRecordingUnderTheChosenCategory() throws Exception {
        Phone.open("Audio (A)");
        Phone.select("Record");
        Phone.awaitText("Type:   audio/x-wav");
        Phone.press("Stop");
        Phone.press("Upload");
        Phone.awaitTitle("Ready To Upload?");
        Phone.choose("Speech");
        Phone.awaitText("handleUploadA.php?ext=.wav&c=Speech");
        Phone.press("Upload");
        assertArrayEquals(Files.readAllBytes(Phone.wav.toPath()), Files.readAllBytes(kept("Speech", ".wav").toPath()));
    }

    @Test
    public void videoUploadPostsTheRecordingUnderTheChosenCategory() throws Exception {
        Phone.open("Video (V)");
        Phone.select("Record");
        Phone.awaitTitle("Record - start");
        Phone.press("Stop");
        Phone.awaitTitle("Record - stop");
        Phone.press("Upload");
        Phone.awaitTitle("Ready To Upload?");
        Phone.choose("People");
        Phone.awaitText("handleUploadV.php?ext=.mpg&c=People");
        Phone.press("Upload");
        assertArrayEquals(Files.readAllBytes(Phone.mpg.toPath()), Files.readAllBytes(kept("People", ".mpg").toPath()));
    }

    @Test
    public void uploadShowsAnAnswerOtherThan200() throws Exception {
        capturePhoto();
        Phone.press("UpLoad");
        PhotoUploadForm form = (PhotoUploadForm) Phone.awaitTitle("Ready To Upload?");
        form.upload(new byte[] {1, 2, 3}, "http://www.upload.example/pav/unknown.php");
        Phone.awaitText("HTTP response code: 404");
    }

    @Test
    public void photoFrameSlidesTheAdInAfterTheDelayAndAdLinkEndsTheMidlet() throws Exception {
        J2MEPAVMidlet.adInfo = null;
        Displayable frame = capturePhoto();
        assertTrue(J2MEPAVMidlet.adInfo != null);
        assertEquals(0xffffff, topCentre((PhotoFrame) frame));
        Thread.sleep(5000 + 24 * 100 + 1000);
        assertEquals(0x000000, topCentre((PhotoFrame) frame));

        Phone.press("AdLink");
        Phone.await(shown -> Phone.ended() && Phone.told("http://www.vendor.example/pav.php?ad=1"));
        assertEquals(1, Phone.server.clicks());
    }

    /** The colour the frame paints at the middle of its top row. */
    private static int topCentre(PhotoFrame frame) {
        Image screen = Image.createImage(frame.getWidth(), frame.getHeight());
        frame.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, frame.getWidth() / 2, 0, 1, 1);
        return pixel[0] & 0xffffff;
    }
}
