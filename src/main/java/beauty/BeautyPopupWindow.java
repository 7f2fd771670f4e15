/*
 * Popup panel with two seek bars, for smoothing and whitening, whose positions are read from and
 * saved to private preferences. The bars start at 50 when nothing is saved. The popup takes focus
 * and closes on a touch outside it. The kit passed in is compared by identity in matchesKit, which
 * lets a caller decide whether an existing panel can be reused.
 */
package beauty;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.chat.moko.R;
import com.tencent.effect.beautykit.TEBeautyKit;

/**
 * Bottom panel of the camera screens that sets the beauty strength (smoothing and whitening,
 * 0..100, kept between sessions) for the kit it was built with.
 */
public class BeautyPopupWindow extends PopupWindow {
    static final String PREFS = "beauty-settings";
    static final String KEY_SMOOTH = "smooth";
    static final String KEY_WHITEN = "whiten";

    private final TEBeautyKit kit;

    public BeautyPopupWindow(Context context, TEBeautyKit kit) {
        // Inflated with no parent, so the panel's size comes from the popup's full width and
        // wrapped height. The last argument makes it focusable.
        super(LayoutInflater.from(context).inflate(R.layout.live_beauty_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.kit = kit;
        setOutsideTouchable(true);
        // ARGB colour: alpha 0xCC, about 80% opaque, over black.
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        View content = getContentView();
        bind(content.findViewById(R.id.live_beauty_smooth), prefs, KEY_SMOOTH);
        bind(content.findViewById(R.id.live_beauty_whiten), prefs, KEY_WHITEN);
    }

    private static void bind(SeekBar bar, final SharedPreferences prefs, final String key) {
        bar.setMax(100);
        // Restores the saved value, or 50 on first use.
        bar.setProgress(prefs.getInt(key, 50));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are saved, so the setProgress call during binding doesn't write
                // back. Each step of a drag writes asynchronously through apply.
                if (fromUser) {
                    prefs.edit().putInt(key, progress).apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** True when this panel was built for the given kit (a new kit needs a new panel). */
    public boolean matchesKit(TEBeautyKit other) {
        // Reference identity, not equals: an equal but different kit instance does not match.
        return kit == other;
    }
}
