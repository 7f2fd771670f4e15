package dao;

import com.qy.viso.common.bean.db.PayValue;

import java.util.List;

/** The stored pay orders (one PayValue per order id). */
public interface PayDao {

    void insert(PayValue payValue);

    void delete(PayValue payValue);

    void update(PayValue payValue);

    PayValue findByOrderId(String orderId);

    List<PayValue> getAll();
}
