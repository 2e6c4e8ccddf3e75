// Stand-in for com.czt.mp3recorder.MP3Recorder (com.czt.mp3recorder, not served here): a device
// stand-in with no microphone. start() makes the (empty) output file so the caller's flow goes
// on; the volume stays 0 while it "records".
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    private final File recordFile;
    private boolean recording;

    public MP3Recorder(File recordFile) {
        this.recordFile = recordFile;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        new FileOutputStream(recordFile).close();
        recording = true;
    }

    /** 当前音量 0..32767；没有麦克风，总是 0 */
    public int getRealVolume() {
        return 0;
    }

    public void stop() {
        recording = false;
    }
}
