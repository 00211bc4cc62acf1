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
 * Form that lets the user pick a category and upload recorded data to the server.
 */

public final class SceneUploadForm extends Form implements CommandListener, ItemStateListener {

    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command uploadCommand = new Command("Upload", Command.BACK, 2);
    private Command okCommand = new Command("Ok", Command.OK, 3);

    private Form selfForm;
    /**
     * In the shown code this is the VideoRecordForm that created this form; it comes back on Back,
     * on Ok and when an upload starts.
     */
    private Displayable previousScreen;
    /**
     * Separate screen for one message at a time: the server reply, an error or the missing-prefix
     * hint.
     */
    private Form infoForm;

    private ChoiceGroup categoryChoice;
    /**
     * The chosen label ends the upload URL as its c parameter.
     */
    private static final String[] CATEGORIES = { "Scene", "People", "Other" };

    private TextField urlField;
    private TextField noteField;
    /**
     * Recording bytes from the caller, returned by getVideoData.
     */
    private byte[] videoData;
    private String extension;
    /**
     * Kept in step with urlField: rebuilt on a category change and read back from the field on
     * Upload.
     */
    String uploadUrl;


    /**
     * Displays itself as soon as it is built. Scene is the starting category, in line with the
     * first entry that an exclusive ChoiceGroup selects by default.
     */
    public SceneUploadForm(byte[] dataIn, String extIn, Displayable previousScreenIn) {
        super("Ready To Upload?");

        previousScreen = previousScreenIn;

        videoData = dataIn;
        extension = extIn;
        categoryChoice = new ChoiceGroup("Choice Category:", Choice.EXCLUSIVE, CATEGORIES, null);
        
        // VideoRecordForm passes an extension such as .3gp, which gives a query ending
        // ext=.3gp&c=Scene.
        uploadUrl = "http://www.upload-server.example/pav/handleUploadV.php?ext=" + extension + "&c=Scene";
        // The URL must fit the maximum size of 120; longer starting text makes the TextField
        // constructor throw IllegalArgumentException.
        urlField = new TextField("Upload URL:", uploadUrl, 120, TextField.UNEDITABLE | TextField.URL);
        
        noteField = new TextField("Note: ", "By upload to server, you agree this data will be shared with others from internet. However your data will be removed if it contains improper infomation.", 200, TextField.UNEDITABLE | TextField.URL);
        infoForm = new Form("INFO");
        infoForm.addCommand(okCommand);
        // This form also receives the info form's Ok command.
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
     * Only one entry can be selected, so the loop matches exactly one index; selecting People
     * makes the URL end with c=People.
     */
    public final void itemStateChanged(Item item) {
        if (item == categoryChoice) {
            for(int i=0; i<CATEGORIES.length; i++){
                if(categoryChoice.isSelected(i)){
                        uploadUrl = "http://www.upload-server.example/pav/handleUploadV.php?ext=" + extension + "&c=" + categoryChoice.getString(i);
                        // Because a new TextField object replaces the old one, the items are
                        // cleared and appended again in their original order; Upload then reads
                        // this new field.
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
                (new Thread(new SceneUploadTask(this))).start();
            } else {
                infoForm.deleteAll();
                infoForm.append("Missing http:// ?");
                J2MEPAVMidlet.display.setCurrent(infoForm);
            }
        } else if(c == backCommand) {
            // Back and Ok both lead to the screen that opened this form.
            J2MEPAVMidlet.display.setCurrent(previousScreen);
        } else if(c == okCommand) {
            J2MEPAVMidlet.display.setCurrent(previousScreen);
        }
    }


    /**
     * Runs the HTTP exchange on the calling thread and finishes by showing the reply or the error
     * on the info form.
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
            // The header uses the array length, so data must not be null; the whole body is
            // written in one call.
            httpConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
            
            // POST data
            outputStream = httpConnection.openOutputStream();
            outputStream.write(data);

            // Get successful response
            int rc = httpConnection.getResponseCode();
            // Any status other than 200 or 100 becomes an IOException naming the code, which the
            // catch shows.
            if (rc != HttpConnection.HTTP_OK && rc != 100 ) {
                throw new IOException("HTTP response code: " + rc);
            }

            // Read the HTTP response
            dataInputStream = httpConnection.openDataInputStream();
            int ch;
            StringBuffer recvBuf = new StringBuffer();
            // Each byte is appended as one char without charset decoding; the loop ends at end of
            // stream.
            while ((ch = dataInputStream.read()) != -1) {
                recvBuf.append( (char)ch );
            }
            System.out.println(recvBuf);
            String recvData = recvBuf.toString();

            // show the response
            infoForm.deleteAll();
            infoForm.append(recvData);
            J2MEPAVMidlet.display.setCurrent(infoForm);

            httpConnection.close();

        } catch (Exception ex) {
            // Every exception is caught here, including runtime ones such as a null data array, so
            // failures always end on the info form.
            infoForm.deleteAll();
            infoForm.append("Error - Exception:\n" + ex.toString());
            J2MEPAVMidlet.display.setCurrent(infoForm);
        } finally {
            // Null checks cover failures that happen before a stream or the connection was opened;
            // errors from closing are dropped.
            try {
                if (dataInputStream != null) dataInputStream.close();
                if (outputStream != null) outputStream.close();
                if (httpConnection != null) httpConnection.close();
            } catch (IOException ex) {}
        }

    }

    /**
     * Static accessors that let code holding an instance reach its private info form and video
     * bytes.
     */
    static Form getInfoForm(SceneUploadForm uploadForm)
    {
        return uploadForm.infoForm;
    }

    static byte[] getVideoData(SceneUploadForm uploadForm)
    {
        return uploadForm.videoData;
    }
}
