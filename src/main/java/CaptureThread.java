/*
 * Sets up the camera for a VideoRecordForm on its own thread. It opens a live video capture
 * player, shows the camera picture as an item in the form and, when the device can record, starts
 * recording into an in-memory stream. The results go back into the form through its static setters
 * and its recordStream field, which the form's Stop, Replay, Save and Upload commands read later.
 * Any failure puts the form's info form on screen instead.
 */
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

final class CaptureThread extends Thread {
    /**
     * Form whose player, controls, content type and recording stream this thread fills in.
     */
    private final VideoRecordForm recorder;

    CaptureThread(VideoRecordForm recorder) {
        this.recorder = recorder;
    }

    public final void run() {
        try {
            //Create a player that captures live video.
            VideoRecordForm.setPlayer( recorder, Manager.createPlayer("capture://video"));
            // Realize must come before getControl, which fails on a player that is not realized;
            // prefetch then gets the camera ready before start.
            VideoRecordForm.getPlayer(recorder).realize();
            //Prefetch data
            VideoRecordForm.getPlayer(recorder).prefetch();
            VideoRecordForm.setVideoControl( recorder, (VideoControl)VideoRecordForm.getPlayer(recorder).getControl("VideoControl") );
            // Recording still goes ahead without a VideoControl; only the live picture is left out
            // of the form.
            if(VideoRecordForm.getVideoControl(recorder) != null) {
                // Call videoControl.initDisplayMode sets the video to be an item
                // in the GUIForm
                Item videoItem = (Item)VideoRecordForm.getVideoControl(recorder).initDisplayMode( 
                    VideoControl.USE_GUI_PRIMITIVE, null);
                videoItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER);
                VideoRecordForm.getRecordForm(recorder).append( videoItem );
            }
            // While this stays false, the recording branch below is the one taken; true only shows
            // the live picture and records nothing.
            boolean DEBUG_MODE = false;       // set it false at runing mode
            if(DEBUG_MODE) {
                VideoRecordForm.getPlayer(recorder).start();
                J2MEPAVMidlet.display.setCurrent(VideoRecordForm.getRecordForm(recorder));
            } else {
                //Get RecordControl
                VideoRecordForm.setRecordControl( recorder, 
                                                 (RecordControl)VideoRecordForm.getPlayer(recorder).getControl("RecordControl"));
                // Without a RecordControl nothing can be recorded, so the player is closed and the
                // info form takes the screen.
                if(VideoRecordForm.getRecordControl(recorder) == null) {
                    VideoRecordForm.getInfoForm(recorder).deleteAll();
                    VideoRecordForm.getInfoForm(recorder).append("Your mobile does not support RecordControl! Good-Bye.");
                    System.out.println("Your mobile does not support RecordControl! Good-Bye");
                    VideoRecordForm.getPlayer(recorder).stop();
                    VideoRecordForm.getPlayer(recorder).close();
                    J2MEPAVMidlet.display.setCurrent(VideoRecordForm.getInfoForm(recorder));
                }
                else {
                    VideoRecordForm.setContentType( recorder, VideoRecordForm.getRecordControl(recorder).getContentType());
                    System.out.println("recordType: " + VideoRecordForm.getContentType(recorder));
                    // A new buffer for this capture; the form's Stop command copies it out with
                    // toByteArray after commit.
                    recorder.recordStream = new ByteArrayOutputStream();
                    VideoRecordForm.getRecordControl(recorder).setRecordStream(recorder.recordStream);
                    // startRecord on a player that has not started takes effect when start is
                    // called, so the recording covers the clip from its first frame.
                    VideoRecordForm.getRecordControl(recorder).startRecord();
                    VideoRecordForm.getPlayer(recorder).start();
                    J2MEPAVMidlet.display.setCurrent(VideoRecordForm.getRecordForm(recorder)); 
                }
            }
        } catch(MediaException me) {
            // Both handlers clear the info form first so that only this error is shown.
            VideoRecordForm.getInfoForm(recorder).deleteAll();
            VideoRecordForm.getInfoForm(recorder).append("Error - MediaException:\n" + me.toString());
            J2MEPAVMidlet.display.setCurrent(VideoRecordForm.getInfoForm(recorder));
        } catch(Exception e) {
            VideoRecordForm.getInfoForm(recorder).deleteAll();
            VideoRecordForm.getInfoForm(recorder).append("Error: Exception:\n" + e.toString());
            J2MEPAVMidlet.display.setCurrent(VideoRecordForm.getInfoForm(recorder));
        }
    }
}
