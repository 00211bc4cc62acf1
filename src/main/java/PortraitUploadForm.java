import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/*
 * Form that lets the user pick a category and upload image data to the server.
 */

public final class PortraitUploadForm extends Form implements CommandListener, ItemStateListener {

    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command uploadCommand = new Command("Upload", Command.BACK, 2);
    private Command okCommand = new Command("Ok", Command.OK, 3);

    private Form selfForm;
    /**
     * Screen shown again on Back, on Ok from the info form, and when an upload starts.
     */
    private Displayable previousScreen;
    /**
     * Holds one message at a time: an upload reply, an error or the prefix hint.
     */
    private Form infoForm;

    private ChoiceGroup categoryChoice;
    /**
     * The selected label becomes the c parameter at the end of the upload URL.
     */
    private static final String[] CATEGORIES = { "Portrait", "Landscape", "Other" };

    private TextField urlField;
    private TextField noteField;
    /**
     * Bytes handed in by the caller and returned by getImageData.
     */
    private byte[] imageData;
    private String extension;
    /**
     * Rebuilt on each category change, then read back from urlField when Upload is pressed.
     */
    String uploadUrl;


    /**
     * Shows itself with setCurrent, so creating the form is enough to display it. Portrait is the
     * starting category, which matches the first entry that an exclusive ChoiceGroup selects by
     * default.
     */
    public PortraitUploadForm(byte[] dataIn, String extIn, Displayable previousScreenIn) {
        super("Ready To Upload?");

        previousScreen = previousScreenIn;

        imageData = dataIn;
        extension = extIn;
        categoryChoice = new ChoiceGroup("Choice Category:", Choice.EXCLUSIVE, CATEGORIES, null);
        
        // The extension goes in exactly as given, so a caller passing .jpg gets a query that ends
        // ext=.jpg&c=Portrait.
        uploadUrl = "http://www.upload-server.example/pav/handleUploadP.php?ext=" + extension + "&c=Portrait";
        // TextField rejects starting text longer than its maximum size of 120 with an
        // IllegalArgumentException, so the base URL plus extension and category must fit in that
        // size.
        urlField = new TextField("Upload URL:", uploadUrl, 120, TextField.UNEDITABLE | TextField.URL);
        
        noteField = new TextField("Note: ", "By upload to server, you agree this data will be shared with others from internet. However your data will be removed if it contains improper infomation.", 200, TextField.UNEDITABLE | TextField.URL);
        infoForm = new Form("INFO");
        // Ok on the info form is handled by this form's own commandAction.
        infoForm.addCommand(okCommand);
        infoForm.setCommandListener(this);
        
        selfForm = this;
        addCommand(backCommand);
        addCommand(uploadCommand);
        append(categoryChoice);
        append(urlField);
        append(noteField);

        setCommandListener(this);
        setItemStateListener(this);
        J2MEPAVMidlet.display.setCurrent(this);
    }


    /**
     * The group is exclusive, so the loop finds the one selected index and builds the URL for that
     * label; choosing Landscape, for example, ends the query with c=Landscape.
     */
    public final void itemStateChanged(Item item) {
        if (item == categoryChoice) {
            for(int i=0; i<CATEGORIES.length; i++){
                if(categoryChoice.isSelected(i)){
                       uploadUrl = "http://www.upload-server.example/pav/handleUploadP.php?ext=" + extension + "&c=" + categoryChoice.getString(i);
                        // A new field replaces the old one, so all items are removed and appended
                        // again in the same order to show it; commandAction reads this new field.
                        urlField = new TextField("Upload URL:", uploadUrl, 120, TextField.UNEDITABLE | TextField.URL);
                        selfForm.deleteAll();
                        selfForm.append(categoryChoice);
                        selfForm.append(urlField);
                        selfForm.append(noteField);
                        J2MEPAVMidlet.display.setCurrent(selfForm);
                        System.out.println("You selected :"+categoryChoice.getString(i));
                }
            }
        }
    }


    public final void commandAction(Command c, Displayable s) {
        if(c == uploadCommand) {
            uploadUrl = urlField.getString();
            if(uploadUrl.toLowerCase().startsWith("http://")) {
                // upload to HTTP server
                J2MEPAVMidlet.display.setCurrent(previousScreen);
                (new Thread(new PortraitUploadTask(this))).start();
            } else {
                infoForm.deleteAll();
                infoForm.append("Missing http:// ?");
                J2MEPAVMidlet.display.setCurrent(infoForm);
            }
        } else if(c == backCommand) {
            // Back and Ok both return to the screen this form was opened from.
            J2MEPAVMidlet.display.setCurrent(previousScreen);
        } else if(c == okCommand) {
            J2MEPAVMidlet.display.setCurrent(previousScreen);
        }
    }


    /**
     * Blocks on network I/O in the calling thread, then puts the reply or the error on the info
     * form.
     */
    public final void upload(byte[] data, String httpUrl) {
        HttpConnection httpConnection = null;
        OutputStream outputStream = null;
        DataInputStream dataInputStream = null;
        try {
            httpConnection = (HttpConnection)Connector.open(httpUrl, Connector.READ_WRITE);

            // Set request props like method and content length
            httpConnection.setRequestMethod(HttpConnection.POST);
            httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            httpConnection.setRequestProperty("Content-Type", "image/png");
            // The length comes from the array, so data must not be null; the whole body is sent in
            // one write.
            httpConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
            
            // POST data
            outputStream = httpConnection.openOutputStream();
            outputStream.write(data);

            // Get successful response
            int rc = httpConnection.getResponseCode();
            // Only status 200 or 100 is accepted; any other code becomes an IOException carrying
            // that code, which the catch below shows.
            if (rc != HttpConnection.HTTP_OK && rc != 100 ) {
                throw new IOException("HTTP response code: " + rc);
            }

            // Read the HTTP response
            dataInputStream = httpConnection.openDataInputStream();
            int ch;
            StringBuffer recvBuf = new StringBuffer();
            // Reads until end of stream and turns each byte into one char with no charset
            // decoding, so ASCII replies appear exactly as sent.
            while ((ch = dataInputStream.read()) != -1) {
                recvBuf.append( (char)ch );
            }
            String recvData = recvBuf.toString();

            // show the response
            infoForm.deleteAll();
            infoForm.append(recvData);
            J2MEPAVMidlet.display.setCurrent(infoForm);

            httpConnection.close();

        } catch (IOException ex) {
            // Only IOException is handled here; any other exception leaves the method after the
            // finally block has closed what was opened.
            infoForm.deleteAll();
            infoForm.append("Error - Exception:\n" + ex.toString());
            J2MEPAVMidlet.display.setCurrent(infoForm);
        } finally {
            // Each close is guarded against null because a failure can come before that resource
            // is opened; errors from closing are ignored.
            try {
                if (dataInputStream != null) dataInputStream.close();
                if (outputStream != null) outputStream.close();
                if (httpConnection != null) httpConnection.close();
            } catch (IOException ex) {}
        }

    }

    /**
     * Static accessors that let code holding an instance reach its private info form and bytes.
     */
    static Form getInfoForm(PortraitUploadForm uploadForm)
    {
        return uploadForm.infoForm;
    }

    static byte[] getImageData(PortraitUploadForm uploadForm)
    {
        return uploadForm.imageData;
    }
}
