/*
 * Stand-in for the phone's media players (JSR-135), made by the stand-in Manager. A capture
 * player records its device's file through RecordControl and shows the camera's picture through
 * VideoControl; a playback player plays a clip for its length (a WAV's from its header, other
 * types at once) and tells its listeners STARTED and END_OF_MEDIA from a thread of its own.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

final class StandInPlayer implements Player {

    private final byte[] media;
    private final String type;
    private final byte[] picture;
    private final boolean capture;
    private final Control[] controls;
    private final Vector listeners = new Vector();
    private volatile int state = UNREALIZED;
    private Thread clock;

    StandInPlayer(byte[] media, String type, byte[] picture, boolean capture) {
        this.media = media;
        this.type = type;
        this.picture = picture;
        this.capture = capture;
        Vector found = new Vector();
        if (capture && !type.startsWith("image/"))
            found.addElement(new RecordControlStandIn());
        if (picture != null || type.startsWith("video/"))
            found.addElement(new VideoControlStandIn());
        controls = new Control[found.size()];
        found.copyInto(controls);
    }

    public Control[] getControls() {
        return controls;
    }

    /** The control whose interface is named, plainly or with its package. */
    public Control getControl(String name) {
        for (int i = 0; i < controls.length; i++) {
            String face = controls[i].getClass().getInterfaces()[0].getName();
            if (face.equals(name) || face.equals("javax.microedition.media.control." + name))
                return controls[i];
        }
        return null;
    }

    public void realize() {
        if (state == UNREALIZED)
            state = REALIZED;
    }

    public void prefetch() {
        realize();
        if (state == REALIZED)
            state = PREFETCHED;
    }

    public synchronized void start() {
        prefetch();
        if (state != PREFETCHED)
            return;
        state = STARTED;
        final long length = capture ? -1 : getDuration() / 1000;
        clock = new Thread() {
            public void run() {
                fire(PlayerListener.STARTED);
                if (length < 0)
                    return;
                try {
                    Thread.sleep(length);
                } catch (InterruptedException ex) {
                    return;
                }
                if (end(this))
                    fire(PlayerListener.END_OF_MEDIA);
            }
        };
        clock.start();
    }

    private synchronized boolean end(Thread run) {
        if (clock != run || state != STARTED)
            return false;
        state = PREFETCHED;
        return true;
    }

    private void fire(String event) {
        Vector now = (Vector) listeners.clone();
        for (int i = 0; i < now.size(); i++)
            ((PlayerListener) now.elementAt(i)).playerUpdate(this, event, null);
    }

    public synchronized void stop() {
        if (state == STARTED)
            state = PREFETCHED;
        if (clock != null)
            clock.interrupt();
        clock = null;
    }

    public void deallocate() {
        if (state == PREFETCHED)
            state = REALIZED;
    }

    /**
     * Tells listeners nothing, unlike a JSR-135 player, which sends them CLOSED.
     */
    public void close() {
        stop();
        state = CLOSED;
    }

    /**
     * Ignores the requested time and returns 0, where a JSR-135 player moves to that time and
     * returns the time it reached.
     */
    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    /** Microseconds: a WAV's length from its header, 0 for other clips, unknown for capture. */
    public long getDuration() {
        if (capture)
            return TIME_UNKNOWN;
        try {
            AudioInputStream wav = AudioSystem.getAudioInputStream(new ByteArrayInputStream(media));
            return (long) (wav.getFrameLength() * 1000000L / wav.getFormat().getFrameRate());
        } catch (Exception ex) {
            return 0;
        }
    }

    public String getContentType() {
        return type;
    }

    /**
     * Ignores the count, so a clip plays once, where a JSR-135 player repeats it that many times.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    /** Records the device's file: commit writes its bytes into the program's stream. */
    private final class RecordControlStandIn implements RecordControl {
        private OutputStream stream;
        private boolean recording;

        public void setRecordStream(OutputStream stream) {
            this.stream = stream;
        }

        public void startRecord() {
            recording = true;
        }

        /**
         * Does nothing, so the next commit still writes the whole file, unlike JSR-135, where
         * recording pauses here.
         */
        public void stopRecord() {
        }

        public void commit() throws IOException {
            if (recording)
                stream.write(media);
            recording = false;
        }

        public String getContentType() {
            return type;
        }
    }

    /** Shows the camera's picture, or for a clip an item that stands for it. */
    private final class VideoControlStandIn implements VideoControl {
        private Item item;

        public Object initDisplayMode(int mode, Object arg) {
            if (item == null && picture != null)
                item = new ImageItem(null, Image.createImage(picture, 0, picture.length), Item.LAYOUT_CENTER, type);
            else if (item == null)
                item = new StringItem(null, type + ", " + media.length + " bytes");
            return item;
        }

        public void setDisplaySize(int width, int height) {
            item.setPreferredSize(width, height);
        }

        public void setVisible(boolean visible) {
        }

        /** The camera's picture as PNG, or as JPEG where the type names jpeg. */
        public byte[] getSnapshot(String imageType) throws MediaException {
            try {
                BufferedImage read = ImageIO.read(new ByteArrayInputStream(picture));
                BufferedImage rgb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_RGB);
                rgb.getGraphics().drawImage(read, 0, 0, null);
                ByteArrayOutputStream encoded = new ByteArrayOutputStream();
                boolean jpeg = imageType != null && imageType.toLowerCase().indexOf("jpeg") != -1;
                ImageIO.write(rgb, jpeg ? "jpeg" : "png", encoded);
                return encoded.toByteArray();
            } catch (Exception ex) {
                throw new MediaException("No picture: " + ex);
            }
        }
    }
}
