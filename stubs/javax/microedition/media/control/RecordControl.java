/*
 * Stand-in for JSR-135's javax.microedition.media.control.RecordControl, which no served jar
 * holds (MicroEmulator carries only MIDP 2.0's media subset). Only the members the MIDlet calls.
 */
package javax.microedition.media.control;

import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    void startRecord();

    void stopRecord();

    void commit() throws java.io.IOException;

    String getContentType();
}
