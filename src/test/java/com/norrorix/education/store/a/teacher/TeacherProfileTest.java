/*
 * Tests the teacher's profile in his school under Robolectric: the profile form, its certificates
 * and labels pages, and a picture upload cut off by a stopped server. Each test opens the form
 * from the school tab as a freshly made teacher. Certificates and labels are edited on child
 * pages; deliverResult hands a child's OK result back to the form, as the system would when the
 * child finishes. Saves are checked through toasts and through the teacher's row in the server's
 * database.
 */
package com.norrorix.education.store.a.teacher;

import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.a.school.Users;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.courseedit.Gallery;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher's profile in his school (the school tab's 信息 → TeacherSchoolMessageActivity), its certificates and labels. */
@RunWith(RobolectricTestRunner.class)
public class TeacherProfileTest {
    private StoreServer server;
    private String teacher;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        teacher = Users.teacher(server, "周老师");
    }

    @After
    public void tearDown() {
        Users.reset();
    }

    @Test
    public void profileSavesOnlyWithBothCertificates() throws Exception {
        // The form is expected to open filled with the teacher's name and a default province-city
        // zone.
        TeacherSchoolMessageActivity form = openProfile();
        assertEquals("周老师", text(form, R.id.publicname_text));
        assertEquals("北京市-北京市", text(form, R.id.zone_text));
        tap(form.findViewById(R.id.publicname_view));
        Dialog name = dialog();
        type(name.findViewById(R.id.name_edit), "周周老师");
        tap(name.findViewById(R.id.sure_btn));
        // The name change alone must not save: without both certificates, the save is expected to
        // stop with a toast.
        tap(form.findViewById(R.id.operate_view));
        assertEquals("上传学历证书和资格证书", Users.toast(form));

        tap(form.findViewById(R.id.certificate_view));
        Users.settle();
        TeacherCertificateActivity certificates = next(form, TeacherCertificateActivity.class);
        // Saving with no picture chosen is expected to be refused with a toast and leave the page
        // open.
        tap(certificates.findViewById(R.id.operate_view)); // save with no picture
        assertEquals(certificates.getString(R.string.jm_please_choose_certificate_str), Users.toast(certificates));
        addPicture(certificates, "学历证书", "diploma.png");
        addPicture(certificates, "教师资格证", "licence.png");
        tap(certificates.findViewById(R.id.operate_view));
        // The page is expected to finish once both pictures are uploaded; finishing is the signal
        // to hand its result back.
        waitUntil("the certificates uploaded", certificates::isFinishing);
        assertTrue(Users.uploaded(server, "diploma.png"));
        deliverResult(form, certificates);

        // With both certificates delivered, the save is now expected to go through and write the
        // new name.
        tap(form.findViewById(R.id.operate_view));
        Users.settle();
        assertEquals("更新成功", Users.toast(form));
        Map<String, Object> row = server.db.where("teachers", t -> teacher.equals(t.get("userid"))).get(0);
        assertEquals("周周老师", URLDecoder.decode(String.valueOf(row.get("teachername")), StandardCharsets.UTF_8));
        // The certificate column holds URL-encoded JSON: an array of objects, each with a list of
        // picture paths. Entries 0 and 2 are where the two certificate types are expected.
        JSONArray stored = new JSONArray(URLDecoder.decode(String.valueOf(row.get("certificate")), StandardCharsets.UTF_8));
        assertTrue(stored.getJSONObject(0).getJSONArray("list").getString(0).endsWith("/diploma.png")); // id 1 学历证书
        assertTrue(stored.getJSONObject(2).getJSONArray("list").getString(0).endsWith("/licence.png")); // id 3 教师资格证
    }

    @Test
    public void labelsAreChosenAndShownOnTheProfile() throws Exception {
        TeacherSchoolMessageActivity form = openProfile();
        tap(form.findViewById(R.id.label_view));
        Users.settle();
        TeacherLabelActivity labels = next(form, TeacherLabelActivity.class);
        tap(labels.findViewById(R.id.operate_view)); // none chosen
        assertEquals(labels.getString(R.string.jm_please_choose_label_str), Users.toast(labels));
        // Trace: tapping A, B, A, C turns A on, B on, A off and C on, leaving B and C. The form
        // shows them joined by a semicolon in the order they were chosen.
        Users.tapText(labels.getWindow().getDecorView(), "幽默风趣");
        Users.tapText(labels.getWindow().getDecorView(), "拔高培优");
        Users.tapText(labels.getWindow().getDecorView(), "幽默风趣"); // changed his mind
        Users.tapText(labels.getWindow().getDecorView(), "耐心细致");
        tap(labels.findViewById(R.id.operate_view));
        waitUntil("the labels saved", labels::isFinishing);
        deliverResult(form, labels);
        assertEquals("拔高培优;耐心细致", text(form, R.id.label_text));
    }

    @Test
    public void aFailedPictureUploadCanBeLeft() throws Exception {
        TeacherSchoolMessageActivity form = openProfile();
        // The picture is set straight on the form, so the save must upload it first; with the
        // server stopped, that upload cannot finish.
        form.setImageFile(Gallery.takePhoto("face.jpg", 0));
        server.stop(); // the network is gone
        tap(form.findViewById(R.id.operate_view));
        Dialog wait = dialog();
        Users.settle();
        // The back key is sent to the wait dialog itself after the failure has settled; the dialog
        // must then close rather than stay up.
        wait.onBackPressed();
        assertFalse("the wait dialog goes with the back key", wait.isShowing());
    }

    private TeacherSchoolMessageActivity openProfile() {
        MainActivity main = Users.schoolTab(server, teacher);
        tap(main.findViewById(R.id.message_view));
        TeacherSchoolMessageActivity form = next(main, TeacherSchoolMessageActivity.class);
        Users.settle();
        return form;
    }

    /** The certificate type chosen in the dialog, then the picture the image picker hands back. */
    private static void addPicture(TeacherCertificateActivity certificates, String type, String file) throws Exception {
        // The dialog's type choice is expected to start the image picker. The picked image is then
        // put in DiyInfo, and onImagesSelected is called by hand, standing in for the picker's
        // return.
        tap(certificates.findViewById(R.id.bottom_view));
        Users.tapText(dialog().getWindow().getDecorView(), type);
        Intent picker = shadowOf(certificates).getNextStartedActivity();
        assertEquals(ImageCategoryActivity.class.getName(), picker.getComponent().getClassName());
        DiyInfo.addImage(Users.picture(certificates, file));
        certificates.onImagesSelected();
    }

    /**
     * Robolectric matches receiveResult's intent against the one the caller started for a result,
     * so the called page's own start intent is passed along with its result intent.
     */
    private static void deliverResult(Activity caller, Activity called) {
        assertEquals(Activity.RESULT_OK, shadowOf(called).getResultCode());
        shadowOf(caller).receiveResult(called.getIntent(), Activity.RESULT_OK, shadowOf(called).getResultIntent());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

}
