// Stand-in for org.webrtc.FileVideoCapturer of WebRTC (org.webrtc:google-webrtc, not served
// here): a video source read from a file; the file must be readable, but no frames are sent.
package org.webrtc;

import java.io.File;
import java.io.IOException;

public class FileVideoCapturer implements VideoCapturer {

    public FileVideoCapturer(String inputFile) throws IOException {
        if (!new File(inputFile).canRead()) {
            throw new IOException("Could not open video file: " + inputFile);
        }
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public void dispose() {
    }
}
