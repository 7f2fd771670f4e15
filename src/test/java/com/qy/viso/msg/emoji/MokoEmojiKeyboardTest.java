package com.qy.viso.msg.emoji;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The emoji keyboard without art: each cell shows its own emoji, a tap types that emoji into the
 * field, and emoji text shows it again as it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MokoEmojiKeyboardTest {

    @Test
    public void pickedEmojiIsTheOneTypedAndShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new MokoEmojiEditText(activity);
        MokoEmojiKeyboard keyboard = new MokoEmojiKeyboard(activity);
        keyboard.setEditText(field);
        GridView grid = (GridView) keyboard.getChildAt(0);
        String grinning = new String(Character.toChars(0x1F603));

        View cell = grid.getAdapter().getView(3, null, grid);
        assertEquals(grinning, ((TextView) cell).getText().toString());
        grid.performItemClick(cell, 3, 3);
        assertEquals(grinning, field.getText().toString());

        MokoEmojiTextView shown = new MokoEmojiTextView(activity);
        shown.setEmojiText(field.getText().toString());
        assertEquals(grinning, shown.getText().toString());
    }
}
