import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.UserInput;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test helper: the phone of the tests. MicroEmulator runs headless in the test class's JVM and
 * starts J2MEPAVMidlet as the host does, with in-memory record stores, beside the stand-in server
 * (the JVM's proxy settings point the MIDlet's URLs at it). Each test begins at a fresh start.
 */
public abstract class Phone {
    static StandInServer server;
    static File uploads;
    /** What the host was told, platform requests among it. */
    static final Vector messages = new Vector();

    /** The inputs of the phone's microphone, camera picture and camera video. */
    static File wav, png, mpg;

    @BeforeClass
    public static void start() throws Exception {
        File inputs = Files.createTempDirectory("inputs").toFile();
        wav = new File(inputs, "voice.wav");
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        byte[] sound = new byte[2 * 20000];
        new Random(1).nextBytes(sound);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(sound), format, 20000),
                AudioFileFormat.Type.WAVE, wav);
        png = new File(inputs, "camera.png");
        BufferedImage picture = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(10, 20, 0x3366cc);
        ImageIO.write(picture, "png", png);
        mpg = new File(inputs, "clip.mpg");
        Files.write(mpg.toPath(), sound);
        System.setProperty("capture.audio", wav.getPath());
        System.setProperty("capture.image", png.getPath());
        System.setProperty("capture.video", mpg.getPath());
        System.setProperty("video.snapshot.encodings", "encoding=png encoding=jpeg");

        uploads = Files.createTempDirectory("uploads").toFile();
        server = new StandInServer(0, uploads);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.add(text);
            }
        });
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "J2MEPAVMidlet"});
        await(shown -> shown != null);
    }

    @Before
    public void startMidlet() {
        restart(true);
    }

    /** Starts the MIDlet again as the host does, on the same record stores unless cleared. */
    static Displayable restart(boolean clearStores) {
        if (clearStores)
            MIDletBridge.getRecordStoreManager().deleteStores();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return await(shown -> shown != null && "Activation".equals(shown.getTitle()));
    }

    static boolean told(String part) {
        return messages.toString().contains(part);
    }

    static boolean ended() {
        return !(MIDletBridge.getCurrentMIDlet() instanceof J2MEPAVMidlet);
    }

    /** The screen shown once it passes the check; fails after ten seconds. */
    static Displayable await(Predicate<Displayable> check) {
        for (int i = 0; i < 200; i++) {
            Displayable shown = J2MEPAVMidlet.display == null ? null : J2MEPAVMidlet.display.getCurrent();
            if (check.test(shown))
                return shown;
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
        Displayable shown = J2MEPAVMidlet.display == null ? null : J2MEPAVMidlet.display.getCurrent();
        throw new AssertionError("still shown: " + (shown == null ? null : shown.getTitle() + " " + text(shown)));
    }

    static Displayable awaitTitle(String title) {
        return await(shown -> shown != null && title.equals(shown.getTitle()));
    }

    /** The photo frame once the capture thread, which shows it twice, has ended. */
    static PhotoFrame awaitPhotoFrame() {
        PhotoFrame frame = (PhotoFrame) awaitTitle("Photo Frame:200x150");
        await(shown -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains("CameraForm.captureImage")));
        return frame;
    }

    static Displayable awaitText(String part) {
        return await(shown -> shown != null && text(shown).contains(part));
    }

    /** Behind the activation check: shows the MIDlet's own option list and selects the entry. */
    static void open(String option) throws Exception {
        Field field = J2MEPAVMidlet.class.getDeclaredField("optionList");
        field.setAccessible(true);
        List options = (List) field.get(J2MEPAVMidlet.midlet);
        J2MEPAVMidlet.display.setCurrent(options);
        await(shown -> shown == options);
        UserInput.select(options, option);
    }

    /** Selects the entry once a list that holds it is shown. */
    static void select(String entry) {
        UserInput.select((List) await(shown -> shown instanceof List
                && UserInput.indexOf((List) shown, entry) >= 0), entry);
    }

    static void press(String label) {
        UserInput.press(J2MEPAVMidlet.display.getCurrent(), label);
    }

    static <T extends Item> T item(Displayable form, Class<T> type) {
        for (int i = 0; i < ((Form) form).size(); i++)
            if (type.isInstance(((Form) form).get(i)))
                return type.cast(((Form) form).get(i));
        throw new AssertionError("no " + type.getSimpleName() + " on " + form.getTitle());
    }

    static void choose(String entry) {
        UserInput.choose(item(J2MEPAVMidlet.display.getCurrent(), ChoiceGroup.class), entry);
    }

    /** The text a screen shows. */
    static String text(Displayable shown) {
        if (shown instanceof Alert)
            return ((Alert) shown).getString();
        StringBuilder text = new StringBuilder();
        for (int i = 0; shown instanceof Form && i < ((Form) shown).size(); i++) {
            Item item = ((Form) shown).get(i);
            text.append(item.getLabel() == null ? "" : item.getLabel());
            if (item instanceof StringItem)
                text.append(((StringItem) item).getText());
            else if (item instanceof TextField)
                text.append(((TextField) item).getString());
            else if (item instanceof ImageItem)
                text.append(((ImageItem) item).getAltText());
        }
        return text.toString();
    }
}
