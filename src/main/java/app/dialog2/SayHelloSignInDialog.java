/*
 * Lets the user pick people from a grid and send all of them a greeting in one request.
 * setSkillGirls fills the grid, and tapping an item toggles whether it is selected. The sign-in
 * button collects the selected ids from the adapter, posts them and closes the dialog. The other
 * button posts a lottery request and closes the dialog only once the server answers, whether it
 * succeeds or fails.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.http.SkillGirlResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.main.adapter.SayHelloAdapter;
import com.qy.viso.utils.manager.WrapContentGridLayoutManager;

import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;

public class SayHelloSignInDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Public so callers can reach the grid's layout manager; it is created in initViews.
     */
    public WrapContentGridLayoutManager layoutManager;
    private View signInButton;
    private SayHelloAdapter adapter;
    private Window window;

    public SayHelloSignInDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initViews();
    }

    /**
     * 群发hi消息
     */
    private void sendHiMessage(String uids) {
        // An empty id string stops here with a toast, so no request is sent when nothing is
        // selected.
        if (TextUtils.isEmpty(uids)) {
            AppUtils.showToastRes(R.string.please_choose_follow_girl);
            return;
        }
        HashMap<String, String> map = AppUtils.getBaseParams();
        map.put("uids", uids);
        RequestParams params = new RequestParams(map);
        // The post body is the base request parameters plus the uids string.
        String path = ApiDomains.buildApiUrl("/v1-1/im/send_hi_girl_msg");
        ApiClient.postWithBuvid(path, params, new BaseJsonHandler(HttpBaseResponse.class) {

            @Override
            public void onFailure(Throwable e) {
                // A failure only shows a network toast; onClick has already dismissed the dialog
                // by this point.
                AppUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // A successful send changes no UI; it only writes a log line.
                Log.e("followUser", "followUser");
            }
        });
    }

    private void initViews() {
        window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_sayhellosignin);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        signInButton = findViewById(R.id.dialog_signin_btn);
        // This button does not dismiss directly; requestLottery closes the dialog once its request
        // completes.
        findViewById(R.id.imageCloce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLottery();
            }
        });
        recyclerView = findViewById(R.id.recycler);
        layoutManager = new WrapContentGridLayoutManager(3, 1);
        recyclerView.setLayoutManager(layoutManager);
        signInButton.setOnClickListener(this);
        adapter = new SayHelloAdapter();
        recyclerView.setAdapter(adapter);
        // Flipping the bean's flag and refreshing only that position is what lets the adapter
        // report the selected ids later.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            SkillGirlResponse.SkillGirlBean item = (SkillGirlResponse.SkillGirlBean) adapter1.getItem(position);
            if (item != null) {
                item.setSelect(!item.isSelect());
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Posts only the base parameters. Both callbacks dismiss, so the dialog stays visible until
     * the server responds or the call fails.
     */
    private void requestLottery() {
        HashMap<String, String> map = AppUtils.getBaseParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/DailyLottery/lotteryPush"), new RequestParams(map), new BaseJsonHandler(HttpBaseResponse.class) {

            @Override
            public void onFailure(Throwable e) {
                dismiss();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismiss();
            }

        });
    }

    /**
     * A null list is ignored and the current items stay; any other list replaces the adapter's
     * data.
     */
    public void setSkillGirls(List<SkillGirlResponse.SkillGirlBean> list) {
        if (list != null) {
            this.adapter.setNewData(list);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.dialog_signin_btn) {
            sendHiMessage(adapter.getSelectedUids());
            // Dismisses right after the send attempt, even when sendHiMessage returned early
            // because nothing was selected.
            dismiss();
        }
    }

}
