/*
 * Static access to PayValue records through a PayDao. getDao returns the DAO injected with setDao,
 * or otherwise the one from PayValueDaoHolder. Every other method fetches the DAO afresh on each
 * call. saveOrUpdate matches records by getPtOrderId.
 */
package app.util;

import android.text.TextUtils;

import com.qy.viso.common.bean.db.PayValue;

import dao.PayDao;

import java.util.List;

/**
 * 支付订单本地存储工具 — 封装了 PayDao 的获取和便捷 CRUD。
 */
public abstract class PayValueStore {

    private static PayDao store;
    public static int pageSize = 120;

    /** 取最近一条记录；超过 30 条时先处理最早的一条 */
    public static PayValue getLatest() {
        PayValue latest = null;
        // Takes index 0 of the DAO's list as the oldest record and the last index as the latest.
        // With 31 records, index 0 is deleted through save, the list is fetched again, and the
        // last of the 30 remaining records is returned.
        int size = getAll2().size();
        if (size != 0) {
            if (size > 30) {
                save(getAll2().get(0));
            }
            int size2 = getAll2().size();
            latest = getAll2().get(size2 - 1);
        }
        return latest;
    }

    public static void insert(PayValue payvalue) {
        getDao().insert(payvalue);
    }

    public static void save(PayValue payvalue) {
        // Deletes the record through the DAO; getLatest uses this to drop the oldest entry.
        getDao().delete(payvalue);
    }

    public static void update(PayValue payvalue) {
        getDao().update(payvalue);
    }

    public static void saveOrUpdate(PayValue payvalue) {
        String ptOrderId = payvalue.getPtOrderId();
        // Records without an order id are neither inserted nor updated.
        if (!TextUtils.isEmpty(ptOrderId)) {
            PayValue getValue = findByOrderId(ptOrderId);
            if (getValue != null) {
                update(payvalue);
            } else {
                insert(payvalue);
            }
        }
    }

    public static PayValue findByOrderId(String orderId) {
        return getDao().findByOrderId(orderId);
    }

    public static List<PayValue> getAll2() {
        return getDao().getAll();
    }

    public static PayDao getDao() {
        PayDao payvalue = store;
        if (store != null) {
            return payvalue;
        } else {
            // With no DAO injected, nothing is cached, so each call asks the holder again.
            return PayValueDaoHolder.getInstance().getPayDao();
        }
    }

    public static PayDao setDao(PayDao daoo) {
        store = daoo;
        return daoo;
    }
}
