package com.qy.viso.me.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.qy.viso.common.bean.http.TaskScheduleListBean;

/**
 * Rows of the profile task panel: the task title, and "Done" for a finished task (isOk "1") or
 * "Go" for one still open, which the panel opens on a tap.
 */
public class TaskScheduleAdapter extends BaseQuickAdapter<TaskScheduleListBean, BaseViewHolder> {

    public TaskScheduleAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskScheduleListBean item) {
        helper.setText(R.id.task_schedule_item_title, TextUtils.isEmpty(item.getTitle()) ? item.getName() : item.getTitle());
        helper.setText(R.id.task_schedule_item_state,
                TextUtils.equals(item.isOk(), "1") ? R.string.me_task_done : R.string.me_task_todo);
    }
}
