package com.qy.viso.agora.view;

import android.widget.Toast;

import core.AppContext;

/**
 * Toast for call results (the cost message after a hangup), shown on the application context so
 * it outlives the call screen. Duration 1 is the long toast, anything else the short one.
 */
public final class CallToast {
    private final Toast toast;

    private CallToast(Toast toast) {
        this.toast = toast;
    }

    public static CallToast makeText(CharSequence text, int duration) {
        int length = duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        return new CallToast(Toast.makeText(AppContext.getContext(), text, length));
    }

    public void show() {
        toast.show();
    }
}
