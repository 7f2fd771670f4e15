package task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chat.moko.R;
import com.qy.viso.common.bean.http.ActicityTaskResponse;

/**
 * A timed task pop-up of /task/getActivity: the task's image, title and text. The button hands
 * the task's action (jump_key and jump_value) to the screen that showed it; a task without an
 * action just closes.
 */
public class TaskActivityDialog extends Dialog {

    public TaskActivityDialog(Context context, ActicityTaskResponse.ActicityTask task) {
        super(context, R.style.msDialogTheme);
        setContentView(R.layout.dialog_task_activity);
        ImageView image = findViewById(R.id.dialog_task_activity_img);
        if (!TextUtils.isEmpty(task.getImg())) {
            Glide.with(context).load(task.getImg()).into(image);
        } else {
            image.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.dialog_task_activity_title)).setText(task.getTitle());
        ((TextView) findViewById(R.id.dialog_task_activity_content)).setText(task.getContent());
        TextView button = findViewById(R.id.dialog_task_activity_btn);
        if (!TextUtils.isEmpty(task.getBtnTxt())) {
            button.setText(task.getBtnTxt());
        }
        button.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(task.getJump_key())) {
                Intent intent = new Intent(context, context.getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("jump_key", task.getJump_key());
                intent.putExtra("jump_value", task.getJump_value());
                context.startActivity(intent);
            }
            dismiss();
        });
        findViewById(R.id.dialog_task_activity_close).setOnClickListener(v -> dismiss());
    }
}
