/*
 * Handles the server reply to a delete request sent by DeleteDynamicClickListener, reading that
 * listener's dialog, dynamic, adapter and position. A network failure shows a toast and leaves the
 * confirmation dialog open. On result 1 the dialog closes. Then the detail screen finishes with a
 * result, or the row is removed from the list in place. Any other result shows the server message.
 */
package com.qy.viso.dynamic.adapter;

import android.app.Activity;
import android.content.Intent;

import com.chat.moko.R;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.dynamic.activity.DynamicDetailActivity;
import com.qy.viso.me.activity.UserInfoActivity;

import lifecycle.ActivityStack;
import app.util.AppUtils;

class DeleteDynamicCallback extends BaseJsonHandler {
    final DeleteDynamicClickListener clickListener;

    DeleteDynamicCallback(DeleteDynamicClickListener clickListener, Class clazz) {
        super(clazz);
        this.clickListener = clickListener;
    }

    @Override
    public void onFailure(Throwable throwable) {
        AppUtils.showToast(AppUtils.getString(R.string.fail_to_net));
    }

    @Override
    public void onSuccess(HttpBaseResponse rsp) {
        if (rsp.getResult() == 1) {
            clickListener.dialog.dismiss();
            // On the detail screen, deletion returns RESULT_OK with type 1 and the dynamic, so the
            // opening screen can drop the item. blockUser in the adapter uses type 2 for the same
            // route.
            Activity activity = ActivityStack.getTopActivity();
            if (activity.getClass().equals(DynamicDetailActivity.class)) {
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                intent.putExtra("dynamic", clickListener.dynamic);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                // The stored position counts header rows, so subtracting the header count gives
                // the data index. For example, position 3 with one header removes data[2]. An
                // index outside the data falls back to a full refresh.
                int index = clickListener.position - clickListener.adapter.getHeaderLayoutCount();
                if (index >= 0 && index < clickListener.adapter.getData().size()) {
                    clickListener.adapter.getData().remove(index);
                    clickListener.adapter.notifyItemRemoved(clickListener.position);
                    // Items from index onward shift up by one. With 5 items and index 2, the new
                    // size is 4, so the range covers the two shifted rows.
                    clickListener.adapter.notifyItemRangeChanged(clickListener.position, clickListener.adapter.getData().size() - index);
                    if (clickListener.adapter.getData().size() == 0) {
                        if (activity.getClass().equals(UserInfoActivity.class)) {
                            ((UserInfoActivity) activity).onEmptyDynamics();
                        }
                    }
                } else {
                    clickListener.adapter.notifyDataSetChanged();
                }
            }
        } else {
            AppUtils.showToast(rsp.getMsg());
        }
    }
}
