import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.UserInput;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1 to 4: the start behind the activation check, Activate, the vendor link and Exit. */
public class ActivationTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Before
    public void startMidlet() {
        Phone.restart(true);
    }

    private static String pid(Displayable activation) {
        String text = Phone.text(activation);
        int at = text.indexOf("PID: ") + 5;
        return text.substring(at, text.indexOf('\n', at));
    }

    @Test
    public void startShowsActivationWithAdAndTheSamePidEachTime() {
        Displayable activation = Phone.awaitTitle("Activation");
        String pid = pid(activation);
        assertTrue(pid, pid.matches("[0-9]+"));
        ImageItem ad = Phone.item(activation, ImageItem.class);
        assertEquals(120, ad.getImage().getWidth());
        Phone.item(activation, TextField.class);

        assertEquals(pid, pid(Phone.restart(false)));
    }

    @Test
    public void activateRejectsCodesOfOtherLengthsAndWrongCodes() {
        Displayable activation = Phone.awaitTitle("Activation");
        TextField code = Phone.item(activation, TextField.class);
        code.setString("1234567");
        Phone.press("Activate");
        Alert alert = (Alert) Phone.await(shown -> shown instanceof Alert);
        assertEquals("Activation Code should be 8 digits", alert.getString());

        Phone.awaitTitle("Activation");
        code.setString("12345678");
        Phone.press("Activate");
        alert = (Alert) Phone.await(shown -> shown instanceof Alert);
        assertEquals("Invalid activation code", alert.getString());
        // a wrong code is not kept: the next start asks again
        assertEquals("Activation", Phone.restart(false).getTitle());
    }

    @Test
    public void vendorLinkRequestsTheVendorPageAndEndsTheMidlet() {
        Displayable activation = Phone.awaitTitle("Activation");
        UserInput.click(Phone.item(activation, ImageItem.class));
        Phone.await(shown -> Phone.ended() && Phone.told("http://www.vendor.example/pav.php"));
    }

    @Test
    public void exitOnTheOptionListEndsTheMidlet() throws Exception {
        Phone.open("About");
        Phone.awaitTitle("About");
        Phone.press("Back");
        List options = (List) Phone.awaitTitle("J2MEPAV OPTIONS");
        UserInput.press(options, "Exit");
        Phone.await(shown -> Phone.ended());
    }
}
