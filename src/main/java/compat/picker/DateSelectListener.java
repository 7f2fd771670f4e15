package compat.picker;

/** Told the date BirthdayPicker's user confirmed, formatted as BirthdayPicker formats it. */
public interface DateSelectListener {
    void onDateSelected(String date);
}
