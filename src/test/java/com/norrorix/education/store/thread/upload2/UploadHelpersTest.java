/*
 * Checks the two upload helpers against the in-process server. ImageMd5Task asks whether a file
 * name is already stored, and ResourceUploadTask sends the file. Both answer through callbacks
 * that this test collects as "code:path" strings in one list, so each step waits for the list to
 * grow by one.
 */
package com.norrorix.education.store.thread.upload2;

import static com.norrorix.education.store.courseedit.Screens.shownToast;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norrorix.education.store.courseedit.Screens;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A picture sent by its MD5 name: asked for first (fileexist), uploaded only when the server lacks it. */
@RunWith(RobolectricTestRunner.class)
public class UploadHelpersTest {

    @Test
    public void aFileIsSentOnceThenFoundByItsName() throws Exception {
        // Clears recorded toasts, so the later error check sees only this test's toast.
        Screens.resetToasts();
        StoreServer server = Host.server();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // nanoTime makes the name new to the server, so the first check cannot find it.
        File photo = new File(screen.getCacheDir(), "c0ffee" + System.nanoTime() + ".jpg");
        // Seven bytes that begin and end with the JPEG start and end markers.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        List<String> answers = new ArrayList<>();

        new ImageMd5Task(screen, (code, path) -> answers.add(code + ":" + path), photo.getName()).checkFileExist();
        waitUntil("fileexist", () -> answers.size() == 1);
        // Code 0 with an empty path means the server does not have this name.
        assertEquals("not there yet", "0:", answers.get(0));

        new ResourceUploadTask(screen, null, (index, path) -> answers.add(index + ":" + path), photo, photo.getName(), 7).upload();
        waitUntil("the upload", () -> answers.size() == 2);
        // substring(2) drops the "7:" prefix, leaving the path the server stored the file under.
        String stored = answers.get(1).substring(2);
        assertTrue(answers.get(1), answers.get(1).startsWith("7:") && stored.endsWith(photo.getName()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.db.uploads.get(stored).data);

        new ImageMd5Task(screen, (code, path) -> answers.add(code + ":" + path), photo.getName()).checkFileExist();
        waitUntil("fileexist again", () -> answers.size() == 3);
        // The second check answers 1 with the path from the upload, and nothing is sent again.
        assertEquals("found: the stored path, nothing sent again", "1:" + stored, answers.get(2));

        // a picture gone from the phone before it was sent: the error is shown, nothing is handed on
        File gone = new File(screen.getCacheDir(), "gone.jpg");
        new ResourceUploadTask(screen, null, (index, path) -> answers.add(index + ":" + path), gone, gone.getName(), 7).upload();
        waitUntil("the error shown", () -> shownToast(screen).contains("gone.jpg"));
        // The list still holds three answers, so the upload callback was never called for the
        // missing file.
        assertEquals(3, answers.size());
    }
}
