import javax.microedition.lcdui.Image;

/**
 * An ad from the vendor's server: its link and its picture.
 */
final class w {
    /** The ad's link, requested when the ad is clicked. */
    String link;

    private final Image picture;

    w(String link, Image picture) {
        this.link = link;
        this.picture = picture;
    }

    /** The ad's picture. */
    Image getPicture() {
        return picture;
    }
}
