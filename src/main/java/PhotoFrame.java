/*
 * Full-screen canvas that shows a photo inside a decorative border, with Back and UpLoad commands,
 * plus AdLink when an ad is loaded. setPhoto must be called after construction. It resamples the
 * image to 160x120, shrinks it in tenths to fit the screen, draws the border and the photo once
 * into an off-screen buffer, and makes the canvas current. paint then copies the buffer, or just
 * the photo when the repaint area lies inside it, and draws the ad picture on top once adVisible
 * is set. Static helpers give code outside an instance access to the private ad flag, the offset,
 * the delay and the timer on which the constructor schedules an AdTask.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

final class PhotoFrame extends Canvas implements CommandListener{
    
    /**
     * Per-frame timer; the constructor schedules the ad task on it only when it loads a new ad.
     */
    private Timer timer = new Timer();
    /**
     * paint draws the ad only while this is true; setAdVisible sets it.
     */
    private boolean adVisible = false;
    /**
     * Milliseconds before the scheduled ad task runs.
     */
    private int adDelay = 5000;
    /**
     * Top edge of the ad picture; runAdAnimation steps it from minus the picture height up to -1.
     */
    private int adOffsetY = 0;
    
    /**
     * buffer holds the whole composed screen, corner the 5x5 tile for frame style 2, photo the
     * 160x120 image, and scaled the version actually drawn.
     */
    private Image buffer, corner, scaled, photo;
    
    /**
     * Style 1 draws a double grey rectangle and style 2 a rectangle with tiled corner images; any
     * other value draws no border.
     */
    private int frameStyle = 2;
    private int frameX, frameY,
                frameW, frameH;
    /**
     * Raw bytes and name handed to PhotoUploadForm when UpLoad is chosen.
     */
    private byte[] data;
    private String fileName;
    
    private Displayable previous;
    private Command backCommand = new Command("Back", Command.BACK, 1); 
    private Command uploadCommand = new Command("UpLoad", Command.SCREEN, 2); 
    private Command okCommand = new Command("Ok", Command.OK, 3);
    private Command adLinkCommand = new Command("AdLink", Command.ITEM, 1);
    //text display
    private Form infoForm;
    //player restarted when going back
    private Player player = null;
    
    
    PhotoFrame(int frameStyle,
                byte[] data,
                String fileName,
                Displayable previous,
                Player player,
                boolean isBuffer){
        
        this.frameStyle = frameStyle;
        this.data = data;
        this.fileName = fileName;
        this.previous = previous;
        this.player = player;
        // Off-screen image the size of the canvas at construction time; setPhoto draws into it and
        // paint copies it.
        this.buffer = Image.createImage(
                getWidth(), getHeight());

        // Used to report errors; its Ok command goes on to previous.
        infoForm = new Form("INFO");
        infoForm.addCommand(okCommand);
        infoForm.setCommandListener(this);
        
        addCommand(uploadCommand);
        addCommand(backCommand);
        
        //load ads
        //get this midlet's pid
        String pid = y.a(false);
        w pSet;
        // An ad is loaded only if none is cached and the pid is not "OK"; the assignment inside
        // the condition keeps the y.a result, so a null result adds no command and schedules
        // nothing.
        if(J2MEPAVMidlet.adInfo==null && pid!="OK" && (pSet = y.a(pid, 1))!=null)
        {
            J2MEPAVMidlet.adInfo = pSet;
            addCommand(adLinkCommand);
            timer.schedule(new AdTask(this), this.adDelay);
        }        

        setCommandListener(this); 
        
    }
    
    public final void setPhoto(Image p, String info){
        photo = p;
        // The title reports the size of the image as received, before any resampling.
        setTitle("Photo Frame:"+photo.getWidth()+"x"+photo.getHeight());
        //photo is not in standard size (160x120)
        if(photo.getWidth() != 160 || photo.getHeight() != 120)
        {
            // Any other size is resampled to exactly 160x120, so the scale math below always
            // starts from that size.
            photo = fitImage(photo, 160, 120);
        }
        // Scale is in tenths, rounded down by integer division; a 128x160 canvas gives
        // min(1280/160, 1600/120) = min(8, 13) = 8, so the photo shrinks to 128x96.
        int scale = Math.min(
                10 * getWidth() / photo.getWidth(),
                10* getHeight() / photo.getHeight());
        if (scale < 10){
            scaled = scaleImage(
                    photo, scale, 10);
        }
        else{
            // Photos are never enlarged: a scale of 10 or more keeps the 160x120 image.
            scaled = photo;
        }
        frameW = scaled.getWidth();
        frameH = scaled.getHeight();
        // Centres the photo; 128x96 on a 128x160 canvas gives frameX 0 and frameY 32.
        frameX = (getWidth() - frameW) / 2;
        frameY = (getHeight()- frameH) / 2;
        Graphics g = buffer.getGraphics();
        
            g.setColor(0xffffff);
            g.fillRect(0, 0,
                       buffer.getWidth() + 1,
                       buffer.getHeight() + 1);
        // Translating to the photo origin lets drawFrame use negative coordinates for border
        // pixels outside the image.
        g.translate(frameX, frameY);
        drawFrame(g, frameStyle, frameW, frameH);
        g.drawImage(scaled, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        J2MEPAVMidlet.display.setCurrent(this);
    }

    private void drawFrame(Graphics g,
            int frameStyle, int frameW, int frameH){
        /*
         * The frame is drawn outside the bounds of the
         * image area so that no image pixels are overwritten.
         */
        if (frameStyle == 1){
            g.setGrayScale(128);
            g.drawRect(-1, -1,
                       frameW + 1, frameH + 1);
            g.drawRect(-2, -2,
                       frameW + 3, frameH + 3);
        }
        if (frameStyle == 2){
            // The corner tile is built once on first use and then reused: a white 5x5 square with
            // a 3-pixel cross at its centre.
            if (corner == null){
                corner = Image.createImage(5, 5);
                Graphics g0 = corner.getGraphics();
                g0.setColor(255, 255, 255);
                g0.fillRect(0, 0,
                            5, 5);
                g0.setColor(128, 0, 255);
                g0.drawLine(2, 1, 2, 3);
                g0.drawLine(1, 2, 3, 2);
            }
            int cornerW = corner.getWidth();
            int cornerH = corner.getHeight();
            g.setGrayScale(128);
            /*
             * Use corner graphics to draw frame
             * around image
             */
            g.drawRect(-1, -1,
                       frameW + 1, frameH + 1);
            // The outer rectangle sits one tile width plus two pixels outside the photo, so tiles
            // anchored at -1 and frameW + 1 fit between the two rectangles; for a 5-pixel tile the
            // left tiles cover x -6 to -2, between -7 and -1.
            g.drawRect(-cornerW - 2, -cornerH - 2,
                       frameW + (cornerW << 1) + 3,
                       frameH + (cornerH << 1) + 3);
            // The anchors place each tile diagonally outside the matching photo corner, touching
            // the inner rectangle.
            g.drawImage(corner, -1, -1,
                        Graphics.BOTTOM | Graphics.RIGHT);
            g.drawImage(corner, -1, frameH + 1,
                        Graphics.TOP | Graphics.RIGHT);
            g.drawImage(corner, frameW + 1, -1,
                        Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(corner, frameW + 1, frameH + 1,
                        Graphics.TOP | Graphics.LEFT);
            // Edge tiles start at half the leftover length so they sit centred along the side;
            // frameH 96 with 5-pixel tiles starts at 96 % 5 / 2 = 0 and places tiles at 0, 5, ...,
            // 90.
            for (int h = frameH % cornerH / 2;
                    h <= frameH - cornerH;
                    h += cornerH){
                
                g.drawImage(corner, -1, h,
                            Graphics.TOP | Graphics.RIGHT);
                g.drawImage(corner, frameW + 1, h,
                            Graphics.TOP | Graphics.LEFT);
            }
            for (int w = frameW % cornerW / 2;
                    w <= frameW - cornerW;
                    w += cornerW){
                g.drawImage(corner, w, -1,
                            Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(corner, w, frameH + 1,
                            Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    
    public final void paint(Graphics g){
        if (buffer != null){
            /*--------------------------------
             * Paint the frame buffer unless
             * the clip lies entirely within
             * the photo area, where the photo
             * alone is painted.
             *--------------------------------*/
            int x = 0;
            int y = 0;
            // The assignments inside the condition read the clip origin; if an earlier test
            // already succeeds, the rest are skipped, which is fine because the whole buffer is
            // then drawn.
            if ((x = g.getClipX()) < frameX ||
                    (y = g.getClipY()) < frameY ||
                    x + g.getClipWidth() > frameX + frameW ||
                    y + g.getClipHeight() > frameY + frameH){
                g.drawImage(buffer, 0, 0,
                        Graphics.TOP | Graphics.LEFT);
            }
            else{
                // When the clip lies inside the photo, drawing scaled alone gives the same pixels
                // as the buffer does there.
                g.drawImage(scaled, frameX, frameY,
                        Graphics.TOP | Graphics.LEFT);
            }
        }     
        
        // Drawn after the photo so the ad overlays it, centred horizontally with its top at
        // adOffsetY.
        if(J2MEPAVMidlet.adInfo != null && adVisible)
        {
            g.drawImage(J2MEPAVMidlet.adInfo.getPicture(), getWidth()/2, this.adOffsetY, Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    public final void commandAction(Command command, Displayable d) 
    {
        if(command == backCommand)
        {
            //back to the window before
            if(player != null)
            {
                // If restarting the player fails, the error form is shown instead of previous.
                try{
                    player.start();
                }catch(Exception ex){
                    infoForm.deleteAll();
                    infoForm.append("Error - Exception:\n"+ ex.toString());
                    J2MEPAVMidlet.display.setCurrent(infoForm);
                    // Ok on the error form goes on to previous.
                    return;
                }
            }
            J2MEPAVMidlet.display.setCurrent(previous);
        }
        else if(command == uploadCommand)
        {
            // The upload form receives this canvas as the screen to come back to.
            new PhotoUploadForm(data, fileName, this);
        }
        else if(command == okCommand)
        {
            J2MEPAVMidlet.display.setCurrent(previous);
        }
        else if(command == adLinkCommand)
        {
            if(J2MEPAVMidlet.adInfo != null)
            {
                try
                {
                    // As in the MIDlet's own AdLink handling, y.a() runs before the link is
                    // requested, and the MIDlet ends through notifyDestroyed even if either call
                    // throws.
                    y.a();
                    J2MEPAVMidlet.midlet.platformRequest(J2MEPAVMidlet.adInfo.link);
                }catch(Exception ex)
                {
                }
                J2MEPAVMidlet.midlet.notifyDestroyed();                    
            }
        }
        
    }
    
    /* Scales the image by scale / standard in both directions. */
    private static Image scaleImage(Image photo,
            int scale,
            int standard){
        // The output size is the input size times scale/standard, rounded down; 160x120 at 8/10
        // gives 128x96.
        int w = photo.getWidth();
        int h = photo.getHeight();
        w = w * scale / standard;
        h = h * scale / standard;
        Image temp = Image.createImage(w, h);
        Graphics g = temp.getGraphics();
        /*
         * The following two nested for-loops
         * set the graphics clip boundary
         * to be a rectangle 1 pixel high by 1 pixel wide
         * at each pixel of the scaled photo. For each such
         * pixel, the photo is drawn at an offset that places
         * the corresponding source pixel under the clip.
         */
        for (int y = 0; y < h; y++){
            for (int x = 0; x < w; x++){
                // For target column x the source column is x * width / w, so drawing at x minus
                // that column puts the source pixel under the 1x1 clip; this is nearest-neighbour
                // sampling done through clipping.
                g.setClip(x, y, 1, 1);
                g.drawImage(photo,
                        x - (x * photo.getWidth() / w),
                        y - (y * photo.getHeight()/ h),
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        // Returns an immutable copy of the mutable work image.
        return Image.createImage(temp);
    }

    private static Image fitImage(Image photo,
            int photoW,
            int photoH){
        // Unlike scaleImage, the target size is given directly and the aspect ratio is not kept; a
        // 320x240 input is sampled at every second source pixel.
        int w = photo.getWidth();
        int h = photo.getHeight();
        
        Image temp = Image.createImage(photoW, photoH);
        Graphics g = temp.getGraphics();
       
        for (int y = 0; y < photoH; y++){
            for (int x = 0; x < photoW; x++){
                //limit the drawing to this pixel
                g.setClip(x, y, 1, 1);
                g.drawImage(photo,
                        x - (x * w / photoW),
                        y - (y * h/ photoH),
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        return Image.createImage(temp);
    }

    /**
     * This and the following static methods let code outside an instance reach the frame's private
     * ad state.
     */
    static boolean setAdVisible(PhotoFrame frame, boolean visible) {
        frame.adVisible = true;
        return true;
    }

    static void runAdAnimation(PhotoFrame frame) {
        if(J2MEPAVMidlet.adInfo != null && frame.adVisible)
        {
            // Moves the ad's top from minus its height up to -1, one pixel every 100 ms, so it
            // slides down into view; a 30-pixel picture takes about 3 seconds, and the calling
            // thread is blocked the whole time.
            for(int i=-J2MEPAVMidlet.adInfo.getPicture().getHeight();i<0; i++)
            {
                frame.adOffsetY = i;
                frame.repaint();
                try{
                    Thread.sleep(100);
                }catch(Exception ex){}
            }
        }
    }

    /**
     * Delay in milliseconds used when the constructor schedules the ad task.
     */
    static int getAdDelay(PhotoFrame frame) {
        return frame.adDelay;
    }

    /**
     * Exposes the timer on which the constructor schedules the ad task.
     */
    static Timer getTimer(PhotoFrame frame) {
        return frame.timer;
    }

}
