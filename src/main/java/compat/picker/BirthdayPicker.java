/*
 * Wraps a bottom-sheet year/month/day wheel picker for choosing a birthday within a fixed age
 * window. The constructor parses an optional "yyyy/MM/dd" string, clamps its year into the window
 * and builds the dialog with that date preselected. A confirmed pick is stored and sent to the
 * listener in the same "yyyy/MM/dd" form. getBirthday and show both work from the last stored
 * date, so reopening starts on the previous choice.
 */
package compat.picker;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.chat.moko.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.util.AppUtils;

import core.AppContext;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import com.bigkoo.pickerview.view.TimePickerView;

public class BirthdayPicker {
    private TimePickerView picker;
    /**
     * Holds the initial parsed date until the user confirms a pick, then the confirmed date;
     * cancelling leaves it unchanged.
     */
    private Date selectedDate;

    public BirthdayPicker(Context context, String birthday, DateSelectListener listener) {
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        // With current year Y, selectable dates run from January 1 of Y-53 to December 31 of Y-18.
        int endYear = currentYear - 18;
        int startYear = currentYear - 53;

        // Used when the birthday is empty or does not split into three parts: year 1993, month 0
        // (Calendar months are zero-based, so January), day 1.
        int year = 1993;
        int month = 0;
        int date = 1;

        if (!TextUtils.isEmpty(birthday)) {
            String[] dateStr = birthday.split("/");
            if (dateStr.length == 3) {
                // Integer.valueOf throws NumberFormatException if any part is not a whole number.
                year = Integer.valueOf(dateStr[0]);
                month = Integer.valueOf(dateStr[1]) - 1;
                date = Integer.valueOf(dateStr[2]);
            }
        }

        // Only the year is clamped, and an out-of-range year becomes endYear; the month and day
        // are kept. The default 1993 is also clamped when it lies after endYear.
        if (year > endYear || year < startYear) {
            year = endYear;
        }

        Calendar startDate = Calendar.getInstance();
        startDate.set(startYear, 0, 1);

        Calendar endDate = Calendar.getInstance();
        endDate.set(endYear, 11, 31);

        Calendar selectedDate = Calendar.getInstance();
        // Calendar is lenient by default, so a day past the month's end rolls into the next month;
        // for example, month 3 (April) with day 31 becomes May 1.
        selectedDate.set(year, month, date);

        this.selectedDate = selectedDate.getTime();

        this.picker = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The date is stored before the listener runs, so getBirthday called from inside
                // the listener already returns the new value.
                BirthdayPicker.this.selectedDate = date;
                listener.onDateSelected(formatDate(date));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .isCyclic(true)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2F)
                .setTitleBgColor(AppContext.getContext().getResources().getColor(R.color.color_f5f5f5))
                .setCancelText(AppUtils.getString(R.string.cancel))
                .setCancelColor(AppContext.getContext().getResources().getColor(R.color.black_light_333333))
                .setSubmitText(AppUtils.getString(R.string.ok3))
                .setSubmitColor(AppContext.getContext().getResources().getColor(R.color.black_light_333333))
                .setSubCalSize(14)
                .setContentTextSize(18)
                .setTextColorCenter(AppContext.getContext().getResources().getColor(R.color.black_light_333333))
                .setTextColorOut(AppContext.getContext().getResources().getColor(R.color.gray_99))
                .setLineSpacingMultiplier(2.1f)
                .isDialog(true)
                .build();

        // When a dialog exists, its content is stretched full width and anchored to the bottom
        // edge.
        Dialog d = this.picker.getDialog();
        if (d != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            this.picker.getDialogContainerLayout().setLayoutParams(params);
            Window window = d.getWindow();
            if(null != window){
                window.setWindowAnimations(R.style.picker_view_slide_anim);
                window.setGravity(Gravity.BOTTOM);//此处可以设置dialog显示的位置
                // The area behind the dialog is dimmed to 30% black.
                window.setDimAmount(0.3f);
            }
        }

    }

    private String formatDate(Date date) {
        // The output matches the format the constructor parses, with zero-padded fields; for
        // example, month index 0 and day 5 of 1993 give "1993/01/05".
        return new SimpleDateFormat("yyyy/MM/dd").format(date);
    }

    public String getBirthday() {
        return formatDate(selectedDate);
    }

    public void show() {
        Calendar c = Calendar.getInstance();
        // The wheels are reset to the stored date before showing, so any scrolling left over from
        // a cancelled session is discarded.
        c.setTime(selectedDate);
        this.picker.setDate(c);
        this.picker.show();
    }
}
