/*
 * A list picker for one profile attribute, chosen by the "choiceType" extra: languages (10011),
 * skills (10013), three tag categories (10014–10016, which also use the "class_id" extra) or an
 * industry (10017). onCreate sets the title, takes the previous selection from HomeDataHolder and
 * starts the matching loader. Each loader marks the items whose key was chosen before and appends
 * them to the list the adapter displays. Taps toggle items within maxChoice. Confirm joins the
 * selected keys with commas and posts them to the matching update endpoint. On success the keys
 * are stored back into HomeDataHolder, and finishWithResult returns the joined display values.
 */
package com.qy.viso.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.Skill;
import com.qy.viso.common.bean.http.SkillLabelResponse;
import com.qy.viso.common.bean.http.TagChoiceResponse;
import com.qy.viso.common.bean.http.UserChoiceResponse;
import com.qy.viso.common.bean.http.my.IndustryResponse;
import com.qy.viso.common.bean.http.my.UpdateNameResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.me.adapter.ChoiceAdapter;

import app.home.data.HomeDataHolder;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UserInfoChoiceActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView choiceRecycler;
    private ChoiceAdapter adapter;
    /**
     * The same list object is handed to the adapter, so the loaders only append to it and then
     * notify the adapter.
     */
    private List items;
    private int choiceType = 10011;
    /**
     * A value of 1 switches the tap handler to single choice; larger values cap how many items can
     * be selected at once.
     */
    private int maxChoice = 3;
    /**
     * Sent as class_id when loading tags and parsed as an int when committing them, so tag modes
     * need a numeric extra.
     */
    private String classId;
    /**
     * Keys saved from an earlier commit; they are used only to preselect items when the options
     * arrive.
     */
    private List selectedItems ;

    /**
     * Only a result of 1 changes anything. This loader, loadSkills and loadTags show nothing to
     * the user when the request fails.
     */
    private void loadLanguages(){
        HashMap<String,String> params = AppUtils.getBaseParams();
        String url = ApiDomains.buildApiUrl("/u/country/getLanguage");
        ApiClient.postWithBuvid(url,new RequestParams(params),new BaseJsonHandler(UserChoiceResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    List<UserChoiceResponse.ChoiceItem> data = ((UserChoiceResponse)response).getData();
                    markSelected(data);
                    items.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    private void loadSkills(){
        HashMap<String,String> params = AppUtils.getBaseParams();
        String url = ApiDomains.buildApiUrl("/u/skill/cfg");
        ApiClient.postWithBuvid(url,new RequestParams(params),new BaseJsonHandler(SkillLabelResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    List<Skill> data = ((SkillLabelResponse)response).getData();
                    markSelected(data);
                    items.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    private void loadTags(){
        HashMap<String,String> params = AppUtils.getBaseParams();
        params.put("class_id", classId);
        String url = ApiDomains.buildApiUrl("/account/get_all_tag");
        ApiClient.postWithBuvid(url,new RequestParams(params),new BaseJsonHandler(TagChoiceResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    List<TagChoiceResponse.TagItem> data = ((TagChoiceResponse)response).getData();
                    markSelected(data);
                    items.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Casts every element to SelectableItem, so each loaded list must hold that type. contains()
     * compares with equals, so an item is marked only when its key equals a stored element of the
     * same type, e.g. the String "4" does not match the Integer 4.
     */
    private void markSelected(List list){
        if(selectedItems ==null || selectedItems.size()==0){
            return;
        }
        ChoiceAdapter.SelectableItem entry;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            entry = (ChoiceAdapter.SelectableItem) iterator.next();
            if (selectedItems.contains(entry.getKey()) ) {
                entry.setSelect(true);
            }
        }
    }
    /**
     * The parameter holds the comma-joined keys from onClick. The room list it stores on success
     * is what onCreate reads back as the preselection for skills.
     */
    private void commitSkills(String selectedValues){
        HashMap<String,String> params = AppUtils.getBaseParams();
        params.put("skills", selectedValues);
        String url = ApiDomains.buildApiUrl("/u/skill/set");
        ApiClient.postWithBuvid(url,new RequestParams(params),new BaseJsonHandler(HttpBaseResponse.class){
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    // Splitting on commas restores the list form, e.g. "4,7" becomes ["4", "7"].
                    HomeDataHolder.getInstance().setRoomList(Arrays.asList(selectedValues.split(",")));
                    finishWithResult();
                } else {
                    AppUtils.showToast(response.getMsg());
                }
            }
            @Override
            public void onFailure(Throwable error){
                AppUtils.showToast(getString(R.string.fail_to_net));
            }
        });
    }

    /**
     * Joins with a comma between items and none at the end: keys 2, 5 and 9 give "2,5,9". An empty
     * selection gives "", which onClick rejects.
     */
    public String getSelectedKeys(){
        List<ChoiceAdapter.SelectableItem> selectedItems = adapter.getSelectedItems();
        StringBuilder result = new StringBuilder();
        for(int i = 0;i<selectedItems.size();i++){
            ChoiceAdapter.SelectableItem item = selectedItems.get(i);
            result.append(item.getKey());
            if(i != selectedItems.size()-1) {
                result.append(",");
            }
        }
        return result.toString();
    }
    /**
     * Same joining as getSelectedKeys but over the display values; it supplies the "choiceValue"
     * extra.
     */
    public String getSelectedValues(){
        List<ChoiceAdapter.SelectableItem> selectedItems = adapter.getSelectedItems();
        StringBuilder result = new StringBuilder();
        for(int i = 0;i<selectedItems.size();i++){
            ChoiceAdapter.SelectableItem item = selectedItems.get(i);
            result.append(item.getValue());
            if(i != selectedItems.size()-1) {
                result.append(",");
            }
        }
        return result.toString();
    }
    /**
     * Unlike the other loaders, this one shows a toast when the request fails.
     */
    public void loadIndustries() {
        HashMap<String,String> params = AppUtils.getBaseParams();
        String url = ApiDomains.buildApiUrl("/account/get_all_trade");
        ApiClient.postWithBuvid(url,new RequestParams(params),new BaseJsonHandler(IndustryResponse.class){
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    List<IndustryResponse.Industry> data = ((IndustryResponse)response).getData();
                    markSelected(data);
                    items.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(Throwable error){
                AppUtils.showToast(getString(R.string.fail_to_net));
            }
        });
    }
    public void finishWithResult(){
        AppUtils.showToast(R.string.commit_success2);
        Intent result = new Intent();
        Log.e("TAG", "onSuccessUpload: "+getSelectedValues());
        result.putExtra("choiceValue", getSelectedValues());
        // -1 is the value of Activity.RESULT_OK.
        setResult(-1,result);
        finish();
    }

    /**
     * type is the numeric class_id. On success 1, 2 and 3 store the keys in the lists that
     * onCreate reads for 10014, 10015 and 10016; any other type stores nothing but still finishes.
     * A rejected commit shows the message and closes with no result.
     */
    public void commitTag(int type,String selectedValues){
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("class_id", type+"");
        params.put("tag",selectedValues);
        String url = ApiDomains.buildApiUrl("/account/update_tag");
        ApiClient.postWithBuvid(url,new RequestParams(params),new BaseJsonHandler(HttpBaseResponse.class){
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if(response.getResult() == 1){
                    if (type == 1) {
                        HomeDataHolder.getInstance().setUserList(Arrays.asList(selectedValues.split(",")));
                    } else if (type == 2) {
                        HomeDataHolder.getInstance().setGameList(Arrays.asList(selectedValues.split(",")));
                    } else if (type == 3) {
                        HomeDataHolder.getInstance().setTagList(Arrays.asList(selectedValues.split(",")));
                    }
                    finishWithResult();
                }else {
                    AppUtils.showToast(response.getMsg());
                    finish();
                }
            }
            @Override
            public void onFailure(Throwable error){
                AppUtils.showToast(getString(R.string.fail_to_net));
            }
        });
    }
    /**
     * On success the screen closes only when the reply carries non-null data; otherwise nothing
     * happens and the screen stays open.
     */
    public void commitTrade(int tradeType){
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("trade_id", tradeType+"");
        String url = ApiDomains.buildApiUrl("/account/update_trade");
        ApiClient.postWithBuvid(url,new RequestParams(params),new BaseJsonHandler(UpdateNameResponse.class){
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    if(((UpdateNameResponse) response).getData()!=null){
                        HomeDataHolder.getInstance().setGiftList(Collections.singletonList(tradeType+""));
                        finishWithResult();
                    }
                }else {
                    AppUtils.showToast(response.getMsg());
                }
            }
            @Override
            public void onFailure(Throwable error){
                AppUtils.showToast(getString(R.string.fail_to_net));
            }
        });
    }
    /**
     * The keys are read again from the adapter rather than from languageNum. Any result other than
     * 1 is ignored, and so is a failed request.
     */
    public void commitLanguage(String languageNum){
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("speak_lang", languageNum);
        String url = ApiDomains.buildApiUrl("/account/update_lang");
        ApiClient.postWithBuvid(url,new RequestParams(params),new BaseJsonHandler(UserChoiceResponse.class){
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    dismissProgressDialog();
                    HomeDataHolder.getInstance().setBannerList(Arrays.asList(getSelectedKeys().split(",")));
                    finishWithResult();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.titlebar_cancle_btn:
                finish();
                break;
            case R.id.titlebar_yes_btn:
                // Keys rather than display values are what the server receives.
                String sel = getSelectedKeys();
                if(TextUtils.isEmpty(sel)){
                    AppUtils.showToast(R.string.choose_least_one);
                    return;
                }
                if (choiceType == 10011) {
                    commitLanguage(sel);
                } else if (choiceType == 10013) {
                    commitSkills(sel);
                } else if (choiceType == 10014 || choiceType == 10015 || choiceType == 10016) {
                    // classId must be a numeric string here; Integer.valueOf throws on null or on
                    // non-digits.
                    commitTag(Integer.valueOf(classId),sel);
                }else if(choiceType == 10017){
                    // Expects exactly one selected key, as with maxChoice 1; a joined string such
                    // as "3,5" does not parse.
                    commitTrade(Integer.valueOf(sel));
                }

                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_choice);
        choiceType = getIntent().getIntExtra("choiceType",10011);
        maxChoice  = getIntent().getIntExtra("maxChoice",3);
        classId    = getIntent().getStringExtra("class_id");
        choiceRecycler = findViewById(R.id.activity_user_info_choice_recycler);
        View cancleButton = findViewById(R.id.titlebar_cancle_btn);
        View okButton = findViewById(R.id.titlebar_yes_btn);
        cancleButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        TextView titleBar = findViewById(R.id.titlebar_title_tv);

        items = new ArrayList();
        adapter = new ChoiceAdapter(items);
        choiceRecycler.setLayoutManager(new LinearLayoutManager(this));
        choiceRecycler.setAdapter(adapter);
        // The lambda's adapter parameter shadows the field, so the field is reached through
        // this.adapter.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            ChoiceAdapter.SelectableItem selectedItem = (ChoiceAdapter.SelectableItem) adapter.getItem(position);
            if(selectedItem!=null){
                // Single choice: toggles the tapped item and clears every other one, so tapping
                // the selected item again leaves nothing selected. The whole list is redrawn
                // because any row may have changed.
                if(maxChoice==1){
                    for (Object entry : this.adapter.getData()) {
                        ChoiceAdapter.SelectableItem item = (ChoiceAdapter.SelectableItem) entry;
                        if(selectedItem == item) {
                            selectedItem.setSelect(!selectedItem.isSelect());
                        }else {
                            item.setSelect(false);
                        }
                    }
                    this.adapter.notifyDataSetChanged();
                }else {
                    // Toggle first, then check the limit. With maxChoice 3 and three items
                    // selected, a fourth tap turns the item on, isWithinSelectionLimit reports
                    // false, the item is turned back off and the limit toast is shown.
                    selectedItem.setSelect(!selectedItem.isSelect());
                    if (this.adapter.isWithinSelectionLimit(maxChoice)){
                        this.adapter.notifyItemChanged(position);
                    }else {
                        selectedItem.setSelect(!selectedItem.isSelect());
                        String message = this.getString(R.string.max_choose_index, new Object[]{this.maxChoice});
                        AppUtils.showToast(message);
                    }
                }
            }
        });
        // selectedItems is assigned before each loader starts, because markSelected reads it when
        // the reply arrives. An unknown choiceType leaves the title unset and loads nothing.
        if (choiceType == 10011) {
            titleBar.setText(AppUtils.getResString(R.string.choose_language));
            selectedItems = HomeDataHolder.getInstance().getBannerList();
            loadLanguages();
        } else if (choiceType == 10013) {
            titleBar.setText(AppUtils.getResString(R.string.choose_skill));
            selectedItems = HomeDataHolder.getInstance().getRoomList();
            loadSkills();
        } else if (choiceType == 10014) {
            titleBar.setText(AppUtils.getResString(R.string.choose_sport));
            selectedItems = HomeDataHolder.getInstance().getUserList();
            loadTags();
        } else if (choiceType == 10015) {
            titleBar.setText(AppUtils.getResString(R.string.choose_food));
            selectedItems = HomeDataHolder.getInstance().getGameList();
            loadTags();
        } else if (choiceType == 10016) {
            titleBar.setText(AppUtils.getResString(R.string.choose_music));
            selectedItems = HomeDataHolder.getInstance().getTagList();
            loadTags();
        } else if( choiceType == 10017) {
            titleBar.setText(AppUtils.getResString(R.string.choose_occupation));
            selectedItems = HomeDataHolder.getInstance().getGiftList();
            loadIndustries();
        }

    }
}
