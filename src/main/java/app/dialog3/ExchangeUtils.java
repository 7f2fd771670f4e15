/*
 * Turns a bean balance and a server rate into the figures the exchange UI shows, and fetches the
 * wallet data those inputs come from. fetchWallet posts to /user/wallet and hands CoinData to a
 * callback. buildExchangeInfoFromData feeds that data into buildExchangeInfo, whose ExchangeInfo
 * is read by the card, the rate header and the dialogs. Money math goes through BigDecimal built
 * from the float's decimal string, so a rate like 0.1f is used as exactly 0.1.
 */
package app.dialog3;

import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.CoinResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Locale;

import app.util.AppUtils;

/**
 * 兑换换算与钱包接口。
 */
public abstract class ExchangeUtils {

    /**
     * Called once per fetch, with null both for a non-success result and for a network failure.
     */
    public interface WalletCallback {
        /** 回调钱包数据；失败传 null */
        void onCoinData(CoinResponse.CoinData data);
    }

    /** 金币数 × 汇率，向下取整；任一不为正时返回 0。 */
    public static long calcCoinsByRate(long amount, float rate) {
        if (amount <= 0 || rate <= 0f) {
            return 0;
        }
        // Float.toString keeps binary float noise out: 0.1f becomes 0.1, so 1000 × rate is exactly
        // 100 before flooring.
        return new BigDecimal(Float.toString(rate))
                .multiply(BigDecimal.valueOf(amount))
                .setScale(0, RoundingMode.FLOOR)
                .longValue();
    }

    /** 拉取服务端钱包信息（/user/wallet），失败回调 null。 */
    public static void fetchWallet(WalletCallback callback) {
        // The app's base parameters form the request body.
        HashMap hashMap = AppUtils.getBaseParams();
        ApiClient.postWithBuvid(
                ApiDomains.buildApiUrl("/user/wallet"),
                new RequestParams(hashMap),
                new BaseJsonHandler(CoinResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse httpBaseResponse) {
                        // Only result code 1 on a CoinResponse counts as success; anything else
                        // reports null.
                        if (httpBaseResponse.getResult() == 1 && httpBaseResponse instanceof CoinResponse) {
                            CoinResponse response = (CoinResponse) httpBaseResponse;
                            callback.onCoinData(response.getData());
                        } else {
                            callback.onCoinData(null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        callback.onCoinData(null);
                    }
                }
        );
    }

    public static String formatCoins(long coins) {
        // Locale.US fixes comma grouping whatever the device locale, e.g. 1234567 becomes
        // "1,234,567" and -5 becomes "-5".
        return String.format(Locale.US, "%,d", coins);
    }

    /**
     * 兑换信息：可兑金币、现金、加赠百分比、对照金额与是否展示加赠。
     * rate ≤ 0 时返回 null。
     */
    public static ExchangeInfo buildExchangeInfo(int beanCount, float rate, String showSilver) {
        if (rate <= 0f) {
            return null;
        }
        ExchangeInfo info = new ExchangeInfo();
        // A negative bean count is treated as 0.
        info.beanCount = Math.max(0, beanCount);
        info.rate = new BigDecimal(Float.toString(rate));
        // 封顶 500000 后向下取整到百
        info.coins = Math.min(info.beanCount, 500000) / 100 * 100;
        // cashValue = floor(coins × rate), e.g. 123400 × 0.015 = 1851.
        info.cashValue = info.rate
                .multiply(BigDecimal.valueOf(info.coins))
                .setScale(0, RoundingMode.FLOOR)
                .longValue();
        // With "1", bonusAmount, bonusPercent and showBonus keep their defaults of 0, 0 and false.
        if ("1".equals(showSilver)) {
            // 不计算加赠
            return info;
        }
        // 按 14000 对 5000 的固定比例计算对照金额与加赠百分比
        info.bonusAmount = info.coins * 5000L / 14000L;
        // bonusPercent = round((14000 × rate / 5000 − 1) × 100), with the division kept to 4
        // decimals half-up; e.g. rate 0.5 gives 1.4 − 1 = 0.4, so 40, while any rate at or below
        // 5000/14000 gives 0 or less.
        info.bonusPercent = new BigDecimal(14000)
                .multiply(info.rate)
                .divide(new BigDecimal(5000), 4, RoundingMode.HALF_UP)
                .subtract(BigDecimal.ONE)
                .multiply(BigDecimal.valueOf(100))
                .setScale(0, RoundingMode.HALF_UP)
                .intValue();
        // 仅 sex == 2 且加赠百分比为正时展示加赠
        info.showBonus = UserLoginInfo.getInstance() != null
                && UserLoginInfo.getInstance().getSex() == 2
                && info.bonusPercent > 0;
        return info;
    }

    /** 由钱包数据构建兑换信息；data 为 null 时返回 null。 */
    public static ExchangeInfo buildExchangeInfoFromData(CoinResponse.CoinData data) {
        if (data == null) return null;
        // The wallet's bean count, rate and isHideSilver flag map onto beanCount, rate and
        // showSilver.
        return buildExchangeInfo(data.getBean(), data.getRate(), data.getIsHideSilver());
    }

    /** 兑换换算结果。 */
    public static class ExchangeInfo {
        /**
         * Balance clamped to at least 0, before the cap and rounding that produce coins.
         */
        public int beanCount;
        public int coins;              // 实际可兑换金币数（封顶后取整到百）
        public BigDecimal rate;
        public long cashValue;         // coins × rate，向下取整
        public boolean showBonus;      // 是否展示加赠
        public int bonusPercent;       // 加赠百分比
        public long bonusAmount;       // 按固定比例折算的对照金额

        /** 金币 ≥ 1000 且现金 > 0 时可兑换。 */
        public boolean isExchangeable() {
            // E.g. 999 beans round to 900 coins and fail; 1000 coins at a rate that floors cash to
            // 0 also fail.
            return coins >= 1000 && cashValue > 0;
        }

        /** 汇率文本，去尾零；rate 为空时返回 ""。 */
        public String getRateText() {
            // toPlainString avoids exponent output after stripping, e.g. a rate of 10 stays "10"
            // instead of "1E+1".
            return rate == null ? "" : rate.stripTrailingZeros().toPlainString();
        }
    }
}
