/*
 * Shows a two-level province-then-city picker, loads each level from the area endpoint, and saves
 * the chosen residence to the account. onCreate reads earlier chosen keys from HomeDataHolder and
 * starts loadProvinces; tapping a province that has a next level switches navigationLevel to 2 and
 * calls loadCities, and cancel at level 2 restores the province list. The selection lives in
 * hasSelection, selectedKey and selectedValue, which the click handler and both loaders share.
 * Confirm sends selectedKey through updateLocation, which on success returns selectedValue to the
 * caller and writes the split keys back to HomeDataHolder.
 */
package com.qy.viso.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.http.UserChoiceResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.me.adapter.ChoiceAdapter;

import app.home.data.HomeDataHolder;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UserInfoChoiceAreaActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Province list kept from loadProvinces so that cancel at level 2 can show it again without
     * another request.
     */
    private List<UserChoiceResponse.ChoiceItem> areaList;
    /**
     * The adapter was built over this instance, so the loaders and cancel clear and refill it in
     * place rather than assign a new list.
     */
    private List<UserChoiceResponse.ChoiceItem> displayList;
    private RecyclerView recyclerView;
    private ChoiceAdapter choiceAdapter;
    private int navigationLevel=1;//导航层级：1=显示省份列表，2=显示城市列表
    private String parentKey;//父级省份key（选择城市时使用）
    private String parentValue;
    private boolean hasSelection=false;//是否已选中项
    /**
     * Index 0 is matched against province keys and index 1 against city keys; it is filled in
     * onCreate before loadProvinces runs.
     */
    private List previouslySelectedKeys;//预选中的省份、城市key列表
    /**
     * For a province alone this is its key; for a city it is "provinceKey,cityKey", e.g.
     * "44,4403", which updateLocation sends and later splits on the comma.
     */
    private String selectedKey;
    private String selectedValue;
    private TextView confirmButton;

    /**
     * 加载省份列表数据
     */
    private void loadProvinces(){
        // The same /u/country/getArea request serves both levels; loadCities differs only in the
        // level and parent values.
        HashMap<String,String> params= AppUtils.newParamsMap();
        //等级 0：省 1：市
        params.put("level", "0");
        //上级地区为空
        params.put("parent", "");
        RequestParams requestParams = new RequestParams(params);

        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/u/country/getArea"),requestParams,new BaseJsonHandler(UserChoiceResponse.class){
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Any result other than 1 leaves the list as it was, so a failed first load leaves
                // the screen empty.
                if(response.getResult()==1){
                    UserChoiceResponse choiceResponse= (UserChoiceResponse) response;
                    areaList= choiceResponse.getData();
                    //预选中匹配的省份
                    if(previouslySelectedKeys!=null&&previouslySelectedKeys.size()!=0){
                        for(UserChoiceResponse.ChoiceItem item:areaList){
                            String areaKey= item.getKey();
                            if(areaKey.equals(previouslySelectedKeys.get(0))){
                                item.setSelect(true);
                                hasSelection=true;
                                selectedKey=areaKey;
                                selectedValue=item.getValue();
                            }
                        }
                    }
                    displayList.clear();
                    displayList.addAll(areaList);
                    choiceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 根据省份加载城市
     */
    private void loadCities(String parentProvince){
        // The progress shown here is closed as the first step of onSuccess, whatever the result.
        loading();
        HashMap<String,String> params=AppUtils.newParamsMap();
        params.put("level", "1");
        params.put("parent", parentProvince);
        RequestParams requestParams = new RequestParams(params);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/u/country/getArea"),requestParams,new BaseJsonHandler(UserChoiceResponse.class){
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if(response.getResult()==1){
                    UserChoiceResponse choiceResponse= (UserChoiceResponse) response;
                    List<UserChoiceResponse.ChoiceItem> cityList = choiceResponse.getData();
                    // A null city list drops back to level 1 while the province list stays on
                    // screen, so the next tap is again handled as a province tap.
                    if(cityList==null){
                        navigationLevel=1;
                        return;
                    }
                    //预选中匹配的城市
                    if(previouslySelectedKeys!=null&&previouslySelectedKeys.size()!=0){
                        for(UserChoiceResponse.ChoiceItem item:cityList){
                            String cityKey = item.getKey();
                            // Index 1 is read only when at least two keys are stored, e.g.
                            // ["44","4403"] marks city "4403" and sets selectedKey to parentKey +
                            // ",4403".
                            int previouslySelectedSize = previouslySelectedKeys.size();
                            if(previouslySelectedSize>1){
                                if(cityKey.equals(previouslySelectedKeys.get(1))){
                                    item.setSelect(true);
                                    hasSelection=true;
                                    selectedKey=parentKey+","+cityKey;
                                    selectedValue=parentValue+","+item.getValue();
                                }
                            }

                        }
                    }
                    displayList.clear();
                    displayList.addAll(cityList);
                    choiceAdapter.notifyDataSetChanged();
                }else{
                    // A result other than 1 also returns to level 1 without changing the displayed
                    // list.
                    navigationLevel=1;
                }

            }
        });

    }

    /**
     * 更新居住地
     * @param liveLocations 选中的地区key，以逗号分隔
     */
    public void updateLocation(String liveLocations){

        // liveLocations is sent unchanged as live_location; the confirm button passes selectedKey.
        HashMap<String, String> params =AppUtils.newParamsMap();
        params.put("live_location", liveLocations);
        RequestParams requestParams = new RequestParams(params);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/account/update_location"), requestParams, new BaseJsonHandler(UserChoiceResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Closing the progress, setting the result and updating HomeDataHolder happen only
                // on result 1; any other result keeps the screen open with no message.
                if (response.getResult() == 1) {
                    dismissProgressDialog();
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("choiceValue", selectedValue);
                    // Splitting "44,4403" gives ["44","4403"], the shape that loadProvinces and
                    // loadCities read at indexes 0 and 1 the next time this screen opens.
                    HomeDataHolder.getInstance().setTopicList(Arrays.asList(selectedKey.split(",")));
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_cancle_btn:
                // At level 1 cancel closes the screen without a result; at level 2 it returns to
                // provinces and hides confirm, keeping the selection fields and the province
                // items' flags as they were.
                if (navigationLevel == 1) {
                    finish();
                }else{
                    navigationLevel = 1;
                    confirmButton.setVisibility(View.GONE);
                    displayList.clear();
                    displayList.addAll(areaList);
                    choiceAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.titlebar_yes_btn:
                // hasSelection is false after a tap clears the selected item, even though at city
                // level selectedKey still holds the province key.
                if (!hasSelection) {
                    AppUtils.showMessage(R.string.choose_least_one);
                    return;
                }
                updateLocation(selectedKey);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_choice);
        // Read before loadProvinces so that the loaders can preselect the stored province and
        // city.
        previouslySelectedKeys= HomeDataHolder.getInstance().getTopicList();
        recyclerView= (RecyclerView) findViewById(R.id.activity_user_info_choice_recycler);
        //取消
        findViewById(R.id.titlebar_cancle_btn).setOnClickListener(this);
        //确定按钮
        confirmButton = (TextView)findViewById(R.id.titlebar_yes_btn);
        confirmButton.setOnClickListener(this);
        // Hidden until a province is tapped, so the user cannot confirm from the first list.
        confirmButton.setVisibility(View.GONE);
        //标题
        TextView title = (TextView)findViewById(R.id.titlebar_title_tv);
        areaList= new ArrayList<>();
        displayList= new ArrayList<>();
        choiceAdapter= new ChoiceAdapter(displayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(choiceAdapter);
        //省/市选择
        choiceAdapter.setOnItemClickListener((adapter, view, position) -> {
            UserChoiceResponse.ChoiceItem choiceItem= (UserChoiceResponse.ChoiceItem)adapter.getItem(position);
            //选择省份
            if (navigationLevel==1){
                // The tapped province becomes the parent for any city chosen next, before its
                // toggle result is known.
                this.parentKey = choiceItem.getKey();
                this.parentValue= choiceItem.getValue();
                //显示确定按钮
                this.confirmButton.setVisibility(View.VISIBLE);
                List<ChoiceAdapter.SelectableItem> choice=choiceAdapter.getData();
                //遍历列表，检查被点击的choiceItem是否在列表中，并更新其选中状态
                for(ChoiceAdapter.SelectableItem item:choice){
                    // Items are compared by identity; the tapped item toggles and every other one
                    // is cleared, so at most one item in the list is selected.
                    if(item==choiceItem){
                        choiceItem.setSelect(!choiceItem.isSelect());
                        //如果用户选择了点击的项，则更新hasSelection、selectedKey和selectedValue
                        if(choiceItem.isSelect()){
                            hasSelection=true;
                            selectedKey = choiceItem.getKey();
                            selectedValue = choiceItem.getValue();
                        }else{
                            hasSelection=false;
                            selectedKey=null;
                            selectedValue=null;
                        }
                    }else{
                        //将其他项的选中状态设置为false
                        item.setSelect(false);
                    }
                }
                choiceAdapter.notifyDataSetChanged();
                //判断省份下是否还有城市
                if(choiceItem.hasNextLevel()){
                    // Checked whatever the toggle result, so a tap that clears a province that has
                    // cities still switches to level 2 and loads them.
                    this.navigationLevel = 2;
                    this.loadCities(choiceItem.getKey());
                }else{
                    // A province without cities stays at level 1, and its key alone becomes the
                    // saved location.
                    this.navigationLevel = 1;
                }
            }else{//选择城市
                // Unlike the province branch, a null item is ignored here.
                if (choiceItem != null){
                    List<ChoiceAdapter.SelectableItem> choice=choiceAdapter.getData();
                    //遍历列表，检查被点击的choiceItem是否在列表中，并更新其选中状态
                    for(ChoiceAdapter.SelectableItem item:choice){
                        if(item==choiceItem){
                            //切换选中状态
                            choiceItem.setSelect(!choiceItem.isSelect());
                            if(choiceItem.isSelect()){
                                hasSelection=true;
                                // A city selection joins the stored parent, e.g. parent "44" and
                                // city "4403" give "44,4403".
                                selectedKey = this.parentKey+","+choiceItem.getKey();
                                selectedValue = this.parentValue+","+choiceItem.getValue();
                            }else{
                                hasSelection=false;
                                // Clearing a city falls back to the province key and value but
                                // also clears hasSelection, so confirm is refused until another
                                // city is chosen.
                                selectedKey=this.parentKey;
                                selectedValue=this.parentValue;
                            }
                        }else{
                            item.setSelect(false);
                        }
                    }
                    choiceAdapter.notifyDataSetChanged();
                }
            }
        });
        title.setText(AppUtils.getString(R.string.choose_resident));
        //加载选择省列表数据
        loadProvinces();

    }
}
