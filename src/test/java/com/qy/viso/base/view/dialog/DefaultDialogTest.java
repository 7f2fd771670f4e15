/*
 * Builds a `DefaultDialog` on an `AppCompatActivity` and follows its view state as a message and
 * buttons are added. The button area starts hidden and appears once a positive button is set. The
 * divider between buttons shows only after a second button is added.
 */
package com.qy.viso.base.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.chat.moko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The message dialog the screens build to confirm an action (e.g. a password change). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultDialogTest {

    @Test
    public void showsMessageAndRunsTheButtonAction() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The array lets the click lambda record that the positive action ran.
        final boolean[] clicked = {false};

        DefaultDialog dialog = new DefaultDialog(activity);
        dialog.setMessage("Password changed");
        // The bottom view is found before `show()`, so the dialog's layout already exists at
        // construction.
        View bottom = dialog.findViewById(R.id.dialog_bottom);
        // the button area stays hidden until a button is set
        assertEquals(View.GONE, bottom.getVisibility());
        dialog.setPositiveButton("OK", v -> clicked[0] = true);
        dialog.show();

        LinearLayout content = dialog.findViewById(R.id.dialog_content_main);
        // The message is expected as the first child of the content container.
        assertEquals("Password changed", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // one button: no divider between buttons
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_button_line).getVisibility());
        dialog.setNegativeButton("Cancel", v -> { });
        // Adding the negative button after `show()` updates the divider at once, without showing
        // the dialog again.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_button_line).getVisibility());

        Button positive = dialog.findViewById(R.id.dialog_positive_button);
        assertEquals("OK", positive.getText().toString());
        // `performClick` runs the listener given to `setPositiveButton`, which sets the flag.
        positive.performClick();
        assertTrue(clicked[0]);
    }
}
