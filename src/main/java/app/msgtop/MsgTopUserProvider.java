/*
 * Binds a top-bar user row and routes its click, choosing the behaviour by uid string. The uid
 * "110" is a view-all entry with a fixed icon and label. "10012" and "10013" show fixed drawables
 * with the item's nickname, and any other uid shows the avatar, nickname and online flag. The
 * click handler repeats the same uid checks to pick an activity or the user-profile route.
 */
package app.msgtop;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qy.viso.base.activity.SecretFriendActivity;
import com.qy.viso.common.bean.MsgTopUser;
import com.qy.viso.dynamic.activity.DynamicListActivity;
import com.qy.viso.find.activity.MyRelatedActivity;

import app.chat.JumpRouter;
import lifecycle.ActivityStack;
import app.util.AppUtils;

public class MsgTopUserProvider extends BaseItemProvider {

    public void bindUser(BaseViewHolder baseViewHolder, final MsgTopUser msgTopUser, int i) {
        boolean isAllView = msgTopUser.getUid().equals("110");
        if (isAllView) {
            // 查看全部 item
            baseViewHolder.setImageResource(R.id.msg_top_item_photo, R.drawable.view_all_icon);
            baseViewHolder.setText(R.id.msg_top_item_nickname, AppUtils.getString(R.string.view_all));
            // setGone with false hides the online indicator.
            baseViewHolder.setGone(R.id.msg_top_item_online, false);
        } else if (msgTopUser.getUid().equals("10012")) {
            SimpleDraweeView draweeView = baseViewHolder.getView(R.id.msg_top_item_photo);
            AppUtils.setResImage(draweeView, R.drawable.im_dynamic);
            baseViewHolder.setText(R.id.msg_top_item_nickname, msgTopUser.getNickname());
            baseViewHolder.getView(R.id.msg_top_item_online).setVisibility(View.GONE);
        } else if (msgTopUser.getUid().equals("10013")) {
            SimpleDraweeView draweeView = baseViewHolder.getView(R.id.msg_top_item_photo);
            AppUtils.setResImage(draweeView, R.drawable.im_sweet_friend);
            baseViewHolder.setText(R.id.msg_top_item_nickname, msgTopUser.getNickname());
            baseViewHolder.getView(R.id.msg_top_item_online).setVisibility(View.GONE);
        } else {
            SimpleDraweeView draweeView = baseViewHolder.getView(R.id.msg_top_item_photo);
            AppUtils.setAvatarUrl(draweeView, msgTopUser.getTalnevia_webp());
            baseViewHolder.setText(R.id.msg_top_item_nickname, msgTopUser.getNickname());
            // The online indicator shows only when getOnline() is 1 and is hidden otherwise.
            baseViewHolder.setGone(R.id.msg_top_item_online, msgTopUser.getOnline() == 1);
        }
        baseViewHolder.getView(R.id.msg_top_item_layout).setOnClickListener(v -> {
            // Activities start from the context on top of the activity stack at click time, not
            // from the row's view.
            Context context = ActivityStack.getCurrentContext();
            if (msgTopUser.getUid().equals("110")) {
                Intent intent = new Intent(context, MyRelatedActivity.class);
                context.startActivity(intent);
            } else if (msgTopUser.getUid().equals("10012")) {
                Intent intent = new Intent(context, DynamicListActivity.class);
                context.startActivity(intent);
            } else if (msgTopUser.getUid().equals("10013")) {
                Intent intent = new Intent(context, SecretFriendActivity.class);
                context.startActivity(intent);
            } else {
                // Other uids must parse as integers, since Integer.valueOf throws
                // NumberFormatException otherwise.
                JumpRouter.openUserInfo(context, Integer.valueOf(msgTopUser.getUid()), msgTopUser.getTalnevia_webp());
            }
        });
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object obj, int i) {
        bindUser(baseViewHolder, (MsgTopUser) obj, i);
    }

    @Override
    public int layout() {
        return R.layout.msg_top_item_layout;
    }

    @Override
    public int viewType() {
        // Item view type for these rows; MsgTopProvider uses 1 for its rows, which share the same
        // layout.
        return 0;
    }
}
