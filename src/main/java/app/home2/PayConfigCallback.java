/*
 * Handles the pay-config response for HomeFragment. On result 1 with data and a party config
 * present, it saves the video coupon count and home message to prefs. It then sets the fragment's
 * freeText on the UI thread. Failures and any other result change nothing.
 */
package app.home2;

import android.text.TextUtils;
import android.view.View;

import com.chat.moko.R;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import app.prefs.LoveClubPrefs;

class PayConfigCallback extends BaseJsonHandler {
    /**
     * The fragment whose freeText label this callback updates.
     */
    final HomeFragment homeFragment;

    PayConfigCallback(HomeFragment homeFragment, Class cls) {
        super(cls);
        this.homeFragment = homeFragment;
    }

    @Override
    public void onFailure(Throwable th) {
    }

    @Override
    public void onSuccess(HttpBaseResponse httpBaseResponse) {
        if (httpBaseResponse.getResult() == 1) {
            final PayProportionResponse payProportionResponse = (PayProportionResponse) httpBaseResponse;
            // getPartyConf is checked but not read; when it is null, nothing is saved or shown.
            if (payProportionResponse.getData() != null && payProportionResponse.getData().getPartyConf() != null) {
                final String videoCouponNum = payProportionResponse.getData().getVideoCouponNum();
                LoveClubPrefs.setVideoCouponNum(videoCouponNum);
                LoveClubPrefs.setHomeMsg(payProportionResponse.getData().getMokoHomeMsg());
                LoveClubPrefs.setHomeMsg(payProportionResponse.getData().getMokoHomeMsg());
                try {
                    // getActivity() is null once the fragment is detached; the resulting exception
                    // is caught here and the label update is skipped.
                    homeFragment.getActivity().runOnUiThread(() -> {
                            // An empty count counts as 0. For example, "3" shows the random_free
                            // text followed by " x 3", "0" falls back to missionCost, and with
                            // neither the label is hidden. The count must parse as an int.
                            if (Integer.parseInt(TextUtils.isEmpty(videoCouponNum) ? "0" : videoCouponNum) > 0) {
                                homeFragment.freeText.setVisibility(View.VISIBLE);
                                homeFragment.freeText.setText(homeFragment.getString(R.string.random_free) + " x " + videoCouponNum);
                            } else if (!TextUtils.isEmpty(payProportionResponse.getData().getMissionCost())) {
                                homeFragment.freeText.setVisibility(View.VISIBLE);
                                homeFragment.freeText.setText(payProportionResponse.getData().getMissionCost());
                            } else {
                                homeFragment.freeText.setVisibility(View.GONE);
                            }                    });
                } catch (Exception ignored) {
                }
            }
        }
    }
}
