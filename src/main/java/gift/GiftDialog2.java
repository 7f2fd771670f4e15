/*
 * Builds its body in code rather than from a layout and adds it to the DefaultDialog content, then
 * wires the two DefaultDialog buttons. Cancel only closes. Send closes and passes the checkbox
 * state to the listener, which may be null.
 */
package gift;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chat.moko.R;
import com.qy.viso.base.view.dialog.DefaultDialog;

/**
 * Confirms a gift send: the cost message, the gift (its picture when given a URL, else its name)
 * with the count, and a "don't ask again" box. Send hands the box's state to the listener.
 */
public class GiftDialog2 extends DefaultDialog {

    public interface GiftOkListener {
        void GiftOkClick(boolean noMoreReminder);
    }

    public GiftDialog2(Context context, String content, String gift, int count, final GiftOkListener listener) {
        super(context);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView message = new TextView(context);
        message.setText(content);
        message.setGravity(Gravity.CENTER);
        body.addView(message);

        LinearLayout giftRow = new LinearLayout(context);
        giftRow.setGravity(Gravity.CENTER);
        // A string counts as a picture URL only by its "http" prefix, so https addresses match
        // too. Any other non-null string shows as the gift name, and a null gift leaves only the
        // count in the row.
        if (gift != null && gift.startsWith("http")) {
            ImageView picture = new ImageView(context);
            // The picture is 40 dp square in pixels: at density 2.0 that is 80 px per side.
            int size = Math.round(40 * context.getResources().getDisplayMetrics().density);
            giftRow.addView(picture, new LinearLayout.LayoutParams(size, size));
            Glide.with(context).load(gift).into(picture);
        } else if (gift != null) {
            TextView name = new TextView(context);
            name.setText(gift);
            giftRow.addView(name);
        }
        TextView countView = new TextView(context);
        // The count always follows the gift with a leading " × ", so a count of 3 reads " × 3".
        countView.setText(" × " + count);
        giftRow.addView(countView);
        body.addView(giftRow);

        // It is final so the Send handler can read its checked state at the moment of the tap.
        final CheckBox noMoreReminder = new CheckBox(context);
        noMoreReminder.setText(R.string.im_gift_no_more_reminder);
        body.addView(noMoreReminder);
        addContent(body);

        setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setPositiveButton(R.string.send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs. The checkbox is still read after
                // that, from the same view object.
                dismiss();
                if (listener != null) {
                    listener.GiftOkClick(noMoreReminder.isChecked());
                }
            }
        });
    }
}
