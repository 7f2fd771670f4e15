/*
 * A single-method callback receiving the clicked View, which makes it usable as a lambda target.
 */
package app.ui;

import android.view.View;

public interface ViewClickListener {
    public void onClick(View v);
}
