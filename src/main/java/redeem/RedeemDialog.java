package redeem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.http.UserWalletResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;

import app.dialog3.ExchangeSuccessDialog;
import app.dialog3.ExchangeUtils;
import app.util.AppUtils;

/**
 * Redeems beans for coins (/wallet/exchange). Opened with the amount the exchange guide offers,
 * or without one, in which case it reads the wallet and offers what can be exchanged.
 */
public class RedeemDialog extends DialogFragment {

    private static final String ARG_BEANS = "beans";

    private int beans;
    private float rate;
    private Runnable onExchanged;
    private TextView detailView;
    private View confirmView;

    public static RedeemDialog newInstance(int beans) {
        RedeemDialog dialog = new RedeemDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_BEANS, beans);
        dialog.setArguments(args);
        return dialog;
    }

    /** Runs after a successful exchange, before the dialog closes. */
    public void setOnExchanged(Runnable onExchanged) {
        this.onExchanged = onExchanged;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_redeem_beans, container, false);
        detailView = view.findViewById(R.id.redeem_detail);
        confirmView = view.findViewById(R.id.redeem_confirm);
        view.findViewById(R.id.redeem_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        confirmView.setOnClickListener(v -> exchange());
        beans = getArguments() == null ? 0 : getArguments().getInt(ARG_BEANS, 0);
        // The wallet gives the rate, and the amount when none was passed in.
        confirmView.setEnabled(false);
        ExchangeUtils.fetchWallet(data -> {
            if (!isAdded()) {
                return;
            }
            ExchangeUtils.ExchangeInfo info = ExchangeUtils.buildExchangeInfoFromData(data);
            if (info != null) {
                rate = info.rate.floatValue();
                if (beans <= 0) {
                    beans = info.coins;
                }
            }
            showAmount();
        });
        showAmount();
        return view;
    }

    private void showAmount() {
        long coins = ExchangeUtils.calcCoinsByRate(beans, rate);
        detailView.setText(getString(R.string.exchange_success_detail,
                ExchangeUtils.formatCoins(beans), ExchangeUtils.formatCoins(coins)));
        confirmView.setEnabled(beans > 0 && coins > 0);
    }

    private void exchange() {
        confirmView.setEnabled(false);
        final int sent = beans;
        HashMap<String, String> params = AppUtils.getCommonParams();
        params.put("bean", String.valueOf(sent));
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/wallet/exchange"), new RequestParams(params),
                new BaseJsonHandler(UserWalletResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        AppUtils.showToast(R.string.fail_to_net);
                        if (isAdded()) {
                            confirmView.setEnabled(true);
                        }
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() != 1) {
                            AppUtils.showToastText(response.getMsg());
                            if (isAdded()) {
                                confirmView.setEnabled(true);
                            }
                            return;
                        }
                        UserWalletResponse wallet = (UserWalletResponse) response;
                        if (onExchanged != null) {
                            onExchanged.run();
                        }
                        if (getActivity() != null && wallet.getData() != null) {
                            ExchangeSuccessDialog.showExchangeSuccess(getActivity(), sent,
                                    ExchangeUtils.calcCoinsByRate(sent, rate), wallet.getData().get_mycoin());
                        }
                        if (isAdded()) {
                            dismissAllowingStateLoss();
                        }
                    }
                });
    }
}
