/*
 * Binds a guide card that shows how many coins can be exchanged and for what cash value, and opens
 * the redeem dialog when the card is tapped. bindExchangeGuide reads an ExchangeUtils.ExchangeInfo
 * and picks either a bonus comparison text or a plain guide text. It then wires both the card and
 * its button to showRedeemDialog, which passes the coin count and callback into a RedeemDialog
 * shown through the activity's fragment manager.
 */
package app.dialog3;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.chat.moko.R;

import redeem.RedeemDialog;

/**
 * 兑换引导卡片：绑定引导卡并负责弹出 {@link RedeemDialog}。
 */
public abstract class ExchangeCardBinder {

    /**
     * 绑定引导卡，可兑换时展示，否则隐藏。
     *
     * @param card        卡片根 view
     * @param info        兑换信息，null / 不可兑换 → 隐藏
     * @param activity    用于弹出兑换弹层，null → 隐藏
     * @param onExchanged 传给兑换弹层的回调
     * @return 是否展示了卡片
     */
    public static boolean bindExchangeGuide(View card, ExchangeUtils.ExchangeInfo info,
                                            FragmentActivity activity, Runnable onExchanged) {
        // A null card returns false without touching any view.
        if (card == null) {
            return false;
        }
        if (info == null || !info.isExchangeable() || activity == null) {
            card.setVisibility(View.GONE);
            return false;
        }
        TextView titleView = card.findViewById(R.id.exchange_card_title);
        TextView detailView = card.findViewById(R.id.exchange_card_detail);
        TextView btnView = card.findViewById(R.id.exchange_card_btn);
        // 展示加赠时用对比文案，否则用普通引导文案
        String coins = ExchangeUtils.formatCoins(info.coins);
        // cashValue uses the same grouped formatting as coins, e.g. 12000 becomes "12,000".
        String money = ExchangeUtils.formatCoins(info.cashValue);
        if (info.showBonus) {
            titleView.setText(activity.getString(R.string.exchange_guide_title_extra, info.bonusPercent));
            detailView.setText(activity.getString(R.string.exchange_guide_detail_compare, coins, money,
                    ExchangeUtils.formatCoins(info.bonusAmount)));
        } else {
            titleView.setText(R.string.exchange_guide_title);
            detailView.setText(activity.getString(R.string.exchange_guide_detail, coins, money));
        }
        // The listener reads info.coins at click time from the info object bound here, so the
        // dialog opens with the capped, rounded coin count, not the raw bean balance.
        View.OnClickListener open = v -> showRedeemDialog(activity, info.coins, onExchanged);
        btnView.setOnClickListener(open);
        card.setOnClickListener(open);
        card.setVisibility(View.VISIBLE);
        return true;
    }

    public static void showRedeemDialog(FragmentActivity activity, int coins, Runnable onExchanged) {
        // Nothing is shown on a finishing activity, and onExchanged is then never handed to a
        // dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RedeemDialog dialog = RedeemDialog.newInstance(coins);
        dialog.setOnExchanged(onExchanged);
        // "redeem" is the fragment tag the dialog is added under.
        dialog.show(activity.getSupportFragmentManager(), "redeem");
    }
}
