/*
 * Stand-in for the phone's media system (JSR-135's Manager), ahead of MicroEmulator's own, which
 * lists no protocol and creates no capture player. The microphone, the camera's picture and the
 * camera's video are files named by the system properties capture.audio, capture.image and
 * capture.video, by default the samples in stubs/samples; a device whose file is missing is absent.
 * Only the members the MIDlet calls.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public final class Manager {

    private static final String[] DEVICES = {"audio", "video", "image"};
    private static final String[] SAMPLES = {"voice.wav", "clip.mpg", "camera.png"};

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[] {"audio/x-wav", "video/mpeg", "image/png", "image/jpeg"};
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[] {"capture", "http"};
    }

    /** capture://audio, capture://video or capture://image: a player on that device's file. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        for (int i = 0; i < DEVICES.length; i++) {
            if (locator.equals("capture://" + DEVICES[i])) {
                String file = captureFile(i);
                if (!new File(file).exists())
                    throw new MediaException("No " + DEVICES[i] + " capture");
                byte[] picture = i == 0 ? null : read(new FileInputStream(captureFile(2)));
                return new StandInPlayer(read(new FileInputStream(file)),
                        URLConnection.guessContentTypeFromName(file), picture, true);
            }
        }
        throw new MediaException("Unsupported locator: " + locator);
    }

    /** A player that plays the stream's clip as the given type. */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new StandInPlayer(read(stream), type, null, false);
    }

    private static String captureFile(int device) {
        return System.getProperty("capture." + DEVICES[device], "stubs/samples/" + SAMPLES[device]);
    }

    private static byte[] read(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = stream.read(buffer)) != -1)
            bytes.write(buffer, 0, n);
        stream.close();
        return bytes.toByteArray();
    }
}
