/*
 * Shows a pink "Lv." label, a horizontal progress bar and a points line, built once in the padded
 * column. Each bind fills them from the level, the current points and the points needed for the
 * next level. A next-level value of 0 or below is treated as the top level.
 */
package app.cardviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qy.viso.base.card.data.BaseCardData;

/**
 * The sweet (intimacy) level between two users: the level, and the progress of the points
 * towards the next level.
 */
public class SweetLevelCard extends SessionCallbacks {

    public static class Data extends BaseCardData {
        public final int level;
        public final int points;
        public final int nextLevelPoints;

        public Data(int level, int points, int nextLevelPoints) {
            super(CardType.SWEETLEVEL);
            this.level = level;
            this.points = points;
            this.nextLevelPoints = nextLevelPoints;
        }
    }

    private TextView levelView;
    private TextView pointsView;
    private ProgressBar progressBar;

    public SweetLevelCard(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = paddedColumn();
        levelView = new TextView(context);
        levelView.setTextColor(0xFFFF4F7D);
        levelView.setTextSize(16);
        // The horizontal style is passed as the default style attribute; without it the
        // ProgressBar would draw as a spinner and ignore max and progress.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        pointsView = new TextView(context);
        pointsView.setTextColor(0xFF999999);
        layout.addView(levelView);
        layout.addView(progressBar);
        layout.addView(pointsView);
        return layout;
    }

    @Override
    protected void onBind(BaseCardData data) {
        Data d = (Data) data;
        levelView.setText("Lv." + d.level);
        // At the top level there is no next level: the bar shows full.
        int max = Math.max(d.nextLevelPoints, 1);
        progressBar.setMax(max);
        // With 30 points of 100 the bar is 30/100 and the line reads "30/100". With 150 of 100 the
        // bar is capped at full. With next-level points 0, max is 1 and progress is 1, so the bar
        // is full and the line shows only "150".
        progressBar.setProgress(d.nextLevelPoints <= 0 ? max : Math.min(d.points, max));
        pointsView.setText(d.nextLevelPoints <= 0 ? String.valueOf(d.points) : d.points + "/" + d.nextLevelPoints);
    }
}
