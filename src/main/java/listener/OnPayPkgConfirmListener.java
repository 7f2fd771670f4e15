package listener;

import com.qy.viso.common.bean.pay.PayBase;

/**
 * Receives the choice of a coin price or package: a tap on a list item, or the confirm button of
 * the package detail dialog with the source that opened it.
 */
public interface OnPayPkgConfirmListener {

    void onPayPkgClick(PayBase payBase);

    void onPayPkgConfirm(PayBase payBase, String source);
}
