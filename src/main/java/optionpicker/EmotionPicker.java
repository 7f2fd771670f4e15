package optionpicker;

import android.app.Activity;
import android.app.AlertDialog;

import com.chat.moko.R;

/**
 * Picker of the marital status shown on a profile. The listener gets the zero-based index of the
 * chosen status (the server's value is that index plus one) and its shown text.
 */
public class EmotionPicker {

    public interface OnPickListener {
        void onPick(int index, String item);
    }

    private final Activity activity;
    private final OnPickListener listener;

    public EmotionPicker(Activity activity, OnPickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Shows the list with selectedIndex checked (-1 for none). */
    public void show(int selectedIndex) {
        final String[] items = activity.getResources().getStringArray(R.array.me_marriage_states);
        int checked = selectedIndex >= 0 && selectedIndex < items.length ? selectedIndex : -1;
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    dialog.dismiss();
                    listener.onPick(which, items[which]);
                })
                .show();
    }
}
