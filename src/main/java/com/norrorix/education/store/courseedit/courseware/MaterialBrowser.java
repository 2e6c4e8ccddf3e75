/*
 * Drives a two-level material picker. It fetches the main material types and shows them as a
 * horizontal tab row. For the selected type it fetches its sub-type tags, and for the selected tag
 * it fetches the first page of materials into a third horizontal list. Each request's callback
 * parses the JSON reply and starts the next request, so loadTopTypes, parseTopTypes, loadSubTypes,
 * parseSubTypes, loadMaterials and parseMaterials run in that order, and a tab or tag click
 * restarts the chain from its own level. The three lists are fields that are refilled in place,
 * and the selected positions live in static fields.
 */
package com.norrorix.education.store.courseedit.courseware;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import okhttp3.Call;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.adapter.DownloadAdapter;
import com.norrorix.education.store.courseedit.adapter.TopTabAdapter;
import com.norrorix.education.store.courseedit.adapter.TopTextAdapter;
import com.norrorix.education.store.courseedit.model.FileItem;
import com.norrorix.education.store.courseedit.Ui.SpaceItemDecoration;
import com.norrorix.education.store.courseedit.util.CommonUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialBrowser extends Thread {
    private Context context;
    private LinearLayout rootView;
    private RecyclerView topRecycler;  //文件类型
    private RecyclerView downRecycler;
    private RecyclerView downTextRecycler;
    private DownloadAdapter materialAdapter;
    /**
     * Main types in server order. parseTopTypes fills this list and it is never cleared, so
     * selectedTopIndex always points into the same entries.
     */
    private ArrayList<FileItem> topTypes = new ArrayList<>();
    /**
     * Sub-type tags for the currently selected main type. Each sub-type reply clears and refills
     * this list.
     */
    private ArrayList<FileItem> tags = new ArrayList<>();
    /**
     * These indexes are static, so every instance shares the selected tab and tag positions. Each
     * is reset to 0 whenever its list is rebuilt.
     */
    private static int selectedTopIndex = 0;
    private static int selectedTagIndex = 0;
    private TopTextAdapter tagAdapter;
    /**
     * This list object is never replaced. It is only cleared and refilled before materialAdapter
     * is notified.
     */
    private ArrayList<FileItem> materials = new ArrayList<>();
    /**
     * Passed unchanged to DownloadAdapter when that adapter is created.
     */
    private CatalogCallback callback;

    public MaterialBrowser(Context context, LinearLayout rootView, CatalogCallback callback) {
        this.context = context;
        this.rootView = rootView;
        this.callback = callback;
    }

    @Override
    public synchronized void start() {
        super.start();
        initViews(context);
    }


    /**
     * The recyclers must be looked up before any reply arrives, because the parse methods attach
     * adapters to these fields.
     */
    public void initViews(Context context) {
        topRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_top);
        downRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_down);
        downTextRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_down_text);
        loadTopTypes();
    }


    private void loadTopTypes() {
        // The base parameters from StoreUtils, plus the controller and action names, select the
        // main-type query.
        Map<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "Material");
        params.put("a", "QueryMaterialMainType");
        HttpClient.post().url("http://edu.courses.example:8081/indexapp.php").params(params)
                .build()
                .execute(new HttpCallback() {
                    // Failures are ignored, so nothing is shown and the tab row stays empty.
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(Object response) {
                        // The reply is cast to String, so the callback must deliver the raw body
                        // text.
                        String result = (String) response;
                        handleResponse(result);
                    }

                    public void handleResponse(String result) {
                        parseTopTypes(result);
                    }
                });
    }

    void loadSubTypes(int type) {
        Map<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "Material");
        params.put("a", "QueryMaterialSubType");
        // type is the main type's numeric id, as parsed by parseTopTypes.
        params.put("type", String.valueOf(type));
        HttpClient.post().url("http://edu.courses.example:8081/indexapp.php").params(params)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(Object response) {
                        String result = (String) response;
                        handleResponse(result);
                    }

                    public void handleResponse(String result) {
                        parseSubTypes(result);
                    }
                });
    }

    /**
     * Appends one FileItem per entry of the reply's list and decodes each name as URL-encoded
     * UTF-8. The finally block runs even when parsing fails, so entries parsed before a bad one
     * are still shown. For example, if the third entry lacks type, two tabs appear.
     */
    private void parseTopTypes(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                FileItem fileItem = new FileItem();
                JSONObject json = jsonArray.getJSONObject(i);
                fileItem.name = URLDecoder.decode(json.getString("name"), "utf-8");
                fileItem.type = json.getInt("type");
                topTypes.add(fileItem);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // An empty list only shows a toast and loads nothing further. This happens for an
            // empty reply or a failure at the first entry.
            if (topTypes.size() == 0) {
                Toast.makeText(context, "未登录", Toast.LENGTH_SHORT).show();
            } else {
                topTypes.get(0).isSelected = true;
                selectedTopIndex = 0;
                final TopTabAdapter topTypeAdapter = new TopTabAdapter(context, topTypes);
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                topRecycler.setLayoutManager(horizontalLayoutManager);
                topRecycler.addItemDecoration(new SpaceItemDecoration(CommonUtils.dpToPx(context, 30)));
                topRecycler.setAdapter(topTypeAdapter);
                // Starts the second level for the first tab, which was just marked selected.
                loadSubTypes(topTypes.get(0).type);
                topTypeAdapter.setOnItemClickListener(new TopTabAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The old highlight is cleared before the new one is set, so exactly one
                        // tab is selected. Clicking the current tab reloads its tags.
                        topTypes.get(selectedTopIndex).isSelected = false;
                        topTypes.get(position).isSelected = true;
                        selectedTopIndex = position;
                        topTypeAdapter.notifyDataSetChanged();
                        loadSubTypes(topTypes.get(position).type);
                    }
                });
            }
        }
    }

    private void parseSubTypes(String result) {
        // Cleared first so a new main type never keeps the previous type's tags, even when the
        // reply fails to parse.
        tags.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                FileItem tagItem = new FileItem();
                JSONObject json = jsonArray.getJSONObject(i);
                tagItem.name = URLDecoder.decode(json.getString("name"), "utf-8");
                tagItem.tagid = json.getInt("tagid");
                tags.add(tagItem);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // With no tags, both the tag row and the material list are emptied on screen, so items
            // left from the previous type disappear.
            if (tags.size() == 0) {
                Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
                if (tagAdapter != null) {
                    tagAdapter.notifyDataSetChanged();
                }
                if (materialAdapter != null) {
                    materials.clear();
                    materialAdapter.notifyDataSetChanged();
                }
            } else {
                tags.get(0).isSelected = true;
                selectedTagIndex = 0;
                // The adapter and its item decoration are created only once. Later replies reuse
                // them, so the spacing is not added again.
                if (tagAdapter == null) {
                    tagAdapter = new TopTextAdapter(context, tags);
                    LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    downTextRecycler.setLayoutManager(horizontalLayoutManager);
                    downTextRecycler.addItemDecoration(new SpaceItemDecoration(CommonUtils.dpToPx(context, 30)));
                    downTextRecycler.setAdapter(tagAdapter);
                } else {
                    tagAdapter.notifyDataSetChanged();
                }
                // Pairs the first tag with whichever main type is selected when the reply is
                // parsed.
                loadMaterials(topTypes.get(selectedTopIndex).type, tags.get(0).tagid);
                // Set again on every reply, and each call replaces the listener on the same
                // adapter.
                tagAdapter.setOnItemClickListener(new TopTextAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        tags.get(selectedTagIndex).isSelected = false;
                        tags.get(position).isSelected = true;
                        selectedTagIndex = position;
                        tagAdapter.notifyDataSetChanged();
                        // The type is read from selectedTopIndex at click time, so it follows the
                        // current tab.
                        loadMaterials(topTypes.get(selectedTopIndex).type, tags.get(position).tagid);
                    }
                });
            }
        }
    }

    /**
     * Requests only page 1 with a page size of 20, so at most the first 20 materials of the tag
     * are fetched. type is final so the callback can pass it on to parseMaterials.
     */
    void loadMaterials(final int type, int tagid) {
        Map<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "Material");
        params.put("a", "QueryMaterialType");
        params.put("type", String.valueOf(type));
        params.put("pageno", "1");
        params.put("pagesize", String.valueOf(20));
        params.put("tagid", String.valueOf(tagid));
        HttpClient.post().url("http://edu.courses.example:8081/indexapp.php").params(params)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(Object response) {
                        String result = (String) response;
                        handleResponse(result);
                    }

                    public void handleResponse(String result) {
                        parseMaterials(result, type);
                    }
                });
    }

    /**
     * flag is the main type id passed from loadMaterials. Each file path gets the reply's
     * imgprefix in front of it; for example, prefix p/ and filesrc a.jpg give p/a.jpg. A missing
     * imgprefix throws before the loop, which leaves the list empty.
     */
    private void parseMaterials(String result, int flag) {
        materials.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            String imgPrefix = jsonObject.getString("imgprefix");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                FileItem fileItem = new FileItem();
                fileItem.filesrc = imgPrefix + json.getString("filesrc");
                fileItem.smallfilesrc = imgPrefix + json.getString("smallfilesrc");
                fileItem.sizekb = json.getDouble("sizekb");
                materials.add(fileItem);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // Unlike the tag row, the material adapter is created even for an empty list. Later
            // replies pass the new type id through setSelectedIndex before the refresh.
            if (materialAdapter == null) {
                materialAdapter = new DownloadAdapter(context, materials, callback, flag);
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                downRecycler.setLayoutManager(horizontalLayoutManager);
                downRecycler.addItemDecoration(new SpaceItemDecoration(CommonUtils.dpToPx(context, 10)));
                downRecycler.setAdapter(materialAdapter);
            } else {
                materialAdapter.setSelectedIndex(flag);
                materialAdapter.notifyDataSetChanged();
            }
        }
    }
}
