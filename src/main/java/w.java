import javax.microedition.lcdui.Image;

/**
 * An ad from the vendor's server: its link and its picture.
 */
final class w {
    /** The ad's link, requested when the ad is clicked. */
    String a;

    private final Image b;

    w(String link, Image picture) {
        a = link;
        b = picture;
    }

    /** The ad's picture. */
    Image a() {
        return b;
    }
}
