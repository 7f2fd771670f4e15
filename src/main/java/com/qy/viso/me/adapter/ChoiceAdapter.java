/*
 * Binds a list of SelectableItem rows to item_choice, showing each value with a checked or
 * unchecked circle, and offers helpers that count or collect the items marked selected. Selection
 * state is held by the items themselves, so callers toggle setSelect and then refresh the adapter.
 */
package com.qy.viso.me.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAdapter extends BaseQuickAdapter<ChoiceAdapter.SelectableItem, BaseViewHolder> {
    /**
     * 可选择的项
     */
    public interface SelectableItem{
        String getValue();
        String getKey();
        boolean isSelect();
        void setSelect(boolean select);
    }

    public ChoiceAdapter(List data) {
        super(R.layout.item_choice, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectableItem item) {
        // Resource 0 clears the tick image on unselected rows, so a recycled row does not keep a
        // stale tick.
        helper.setText(R.id.item_choice_tv_content, item.getValue())
                .setBackgroundRes(R.id.item_choice_iv_check_status,
                        item.isSelect() ? R.drawable.shape_circle_check : R.drawable.shape_circle_uncheck)
                .setImageResource(R.id.item_choice_iv_check_status,
                        item.isSelect() ? R.drawable.dialog_signin_ok : 0);
    }

    /**
     * 是否选择在界限内
     * @param limit 限制数量
     */
    public boolean isWithinSelectionLimit(int limit){

        int count=0;

        List<SelectableItem> items= getData();

        for(SelectableItem item:items){
            if(item.isSelect()){
                count++;
            }
        }
        // Counts over the whole data list; e.g. with a limit of 3, three selected items pass and
        // four do not.
        return count<=limit;
    }
    /**
     * 获取已选择的元素列表
     * @return 已选择的元素列表
     */
    public List getSelectedItems() {
        List selectedItems = new ArrayList<>();
        List<SelectableItem> items = getData();  // 获取当前列表的数据
        for (SelectableItem item : items) {
            if (item.isSelect()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }


}
