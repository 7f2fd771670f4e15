/*
 * Drives a gift picker built from views already inflated inside a container: a horizontal row of
 * section titles, a paged grid of the selected section's gifts, and a backpack pager filled from a
 * server request. init must run first, because it looks up every view, builds the title-to-gifts
 * map from GiftCache and wires the click callbacks; the other methods rely on those fields. A
 * title tap or selectSection rebuilds the section pager and hides the backpack. A tap on the
 * backpack tab goes through switchToGift, whose backpack view model fetches the bag and swaps the
 * pagers. Each pager redraws its dot indicator through initPageListener, and gift taps go to the
 * OnItemClickListener passed to init.
 */
package com.netease.nim.uikit.business.session.module.gift;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.bean.IMGiftsBean;
import com.netease.nim.uikit.business.session.module.adapter.GiftOnclick;
import com.netease.nim.uikit.business.session.module.adapter.GiftTitleAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.qy.viso.common.bean.GiftModel;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.BackpackGetResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;

public class GiftPanel implements View.OnClickListener {
    private Context context;
    /**
     * Small badge on the backpack tab. init may show it, and it is hidden, with its preference
     * cleared, the first time the backpack opens.
     */
    private View backpackPointIcon;
    /**
     * giftViewPager is the older gift pager and init hides it; giftViewPagerV1 shows the gifts of
     * the selected section.
     */
    private ViewPager giftViewPager, backpackViewPager, giftViewPagerV1;
    private GiftPagerAdapter giftViewPagerV1Adapter;
    private ViewGroup giftViewPagerV1Indicator;
    private ViewGroup giftIndicator, backpackIndicator;
    private GiftPagerAdapter backpackAdapter;
    /**
     * One list instance, shared with the backpack view model and with every backpack adapter. It
     * is cleared and refilled in place, never replaced.
     */
    private List<GiftModel> mBackpackList = new ArrayList<>();
    /**
     * Tab view models keyed by type. init puts in the backpack entry, and switchToGift styles each
     * entry as selected or unselected.
     */
    private Map<GitfType, GiftViewModel> mGiftViewModels = new HashMap<>();
    /**
     * Last page selected in the backpack pager. The page listener records it so that a reload can
     * return to it.
     */
    private int backpackSelectPage;
    private RecyclerView giftRecyclerView;
    private LinearLayoutManager giftTitleLayoutManager;
    private OnSectionChangeListener onSectionChangeListener;

    /**
     * Called with the title index when the user taps a section title; selectSection does not call
     * it.
     */
    public interface OnSectionChangeListener {
        void onSectionChange(int position);
    }

    // 分类标题 -> 该分类下的礼物
    private Map<String, List<GiftModel>> giftMap = new HashMap<>();

    private GiftTitleAdapter giftTitleAdapter;
    private OnItemClickListener onItemClickListener;

    /**
     * Receives taps on a gift cell; position is the index reported by the tapped page's
     * AdapterView.
     */
    public interface OnItemClickListener {
        void onGiftItemClick(AdapterView<?> parent, View view, int position);

        void onBackPackItemClick(AdapterView<?> parent, View view, int position);
    }

    public enum GitfType {
        COMMON,
        SPECIAL,
        LUCKY,
        PACKAGE,
    }

    GitfType mCurrentGiftype = GitfType.COMMON;

    /**
     * Groups a tab's clickable view, underline and label with its gift list. The base show and
     * hide only restyle the label and underline and leave the pagers as they are.
     */
    class GiftViewModel {
        public View line;
        public View view;
        public List<GiftModel> data;
        public TextView label;

        public void setShow(boolean show) {
            if (show) {
                show();
                return;
            }
            hide();
        }

        public void hide() {
            label.setTextColor(context.getResources().getColor(R.color.gray_99));
            line.setVisibility(View.INVISIBLE);
        }

