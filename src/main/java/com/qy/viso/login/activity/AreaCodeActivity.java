/*
 * Lets the user pick a phone area from a scrollable list grouped by index key, with a side index
 * bar, a name search and pinned "common" rows at the top, then returns the chosen name and code to
 * the caller. When the "filterCode" extra is set, only codes in the repository's allowed list are
 * shown. If that list is not cached yet, it is fetched from the server first. On any failure a
 * built-in list is stored instead. The views are built only once an allowed list (or no filter) is
 * in place. loadAreaCodes fills areaCodes and indexList, and both the index bar and the search
 * read them.
 */
package com.qy.viso.login.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ba.AreaCodeAdapter;
import ba.AreaCodeItem;
import ba.DividerDecoration;
import ba.GroupDecoration;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.areacode.AreaIndexView;
import com.qy.viso.base.view.areacode.LinearLayoutManagerWithSmoothScroller;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;
import logging.Logger2;
import app.login.AreaCodeRepository;

public class AreaCodeActivity
extends BaseActivity {
    /**
     * Kept as a field because scrollToIndex moves this list through it; the search list gets its
     * own manager.
     */
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private AreaCodeAdapter adapter;
    private RecyclerView searchRecyclerView;
    private AreaCodeAdapter searchAdapter;
    private AreaIndexView indexView;
    private EditText searchInput;
    /**
     * Rows shown in the main list: the pinned common rows first, then every allowed row sorted by
     * index key and name. The search filter and scrollToIndex both read positions from it.
     */
    private List areaCodes;
    /**
     * Distinct index keys of the sorted rows in display order, filled only as a side effect of
     * loadAreaCodes. The pinned rows' label is never added.
     */
    private List indexList;
    /**
     * Read from the launching intent in onCreate; while false, isCodeAllowed lets every code
     * through.
     */
    private boolean filterCode = false;
    /**
     * Index key given to the pinned rows. filterAreaCodes also uses it to leave those rows out of
     * search results.
     */
    private String commonLabel = AppUtils.getString(R.string.common_user);
    /**
     * The same list instance is handed to the search adapter. It is cleared and refilled in place,
     * so notifyDataSetChanged is enough to refresh the adapter.
     */
    private ArrayList searchResults = new ArrayList();
    /**
     * Shared by the main and search adapters: a tap returns the row's name as "area" and its code
     * as "area_code" with RESULT_OK (-1), then closes the screen.
     */
    private AreaCodeAdapter.OnItemClickListener onItemClickListener = new AreaCodeAdapter.OnItemClickListener(){

        @Override
        public void onItemClick(AreaCodeItem areaCodeItem) {
            Intent intent = new Intent();
            intent.putExtra("area", areaCodeItem.getName());
            intent.putExtra("area_code", areaCodeItem.getCode());
            AreaCodeActivity.this.setResult(-1, intent);
            AreaCodeActivity.this.finish();
        }
    };

    /**
     * Builds the display list in three passes: parse and filter the resource rows, sort them and
     * mark group headers, then insert the allowed default rows in front. Headers and indexList are
     * computed before the defaults are inserted, so the pinned rows never appear in the index bar.
     */
    private List loadAreaCodes() {
        String[] parts;
        ArrayList arrayList = new ArrayList();
        String[] entries = this.getResources().getStringArray(R.array.phone_country_codes);
        for (int i = 0; i < entries.length; ++i) {
            parts = entries[i].split(":");
            // Each entry must split on ":" into at least four fields with a numeric first field. A
            // shorter entry or a non-numeric code throws here and aborts loading. Rows whose code
            // is not allowed are dropped before they are built.
            if (!this.isCodeAllowed(Integer.parseInt(parts[0]))) continue;
            arrayList.add(new AreaCodeItem(parts[0], parts[1], parts[2], parts[3]));
        }
        // Orders rows by index key, and by name within a key, so rows that share a key are
        // contiguous and the header pass below can detect group starts.
        Collections.sort(arrayList, new Comparator<AreaCodeItem>(){

            @Override
            public int compare(AreaCodeItem areaCodeItem, AreaCodeItem otherItem) {
                int result = areaCodeItem.getIndexKey().compareTo(otherItem.getIndexKey());
                if (result == 0) {
                    return areaCodeItem.getName().compareTo(otherItem.getName());
                }
                return result;
            }
        });
        this.indexList = new ArrayList();
        String previousKey = null;
        // Example: sorted keys A, A, B give indexList [A, B] and mark rows 0 and 2 as headers,
        // because the key differs from the previous one only there.
        for (int i = 0; i < arrayList.size(); ++i) {
            AreaCodeItem areaCodeItem = (AreaCodeItem)arrayList.get(i);
            String indexKey = areaCodeItem.getIndexKey();
            // the first item of each index group is shown as its header
            if (!TextUtils.equals(indexKey, previousKey)) {
                this.indexList.add(indexKey);
                areaCodeItem.setHeader(true);
            }
            previousKey = indexKey;
        }
        // Allowed default rows are inserted at 0, 1, 2, … in resource order, ahead of the sorted
        // rows. Only the first one inserted gets true for the last argument. A skipped row does
        // not advance position, so the first allowed default still gets true.
        String[] defaultEntries = this.getResources().getStringArray(R.array.phone_country_codes_default);
        int position = 0;
        for (int i = 0; i < defaultEntries.length; ++i) {
            parts = defaultEntries[i].split(":");
            if (!this.isCodeAllowed(Integer.parseInt(parts[0]))) continue;
            arrayList.add(position, new AreaCodeItem(parts[0], parts[1], parts[2], this.commonLabel, position == 0));
            ++position;
        }
        return arrayList;
    }

    /**
     * Rebuilds the search results for the typed text. The lookup is a case-sensitive substring
     * match on the name over the sorted rows. An empty query gives no results, which hides the
     * search list and leaves the main list in view.
     */
    private void filterAreaCodes(String query) {
        this.searchResults.clear();
        // Created on first use, because initViews replaces searchRecyclerView and only then can an
        // adapter be attached.
        if (this.searchAdapter == null) {
            this.searchAdapter = new AreaCodeAdapter(this.searchResults, this.onItemClickListener);
            this.searchRecyclerView.setAdapter(this.searchAdapter);
        }
        if (!TextUtils.isEmpty(query)) {
            for (AreaCodeItem areaCodeItem : (List<AreaCodeItem>) this.areaCodes) {
                // Pinned rows carry commonLabel as their index key and are skipped, so a search
                // only looks through the sorted rows.
                if (areaCodeItem.getIndexKey().equals(this.commonLabel) || !areaCodeItem.getName().contains(query)) continue;
                this.searchResults.add(areaCodeItem);
            }
        }
        // 0 is View.VISIBLE; the list is shown only while there is at least one match, otherwise
        // it is removed from layout.
        if (this.searchResults.size() > 0) {
            if (this.searchRecyclerView.getVisibility() != 0) {
                this.searchRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            this.searchRecyclerView.setVisibility(View.GONE);
        }
        this.searchAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true when filtering is off or no allowed list is stored. Otherwise the code is
     * searched linearly; for example, allowed {86, 852} rejects 853. A stored but empty array
     * rejects every code.
     */
    private boolean isCodeAllowed(int code) {
        if (!this.filterCode) {
            return true;
        }
        int[] allowedCodes = AreaCodeRepository.getInstance().getAllowedCodes();
        if (allowedCodes == null) {
            return true;
        }
        for (int i = 0; i < allowedCodes.length; ++i) {
            if (allowedCodes[i] != code) continue;
            return true;
        }
        return false;
    }

    /**
     * Requests the allowed code list with no parameters. Only a response whose result is 1, that
     * parses as AreaCodeListResponse and has a non-empty data array is cached and used. Every
     * other outcome, including network failure, shows a toast and falls back to useDefaultCodes,
     * so the screen always ends up building its views.
     */
    private void fetchAreaCodes() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        ApiClient.request(ApiDomains.buildApiUrl("/passport/area_code_list"), new RequestParams(hashMap), new BaseJsonHandler(AreaCodeListResponse.class){

            @Override
            public void onFailure(Throwable throwable) {
                AppUtils.showToastRes(R.string.fail_to_net);
                AreaCodeActivity.this.useDefaultCodes();
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                if (httpBaseResponse.getResult() != 1) {
                    AppUtils.showToast(httpBaseResponse.getMsg());
                    AreaCodeActivity.this.useDefaultCodes();
                    return;
                }
                if (!(httpBaseResponse instanceof AreaCodeListResponse)) {
                    AppUtils.showToast("Error parsing response.");
                    AreaCodeActivity.this.useDefaultCodes();
                    return;
                }
                int[] data = ((AreaCodeListResponse) httpBaseResponse).data;
                // Saving first means a later onCreate finds a non-empty list and skips the fetch.
                // The views are built only while isActivityRunning reports true.
                if (data != null && data.length != 0) {
                    AreaCodeRepository.getInstance().saveAllowedCodes(data);
                    if (AreaCodeActivity.this.isActivityRunning()) {
                        AreaCodeActivity.this.initViews();
                    }
                    return;
                }
                AppUtils.showToastRes(R.string.fail_to_net);
                AreaCodeActivity.this.useDefaultCodes();
            }
        });
    }

    /**
     * Sets the content view and rebuilds every view, adapter and listener from scratch, so it can
     * run straight from onCreate or later from a network callback. It must run after the allowed
     * list is settled, because loadAreaCodes filters with it.
     */
    private void initViews() {
        this.setContentView(R.layout.activity_area_code_layout);
        ((TextView)this.findViewById(R.id.top_title)).setText(AppUtils.getString(R.string.please_select_country));
        this.findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                AreaCodeActivity.this.finish();
            }
        });
        this.recyclerView = (RecyclerView)this.findViewById(R.id.activity_areacode_recycler_view);
        this.indexView = (AreaIndexView)this.findViewById(R.id.activity_areacode_index_view);
        this.layoutManager = new LinearLayoutManagerWithSmoothScroller(this);
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Group decoration sizes are given in dp (30 and 15) and converted to pixels for the
        // current screen.
        GroupDecoration groupDecoration = new GroupDecoration(ScreenUtil.dip2px(30.0f), ContextCompat.getColor(this, R.color.color_f5f5f5), ScreenUtil.dip2px(15.0f), ContextCompat.getColor(this, R.color.black_light_333333));
        this.recyclerView.addItemDecoration(groupDecoration);
        this.recyclerView.addItemDecoration(new DividerDecoration(new ColorDrawable(ContextCompat.getColor(this, R.color.color_f5f5f5)), 0, 0));
        // loadAreaCodes must run before setIndexList, because it is what fills indexList.
        this.areaCodes = this.loadAreaCodes();
        this.indexView.setIndexList(this.indexList);
        this.adapter = new AreaCodeAdapter(this.areaCodes, this.onItemClickListener);
        this.recyclerView.setAdapter(this.adapter);
        this.indexView.setOnSelectedListener(new AreaIndexView.OnIndexSelectedListener(){

            @Override
            public void onIndexSelected(String index) {
                AreaCodeActivity.this.scrollToIndex(index);
            }
        });
        this.searchRecyclerView = (RecyclerView)this.findViewById(R.id.activity_areacode_search_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.searchRecyclerView.setLayoutManager(linearLayoutManager);
        this.searchRecyclerView.addItemDecoration(new DividerDecoration(new ColorDrawable(ContextCompat.getColor(this, R.color.color_f5f5f5)), 0, 0));
        this.searchInput = (EditText)this.findViewById(R.id.activity_areacode_input);
        this.searchInput.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                AppUtils.setKeyboardVisible(true, AreaCodeActivity.this, AreaCodeActivity.this.searchInput);
            }
        });
        this.searchInput.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable editable) {
                AreaCodeActivity.this.filterAreaCodes(editable.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
    }

    /**
     * Finds the first row whose index key equals the tapped key by linear scan. Pinned rows shift
     * every position; for example, with two pinned rows and three "A" rows, "B" resolves to 5. A
     * key with no row gives -1 and nothing scrolls.
     */
    private void scrollToIndex(String index) {
        int position;
        Logger2.getInstance().log("index:" + index);
        int i = 0;
        do {
            if (i >= this.areaCodes.size()) {
                position = -1;
                break;
            }
            if (((AreaCodeItem)this.areaCodes.get(i)).getIndexKey().equals(index)) {
                position = i;
                break;
            }
            ++i;
        } while (true);
        Logger2.getInstance().log("position:" + position);
        if (-1 == position) {
            return;
        }
        // An offset of 0 puts the group's first row at the top of the list instead of merely
        // bringing it into view.
        this.layoutManager.scrollToPositionWithOffset(position, 0);
    }

    // fallback list of allowed calling codes when the server list is unavailable
    private void useDefaultCodes() {
        // Stored in the repository like a server list, so isCodeAllowed filters against these
        // eleven codes and later openings skip the fetch.
        AreaCodeRepository.getInstance().saveAllowedCodes(new int[]{60, 63, 65, 81, 82, 84, 86, 673, 886, 852, 853});
        if (this.isActivityRunning()) {
            this.initViews();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A fetch is needed only when filtering is requested and no usable list is cached. In that
        // case no content view is set until the response or fallback calls initViews.
        this.filterCode = this.getIntent().getBooleanExtra("filterCode", false);
        int[] allowedCodes = AreaCodeRepository.getInstance().getAllowedCodes();
        if (this.filterCode && (allowedCodes == null || allowedCodes.length == 0)) {
            this.fetchAreaCodes();
            return;
        }
        this.initViews();
    }

    /**
     * Class handed to BaseJsonHandler for this request; data holds the allowed codes.
     */
    public static class AreaCodeListResponse
    extends HttpBaseResponse {
        public int[] data;
    }

}
