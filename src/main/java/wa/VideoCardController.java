package wa;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.viso.find.adapter.UniversalRecyclerAdapter;

import java.util.List;

import app.card.CardInitializer;

/**
 * Swipe handling of the standby card stack, attached through an ItemTouchHelper. Only the top
 * card (the last element of the shared list) can be swiped, left or right. A swiped card is
 * removed from the list and the page listener gets the number of cards left, so the new top card
 * is at that number minus one and 0 means the stack is spent. While the top card is dragged it
 * tilts with the drag and the cards under it grow towards the next level of the stack.
 */
public class VideoCardController extends ItemTouchHelper.Callback {

    public interface OnPageChangedListener {
        void onPageChanged(int remaining);
    }

    public interface OnScrollEndListener {
        void onScrollEnd();
    }

    private final UniversalRecyclerAdapter adapter;
    private final List dataList;
    private OnPageChangedListener pageChangedListener;
    private OnScrollEndListener scrollEndListener;

    public VideoCardController(RecyclerView recyclerView, UniversalRecyclerAdapter adapter, List dataList) {
        this.adapter = adapter;
        this.dataList = dataList;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.pageChangedListener = listener;
    }

    public void setOnScrollEndListener(OnScrollEndListener listener) {
        this.scrollEndListener = listener;
    }

    private boolean isTopCard(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && position == dataList.size() - 1;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!isTopCard(viewHolder)) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        dataList.remove(position);
        // A full rebind lets the new top card start its clip and follow state.
        adapter.notifyDataSetChanged();
        if (pageChangedListener != null) {
            pageChangedListener.onPageChanged(dataList.size());
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            return;
        }
        View itemView = viewHolder.itemView;
        float threshold = recyclerView.getWidth() * getSwipeThreshold(viewHolder);
        float fraction = threshold <= 0 ? 0 : Math.min(1f, Math.abs(dX) / threshold);
        itemView.setRotation(Math.signum(dX) * fraction * CardInitializer.maxRotation);
        // The cards under the dragged one move one level up in proportion to the drag; the
        // deepest card keeps its place, as in the stack layout.
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            int level = childCount - i - 1;
            if (level <= 0 || level >= CardInitializer.visibleCount - 1) {
                continue;
            }
            float scale = 1 - CardInitializer.scaleStep * level + fraction * CardInitializer.scaleStep;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationY((level - fraction) * CardInitializer.translateStep);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setRotation(0);
        if (scrollEndListener != null) {
            scrollEndListener.onScrollEnd();
        }
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return 0.3f;
    }
}
