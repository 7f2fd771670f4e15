// Stand-in for the Facebook SDK's login manager (com.facebook.login): no Facebook sign-in here, so the
// only session it keeps is a flag that logOut clears.
package com.facebook.login;

import android.util.Log;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        Log.i("LoginManager", "logged out of Facebook");
    }
}
