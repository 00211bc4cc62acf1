import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The activation check and the vendor's ads. This install's pid is made once and kept as the
 * first record of the store "Activation"; an accepted activation code is kept as its second.
 */
final class y {
    private static final String STORE = "Activation";
    private static final String VENDOR = "http://www.vendor.example/pav/";

    /** The pid the last ad was asked for; a click is reported for it. */
    private static String p;

    /**
     * Returns the literal "OK" when the stored code is the one expected for this install's pid,
     * otherwise the pid. With create set, a missing pid is made and stored first; without it, a
     * missing pid gives null.
     */
    static String a(boolean create) {
        String pid = null;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, create);
            try {
                if (store.getNumRecords() == 0) {
                    byte[] made = String.valueOf(new Random().nextInt() & 0x7fffffff).getBytes();
                    store.addRecord(made, 0, made.length);
                }
                pid = new String(store.getRecord(1));
                if (store.getNumRecords() > 1 && new String(store.getRecord(2)).equals(a(pid)))
                    return "OK";
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
        }
        return pid;
    }

    /** The 8-digit activation code expected for the pid. */
    static String a(String pid) {
        long hash = 7;
        for (int i = 0; i < pid.length(); i++)
            hash = (hash * 131 + pid.charAt(i)) % 2147483647L;
        return String.valueOf(100000000L + hash * 48271 % 100000000L).substring(1);
    }

    /** Keeps the accepted code, so that a(boolean) answers "OK" from then on. */
    static void a(String pid, String code, int n) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            byte[] bytes = code.getBytes();
            if (store.getNumRecords() > 1)
                store.setRecord(2, bytes, 0, bytes.length);
            else
                store.addRecord(bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Asks the vendor's server for ad n for the pid. The answer's body is the picture and its
     * X-Ad-Link header the link. Returns null when no ad can be had.
     */
    static w a(String pid, int n) {
        p = pid;
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(VENDOR + "ad.php?pid=" + pid + "&n=" + n);
            if (c.getResponseCode() != HttpConnection.HTTP_OK)
                return null;
            String link = c.getHeaderField("X-Ad-Link");
            InputStream is = c.openInputStream();
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1)
                picture.write(ch);
            is.close();
            byte[] data = picture.toByteArray();
            return new w(link, Image.createImage(data, 0, data.length));
        } catch (Exception ex) {
            return null;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception ex) {
            }
        }
    }

    /** Tells the vendor's server that the ad was clicked. */
    static void a() {
        try {
            HttpConnection c = (HttpConnection) Connector.open(VENDOR + "click.php?pid=" + p);
            c.getResponseCode();
            c.close();
        } catch (Exception ex) {
        }
    }
}
