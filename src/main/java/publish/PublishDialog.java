package publish;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.chat.moko.R;

import app.chat.JumpRouter;

/**
 * The first step of publishing a post from the post list: take a photo, pick photos or record a
 * video. Each opens the picker (types 1, 2, 3), whose pick goes on to the publish screen; the
 * published post comes back to the list under request 101.
 */
public class PublishDialog extends Dialog implements View.OnClickListener {

    public PublishDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_posts_publish);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.posts_publish_camera).setOnClickListener(this);
        findViewById(R.id.posts_publish_album).setOnClickListener(this);
        findViewById(R.id.posts_publish_video).setOnClickListener(this);
        findViewById(R.id.posts_publish_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (id == R.id.posts_publish_camera) {
            JumpRouter.openPictureSelect(false, 1, null);
        } else if (id == R.id.posts_publish_album) {
            JumpRouter.openPictureSelect(false, 2, null);
        } else if (id == R.id.posts_publish_video) {
            JumpRouter.openPictureSelect(false, 3, null);
        }
    }
}
