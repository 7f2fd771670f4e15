/*
 * Builds one tappable row per entry of the report-reasons string array and sends the chosen reason
 * to the server. The answer is shown only as a toast.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;

import app.util.AppUtils;

/**
 * Reports one post: the user picks a reason and the report goes to /user/add_report with the
 * reason's number (rid, from 1) and the post's id.
 */
public class ReportDialog extends Dialog {
    private final String dynamicId;

    public ReportDialog(Context context, String dynamicId) {
        super(context);
        this.dynamicId = dynamicId;
        setContentView(R.layout.dialog_posts_report);
        setCanceledOnTouchOutside(true);
        ViewGroup reasons = findViewById(R.id.posts_report_reasons);
        String[] items = context.getResources().getStringArray(R.array.posts_report_reasons);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The rows follow the array order, so reordering the array changes which rid each reason
        // sends.
        for (int i = 0; i < items.length; i++) {
            // Inflating with attachToRoot false gives the row the container's layout params but
            // leaves adding it to addView below.
            TextView row = (TextView) inflater.inflate(R.layout.dialog_posts_option_row, reasons, false);
            row.setText(items[i]);
            // The rid is fixed per row at build time: the third row (i = 2) always sends rid 3.
            final int rid = i + 1;
            row.setOnClickListener(v -> submit(rid));
            reasons.addView(row);
        }
        findViewById(R.id.posts_report_cancel).setOnClickListener(v -> dismiss());
    }

    private void submit(int rid) {
        // The dialog closes before the request starts, because the callbacks only show toasts and
        // need none of its views.
        dismiss();
        // The common request parameters come first, and rid and dynamic_id are added on top of
        // them.
        HashMap<String, String> params = AppUtils.createParams();
        params.put("rid", String.valueOf(rid));
        params.put("dynamic_id", dynamicId);
        ApiClient.post(ApiDomains.buildApiUrl("/user/add_report"), new RequestParams(params),
                new BaseJsonHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable th) {
                        AppUtils.showToastRes(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // A result of 1 counts as success. Any other result shows the server's own
                        // message as it is given, and a network failure shows the generic failure
                        // text.
                        if (response.getResult() == 1) {
                            AppUtils.showToastRes(R.string.report_success);
                        } else {
                            AppUtils.showToast(response.getMsg());
                        }
                    }
                });
    }
}
