/*
 * Builds the users, schools and lessons the user-area tests need by posting form actions straight
 * to the server. It then drives MainActivity under Robolectric to log in and reads back what the
 * screen shows. The setup helpers chain: school registers a teacher through register, and lesson
 * needs the pair that school returns. The login helpers tap the login tab and block until
 * login_view is gone, so the caller gets a logged-in screen. toast, shownDialog and dialogText
 * read the app's own in-window toasts and message boxes afterwards.
 */
package com.norrorix.education.store.a.user;

import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.utils.Md5Util;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A user of the app in the tests of this area: an account made as the first login makes it, and the login. */
public final class Session {
    private Session() {
    }

    /** Drops the app's statics that outlive a test (the local database, the toast queue, the last loading dialog). */
    public static void reset() {
        Host.resetApp();
    }

    /** One action of the stand-in over HTTP, as another phone would send it; its JSON answer. */
    public static JSONObject call(StoreServer server, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Params are read as name, value pairs; an odd trailing name has no value and is dropped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        // Every action posts to the same script, so the handler is chosen only by the posted
        // fields, which the callers give as c and a.
        Request request = new Request.Builder().url(server.url() + "/indexapp.php").post(form.build()).build();
        // Each call uses a fresh client. try-with-resources closes the response once its body is
        // read, and a body that is not a JSON object makes the JSONObject constructor throw.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /**
     * An account with a profile and a password (identity 1 teacher, 2 parent), made the way the first login and the
     * profile make it on another phone: sendSms, User/loginByMobile, User/updateuser. Returns its user id.
     */
    public static String register(StoreServer server, String phone, String name, String password, int identity)
            throws Exception {
        call(server, "c", "sendMessage", "a", "sendSms", "mobile", phone);
        // The code is read from the server right after sendSms, so it is the one just sent; the
        // login answer carries the new user's id.
        String id = call(server, "c", "User", "a", "loginByMobile", "mobile", phone, "code", server.lastSms(phone))
                .getString("id");
        // The password is sent as lowercase MD5 hex, while the plain form is what loginByPassword
        // later types into the app.
        call(server, "c", "User", "a", "updateuser", "id", id, "uname", name, "sex", "女",
                "identity", String.valueOf(identity), "password", Md5Util.md5HexOfString(password).toLowerCase());
        return id;
    }

    /** A school made by a new teacher through the stand-in's Room/AddRoomInfo: {teacher's user id, school id}. */
    public static String[] school(StoreServer server, String phone, String name) throws Exception {
        // Name and password come from the phone. For an 11-digit number, substring(7) keeps its
        // last four digits, and the password is "t" plus the whole number. A phone shorter than 7
        // characters throws.
        String uid = register(server, phone, "老师" + phone.substring(7), "t" + phone, 1);
        JSONObject room = call(server, "c", "Room", "a", "AddRoomInfo", "id", uid, "roomname", name)
                .getJSONArray("list").getJSONObject(0);
        // Only the first entry of the answer's list is read, so the school id is that entry's rid.
        return new String[]{uid, room.getString("rid")};
    }

    /** A lesson with a published class in the school, made through the stand-in's Lesson/AddLessonClass. */
    public static void lesson(StoreServer server, String[] school, String name, int mainType, int subType)
            throws Exception {
        // Class size 4 and unit price 100 are fixed for every lesson made here, and democlass is
        // always sent as 0.
        call(server, "c", "Lesson", "a", "AddLessonClass", "id", school[0], "rid", school[1], "lessonname", name,
                "maintype", String.valueOf(mainType), "subtype", String.valueOf(subType), "classname", name + "班",
                "democlass", "0", "totalnumber", "4", "unitprice", "100");
    }

    /** The texts (of the view textId) a list shows for its rows, each row bound as the list binds it. */
    public static List<String> shown(RecyclerView list, int textId) {
        WrapperAdapter adapter = (WrapperAdapter) list.getAdapter();
        List<String> texts = new ArrayList<>();
        // A null adapter yields an empty list. Headers and footers are skipped, so the result has
        // one text per data row, in adapter order.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (!adapter.isHeader(i) && !adapter.isFooter(i)) {
                // Each row gets a fresh holder bound here rather than the laid-out child, so rows
                // off screen are read too. A row without a view of textId fails with a null
                // pointer.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    /** A view of the fragment shown on the main screen's tab (tab ids repeat across the fragments). */
    public static View tabView(MainActivity main, int tab, int id) {
        // Fragments are looked up by tag, which is the tab number as a string. If that tab's
        // fragment is not added yet, or has no view, this throws.
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab)).getView().findViewById(id);
    }

    /** A button of the main screen's bottom bar (the "my" page has a teacher_view too). */
    public static View bar(MainActivity main, int id) {
        // The search starts at the parent of homepager_view rather than at the activity, so only
        // that parent's subtree is looked at.
        return ((View) main.findViewById(R.id.homepager_view).getParent()).findViewById(id);
    }

    /** The main screen with the user logged in through the login tab, in its password mode. */
    public static ActivityController<MainActivity> loginByPassword(String phone, String password) {
        // Called for its effect only; the returned server is not kept.
        Host.server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.login_view));
        // Tapping type_text before typing switches the form to password mode, so sms_edit below
        // takes the password.
        tap(tabView(main, 5, R.id.type_text));
        type(tabView(main, 5, R.id.phone_edit), phone);
        type(tabView(main, 5, R.id.sms_edit), password);
        tap(tabView(main, 5, R.id.action_text));
        // The wait ends when login_view is GONE, the sign that the login went through.
        waitUntil("the logged-in tabs", () -> main.findViewById(R.id.login_view).getVisibility() == View.GONE);
        return controller;
    }

    /** The main screen with the user (who has a profile) logged in through the login tab by an SMS code. */
    public static ActivityController<MainActivity> loginByCode(StoreServer server, String phone) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.login_view));
        type(tabView(main, 5, R.id.phone_edit), phone);
        // The code that register used is still the last one for this phone, so the old value is
        // noted and the wait below ends only on a new code.
        String before = server.lastSms(phone);
        tap(tabView(main, 5, R.id.getsms_view));
        waitUntil("the SMS", () -> server.lastSms(phone) != null && !server.lastSms(phone).equals(before));
        type(tabView(main, 5, R.id.sms_edit), server.lastSms(phone));
        tap(tabView(main, 5, R.id.action_text));
        waitUntil("the logged-in tabs", () -> main.findViewById(R.id.login_view).getVisibility() == View.GONE);
        return controller;
    }

    /** The text of the app's in-window toast now on the activity's screen, or "". */
    public static String toast(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Children are scanned from the last added down, so the newest toast wins; index 0 is
        // never looked at.
        for (int i = content.getChildCount() - 1; i > 0; i--) {
            View text = content.getChildAt(i).findViewById(R.id.msg_text);
            if (text instanceof TextView) {
                return ((TextView) text).getText().toString();
            }
        }
        return "";
    }

    /** The latest dialog still showing that has a message (the app's message boxes show it in msg_text), or null. */
    public static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, skipping dialogs already dismissed and dialogs without a msg_text view.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.msg_text) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The message of shownDialog(), or "". */
    public static String dialogText() {
        Dialog dialog = shownDialog();
        return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.msg_text)).getText().toString();
    }
}
