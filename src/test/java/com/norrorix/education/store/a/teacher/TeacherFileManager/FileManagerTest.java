/*
 * Tests the teacher's file library on the school tab under Robolectric: folder adding, renaming
 * and deleting, and a file picked from the phone being uploaded and listed. Each test opens the
 * library as a freshly made teacher. It then checks both the grid on screen and the folder rows in
 * the server's database, whose names are read back URL-decoded. The first test also stretches the
 * add-folder reply with a delay, so the list refresh and the add reply arrive in an awkward order.
 * The second test answers the app's file chooser with a small PDF written to the app's files
 * directory.
 */
package com.norrorix.education.store.a.teacher.TeacherFileManager;

import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.school.Users;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher's file library (the school tab's 文件库): folders added, renamed and deleted; files put in a folder. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private StoreServer server;
    private String teacher;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        teacher = Users.teacher(server, "冯老师");
    }

    @After
    public void tearDown() {
        Users.reset();
    }

    @Test
    public void foldersAreAddedRenamedAndDeleted() throws Exception {
        FileManagerActivity library = open(Users.schoolTab(server, teacher));
        View grid = library.findViewById(R.id.rv_file_manager);
        // The stock handler is saved so that the override below only adds a delay and still does
        // the real add.
        StoreServer.Action add = server.action("FileManager", "AddUserFolder");
        server.on("FileManager", "AddUserFolder", req -> { // the list is asked for before the add is answered
            Thread.sleep(300);
            return add.handle(req);
        });
        addFolder(library, "教案");
        addFolder(library, "习题");
        // Both the grid and the server order are expected to follow the order the folders were
        // added in.
        assertEquals(List.of("教案", "习题"), Users.rows(grid, R.id.et_item_file_name));

        View lessons = Users.row(grid, R.id.et_item_file_name, "教案");
        // The edit button is expected to switch the row into editing and relabel itself as save; a
        // second tap on the same button saves.
        tap(lessons.findViewById(R.id.btn_item_file_edit)); // 编辑
        assertEquals("保存", ((TextView) lessons.findViewById(R.id.btn_item_file_edit)).getText().toString());
        type(lessons.findViewById(R.id.et_item_file_name), "三年级教案");
        tap(lessons.findViewById(R.id.btn_item_file_edit)); // 保存
        Users.settle();
        assertEquals(List.of("三年级教案", "习题"), folderNames());

        tap(Users.row(grid, R.id.et_item_file_name, "习题").findViewById(R.id.btn_item_file_delete));
        // Cancelling first checks that the row can still be found and deleted afterwards, so
        // cancel must leave the folder in place.
        tap(dialog().findViewById(R.id.btn_cancel));
        tap(Users.row(grid, R.id.et_item_file_name, "习题").findViewById(R.id.btn_item_file_delete));
        tap(dialog().findViewById(R.id.btn_confirm));
        Users.settle();
        assertEquals(List.of("三年级教案"), folderNames());
        assertEquals(List.of("三年级教案"), Users.rows(grid, R.id.et_item_file_name));

        // a new name kept unencoded in the list failed to decode at the next rebind
        addFolder(library, "草稿");
        View kept = Users.row(grid, R.id.et_item_file_name, "三年级教案");
        tap(kept.findViewById(R.id.btn_item_file_edit));
        // A name with a bare "%" is stored URL-encoded as "%25" and decodes back to "50%". A raw
        // "50%" would make URLDecoder throw on the incomplete escape.
        type(kept.findViewById(R.id.et_item_file_name), "50%");
        tap(kept.findViewById(R.id.btn_item_file_edit));
        Users.settle();
        tap(Users.row(grid, R.id.et_item_file_name, "草稿").findViewById(R.id.btn_item_file_delete));
        tap(dialog().findViewById(R.id.btn_confirm));
        Users.settle();
        // Deleting another folder forces the grid to rebind; the renamed folder must survive it
        // under its new name.
        assertEquals(List.of("50%"), folderNames());
        assertEquals(List.of("50%"), Users.rows(grid, R.id.et_item_file_name));
    }

    @Test
    public void aFilePickedFromThePhoneIsListedInItsFolder() throws Exception {
        // The folder is created straight through the server, so the library already shows it when
        // the test opens.
        Users.call(server, teacher, "c", "FileManager", "a", "AddUserFolder", "foldername", "课件");
        FileManagerActivity library = open(Users.schoolTab(server, teacher));
        tap(Users.row(library.findViewById(R.id.rv_file_manager), R.id.et_item_file_name, "课件").findViewById(R.id.rl_into_file));
        FileActivity folder = next(library, FileActivity.class);
        Users.settle();
        assertEquals("课件", ((TextView) folder.findViewById(R.id.title_text)).getText().toString());

        tap(folder.findViewById(R.id.iv_file_add));
        // The add button is expected to start a chooser for a result; that same intent is used
        // below to deliver the picked file.
        Intent chooser = shadowOf(folder).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The file needs only the PDF header bytes; its name carries the .pdf extension that the
        // row splits off.
        File picked = new File(folder.getFilesDir(), "古诗三首赏析与练习.pdf");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        }
        shadowOf(folder).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Users.settle();
        assertTrue(Users.uploaded(server, "古诗三首赏析与练习.pdf"));
        View files = folder.findViewById(R.id.rv_file);
        // The row is expected to show the name without its extension and the extension in a field
        // of its own.
        assertEquals(List.of("古诗三首赏析与练习"), Users.rows(files, R.id.et_file_name));
        assertEquals(List.of(".pdf"), Users.rows(files, R.id.tv_file_type));
        TextView name = Users.row(files, R.id.et_file_name, "古诗三首赏析与练习").findViewById(R.id.et_file_name);
        // The name field must be at least as wide as the measured text, so the long name is not
        // cut short.
        assertTrue("the whole name shows", name.getWidth() >= name.getPaint().measureText("古诗三首赏析与练习"));
    }

    /**
     * Opens the library from the school tab and lets its list request finish before returning.
     */
    private static FileManagerActivity open(MainActivity main) {
        tap(main.findViewById(R.id.file_view));
        FileManagerActivity library = next(main, FileManagerActivity.class);
        Users.settle();
        return library;
    }

    /** A folder named in the add dialog. */
    private static void addFolder(FileManagerActivity library, String name) {
        // Each call opens a new add dialog, so dialog() is read twice here for the same dialog
        // before the confirm. It settles after every add so the list reply is in before the next
        // step.
        tap(library.findViewById(R.id.iv_add_folder));
        type(dialog().findViewById(R.id.et_rename), name);
        tap(dialog().findViewById(R.id.btn_confirm));
        Users.settle();
    }

    /**
     * Reads the teacher's folder rows straight from the server's database and URL-decodes each
     * stored name, for comparison with what the grid shows.
     */
    private List<String> folderNames() {
        return server.db.where("folders", f -> teacher.equals(f.get("userid"))).stream()
                .map(f -> URLDecoder.decode(String.valueOf(f.get("foldername")), StandardCharsets.UTF_8)).toList();
    }
}
