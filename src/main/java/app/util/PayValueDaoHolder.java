/*
 * Gives one app-wide PayDao backed by an SQLite table of pay orders. The holder is created lazily
 * from the application context, and its DAO opens the database through Helper. The DAO maps
 * PayValue fields to columns and back, and keys every write and lookup on ptOrderId. All DAO
 * methods are synchronized on the single DAO instance, so calls from different threads run one at
 * a time.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qy.viso.common.bean.db.PayValue;

import java.util.ArrayList;
import java.util.List;

import core.AppContext;
import dao.PayDao;

/**
 * Holds the app's PayDao: the pay orders kept in a small SQLite table, one row per order id
 * (ptOrderId), read back oldest first.
 */
public final class PayValueDaoHolder {

    private static final String DB_NAME = "pay_value.db";
    private static final String TABLE = "pay_value";

    /**
     * Volatile together with the double check in getInstance lets the instance be built once
     * without locking on every later call.
     */
    private static volatile PayValueDaoHolder instance;
    private final PayDao payDao;

    private PayValueDaoHolder(Context context) {
        // The application context is kept, so this long-lived holder holds no Activity.
        payDao = new SqlPayDao(new Helper(context.getApplicationContext()));
    }

    public static PayValueDaoHolder getInstance() {
        if (instance == null) {
            synchronized (PayValueDaoHolder.class) {
                if (instance == null) {
                    instance = new PayValueDaoHolder(AppContext.get());
                }
            }
        }
        return instance;
    }

    public PayDao getPayDao() {
        return payDao;
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // ptOrderId is UNIQUE, so at most one row exists per order id; _id only gives the
            // insertion order.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ptOrderId TEXT UNIQUE,"
                    + " productId TEXT, googleOrderId TEXT, originalJson TEXT, signature TEXT, orderState INTEGER, creatTime INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static final class SqlPayDao implements PayDao {
        private final Helper helper;

        SqlPayDao(Helper helper) {
            this.helper = helper;
        }

        private static ContentValues values(PayValue v) {
            ContentValues cv = new ContentValues();
            cv.put("ptOrderId", v.getPtOrderId());
            cv.put("productId", v.getProductId());
            cv.put("googleOrderId", v.getGoogleOrderId());
            cv.put("originalJson", v.getOriginalJson());
            cv.put("signature", v.getSignature());
            cv.put("orderState", v.getOrderState());
            cv.put("creatTime", v.getCreatTime());
            return cv;
        }

        private static PayValue read(Cursor c) {
            PayValue v = new PayValue();
            v.setPtOrderId(c.getString(c.getColumnIndexOrThrow("ptOrderId")));
            v.setProductId(c.getString(c.getColumnIndexOrThrow("productId")));
            v.setGoogleOrderId(c.getString(c.getColumnIndexOrThrow("googleOrderId")));
            v.setOriginalJson(c.getString(c.getColumnIndexOrThrow("originalJson")));
            v.setSignature(c.getString(c.getColumnIndexOrThrow("signature")));
            v.setOrderState(c.getInt(c.getColumnIndexOrThrow("orderState")));
            v.setCreatTime(c.getLong(c.getColumnIndexOrThrow("creatTime")));
            return v;
        }

        @Override
        public synchronized void insert(PayValue payValue) {
            // On a ptOrderId already stored, SQLite deletes the old row and inserts this one with
            // a new _id, so the order moves to the end of getAll.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values(payValue), SQLiteDatabase.CONFLICT_REPLACE);
        }

        @Override
        public synchronized void delete(PayValue payValue) {
            // String.valueOf turns a null id into the text "null", which matches only a row stored
            // with that text.
            helper.getWritableDatabase().delete(TABLE, "ptOrderId = ?", new String[]{String.valueOf(payValue.getPtOrderId())});
        }

        @Override
        public synchronized void update(PayValue payValue) {
            // Rewrites every column of the row with this ptOrderId; if no row has it, nothing is
            // stored.
            helper.getWritableDatabase().update(TABLE, values(payValue), "ptOrderId = ?", new String[]{String.valueOf(payValue.getPtOrderId())});
        }

        @Override
        public synchronized PayValue findByOrderId(String orderId) {
            // A null id matches no row, so it returns null without querying.
            if (orderId == null) {
                return null;
            }
            try (Cursor c = helper.getReadableDatabase().query(TABLE, null, "ptOrderId = ?", new String[]{orderId}, null, null, null)) {
                // UNIQUE on ptOrderId means the first row is the only one; an empty cursor gives
                // null.
                return c.moveToFirst() ? read(c) : null;
            }
        }

        @Override
        public synchronized List<PayValue> getAll() {
            List<PayValue> out = new ArrayList<>();
            // Sorting by the autoincrement _id returns orders oldest inserted first; an empty
            // table gives an empty list.
            try (Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id ASC")) {
                while (c.moveToNext()) {
                    out.add(read(c));
                }
            }
            return out;
        }
    }
}
