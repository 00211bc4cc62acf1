/*
 * Shows a confirmation form for uploading captured video bytes and posts them to a URL built from
 * an extension and a chosen category. MediaRecorderForm creates it with the recorded bytes and an
 * extension such as .3gp, and the constructor displays it at once. itemStateChanged rebuilds the
 * uneditable URL field when the category changes. commandAction reads the URL back, checks its
 * scheme and starts upload on a new thread. upload sends one HTTP POST and shows the reply or the
 * error on the shared info form, whose Ok returns to the recorder form.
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

/**
 * This class handles video uploads to the remote server.
 *
 */
public final class VideoUploadForm
extends Form
implements CommandListener, ItemStateListener
{
    /**
     * The screen shown by Back, by Ok on the info form, and just before the upload starts.
     */
    private Displayable previousDisplayable;
    private byte[] videoData;
    private String extension;
    private Form infoForm;
    /**
     * Aliases this form for the item-state handler.
     */
    private Form currentForm;

    /* Setup our form components */
    private static final String[] categories = {"Scene","People","Other"};

    private  ChoiceGroup categoryGroup;
    private TextField uploadUrlField;

    /* Our Upload form fields */
	String uploadUrl;
    private TextField noteField;
    
    /* Our form commands */
    final Command backCommand = new Command("Back", Command.BACK, 1);
    final Command uploadCommand = new Command("Upload", Command.BACK, 2);
    final Command okCommand = new Command("Ok", Command.OK, 3);

    public VideoUploadForm(byte[] videoData, String extension,
						   Displayable previousDisplayable)
    {
        super("Ready To Upload?");
		this.previousDisplayable = previousDisplayable;
        this.videoData = videoData;
		this.extension = extension;

		// Default category is the first one, Scene
		categoryGroup = new ChoiceGroup("Choice Category:",Choice.EXCLUSIVE,categories,null);

        // Query parameters ext and c carry the extension and category, for example
        // ext=.3gp&c=Scene.
        uploadUrl = "http://www.upload.example/pav/handleUploadV.php" + "?ext="
		    + extension + "&c=" + "Scene";
        // Maximum size 120; a longer URL makes the TextField constructor throw
        // IllegalArgumentException.
        uploadUrlField = new TextField("Upload URL:",
									   uploadUrl,
									   120,
									   TextField.UNEDITABLE | TextField.URL);
        noteField = new TextField("Note: ",
                "By upload to server, you agree this data will be shared with others from internet. However your data will be removed if it contains improper infomation.",
        		200,TextField.UNEDITABLE | TextField.URL);

        infoForm = new Form("INFO");
        infoForm.addCommand(okCommand);
        infoForm.setCommandListener(this);
        
        currentForm = this;
		addCommand(backCommand);
        addCommand(uploadCommand);
        append(categoryGroup);
		append(uploadUrlField);
		append(noteField);

        
        setCommandListener(this);
        setItemStateListener(this);

       	// Display the Upload form
       	J2MEPAVMidlet.display.setCurrent(this);
    }

    public final void itemStateChanged(Item item)
    {
    	// With an exclusive group only one index is selected, so the form is rebuilt once per
    	// change.
    	if( item  == categoryGroup ){

    		for (int i = 0; i < categories.length; i++)  {
    			if (categoryGroup.isSelected (i))  {    				
    				
    				uploadUrl = "http://www.upload.example/pav/handleUploadV.php" + "?ext="
    				    + extension + "&c=" + categoryGroup.getString(i);
    		        uploadUrlField = new TextField("Upload URL:",
    									   uploadUrl,
    									   120,
    									   TextField.UNEDITABLE | TextField.URL);
    				
				   
				    // A new field replaces the old one, so the form is cleared and refilled in the
				    // original order.
				    currentForm.deleteAll();
                    currentForm.append(categoryGroup);
                    currentForm.append(uploadUrlField);
                    currentForm.append(noteField);
					
                    J2MEPAVMidlet.display.setCurrent(currentForm);

    			      System.out.println("You selected :" + categoryGroup.getString(i));
    			}
    		}
    	}
        
    }
    
    /**
     * Event handler for the various commands associated with this form.
     */
    public final void commandAction(Command c, Displayable d) {
    	if (c == uploadCommand) {
			// Read from the field, so the URL sent is the one displayed.
			uploadUrl = uploadUrlField.getString();
			// Compared in lower case; URLs starting with anything else, https included, are
			// rejected.
			if (!uploadUrl.toLowerCase().startsWith("http://")) {
				infoForm.deleteAll();
	            infoForm.append("Missing http:// ?");

	    		J2MEPAVMidlet.display.setCurrent(infoForm);
				return;
			}
    		J2MEPAVMidlet.display.setCurrent(previousDisplayable);
			/* Send the binary data in a separate Thred */
			new Thread(new Runnable() {
				public final void run() {
		    		infoForm.deleteAll();
			    	infoForm.append("Uploading, please wait... \n");

		    		J2MEPAVMidlet.display.setCurrent(infoForm);

					upload(videoData,uploadUrl);
				}
			}).start();
    	}
    	else if (c == backCommand) {
    		J2MEPAVMidlet.display.setCurrent(previousDisplayable);
    	}
    	else if (c == okCommand) {
    		J2MEPAVMidlet.display.setCurrent(previousDisplayable);
    	}
    }
    
    /**
     * upload()
     *	 Upload binary data to the specified url as a POST.
     */
    public final void upload(byte[] data, String urlString) {

	    // Posts data with Content-Length set from its size and accepts response code 200 or 100.
	    // The body is read one byte per char and also printed to the console.
	    HttpConnection c = null;
	    DataInputStream dis = null;
		OutputStream os = null;
    	try{
		    String responseStr = "";
		    StringBuffer sb;
		    int responseCode;
	
		    c = (HttpConnection) Connector.open(urlString, Connector.READ_WRITE);
		    c.setRequestMethod(HttpConnection.POST);
		    c.setRequestProperty("User-Agent","Profile/MIDP-2.0 Configuration/CLDC-1.0");
		    c.setRequestProperty("Content-Type","image/png");
		    c.setRequestProperty("Content-Length",String.valueOf(data.length));

		    os = c.openOutputStream();
		    os.write(data);

		    /* Check the response code */
		    responseCode = c.getResponseCode();
		    if (responseCode != HttpConnection.HTTP_OK &&
				responseCode != 100) {
			throw new IOException("HTTP response code: "
					      + responseCode);
		    }
	
		    dis = c.openDataInputStream();
		    sb = new StringBuffer();
		    int ch;
		    while ((ch = dis.read()) != -1) {
				sb.append((char)ch);
		    }
		    System.out.println(sb);
		    responseStr = sb.toString();

		    infoForm.deleteAll();
		    infoForm.append(responseStr);

		    J2MEPAVMidlet.display.setCurrent(infoForm);

		    c.close();

		} catch (Exception e) {
		    infoForm.deleteAll();
		    infoForm.append("Error - Exception:\n" + e.toString());

		    J2MEPAVMidlet.display.setCurrent(infoForm);
		} finally {
		    // Everything opened is closed on success or failure; close errors are ignored.
		    try {
				if (dis != null) dis.close();
				if (os != null) os.close();
				if (c != null) c.close();
		    } catch (IOException e) {}
		}
    }
}
