/*
 * Supplies ListView rows for a list of Friends: each row shows an avatar, nickname, sex and age,
 * level, a fixed sign text and a hidden state icon. getView inflates a row only when no recycled
 * view is passed, caches its child views in a FollowFansHolder stored as the view's tag, and
 * reuses that holder on later binds. A null list is reported as zero rows.
 */
package com.qy.viso.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chat.moko.R;
import com.qy.viso.common.bean.Friends;

import java.util.List;

import app.util.AppUtils;

public class FollowFansAdapter extends BaseAdapter {
    /**
     * Raw list: getView casts each element to Friends, so any other element type throws
     * ClassCastException.
     */
    private List friendList;
    private Context context;
    public FollowFansAdapter(List friendList,Context context){
        this.friendList=friendList;
        this.context=context;
    }
    @Override
    public int getCount() {
        // Reporting 0 for a null list keeps the ListView from calling getItem or getView, neither
        // of which checks for null.
        if(friendList != null) {
            return friendList.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return friendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids move with the items whenever the list changes
        // order.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FollowFansHolder holder;
        if(view==null){
            // Inflating with a null parent means the layout_ attributes on the row's root element
            // are not applied.
            view= LayoutInflater.from(context).inflate(R.layout.follow_fans_item_layout,null);
            holder=new FollowFansHolder(view);
            view.setTag(holder);
        }else{
            holder=(FollowFansHolder) view.getTag();
        }
        Friends friend=(Friends) friendList.get(i);
        // placeholder(0) sets no placeholder drawable, and RESOURCE caching stores only the
        // decoded, circle-cropped image on disk.
        Glide.with(context).load(friend.getTalnevia())
                .apply(new RequestOptions()
                        .transform(new CircleCrop())
                        .placeholder(0)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(holder.portrait);
        holder.nickname.setText(friend.getNickname());
        AppUtils.setSexAge(holder.age,friend.getSex(),friend.getAge());
        AppUtils.setLevel(holder.level,friend.getSex(),friend.getWealthLevel(),friend.getCharmLevel());
        // Every field is set on each bind, so a recycled row never keeps text or visibility from
        // the friend it showed before.
        holder.sign.setText(AppUtils.getString(R.string.black_to_you));
        holder.state.setVisibility(View.INVISIBLE);
        return view;
    }
    class FollowFansHolder{
        ImageView portrait,state;
        TextView nickname,age,level,sign;
        public FollowFansHolder(View v){
            portrait = v.findViewById(R.id.follow_and_fans_item_portrait);
            nickname = v.findViewById(R.id.follow_and_fans_item_nickname);
            age = v.findViewById(R.id.follow_and_fans_item_age);
            level = v.findViewById(R.id.follow_and_fans_item_level);
            state = v.findViewById(R.id.follow_and_fans_item_state);
            sign = v.findViewById(R.id.follow_and_fans_item_sign);

        }
    }
}
