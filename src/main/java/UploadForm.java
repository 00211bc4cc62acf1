/*
 * Lets the user pick a category for recorded bytes and posts them over HTTP. The constructor
 * builds an upload address from a fixed base, the file extension and the default category Song,
 * shows it read-only with the category choice and a note, and makes itself current. Changing the
 * category rebuilds the address; Upload checks its scheme, returns to the previous screen and
 * starts an UploadTask on a new thread. upload sends the bytes as a POST body and shows the
 * server's reply, or the error, on the result form.
 */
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

public final class UploadForm extends Form implements CommandListener, ItemStateListener {
    private byte[] recordData;
    private String extension;
    private Form resultForm;
    private Form choiceForm;
    private Displayable returnScreen;

    private Command backCommand  = new Command("Back", Command.SCREEN, 1);
    private Command uploadCommand = new Command("Upload",  Command.SCREEN, 2);
    private Command okCommand   = new Command("Ok", Command.OK, 3);

    /**
     * The order here fixes the indices that itemStateChanged checks with isSelected.
     */
    private static final String[] categories = {"Song","Music","Speech"};
    private ChoiceGroup categoryChoice;
    private TextField urlField;
    private TextField noteField;

    /**
     * Rebuilt on every category change and read back from urlField when Upload is chosen.
     */
    String uploadUrl;

    public UploadForm(byte[] recordData, String extension, Displayable returnScreen) {
        super("Ready To Upload?");
        this.returnScreen = returnScreen;
        this.recordData = recordData;
        this.extension = extension;

        // Create a ChoiceGroup with an EXCLUSIVE choice using an array of strings.
        categoryChoice = new ChoiceGroup("Choice Category:", Choice.EXCLUSIVE, categories, null);

        // The query carries the extension and category, such as ext=.amr&c=Song for an AMR
        // recording.
        uploadUrl ="http://uploads.example/pav/handleUploadA.php";
        uploadUrl +="?ext="+extension;
        uploadUrl +="&c="+"Song";
        // URL and UNEDITABLE keep the address read-only; the field holds at most 120 characters.
        urlField = new TextField("Upload URL:", uploadUrl, 120, TextField.URL|TextField.UNEDITABLE);
        noteField = new TextField("Note:", 
            "By upload to server, you agree this data will be shared with others from internet. However your data will be removed if it contains improper infomation.", 200, TextField.URL|TextField.UNEDITABLE);

        resultForm = new Form("INFO");
        resultForm.addCommand(okCommand);
        resultForm.setCommandListener(this);
        
        choiceForm = this;
        addCommand(backCommand);
        addCommand(uploadCommand);
        
        append(categoryChoice);
        append(urlField);
        append(noteField);
        setCommandListener(this);
        setItemStateListener(this);

        J2MEPAVMidlet.display.setCurrent(this);
    }
    
    public final void itemStateChanged(Item item)
    {
        // process only category list
        if (item == categoryChoice) {
        // Loop through all the options and list the one selected
                for (int i = 0; i<categories.length; i++) {
                        // The group is EXCLUSIVE, so only one index passes; with extension .amr,
                        // choosing Speech makes the query ?ext=.amr&c=Speech.
                        if (categoryChoice.isSelected(i)) {
                            uploadUrl ="http://uploads.example/pav/handleUploadA.php";
                            uploadUrl +="?ext="+extension;
                            uploadUrl +="&c="+categoryChoice.getString(i);
                                // A new field replaces the old one, so the form is cleared and
                                // refilled in its original order to show it.
                                urlField = new TextField("Upload URL:", uploadUrl, 120, TextField.URL|TextField.UNEDITABLE);

                            choiceForm.deleteAll();
                            choiceForm.append(categoryChoice);
                            choiceForm.append(urlField);
                            choiceForm.append(noteField);
                            J2MEPAVMidlet.display.setCurrent(choiceForm);

                                System.out.println("You selected :"
                                        + categoryChoice.getString(i));
                        }
                }
        }
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == uploadCommand) {
            uploadUrl=urlField.getString();
            // The scheme check ignores case; an address that fails it shows the result form and no
            // upload starts.
            if (!uploadUrl.toLowerCase().startsWith("http://")) {
                    resultForm.deleteAll();
                    resultForm.append("Missing http:// ?");
                    J2MEPAVMidlet.display.setCurrent(resultForm);
            }
            else {
                // The screen changes first, then UploadTask runs on its own thread, leaving the
                // event thread free.
                J2MEPAVMidlet.display.setCurrent(returnScreen);
                UploadTask task = new UploadTask(this);
                Thread thread = new Thread(task);
                thread.start();
            }
        } else if (c == backCommand) {
            J2MEPAVMidlet.display.setCurrent(returnScreen);
        } else if (c == okCommand) {
            J2MEPAVMidlet.display.setCurrent(returnScreen);
        }
    }

    public final void upload(byte[] data, String url) {

    HttpConnection uploadconn = null;
    OutputStream os = null;
    DataInputStream uploadIS = null;
    // Only IOException is handled below; other exceptions reach the caller after the finally block
    // runs.
    try { 
        uploadconn = 
            (HttpConnection)Connector.open(url, Connector.READ_WRITE);
            uploadconn.setRequestMethod("POST");
            uploadconn.setRequestProperty("User-Agent","Profile/MIDP-2.0 Configuration/CLDC-1.0");
            uploadconn.setRequestProperty("Content-Type", "image/png");
            // Content-Length is the full array length, matching the single write below.
            uploadconn.setRequestProperty("Content-Length", 
            String.valueOf(data.length));

            os=uploadconn.openOutputStream();
            os.write(data);
            // Only status 200 or 100 goes on to read the reply; any other code becomes an
            // IOException shown on the result form.
            int responsecode = uploadconn.getResponseCode();
            // 200 - HttpConnection.HTTP_OK, 100 - continue
            if (responsecode != HttpConnection.HTTP_OK
                    && responsecode != 100) 
                throw new IOException(
                        "HTTP response code: " + responsecode);

        uploadIS = 
            uploadconn.openDataInputStream();
        int ch;
        StringBuffer strbuf=new StringBuffer();
        // The reply is read to end of stream one byte at a time, each byte becoming one char.
        while ((ch= uploadIS.read())!=-1)
            strbuf.append((char)ch);
        System.out.println(strbuf);
        String resultString=strbuf.toString();

        resultForm.deleteAll();
        resultForm.append(resultString);
        J2MEPAVMidlet.display.setCurrent(resultForm);
        
        uploadconn.close();
        }
        catch (IOException ioe) {
            resultForm.deleteAll();
            resultForm.append("Error - Exception:\n" + ioe.toString());
            J2MEPAVMidlet.display.setCurrent(resultForm);
        }
        finally {
            // Closes whatever was opened, in reverse order of opening; a failure while closing is
            // ignored.
            try {
                if (uploadIS != null) uploadIS.close();
                if (os != null) os.close();
                if (uploadconn != null) uploadconn.close();
            } catch (IOException ioe) {}
        }

    }

    // accessors used by the upload task
    Form getResultForm() {
        return resultForm;
    }

    byte[] getRecordData() {
        return recordData;
    }

}
