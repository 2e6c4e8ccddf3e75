/*
 * Checks two settings entries that post to the server's feedbacks table: the feedback form and the
 * request to delete the account. Each test registers and logs in a parent, opens settings through
 * UserSetTest.settings, and reads back what was stored through feedbacks. That helper filters by
 * user id and type, so the two kinds of row never mix.
 */
package com.norrorix.education.store.a.user;

import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.utils.StoreUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J17 feedback, J18 the request to delete the account: both sent to the server, which keeps them. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private StoreServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    /**
     * Rows must match both the user and the type, for example feedback or deleteaccount as used
     * below.
     */
    private List<Map<String, Object>> feedbacks(String uid, String type) {
        return server.db.where("feedbacks", r -> uid.equals(r.get("userid")) && type.equals(r.get("type")));
    }

    @Test
    public void feedbackIsStoredAndTheInputCleared() throws Exception {
        String id = Session.register(server, "13800000061", "陈妈妈", "pass61", 2);
        UserSetActivity set = UserSetTest.settings(Session.loginByPassword("13800000061", "pass61").get());
        tap(set.findViewById(R.id.c_ll_feedback));
        FeedbackActivity feedback = next(set, FeedbackActivity.class);

        // Input made only of spaces must be refused as empty, with a toast, and nothing is sent.
        type(feedback.findViewById(R.id.et), "   ");
        tap(feedback.findViewById(R.id.btn));
        waitUntil("the empty feedback refused", () -> Session.toast(feedback).equals("请填写反馈意见"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the toast's time passes

        type(feedback.findViewById(R.id.et), " 课程分类能再细一些吗 ");
        tap(feedback.findViewById(R.id.btn));
        // Only after the success toast is the cleared field checked, since the clearing follows
        // the server's answer.
        waitUntil("the feedback sent", () -> Session.toast(feedback).equals("提交反馈成功"));
        assertEquals("", ((TextView) feedback.findViewById(R.id.et)).getText().toString());
        List<Map<String, Object>> rows = feedbacks(id, "feedback");
        assertEquals(1, rows.size());
        // Exactly one row is stored, and the spaces typed around the text are gone from its
        // content.
        assertEquals("课程分类能再细一些吗", rows.get(0).get("content"));
    }

    @Test
    public void deleteAccountRequestIsSentAndTheUserStaysLoggedIn() throws Exception {
        String id = Session.register(server, "13800000062", "褚爸爸", "pass62", 2);
        UserSetActivity set = UserSetTest.settings(Session.loginByPassword("13800000062", "pass62").get());
        tap(set.findViewById(R.id.account_delete));
        AccountSafeCenter center = next(set, AccountSafeCenter.class);
        tap(center.findViewById(R.id.accountdelete));
        AccountDeleteActivity delete = next(center, AccountDeleteActivity.class);
        tap(delete.findViewById(R.id.btn));
        // The answer comes as a dialog, not a toast, and only its opening words are compared.
        waitUntil("the request answered", () -> Session.dialogText().startsWith("您要注销账号的请求已经提交成功"));
        assertEquals("注销账号", feedbacks(id, "deleteaccount").get(0).get("content"));
        // The request does not log the user out: the same uid is still stored and the screen stays
        // open.
        assertEquals(id, StoreUtils.getLoginUid(delete));
        assertTrue(!delete.isFinishing());
    }
}
