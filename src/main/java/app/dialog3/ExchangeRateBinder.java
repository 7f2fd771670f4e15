/*
 * Fills the rate explanation area of the exchange dialog from an ExchangeInfo: a rate headline, an
 * optional bonus line, and a fill-all button that writes the exchangeable coin count into the
 * amount field. Every view lookup is null-checked, so the same method works with header layouts
 * that lack some of these views.
 */
package app.dialog3;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.moko.R;

/**
 * 兑换弹层内「汇率说明」绑定：headline（汇率）+ advantage（加赠）+ 「全部兑换」按钮。
 * <p>
 * 换算来源 = {@link ExchangeUtils.ExchangeInfo}，与 {@link ExchangeCardBinder} 一致。
 */
public abstract class ExchangeRateBinder {

    public static void bindExchangeRate(View header, ExchangeUtils.ExchangeInfo info,
                                        EditText amountEdit) {
        if (header == null) {
            return;
        }
        View headerRow = header.findViewById(R.id.exchange_rate_header);
        TextView headline = header.findViewById(R.id.exchange_rate_headline);
        TextView advantage = header.findViewById(R.id.exchange_rate_advantage);
        TextView fillAllBtn = header.findViewById(R.id.exchange_fill_all);
        // Without info, the header row and the fill-all button are hidden; the advantage line
        // keeps whatever state it had.
        if (info == null) {
            if (headerRow != null) {
                headerRow.setVisibility(View.GONE);
            }
            if (fillAllBtn != null) {
                fillAllBtn.setVisibility(View.GONE);
            }
            return;
        }
        // The row is shown only when the headline view also exists; getRateText strips trailing
        // zeros, so a rate of 0.0150 shows as "0.015".
        if (headerRow != null && headline != null) {
            headline.setText(header.getContext().getString(R.string.exchange_rate_headline, info.getRateText()));
            headerRow.setVisibility(View.VISIBLE);
        }
        if (advantage != null) {
            if (info.showBonus) {
                advantage.setText(header.getContext().getString(R.string.exchange_guide_advantage, info.bonusPercent));
                advantage.setVisibility(View.VISIBLE);
            } else {
                advantage.setVisibility(View.GONE);
            }
        }
        // The button is only changed when an input field is passed; otherwise its visibility stays
        // as the layout set it.
        if (fillAllBtn != null && amountEdit != null) {
            if (info.isExchangeable()) {
                fillAllBtn.setVisibility(View.VISIBLE);
                // 把可兑换的金币数填入输入框，光标移到末尾
                fillAllBtn.setOnClickListener(v -> {
                    // Fills the capped and rounded coin count, e.g. a balance of 123456 beans
                    // fills "123400".
                    amountEdit.setText(String.valueOf(info.coins));
                    amountEdit.setSelection(amountEdit.getText().length());
                });
            } else {
                fillAllBtn.setVisibility(View.GONE);
            }
        }
    }
}
