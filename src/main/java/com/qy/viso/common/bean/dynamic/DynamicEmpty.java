package com.qy.viso.common.bean.dynamic;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class DynamicEmpty implements Serializable, com.chad.library.adapter.base.entity.MultiItemEntity {
    /** The placeholder row of an empty list (type 0). */
    @Override
    public int getItemType() {
        return 0;
    }

}
