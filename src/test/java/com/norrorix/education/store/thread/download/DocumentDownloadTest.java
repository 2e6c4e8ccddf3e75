/*
 * Tests the homework document screen against the in-process server. A document that is partly on
 * the phone is resumed to its full bytes and then offered for opening, and a path the server lacks
 * shows the request's error. item builds the screen's item as the app does, by parsing a one-entry
 * JSON list with the server's upload URL as the base. open then starts the download screen for
 * that item.
 */
package com.norrorix.education.store.thread.download;

import static com.norrorix.education.store.courseedit.Screens.shownToast;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.homework.edit.DownLoadDocumentActivity;
import com.norrorix.education.store.bean.WorkItemInfo;
import com.norrorix.education.store.courseedit.Screens;
import com.norrorix.education.store.courseedit.Teacher;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.support.Singletons;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.parser.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A homework's document: downloaded from where the server keeps it, going on from a part already on the phone. */
@RunWith(RobolectricTestRunner.class)
public class DocumentDownloadTest {
    private StoreServer server;
    /**
     * A plain activity, used only as a Context for paths and parsing.
     */
    private Activity homework;

    @Before
    public void setUp() throws Exception {
        // The download registry is a static, and clearing it keeps an earlier test's downloads out
        // of this one.
        Singletons.reset(DocumentDownloadRegistry.class, "instance");
        server = Host.server();
        // where the start screen puts the app's files
        PathUtils.setParentPath(RuntimeEnvironment.getApplication(), Environment.getExternalStorageDirectory() + File.separator);
        homework = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The homework screen's item for a document the server keeps under this path (its folder made as that screen does). */
    private WorkItemInfo item(int homeworkId, String name, String path, long size) throws Exception {
        // The homework's document folder has to exist before parsing, as it does when the homework
        // screen makes it.
        new File(PathUtils.getDocumentPath(homework, homeworkId)).mkdirs();
        // One entry of infotype 4 with the name, size and server path; parseWorkItems resolves the
        // path against server.url() + "/upload/".
        String items = new JSONArray().put(new JSONObject().put("infotype", 4).put("filename", name)
                .put("filesize", size).put("filepath", path)).toString();
        ArrayList<WorkItemInfo> parsed = new ArrayList<>();
        JsonParser.getInstance().parseWorkItems(homework, items, parsed, server.url() + "/upload/", homeworkId);
        return parsed.get(0);
    }

    private DownLoadDocumentActivity open(WorkItemInfo item) {
        return Screens.start(DownLoadDocumentActivity.class, a -> DownLoadDocumentActivity.start(a, item));
    }

    @Test
    public void documentDownloadsOnFromThePartOnThePhoneThenOpens() throws Exception {
        byte[] doc = new byte[30000];
        new Random(3).nextBytes(doc);
        String onServer = Teacher.upload("4f1c9a.pdf", doc); // the teacher's upload, under its MD5 name
        // A random id between 900 and 1899 gives the test its own document folder on most runs.
        int homeworkId = 900 + new Random().nextInt(1000);
        File local = new File(PathUtils.getDocumentPath(homework, homeworkId) + "乐理练习.pdf");
        local.getParentFile().mkdirs();
        // Leaves 7500 of the 30000 bytes on the phone, so the screen opens at 25 percent (7500
        // times 100 over 30000).
        Files.write(local.toPath(), Arrays.copyOf(doc, 7500));

        DownLoadDocumentActivity screen = open(item(homeworkId, "乐理练习.pdf", onServer, doc.length));
        assertEquals(25, ((ProgressBar) screen.findViewById(R.id.progress_bar)).getProgress());
        tap(screen.findViewById(R.id.download_text));
        // The button's label changes once the download completes, and that label is what the test
        // waits on.
        waitUntil("downloaded", () -> "打开".equals(((TextView) screen.findViewById(R.id.download_text)).getText().toString()));
        assertArrayEquals(doc, Files.readAllBytes(local.toPath()));
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progress_bar)).getProgress());
        // The location text ends with the file's full local path.
        assertTrue(((TextView) screen.findViewById(R.id.place_text)).getText().toString().endsWith(local.getPath()));
    }

    @Test
    public void documentMissingOnTheServerShowsTheError() throws Exception {
        // files/5/0000ab.doc was never uploaded, so the server answers not found.
        DownLoadDocumentActivity screen = open(item(77, "旧讲义.doc", "files/5/0000ab.doc", 1000));
        tap(screen.findViewById(R.id.download_text));
        // The toast starts with the exception's name, followed by the full URL the app built from
        // the base and the path.
        waitUntil("the error", () -> shownToast(screen).startsWith("java.io.FileNotFoundException: " + server.url() + "/upload/files/5/0000ab.doc"));
        // The button keeps its download label, so the user can try again.
        assertEquals("下载", ((TextView) screen.findViewById(R.id.download_text)).getText().toString());
    }
}
