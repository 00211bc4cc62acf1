/*
 * Checks the activation screen that each start shows: its pid and ad, how wrong codes are refused,
 * the two links and the Exit entry. Each step drives the screens through the helpers in Phone and
 * waits on titles, text and what the host was told.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.UserInput;

import org.junit.Test;

/** Jobs 1 to 4: the start behind the activation check, Activate, the vendor and ad links and Exit. */
public class ActivationTest extends Phone {

    private static String pid(Displayable activation) {
        String text = text(activation);
        // The 5 skips "PID: " itself, so text "PID: 42\nCode" gives "42".
        int at = text.indexOf("PID: ") + 5;
        return text.substring(at, text.indexOf('\n', at));
    }

    @Test
    public void startShowsActivationWithAdAndTheSamePidEachTime() {
        Displayable activation = awaitTitle("Activation");
        String pid = pid(activation);
        // The pid is the decimal of a non-negative random int that y.a(boolean) stores, so it
        // holds only digits.
        assertTrue(pid, pid.matches("[0-9]+"));
        ImageItem ad = item(activation, ImageItem.class);
        // The server answers ad requests with a 120 by 24 picture.
        assertEquals(120, ad.getImage().getWidth());
        item(activation, TextField.class);

        // restart(false) keeps the record stores, so the pid stored at the first start is read
        // back.
        assertEquals(pid, pid(restart(false)));
    }

    @Test
    public void activateRejectsCodesOfOtherLengthsAndWrongCodes() {
        Displayable activation = awaitTitle("Activation");
        TextField code = item(activation, TextField.class);
        code.setString("1234567");
        press("Activate");
        Alert alert = (Alert) await(shown -> shown instanceof Alert);
        assertEquals("Activation Code should be 8 digits", alert.getString());

        // The alert must be gone before the field is edited again.
        awaitTitle("Activation");
        // Eight digits pass the length check; the test relies on 12345678 not being the code
        // y.a(String) gives for this pid.
        code.setString("12345678");
        press("Activate");
        alert = (Alert) await(shown -> shown instanceof Alert);
        assertEquals("Invalid activation code", alert.getString());
        // a wrong code is not kept: the next start asks again
        assertEquals("Activation", restart(false).getTitle());
    }

    @Test
    public void vendorLinkRequestsTheVendorPageAndEndsTheMidlet() {
        Displayable activation = awaitTitle("Activation");
        UserInput.click(item(activation, ImageItem.class));
        await(shown -> ended() && told("http://www.vendor.example/pav.php"));
    }

    @Test
    public void adLinkReportsTheClickRequestsTheAdsLinkAndEndsTheMidlet() {
        Displayable activation = awaitTitle("Activation");
        // The server's count grows over the whole class, so only the difference is checked.
        int clicks = server.clicks();
        UserInput.press(item(activation, ImageItem.class), "AdLink");
        // The link ends in ad=1 because the server builds X-Ad-Link from the n the ad was asked
        // for.
        await(shown -> ended() && told("http://www.vendor.example/pav.php?ad=1"));
        assertEquals(clicks + 1, server.clicks());
    }

    @Test
    public void exitOnTheOptionListEndsTheMidlet() throws Exception {
        open("About");
        awaitTitle("About");
        press("Back");
        List options = (List) awaitTitle("J2MEPAV OPTIONS");
        UserInput.press(options, "Exit");
        await(shown -> ended());
    }
}
