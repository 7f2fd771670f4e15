package com.chat.moko.dev;

/**
 * Starts the app under Robolectric (mvn -q test-compile exec:exec@run-app).
 * Until the launcher activity is in the build there is nothing to start.
 */
public class RunApp {
    public static void main(String[] args) {
        try {
            Class.forName("com.qy.viso.welcome.WelcomeActivity");
        } catch (ClassNotFoundException e) {
            System.err.println("WelcomeActivity is not in the build yet (see README: left-out files); nothing to start.");
            System.exit(1);
        }
        System.err.println("WelcomeActivity compiles, but the launcher is not written yet.");
        System.exit(1);
    }
}
