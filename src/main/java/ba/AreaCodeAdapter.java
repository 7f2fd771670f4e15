/*
 * RecyclerView adapter over a raw list of AreaCodeItem rows. Each row shows the country name and
 * its code with a leading plus, and a tap passes that row's item to the optional listener. getItem
 * is bounds-checked and public, so GroupDecoration can look up the item behind any adapter
 * position.
 */
package ba;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;

import java.util.List;

/**
 * Rows of the area-code picker: country name and "+code". A tap hands the item to the listener.
 * The list is kept as given, so a caller that changes it in place only needs to notify.
 */
public class AreaCodeAdapter extends RecyclerView.Adapter<AreaCodeAdapter.AreaCodeHolder> {
    /**
     * Raw list whose elements must be AreaCodeItem, or getItem's cast throws. A null list shows as
     * empty through getItemCount.
     */
    private final List items;
    private final OnItemClickListener listener;

    public AreaCodeAdapter(List items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Returns null outside 0..size-1; for example, position 5 of a five-item list gives null
     * rather than an exception.
     */
    public AreaCodeItem getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return (AreaCodeItem) items.get(position);
    }

    @Override
    public AreaCodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_code_row, parent, false);
        return new AreaCodeHolder(view);
    }

    @Override
    public void onBindViewHolder(AreaCodeHolder holder, int position) {
        // The item is captured here, so a tap reports the item bound to this row at bind time.
        final AreaCodeItem item = getItem(position);
        holder.nameText.setText(item.getName());
        holder.codeText.setText("+" + item.getCode());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at click time; with a null listener, taps do nothing.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(AreaCodeItem areaCodeItem);
    }

    /**
     * Looks up the two text views once per inflated row, so rebinding doesn't search the layout
     * again.
     */
    static class AreaCodeHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView codeText;

        AreaCodeHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_area_code_name);
            codeText = itemView.findViewById(R.id.item_area_code_code);
        }
    }
}
