/*
 * Builds a post row once: an author line with a 40 dp square avatar and the name, then the text,
 * then a 200 dp tall picture, all in the shared padded column. Each bind fills these from the Data
 * item and hides the text or picture when it is empty. One click listener, set on both the avatar
 * and the name, opens the profile of the uid bound at tap time.
 */
package app.cardviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qy.viso.base.card.data.BaseCardData;

import app.chat.JumpRouter;
import app.util.AppUtils;

/**
 * A post in a feed: the author's avatar and name, the text and an optional picture. A tap on the
 * avatar or name opens the author's profile.
 */
public class FeedCard extends SessionCallbacks {

    public static class Data extends BaseCardData {
        public final int uid;
        public final String avatar;
        public final String nickname;
        public final String text;
        public final String image;

        public Data(int uid, String avatar, String nickname, String text, String image) {
            super(CardType.FEED);
            this.uid = uid;
            this.avatar = avatar;
            this.nickname = nickname;
            this.text = text;
            this.image = image;
        }
    }

    private ImageView avatarView;
    private TextView nameView;
    private TextView textView;
    private ImageView imageView;

    public FeedCard(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = paddedColumn();
        LinearLayout author = new LinearLayout(context);
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        author.addView(avatarView, new LinearLayout.LayoutParams(dp(40), dp(40)));
        nameView = new TextView(context);
        nameView.setTextColor(0xFF333333);
        nameView.setPadding(dp(8), 0, 0, 0);
        author.addView(nameView);
        textView = new TextView(context);
        textView.setTextColor(0xFF333333);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(author);
        layout.addView(textView);
        layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));
        // Reads data when tapped, so after recycling (data null) a tap does nothing, and a rebound
        // row opens the new author.
        View.OnClickListener openAuthor = v -> {
            if (data != null) {
                JumpRouter.openUserInfo(context, ((Data) data).uid, null);
            }
        };
        avatarView.setOnClickListener(openAuthor);
        nameView.setOnClickListener(openAuthor);
        return layout;
    }

    @Override
    protected void onBind(BaseCardData data) {
        Data d = (Data) data;
        AppUtils.loadImage(avatarView, d.avatar);
        nameView.setText(d.nickname);
        textView.setText(d.text);
        // Text that is null or empty collapses its view, so a post with only a picture leaves no
        // blank gap.
        textView.setVisibility(TextUtils.isEmpty(d.text) ? View.GONE : View.VISIBLE);
        // The picture view is reused across posts. Hiding it for posts without an image keeps the
        // previous post's picture from showing. A later post with an image makes it visible and
        // loads the new one.
        if (TextUtils.isEmpty(d.image)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            AppUtils.loadImage(imageView, d.image);
        }
    }
}
