/*
 * Entry point that shows either the main option list or an activation form, depending on the
 * string returned by the startup call y.a(true). The constructor builds the option list and its
 * commands. startApp caches the Display in a static field, which later screens use to switch
 * views, and then picks the first screen. The two commandAction overloads share the command
 * fields. The Displayable one routes list choices to the photo, audio and video screens or the
 * About form, checks the activation code and exits. The Item one opens a link and then ends the
 * MIDlet.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class J2MEPAVMidlet extends MIDlet implements CommandListener, ItemCommandListener{
    private Command selectCommand;
    private List optionList;
    /**
     * Static so that screens created later, such as PhotoFrame, can switch the current screen
     * through it; it is null until startApp runs and again after destroyApp.
     */
    public static Display display;
    /**
     * Set in the constructor; PhotoFrame uses it to call platformRequest and notifyDestroyed.
     */
    public static MIDlet midlet;

    private Form activationForm;
    private TextField activationCode;
    
    /**
     * Holds the startup result; it is shown on the activation form and passed to the later y.a
     * calls that load the ad and check the code.
     */
    private static String pid;
    
    /**
     * Null until startApp or PhotoFrame stores a non-null result; its picture is then shown as an
     * ad and its link field is opened by the AdLink commands.
     */
    public static w adInfo = null;
    
    private Command adLinkCommand = new Command("AdLink", Command.ITEM, 2);
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);        
    private Command backCommand = new Command("Back", Command.BACK, 2); 
    private Command linkCommand = new Command("Link", Command.ITEM, 2);
    private Command activateCommand = new Command("Activate", Command.ITEM, 2);

    public J2MEPAVMidlet() {
        midlet = this;
        // Any failure here, such as an icon resource that cannot be loaded, is caught silently and
        // leaves optionList unset.
        try {
            Image commandIcon = Image.createImage("/icons/command.png");
            Image aboutIcon = Image.createImage("/icons/about.png");

            selectCommand = new Command("Select", Command.ITEM, 1);
            // IMPLICIT list: pressing select fires selectCommand, and the handler matches the
            // chosen entry by its text, so these labels must stay identical to the strings
            // compared in commandAction.
            List option = new List("J2MEPAV OPTIONS", List.IMPLICIT);
            option.append("Photo (P)", commandIcon);
            option.append("Audio (A)", commandIcon);
            option.append("Video (V)", commandIcon);
            option.append("About", aboutIcon);
            this.optionList = option;
            option.setSelectCommand(selectCommand);
            option.setCommandListener(this);
            option.addCommand(selectCommand);
            option.addCommand(exitCommand);
            
        }catch(Exception ex)
        {
            
        }
        
    }
    

    public void startApp() {
        // Fetched only once, because startApp runs again each time the MIDlet resumes from pause.
        if(display == null)
            display = Display.getDisplay(this);
        
        //check if this j2mepav has been activated
        String type = y.a(true);
        //otherwise this is the midlet's pid
        pid = type;
        // Only "OK" and "TRIAL" open the option list directly; any other value is kept as the pid
        // and leads to the activation form.
        if(type=="OK" || type=="TRIAL")
        {
            display.setCurrent(optionList);
        }
        else{
            // A null result just leaves the ad image off the form.
            adInfo = y.a(pid, 1);
            
            activationForm = new Form("Activation");
            if(adInfo != null)
            {
                // The ad picture is a hyperlink item whose default command is linkCommand, with
                // adLinkCommand as an extra item command; both are handled by
                // commandAction(Command, Item).
                ImageItem imageItem = new ImageItem(null, adInfo.getPicture(), Item.LAYOUT_CENTER, null, Item.HYPERLINK);
                imageItem.setItemCommandListener(this);
                imageItem.setDefaultCommand(linkCommand);
                imageItem.addCommand(adLinkCommand);
                activationForm.append(imageItem);
            }
        
            // Numeric field capped at 8 characters, matching the exact-length check made when
            // Activate is pressed.
            activationCode = new TextField("Activation Code: ", "", 8, TextField.NUMERIC);
            activationForm.append(activationCode);
            // Shows the same pid string that is later passed to y.a when the entered code is
            // checked.
            activationForm.append(new StringItem(null, "PID: " + pid + "\n"));
            activationForm.append("Like this product? Buy the activation code $0.99 from http://www.vendor.example");
            activationForm.addCommand(activateCommand);
            activationForm.addCommand(exitCommand);
            activationForm.setCommandListener(this);
            
            display.setCurrent(activationForm);
        }
        
        
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Clearing the static reference means the next startApp fetches the Display again.
        display = null;
        System.gc();
    }
    
    public void commandAction(Command command, Item item)
    {
        // Both link commands request a URL through platformRequest and then end the MIDlet,
        // whether or not the request threw.
        if(command == linkCommand){
            try
            {
                platformRequest("http://www.vendor.example/pav.php");
            }catch(Exception ex){}
            destroyApp(true);
            notifyDestroyed(); 
        } else if(command == adLinkCommand) {
            try
            {
                // y.a() runs before the ad link is requested; an exception from either call skips
                // the request, but the MIDlet still exits.
                y.a();
                platformRequest(adInfo.link);
            }catch(Exception ex){}
            destroyApp(true);
            notifyDestroyed();
        }
    }

    public void commandAction(Command command, Displayable displayable) 
    {
        if (command == selectCommand) 
        {
            // Dispatch is by the selected entry's text, so it depends on the labels appended in
            // the constructor.
            String option = optionList.getString(optionList.getSelectedIndex());
            if (option.equals("Photo (P)")) 
            {
                // Each screen receives optionList as the screen to return to; the new object is
                // not kept here.
                new CameraForm(optionList);
            }
            else if (option.equals("Audio (A)")) 
            {
                new AudioForm(optionList);
            }
            else if (option.equals("Video (V)")) 
            {
                new VideoMenu(optionList);
            }
            else if (option.equals("About")) 
            {
                About();
            }
        }
        else if(command == backCommand) 
        {
            // In this class only the About form carries backCommand, so Back here always returns
            // to the option list.
            display.setCurrent(optionList);
        }
        else if(command == exitCommand)
        {
            destroyApp(false);
            notifyDestroyed();            
        }
        else if(command == activateCommand) 
        {
            // size() counts the entered characters; anything other than exactly 8, including an
            // empty field, shows a 3-second error alert and stops.
            if(activationCode.size()!=8)
            {
                Alert a = new Alert("Activation Code", "Activation Code should be 8 digits", null, AlertType.ERROR);
                a.setTimeout(3000);
                display.setCurrent(a);
                return;
            }
            String str = activationCode.getString();
            boolean result = false;
            
            // The expected code comes from y.a(pid); on a match, y.a(pid, realCode, 10) is called
            // before the option list is shown, otherwise a 2-second error alert appears.
            String realCode = y.a(pid);
            if(str.equals(realCode))
            {
                result = true;
                y.a(pid, realCode, 10);
            }
            
            if(result)
            {
                display.setCurrent(optionList);
            }
            else{
                Alert a = new Alert("Activation Code", "Invalid activation code", null, AlertType.ERROR);
                a.setTimeout(2000);
                // With no next screen given, the alert returns to the activation form when its
                // timeout ends.
                display.setCurrent(a);
            }
        }
    }
    
    private void About()
    {
        // Declared outside the try so the catch block can close whichever capture player was
        // already created.
        Player captureMusicPlayer = null, captureVideoPlayer = null;
        try
        {
            Form infoForm = new Form("About");
            StringItem s = new StringItem(" J2MEPAV v1.4 ", null);
            s.setLayout(Item.LAYOUT_CENTER);
            infoForm.append(s);
            infoForm.append(new StringItem("Author: ", "Jane Doe"));
            infoForm.append(new StringItem("Date: ", "Oct 21, 2010\n"));
            infoForm.append(new StringItem(null, "After upload PAV, please visit\n"));
            s = new StringItem(null, "http://www.vendor.example/pav.php\n", Item.HYPERLINK);
            s.setItemCommandListener(this);
            s.setDefaultCommand(linkCommand);
            infoForm.append(s);
            infoForm.append(new StringItem(null, "=================\n"));
            
            // Passing null asks Manager for every content type and protocol the device supports;
            // each one is appended as its own item followed by a comma.
            String[] sct = Manager.getSupportedContentTypes(null);
            String[] sp = Manager.getSupportedProtocols(null);
            
            infoForm.append(new StringItem("SupportedContentTypes\n", null));
            for(int i=0; i<sct.length; i++)
                infoForm.append(new StringItem(null, sct[i] + ", "));
            
            infoForm.append(new StringItem("SupportedProtocols\n", null));
            for(int i=0; i<sp.length; i++)
                infoForm.append(new StringItem(null, sp[i] + ", "));
            
            infoForm.append(new StringItem("StreamableContent\n", null));
            // The property may be absent, in which case the StringItem shows no text.
            String strc = System.getProperty("streamable.contents");
            infoForm.append(new StringItem(null, strc));
            
            //capture control
            String str;
            // A capture player must be realized before getControls lists its controls; if the
            // device cannot capture audio or video, the exception jumps to the catch and the About
            // form is never shown.
            captureMusicPlayer = Manager.createPlayer("capture://audio");        
            captureMusicPlayer.realize();
            Control[] cont = captureMusicPlayer.getControls();
            str = "Your mobile support " + cont.length + " audio controls\n";
            infoForm.append(new StringItem(str, null));
            for (int i = 0; i < cont.length; i++) 
            {
                str = i+":" + cont[i].toString() + "\n";
                // Keeps only the text before the first '@', as produced by the default
                // Object.toString; for example "0:SomeControl@1a2b\n" becomes "0:SomeControl".
                str = str.substring(0, str.indexOf("@"));
                infoForm.append(new StringItem(null, str));
            }
            // Each player is closed right after its controls are listed, so at most one capture
            // device is open at a time.
            captureMusicPlayer.stop();
            captureMusicPlayer.close();

            captureVideoPlayer = Manager.createPlayer("capture://video");        
            captureVideoPlayer.realize();
            cont = captureVideoPlayer.getControls();
            str = "Your mobile support " + cont.length +  " video controls\n";
            infoForm.append(new StringItem(str, null));
            for (int i = 0; i < cont.length; i++) 
            {
                str = i+":" + cont[i].toString() + "\n";
                str = str.substring(0, str.indexOf("@"));
                infoForm.append(new StringItem(null, str));
            }
            captureVideoPlayer.stop();
            captureVideoPlayer.close();
            
            infoForm.addCommand(backCommand);
            infoForm.setCommandListener(this);     
            
            display.setCurrent(infoForm);
        }catch(Exception ex)
        {
            // A capture player made before the failure is released.
            if(captureMusicPlayer != null) captureMusicPlayer.close();
            if(captureVideoPlayer != null) captureVideoPlayer.close();
        }
    }

    
 }
