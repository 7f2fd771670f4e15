/*
 * Shows one recommended user as an 80 dp wide column: a 60 dp square avatar above a one-line name.
 * The views are built once and each bind fills them. A tap anywhere on the column opens the
 * profile of the uid bound at tap time.
 */
package app.cardviews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qy.viso.base.card.data.BaseCardData;

import app.chat.JumpRouter;
import app.util.AppUtils;

/** One recommended user in a feed's recommendation row: avatar and name; a tap opens the profile. */
public class FeedRecommendItemCard extends SessionCallbacks {

    public static class Data extends BaseCardData {
        public final int uid;
        public final String avatar;
        public final String nickname;

        public Data(int uid, String avatar, String nickname) {
            super(CardType.FEED_RECOMMEND_ITEM);
            this.uid = uid;
            this.avatar = avatar;
            this.nickname = nickname;
        }
    }

    private ImageView avatarView;
    private TextView nameView;

    public FeedRecommendItemCard(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(dp(6), dp(6), dp(6), dp(6));
        // The fixed 80 dp width keeps every user the same size in the sideways row. Together with
        // the single-line name below, longer names are cut rather than wrapped.
        layout.setLayoutParams(new ViewGroup.LayoutParams(dp(80), ViewGroup.LayoutParams.WRAP_CONTENT));
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(avatarView, new LinearLayout.LayoutParams(dp(60), dp(60)));
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setTextColor(0xFF333333);
        layout.addView(nameView);
        // Reads data when tapped, so a recycled card with null data ignores the tap.
        layout.setOnClickListener(v -> {
            if (data != null) {
                JumpRouter.openUserInfo(context, ((Data) data).uid, null);
            }
        });
        return layout;
    }

    @Override
    protected void onBind(BaseCardData data) {
        Data d = (Data) data;
        AppUtils.loadImage(avatarView, d.avatar);
        nameView.setText(d.nickname);
    }
}
