package com.chat.moko.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric, its host here (mvn -q test-compile exec:exec@run-app): Robolectric creates
 * MOKOApplication from the manifest, the launcher WelcomeActivity starts, and each activity the app starts
 * next is followed, against the backend stand-in (stubs/server) started in-process. Each screen reached is printed and drawn to target/app-run/NN-Name.png.
 */
public class RunApp {

    static final String LAUNCHER = "com.qy.viso.welcome.WelcomeActivity";
    static final int MAX_SCREENS = 12;

    public static void main(String[] args) {
        try {
            Class.forName(LAUNCHER);
        } catch (ClassNotFoundException e) {
            System.err.println("WelcomeActivity is not in the build yet (see README: left-out files); nothing to start.");
            System.exit(1);
        }
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {

        @Test
        public void run() throws Exception {
            // the app's backend: the stand-in in stubs/server, on this machine (hosts file and trust store: see
            // the pom), started inside the sandbox so that its store is the one the sign-in step fills
            BackendServer.start();
            File out = new File("target/app-run");
            out.mkdirs();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity activity = start(Class.forName(LAUNCHER), intent);
            for (int screen = 1; activity != null && screen <= MAX_SCREENS; screen++) {
                // the splash moves on after a delay: let the main looper run past it
                shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
                String name = activity.getClass().getSimpleName();
                System.out.println("screen " + screen + ": " + activity.getClass().getName());
                draw(activity, new File(out, String.format("%02d-%s.png", screen, name)));
                if (name.equals("MainActivity")) {
                    visitTabs(activity, out, screen);
                }
                signIn(activity);
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null || next.getComponent() == null) {
                    break;
                }
                activity = start(Class.forName(next.getComponent().getClassName()), next);
            }
        }

        /**
         * Signs in the way a user does: on the log-in choice screen it picks email log-in; on the
         * email log-in screen it types the address and password of an account made in the backend
         * stand-in and taps log in, then waits for the reply (the screen then starts the next one).
         */
        private static void signIn(Activity activity) throws InterruptedException {
            String name = activity.getClass().getSimpleName();
            if (name.equals("LoginActivity")) {
                activity.findViewById(com.chat.moko.R.id.login_choice_email).performClick();
            } else if (name.equals("EmailLoginActivity")) {
                if (BackendServer.store().find(EMAIL) == null) {
                    backend.Store.User user = BackendServer.store().create(EMAIL, PASSWORD);
                    user.email = EMAIL;
                    user.sex = 1;
                }
                ((android.widget.EditText) activity.findViewById(com.chat.moko.R.id.login_phone_input)).setText(EMAIL);
                ((android.widget.EditText) activity.findViewById(com.chat.moko.R.id.login_password_input)).setText(PASSWORD);
                activity.findViewById(com.chat.moko.R.id.login_btn).performClick();
                long end = System.currentTimeMillis() + 15000;
                while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                System.out.println("signed in as " + EMAIL + ": "
                        + com.qy.viso.common.bean.UserLoginInfo.getInstance().isLogin());
            }
        }

        /** Taps each tab of the main screen in turn, the way a user does, and draws what it shows. */
        private static void visitTabs(Activity activity, File out, int screen) throws Exception {
            String[] tabs = {"home_find", "home_feed", "home_msg", "home_my", "home_newhome"};
            for (String tab : tabs) {
                int id = activity.getResources().getIdentifier(tab, "id", activity.getPackageName());
                activity.findViewById(id).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
                System.out.println("  tab " + tab);
                draw(activity, new File(out, String.format("%02d-%s-%s.png", screen, "MainActivity", tab)));
            }
        }

        static final String EMAIL = "runapp@mail.example";
        static final String PASSWORD = "secret1";

        @SuppressWarnings("unchecked")
        private static Activity start(Class<?> cls, Intent intent) {
            intent.setClassName("com.chat.moko", cls.getName());
            return Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
        }

        private static void draw(Activity activity, File file) throws Exception {
            View root = activity.getWindow().getDecorView();
            int width = root.getWidth() > 0 ? root.getWidth() : 1080;
            int height = root.getHeight() > 0 ? root.getHeight() : 1920;
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, width, height);
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        }
    }
}
