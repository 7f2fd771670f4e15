package tmpcheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InflateAllLayoutsTmpTest {
    @Test
    public void inflateAll() throws Exception {
        Context base = RuntimeEnvironment.getApplication();
        Context ctx = new ContextThemeWrapper(base, androidx.appcompat.R.style.Theme_AppCompat_Light);
        StringBuilder sb = new StringBuilder();
        int ok = 0, bad = 0;
        for (Field f : com.chat.moko.R.layout.class.getFields()) {
            try {
                LayoutInflater.from(ctx).inflate(f.getInt(null), new FrameLayout(ctx), false);
                ok++;
            } catch (Throwable t) {
                Throwable c = t;
                while (c.getCause() != null) c = c.getCause();
                sb.append("FAIL ").append(f.getName()).append(": ").append(c.getClass().getSimpleName()).append(' ').append(c.getMessage()).append('\n');
                bad++;
            }
        }
        java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/resgen/inflate.txt"), (sb + "ok=" + ok + " bad=" + bad + "\n").getBytes());
    }
}
