// Stand-in for me.kareluo.imaging.IMGEditActivity of kareluo's Imaging editor (not served here):
// an editor stand-in that makes no edits. It copies the image at EXTRA_IMAGE_PATH to
// IMAGE_SAVE_PATH and finishes with RESULT_OK (RESULT_CANCELED if the copy fails).
package me.kareluo.imaging;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IMGEditActivity extends Activity {

    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
    public static final String EXTRA_IMAGE_SAVE_PATH = "IMAGE_SAVE_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        String savePath = getIntent().getStringExtra(EXTRA_IMAGE_SAVE_PATH);
        int result = RESULT_CANCELED;
        if (imagePath != null && savePath != null) {
            try {
                copy(new File(imagePath), new File(savePath));
                result = RESULT_OK;
            } catch (IOException e) {
                Log.w("IMGEditActivity", "copy failed: " + e);
            }
        }
        setResult(result);
        finish();
    }

    private static void copy(File from, File to) throws IOException {
        File dir = to.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
