/*
 * Lets the user pick one class mode from a list and reports the choice to a ClassInfoCallback. The
 * constructor sizes and shows the dialog and inflates the layout. It then either binds the
 * caller's list or, when that list is empty, fetches the modes from the server into that same
 * list. The adapter reports taps through oneIntOneString(), which stores the id and name and
 * rebinds the selection. The sure label hands filterType, the id and the name back and closes the
 * dialog. The loading flag keeps at most one request in flight.
 */
package com.norrorix.education.store.widget.mode;

import okhttp3.Call;
import okhttp3.Request;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.CreateNewClassActivity;
import com.norrorix.education.store.adapter.classes.ClassModeSelectAdapter;
import com.norrorix.education.store.bean.ClassModeInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.ClassInfoCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassModeDialog implements View.OnClickListener, CatalogCallback {

    /**
     * The constructor replaces this initial list with the caller's argument, so modes parsed from
     * the server are written into the caller's own list object.
     */
    private  ArrayList<ClassModeInfo> modeList = new ArrayList<ClassModeInfo>();

    private Context context;

    private AlertDialog dialog;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private ClassModeSelectAdapter adapter;

    private TextView sureText, cancelText;

    /**
     * Set before the request is sent and cleared in onAfter(), so loadClassModes() ignores calls
     * while a request is pending.
     */
    private boolean loading = false;

    private int dialogHeight;

    private ClassInfoCallback filterCallback;

    /**
     * filterType is not interpreted here and is passed back unchanged with the choice.
     * selectedMode starts as the caller's preselected id and follows later taps.
     */
    private int filterType, selectedMode;

    /**
     * Stays empty until a tap, so confirming without a tap reports the initial id with an empty
     * name.
     */
    private String selectedModeName = "";

    public ClassModeDialog(Context context, ClassInfoCallback filterCallback, int selectedMode, ArrayList<ClassModeInfo> modeList, int filterType) {
        this.context = context;
        this.filterType = filterType;
        this.filterCallback = filterCallback;
        this.modeList = modeList;
        this.selectedMode = selectedMode;

        // The height is either a fixed 275 dp or 55 dp per mode; for example, three modes give 165
        // dp.
        if (StoreUtils.dpToPx(context, 100) + modeList.size() > 5) {
            dialogHeight = StoreUtils.dpToPx(context, 275);
        } else {
            dialogHeight = StoreUtils.dpToPx(context, (modeList.size() * 55));
        }

        dialog = new AlertDialog.Builder(context).create();
        dialog.show();

        // The layout params are applied after show() so that they act on the window that now
        // exists.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = dialogHeight;
        lp.width = StoreUtils.dpToPx(this.context, 260);
        dialog.getWindow().setAttributes(lp);

        initView();

        // An empty list triggers a server fetch, and refreshList() then runs from the response. A
        // non-empty list is bound at once.
        if (this.modeList == null || this.modeList.size() == 0) {
            loadClassModes();
        } else {
            refreshList();
        }

        setListeners();
    }

    private void initView() {

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_select_class_mode);

        sureText = (TextView) window.findViewById(R.id.sure_text);
        cancelText = (TextView) window.findViewById(R.id.cancel_text);

        recyclerView = (RecyclerView) window.findViewById(R.id.recycler_view);
    }

    private void setListeners() {
        sureText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    private void refreshList() {
        // The first call creates the adapter with this dialog as its CatalogCallback and attaches
        // a vertical LinearLayoutManager. Later calls only push the current selection and redraw.
        if (adapter != null) {
            adapter.setSelectedModeId(selectedMode);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ClassModeSelectAdapter(context, this, modeList);
            adapter.setSelectedModeId(selectedMode);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    private void loadClassModes() {
        if (!loading) {

            // The request is the base parameters plus the "c" and "a" keys naming the catalog
            // query.
            HashMap<String, String> params = StoreUtils.buildBaseParams(context);
            params.put("c", "ClassCatalog");
            params.put("a", "QueryClassModeList");

            loading = true;
            HttpClient.post().url("http://api.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
                @Override
                public void onBefore(Request request) {

                }

                @Override
                public void onAfter() {
                    loading = false;
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (context != null) {
                        StoreUtils.showToast(context, e.toString());
                    }
                }

                @Override
                public void onResponse(Object response) {
                    // skip anything before the JSON body
                    String str = ((String) response).substring(Math.max(0, ((String) response).indexOf("{"))).trim();
                    // When the body has no "{", indexOf returns -1 and Math.max turns it into 0,
                    // so the whole trimmed response is parsed.
                    try {
                        // Without a context, the response is dropped entirely.
                        if (context != null) {
                            JSONObject jsonObject = new JSONObject(str);
                            // The response counts as a success only when "success" is true and
                            // "code" is 200. Any other answer still refreshes the list with what
                            // it already holds and toasts the server's "msg". Missing keys throw
                            // JSONException, which is shown as a toast.
                            if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                JsonParser.getInstance().parseClassModes(context, jsonArray, modeList);
                                refreshList();
                                // Hands the loaded list to the open class creation screen (it
                                // creates both charging and audition classes) so it need not fetch
                                // the modes itself.
                                if (CreateNewClassActivity.getInstance() != null) {
                                    CreateNewClassActivity.getInstance().setClassModeList(modeList);
                                }
                            } else {
                                refreshList();
                                StoreUtils.showToast(context, jsonObject.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        if (context != null) {
                            StoreUtils.showToast(context, e.toString());
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onClick(View view) {
        if (StoreUtils.isFastDoubleClick()) return;

        switch (view.getId()) {
            case R.id.sure_text:
                // The callback runs before dismiss(), so the receiver gets the choice while the
                // dialog is still open.
                filterCallback.twoIntOneStringFilter(filterType, selectedMode, selectedModeName);
                dismiss();
                break;
            case R.id.cancel_text:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void oneIntOneString(int modeId, String name) {
        // Reached through the CatalogCallback the adapter was given. refreshList() passes the new
        // id to the adapter and redraws it.
        selectedMode = modeId;
        selectedModeName = name;
        refreshList();
    }
}
