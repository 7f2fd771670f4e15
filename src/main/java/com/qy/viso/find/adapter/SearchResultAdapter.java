/*
 * Displays one search result as a list row: the count is fixed at one and getView binds the same
 * Search object each time. The row is inflated once and its child views are cached in a ViewHolder
 * kept as the view's tag. Binding fills the avatar, nickname, sex/level badge, star icon and a
 * chat label. Both the right-side menu and the whole row log the same analytics label event with
 * the current user's sex, then open that user's profile with search tracking.
 */
package com.qy.viso.find.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.SearchResultResponse;
import com.qy.viso.common.constant.AppConstants;
import com.qy.viso.find.activity.FindUserActivity;

import app.analytics.AnalyticsEvents;
import app.chat.JumpRouter;
import app.util.AppUtils;

public class SearchResultAdapter extends BaseAdapter{

    /**
     * Bound to every row and assigned only in the constructor, so showing another result means
     * building a new adapter.
     */
    private SearchResultResponse.Search search;
    private FindUserActivity activity;

    public SearchResultAdapter(FindUserActivity activity,
                               SearchResultResponse.Search searchResult) {
        this.search = searchResult;
        this.activity = activity;
    }
    @Override
    public int getCount() {
        // One row only, so ListView asks getView for position 0 alone.
        return 1;
    }

    @Override
    public Object getItem(int i) {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // First use inflates the row and caches each child lookup in a ViewHolder; a recycled view
        // reads the holder back from its tag instead of searching again.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.serach_list_item, null);
            mViewHolder.menu = (RelativeLayout) convertView
                    .findViewById(R.id.menu);
            mViewHolder.avatar = (SimpleDraweeView) convertView
                    .findViewById(R.id.userimg);
            mViewHolder.chatButton = (TextView) convertView
                    .findViewById(R.id.chat_btn);
            mViewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.user_name);
            mViewHolder.levelView = (TextView) convertView
                    .findViewById(R.id.user_level);
            mViewHolder.starIcon = (ImageView) convertView
                    .findViewById(R.id.ivStarHost);
            mViewHolder.animationView = (SimpleDraweeView) convertView
                    .findViewById(R.id.animation_iv);
            mViewHolder.rightMenu = (LinearLayout) convertView
                    .findViewById(R.id.rightmenu);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        loadAvatar(search, mViewHolder.avatar);
        mViewHolder.nameView.setText(search.getNickname());
        AppUtils.setSexLevel(mViewHolder.levelView, search.getSex(),
                search.getLevel());
        mViewHolder.starIcon
                .setVisibility(search.isStarHostUser() ? View.VISIBLE
                        : View.GONE);
        // Both states are reset on every bind, so a recycled row never keeps a visibility or text
        // set earlier.
        mViewHolder.animationView.setVisibility(View.GONE);
        mViewHolder.chatButton.setVisibility(View.VISIBLE);
        mViewHolder.chatButton.setText(AppUtils.getResString(R.string.chat));

        // Listeners are replaced on each bind; when clicked, both read the adapter's search field.
        mViewHolder.rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = String.valueOf(search.getUid());
                if (TextUtils.isEmpty(uid)) {
                    return;
                }
                AnalyticsEvents.logLabelEvent("analy_search_check_uinfo", UserLoginInfo.getInstance().getSex()+"" );
                JumpRouter.openUserInfoWithTracking(activity, search.getUid(), search.getTalnevia(),
                        AppConstants.UserInfoTrackingType.SEARCH);
            }
        });
        mViewHolder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logLabelEvent("analy_search_check_uinfo", UserLoginInfo.getInstance().getSex()+"" );
                JumpRouter.openUserInfoWithTracking(activity, search.getUid(), search.getTalnevia(),
                        AppConstants.UserInfoTrackingType.SEARCH);
            }
        });
        return convertView;
    }

    /**
     * The image comes from getTalnevia, the same value handed to the profile screen on click.
     */
    private void loadAvatar(final SearchResultResponse.Search search,
                            SimpleDraweeView imageView) {
        AppUtils.loadImage(imageView,search.getTalnevia());
    }
    /**
     * A non-static inner class, so each holder keeps a reference to its enclosing adapter.
     */
    class ViewHolder {
        RelativeLayout menu;
        ImageView starIcon;
        SimpleDraweeView avatar;
        SimpleDraweeView animationView;
        TextView chatButton;
        TextView nameView;
        TextView levelView;
        LinearLayout rightMenu;
    }
}