        public void show() {
            label.setTextColor(context.getResources().getColor(R.color.black_light_333333));
            line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selected state for a plain gift tab. It rebuilds the older pager from data and makes that
     * pager and its indicator the only visible ones.
     */
    class NormalGiftViewModel extends GiftViewModel {
        @Override
        public void show() {
            super.show();
            initGiftPage(data);
            backpackViewPager.setVisibility(View.GONE);
            backpackIndicator.setVisibility(View.GONE);
            giftViewPager.setVisibility(View.VISIBLE);
            giftIndicator.setVisibility(View.VISIBLE);
            giftViewPagerV1.setVisibility(View.GONE);
            giftViewPagerV1Indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Selected state for the backpack tab. It starts an asynchronous bag reload and at once shows
     * the backpack pager while hiding both gift pagers. The pager gets its new adapter only when
     * the reply arrives.
     */
    class BackpackGiftViewModel extends GiftViewModel {
        @Override
        public void show() {
            super.show();
            getBackpackInfo();
            backpackViewPager.setVisibility(View.VISIBLE);
            backpackIndicator.setVisibility(View.VISIBLE);
            giftViewPager.setVisibility(View.GONE);
            giftIndicator.setVisibility(View.GONE);
            giftViewPagerV1.setVisibility(View.GONE);
            giftViewPagerV1Indicator.setVisibility(View.GONE);
            // Opening the backpack clears the badge and stores false under the key init reads, so
            // the badge stays hidden on later panels.
            if (backpackPointIcon.getVisibility() == View.VISIBLE) {
                UserLoginInfo.getInstance().getSpUtils().put("im_backpack_point", false);
                backpackPointIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads the bag from the server only while the backpack pager is on screen; otherwise the
     * next opening fetches it.
     */
    public void updateBackpack() {
        if (backpackViewPager.getVisibility() == View.VISIBLE) {
            getBackpackInfo();
        }
    }

    /**
     * Sets the count of the first bag item with the given id, then redraws the grid held by the
     * adapter's primary item. With no adapter or no match nothing changes. The cast holds because
     * initBackpackPage fills mBackpackList only with bag entries.
     */
    public void updateBackpack(int id, int num) {
        if (backpackAdapter != null) {
            for (GiftModel giftModel : mBackpackList) {
                BackpackGetResponse.BackpackGet bck = ((BackpackGetResponse.BackpackGet) giftModel);
                if (bck.getId() == id) {
                    bck.setNum(num);
                    GridView gridView = (GridView) backpackAdapter.getPrimaryItem();
                    BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
                    adapter.notifyDataSetChanged();
                    // Re-applies the remembered page after the refresh.
                    setBackpackShow();
                    return;
                }
            }
        }
    }

    /**
     * scene chooses extra gifts for the first section: 1 puts the cached party list in front, 2
     * the cached one-to-one list, and any other value adds nothing.
     */
    public void init(Context context, View backDanmaku, List<GiftModel> partyGiftList, List<GiftModel> chatGiftList, List<GiftModel> chatRoomGiftList,
                     OnItemClickListener onItemClickListener, int scene) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;

        // 初始化giftRecyclerView
        giftRecyclerView = backDanmaku.findViewById(R.id.gift_recy);
        // A horizontal, non-reversed layout makes the titles one scrolling row.
        giftTitleLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        giftRecyclerView.setLayoutManager(giftTitleLayoutManager);
        // 使用自定义的Adapter来绑定数据到RecyclerView
        giftTitleAdapter = new GiftTitleAdapter(R.layout.dialog_gift_layout_title_item);
        giftRecyclerView.setAdapter(giftTitleAdapter);

        BackpackGiftViewModel bgvm = new BackpackGiftViewModel();
        bgvm.data = mBackpackList;
        bgvm.view = backDanmaku.findViewById(R.id.im_backpack_bottom_menu);
        bgvm.line = backDanmaku.findViewById(R.id.im_backpack_bottom_menu_line);
        bgvm.label = (TextView) backDanmaku.findViewById(R.id.im_backpack_bottom_menu_text);
        this.mGiftViewModels.put(GitfType.PACKAGE, bgvm);

        // At this point the map holds only the backpack entry, so this loop shows the backpack tab
        // and sends its taps to onClick.
        for (GitfType gitfType : mGiftViewModels.keySet()) {
            GiftViewModel giftViewModel = mGiftViewModels.get(gitfType);
            giftViewModel.view.setVisibility(View.VISIBLE);
            giftViewModel.view.setOnClickListener(this);
        }

        giftViewPager = (ViewPager) backDanmaku.findViewById(R.id.im_gift_bottom_viewPager);
        giftViewPagerV1 = (ViewPager) backDanmaku.findViewById(R.id.im_gift_bottom_viewPagerv1);
        giftViewPagerV1Indicator = (ViewGroup) backDanmaku.findViewById(R.id.im_gift_bottom_indicatorv1);
        giftIndicator = (ViewGroup) backDanmaku.findViewById(R.id.im_gift_bottom_indicator);

        backpackPointIcon = backDanmaku.findViewById(R.id.im_backpack_bottom_menu_point);
        backpackViewPager = (ViewPager) backDanmaku.findViewById(R.id.im_backpack_bottom_viewPager);
        backpackIndicator = (ViewGroup) backDanmaku.findViewById(R.id.im_backpack_bottom_indicator);

        // The badge appears only when getSex returns 1 and the stored flag is still true; the flag
        // defaults to true when it was never written.
        if (UserLoginInfo.getInstance().getSex() == 1 && (boolean) UserLoginInfo.getInstance().getSpUtils().get("im_backpack_point", true)) {
            backpackPointIcon.setVisibility(View.VISIBLE);
        }

        // 显示V1礼物组件，隐藏旧的gift组件
        giftViewPagerV1.setVisibility(View.VISIBLE);
        giftViewPagerV1Indicator.setVisibility(View.VISIBLE);
        giftViewPager.setVisibility(View.GONE);
        giftIndicator.setVisibility(View.GONE);

        List<GiftModel> giftpool = new ArrayList<>();
        if (GiftCache.getInstance().getGiftPartyList() != null && !GiftCache.getInstance().getGiftPartyList().isEmpty()) {
            giftpool.addAll(GiftCache.getInstance().getGiftPartyList());
        }
        if (GiftCache.getInstance().getGiftList() != null) {
            giftpool.addAll(GiftCache.getInstance().getGiftList());
        }

        // init gift sections: add new giftlist
        List<String> titleList = new ArrayList<>();
        // Each V2 entry becomes one section: its title goes into the title row, and its list goes
        // into giftMap under that title.
        List<IMGiftsBean> giftlistV2 = GiftCache.getInstance().getGiftListV2();
        if (giftlistV2 != null && !giftlistV2.isEmpty()) {
            for (IMGiftsBean imGiftsBean : giftlistV2) {
                titleList.add(imGiftsBean.getTitle());
            }

            // Example: with scene 1 and sections "A" and "B", A maps to the party gifts followed
            // by A's own list, and B maps to its own list only. A repeated title keeps only the
            // last section's list in giftMap, so every entry with that title shows that list.
            for (int i = 0; i < giftlistV2.size(); i++) {
                List<GiftModel> giftTmp = new ArrayList<>();
                if (i == 0) {
                    if (scene == 1) { // 派对
                        if (GiftCache.getInstance().getGiftPartyList() != null && !GiftCache.getInstance().getGiftPartyList().isEmpty()) {
                            giftTmp.addAll(GiftCache.getInstance().getGiftPartyList());
                        }
                    } else if (scene == 2) { // im房
                        if (GiftCache.getInstance().getGiftIm1V1List() != null && !GiftCache.getInstance().getGiftIm1V1List().isEmpty()) {
                            giftTmp.addAll(GiftCache.getInstance().getGiftIm1V1List());
                        }
                    }

                }
                giftTmp.addAll(giftlistV2.get(i).getList());
                giftMap.put(giftlistV2.get(i).getTitle(), giftTmp);
            }
        }

        // The title row is filled even when there are no sections; in that case the row stays
        // empty and the section pager gets no adapter.
        giftTitleAdapter.setNewData(titleList);
        if (giftlistV2 != null && !giftlistV2.isEmpty()) {
            // 默认展示第一个分类的礼物
            initGiftV1Page(giftMap.get(giftlistV2.get(0).getTitle()));
        }

        // Puts the backpack tab into its unselected style. With only that entry in the map, no
        // pager visibility changes here.
        switchToGift(GitfType.COMMON);

        //点击分类回调方式
        giftTitleAdapter.setGiftOnclick(new GiftOnclick() {
            @Override
            public void onClick(int position) {
                //点击了礼物的哪个分类
                if (giftViewPagerV1 != null && giftViewPagerV1.getVisibility() == View.GONE) {
                    giftViewPagerV1.setVisibility(View.VISIBLE);
                    giftViewPagerV1Indicator.setVisibility(View.VISIBLE);
                }
                // Leaving the backpack means hiding its pager here, because switchToGift only
                // restyles the tab. sethintback greys the tab at once.
                if (backpackViewPager != null && backpackViewPager.getVisibility() == View.VISIBLE) {
                    backpackViewPager.setVisibility(View.GONE);
                    backpackIndicator.setVisibility(View.GONE);
                    sethintback();
                }
                giftTitleAdapter.setSelectedPosition(position);
                // The title is looked up again from GiftCache by position, so the map key matches
                // the tapped row only while the cache still holds the list init used.
                initGiftV1Page(giftMap.get(GiftCache.getInstance().getGiftListV2().get(position).getTitle()));
                switchToGift(GitfType.COMMON);
                scrollGiftSectionToCenter(position);

                Log.d("xdf gift", "xdf gift " + "position " + position);
                // The listener fires only for user taps, never from selectSection.
                if(onSectionChangeListener != null){
                    onSectionChangeListener.onSectionChange(position);
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The backpack tab is the only view registered with this listener. Setting the title
        // selection to -1 leaves no section highlighted while the bag is shown.
        if (view.getId() == R.id.im_backpack_bottom_menu) {
            if (giftTitleAdapter != null) {
                giftTitleAdapter.setSelectedPosition(-1);
            }
            switchToGift(GitfType.PACKAGE);
        }
    }

    /**
     * Does in code what a title tap does. A negative or out-of-range position is ignored, and
     * unlike a tap it does not notify onSectionChangeListener, so a listener can call it without
     * looping back into itself.
     */
    public void selectSection(int position) {
        if (position >= 0) {
            List<IMGiftsBean> giftlistV2 = GiftCache.getInstance().getGiftListV2();
            if (giftlistV2 != null && position < giftlistV2.size()) {
                View giftViewPagerV1 = this.giftViewPagerV1;
                if (giftViewPagerV1 != null && giftViewPagerV1.getVisibility() == View.GONE) {
                    this.giftViewPagerV1.setVisibility(View.VISIBLE);
                    giftViewPagerV1Indicator.setVisibility(View.VISIBLE);
                }
                View backpackViewPager = this.backpackViewPager;
                if (backpackViewPager != null && backpackViewPager.getVisibility() == View.VISIBLE) {
                    this.backpackViewPager.setVisibility(View.GONE);
                    backpackIndicator.setVisibility(View.GONE);
                    sethintback();
                }
                GiftTitleAdapter giftTitleAdapter = this.giftTitleAdapter;
                if (giftTitleAdapter != null) {
                    giftTitleAdapter.setSelectedPosition(position);
                }
                initGiftV1Page(giftMap.get(giftlistV2.get(position).getTitle()));
                switchToGift(GitfType.COMMON);
                scrollGiftSectionToCenter(position);
            }
        }
    }

    public void setOnSectionChangeListener(OnSectionChangeListener listener) {
        this.onSectionChangeListener = listener;
    }

    /**
     * Records the type, then passes true to the model of that type and false to every other model.
     * For COMMON the backpack model only gets its unselected style.
     */
    public void switchToGift(GitfType type) {
        this.mCurrentGiftype = type;
        for (GitfType gitfType : mGiftViewModels.keySet()) {
            GiftViewModel giftViewModel = mGiftViewModels.get(gitfType);
            giftViewModel.setShow(gitfType == type);
        }
    }

    /**
     * Posts the common request parameters to the bag endpoint. A result of 1 rebuilds the backpack
     * pager, with taps forwarded to onBackPackItemClick; any other result shows the server message
     * as a toast.
     */
    private void getBackpackInfo() {
        HashMap<String, String> params = AppUtils.getCommonParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/u/bag/get"), new RequestParams(params), new BaseJsonHandler(BackpackGetResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    BackpackGetResponse resp = (BackpackGetResponse) response;
                    initBackpackPage(resp.getData(), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onBackPackItemClick(parent, view, position);
                            }
                        }
                    });
                } else {
                    AppUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * A null or empty gifts list leaves mBackpackList empty. Each reload makes a new adapter, and
     * the indicator is redrawn for its page count before setBackpackShow moves back to the
     * remembered page.
     */
    private void initBackpackPage(List<BackpackGetResponse.BackpackGet> gifts, AdapterView.OnItemClickListener listener) {
        mBackpackList.clear();
        if (gifts != null && gifts.size() > 0) {
            mBackpackList.addAll(gifts);
        }
        backpackAdapter = new GiftPagerAdapter(backpackViewPager, mBackpackList, listener);
        backpackViewPager.setAdapter(backpackAdapter);
        initPageListener(backpackIndicator, backpackAdapter.getCount(), backpackViewPager);
        backpackAdapter.notifyDataSetChanged();
        setBackpackShow();
    }

    /**
     * Same wiring as the section pager, but for the older giftViewPager and its indicator.
     */
    private void initGiftPage(List<GiftModel> gifts) {
        GiftPagerAdapter adapter = new GiftPagerAdapter(giftViewPager, gifts, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onGiftItemClick(parent, view, position);
                }
            }
        });
        giftViewPager.setAdapter(adapter);
        initPageListener(giftIndicator, giftViewPager.getAdapter().getCount(), giftViewPager);
    }

    /**
     * 展示V1礼物页
     */
    private void initGiftV1Page(List<GiftModel> gifts) {
        // Runs on every section change. A new adapter replaces the old one, so the pager starts
        // over with the new section's gifts and the dots are redrawn for its page count.
        giftViewPagerV1Adapter = new GiftPagerAdapter(giftViewPagerV1, gifts, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onGiftItemClick(parent, view, position);
                }
            }
        });
        giftViewPagerV1.setAdapter(giftViewPagerV1Adapter);
        initPageListener(giftViewPagerV1Indicator, giftViewPagerV1.getAdapter().getCount(), giftViewPagerV1);
    }


    /**
     * setOnPageChangeListener holds a single listener, so this replaces any listener set by an
     * earlier call. It also draws the dots with page 0 marked.
     */
    private void initPageListener(final ViewGroup indicator, final int size, ViewPager pager) {
        // 切换时修改
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the backpack indicator records its page, because only the backpack pager
                // restores a page after a reload.
                if (indicator.getId() == R.id.im_backpack_bottom_indicator) {
                    backpackSelectPage = position;
                }
                setIndicator(indicator, size, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setIndicator(indicator, size, 0);
    }

    /**
     * 居中
     */

    private void scrollGiftSectionToCenter(int position) {
        // An out-of-range position does nothing. The work is posted so that it runs after the
        // row's pending layout.
        if (giftRecyclerView != null && giftTitleLayoutManager != null && giftTitleAdapter != null) {
            // 确保数据集有该position的数据
            if (position >= 0 && position < giftTitleAdapter.getData().size()) {
                giftRecyclerView.post(()->{
                    View itemView = giftTitleLayoutManager.findViewByPosition(position);
                    // If the title has no laid-out view yet, the row first scrolls it to the left
                    // edge, and a second post centres it once it has a view.
                    if (itemView != null) {
                        centerGiftSection(position);
                    } else {
                        // 如果找不到View，先滚动到该位置，然后再居中
                        giftTitleLayoutManager.scrollToPositionWithOffset(position, 0);
                        giftRecyclerView.post(()-> centerGiftSection(position));
                    }
                });
            }
        }
    }
    /**
     * 居中实现
     */
    private void centerGiftSection(int position) {
        // Returns early when init has not set up the title row.
        if (giftRecyclerView == null || giftTitleLayoutManager == null) {
            return;
        }
        
        // 获取目标项的视图
        View targetView = giftTitleLayoutManager.findViewByPosition(position);
        if (targetView != null) {
            // 计算需要居中的偏移量
            int targetLeft = targetView.getLeft();
            int targetWidth = targetView.getWidth();
            // The offset is the item's left edge minus the margin that would centre it. For
            // example, a 1000px row and a 200px title at left 700 give 700 - 400 = 300, so the row
            // scrolls 300px toward its end and the title sits at 400 to 600. A negative offset
            // scrolls back toward the start.
            int recyclerWidth = giftRecyclerView.getWidth();
            
            // 计算居中所需的偏移量
            int offset = targetLeft - (recyclerWidth - targetWidth) / 2;
            
            // 平滑滚动到居中位置
            giftRecyclerView.smoothScrollBy(offset, 0);
        }
    }

    private void setBackpackShow() {
        // After initPageListener the dot count equals the page count, or is zero for a single
        // page, so normally the remembered page is used. Page 0 is chosen only when there are more
        // dots than pages.
        if (backpackIndicator.getChildCount() <= backpackAdapter.getCount()) {
            backpackViewPager.setCurrentItem(backpackSelectPage);
        } else {
            backpackViewPager.setCurrentItem(0);
        }
    }

    private void setIndicator(final ViewGroup indicator, int size, int currenIdx) {
        // With zero or one page the dots are removed and the indicator is hidden.
        if (size <= 1) {
            indicator.removeAllViews();
            indicator.setVisibility(View.GONE);
            return;
        } else {
            indicator.removeAllViews();
            indicator.setVisibility(View.VISIBLE);
            // Each dot is a 4dp square with an oval background, 15px from the previous dot, and
            // its view id is its index. For example, size 3 and currenIdx 1 give light, dark,
            // light.
            for (int i = 0; i < size; i++) {
                View iconView = new ImageView(indicator.getContext());
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ScreenUtil.dip2px(4.0f), ScreenUtil.dip2px(4.0f));
                if (i != 0) {
                    para.leftMargin = 15;
                }
                iconView.setLayoutParams(para);
                iconView.setId(i);
                if (i == currenIdx) {
                    iconView.setBackgroundResource(R.drawable.shape_oval_333333);
                } else {
                    iconView.setBackgroundResource(R.drawable.shape_oval_dddddd);
                }
                indicator.addView(iconView);
            }

        }
    }

    /**
     * Greys the backpack tab the same way its hide does; used when a section tap or selectSection
     * leaves the backpack.
     */
    private void sethintback() {
        GiftViewModel giftViewModel = mGiftViewModels.get(GitfType.PACKAGE);
        giftViewModel.line.setVisibility(View.INVISIBLE);
        giftViewModel.label.setTextColor(context.getResources().getColor(R.color.gray_99));
    }
}
