/*
 * Records MP3 files into one directory through a single shared instance. start creates a
 * UUID-named file, starts MP3Recorder, then tells the listener. stop ends recording, cancel also
 * deletes the file, and renameRecordedFile renames a finished file to its content hash and returns
 * that name. filePath holds the pending file from start until cancel or rename.
 */
package com.norrorix.education.store.module.homework.voice.manager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.util.Log;

import com.czt.mp3recorder.MP3Recorder;
import com.norrorix.education.store.utils.file.FileHashUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class AudioRecorder {
    private MP3Recorder mp3Recorder = null;
    private boolean isRecording;

    private String filePath;
    private String dir;

    private static AudioRecorder instance;

    //录音回调
    public OnRecordStartListener listener;

    /**
     * 监听录制线程准备完成
     */
    public interface OnRecordStartListener {
        void onRecordStart();
    }

    public void setListener(OnRecordStartListener listener) {
        this.listener = listener;
    }

    private AudioRecorder(String dir) {
        this.dir = dir;
    }

    /**
     * Double-checked creation: only the first call's dir is kept, and later arguments are ignored.
     */
    public static AudioRecorder getInstance(String dir) {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder(dir);
                }
            }
        }
        return instance;
    }

    /**
     * 开始录音
     */
    public void start() {
        try {
            // Cleared first, so getVolumeLevel reports the minimum until the new recorder has
            // started.
            isRecording = false;

            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            String fileName = generateFileName();
            File file = new File(dirFile, fileName);
            filePath = file.getAbsolutePath();


            mp3Recorder = new MP3Recorder(file);

            try {
                mp3Recorder.start();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
                // A failed start deletes the new file and skips the listener, so no recording is
                // reported.
                cancel();
                return;
            }
            isRecording = true;
            if(listener!=null)
                listener.onRecordStart();

        } catch (IllegalStateException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 随机生成文件的名称
     *
     */

    private String generateFileName() {
        return UUID.randomUUID().toString() + ".mp3";
    }

    public int getVolumeLevel(int maxLevel) {
        if (isRecording) {
            try {
                // Integer arithmetic: with maxLevel 7 and a volume of 16384, 7 * 16384 / 32768 is
                // 3, so the level is 4. Any exception falls through to 1.
                return maxLevel * mp3Recorder.getRealVolume() / 32768 + 1;
            } catch (Exception e) {
            }
        }
        return 1;
    }

    /**
     * 停止录音
     */
    public void stop() {
        if (mp3Recorder != null) {
            try {
                mp3Recorder.stop();
                mp3Recorder = null;
            } catch (IllegalStateException e) {
                Log.i("Exception", Log.getStackTraceString(e) + "123");
            } catch (RuntimeException e) {
                Log.i("Exception", Log.getStackTraceString(e) + "123");
            } catch (Exception e) {
                Log.i("Exception", Log.getStackTraceString(e) + "123");
            }


            // The field is cleared even when stop threw, so a later stop or cancel leaves the old
            // recorder alone.
            mp3Recorder = null;
        }
    }

    public void cancel() {
        stop();

        if (filePath != null) {
            File file = new File(filePath);
            file.delete();
            // Clearing filePath makes a following renameRecordedFile return an empty name.
            filePath = null;
        }
    }


    public String getDir() {
        return dir;
    }

    public String renameRecordedFile() {
        String fileName = "";

        if (filePath != null) {
            File file = new File(filePath);

            fileName = FileHashUtils.getFileHash(file) + ".mp3";
            // The target path is dir with the name appended directly, with no separator added
            // between them.
            file.renameTo(new File(dir + fileName));

            filePath = null;
        }

        return fileName;
    }
}
