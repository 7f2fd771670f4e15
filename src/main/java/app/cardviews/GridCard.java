/*
 * Lays out a list of pictures in a GridLayout with square cells, a given number per row. Each bind
 * removes the old cells and adds one ImageView per picture. Each cell's side is the screen width
 * minus the grid's side padding, divided by the column count. A tap on a cell reports the bound
 * Data and that picture's index to the Listener, if one was given.
 */
package app.cardviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.qy.viso.base.card.data.BaseCardData;

import java.util.List;

import app.util.AppUtils;

/**
 * Pictures in a grid of square cells, a fixed number per row; a tap on one tells the list's
 * Listener its index.
 */
public class GridCard extends SessionCallbacks {

    public static class Data extends BaseCardData {
        public final List<String> images;
        public final int columns;

        public Data(List<String> images, int columns) {
            super(CardType.GRID);
            this.images = images;
            this.columns = columns;
        }
    }

    private final Listener listener;
    private GridLayout grid;

    public GridCard(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        grid = new GridLayout(context);
        grid.setPadding(dp(12), dp(6), dp(12), dp(6));
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return grid;
    }

    @Override
    protected void onBind(BaseCardData data) {
        Data d = (Data) data;
        // Cells are rebuilt on every bind, so old pictures never remain when the new list is
        // shorter.
        grid.removeAllViews();
        // A column count of 0 or below is treated as 1, which also keeps the cell division below
        // from dividing by zero.
        int columns = Math.max(d.columns, 1);
        grid.setColumnCount(columns);
        // The 24 dp removed is the grid's 12 dp left plus 12 dp right padding. For example, on a
        // 1080 px screen at density 3, 1080 - 72 = 1008 px, which gives cells of 336 px with 3
        // columns.
        int width = context.getResources().getDisplayMetrics().widthPixels - dp(24);
        int cell = width / columns;
        for (int i = 0; i < d.images.size(); i++) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setPadding(dp(2), dp(2), dp(2), dp(2));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = cell;
            params.height = cell;
            grid.addView(image, params);
            AppUtils.loadImage(image, d.images.get(i));
            // Each listener captures its own index and the d bound here, so a tap reports the
            // picture as it was bound, not the card's current data field.
            final int index = i;
            image.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCardClick(d, index);
                }
            });
        }
    }
}
