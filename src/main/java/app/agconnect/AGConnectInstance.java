/*
 * Static facade over AGConnectInstanceImpl: initialize, getInstance and getDefaultInstance pass
 * straight through to it, while concrete instances supply their options and Context through the
 * two abstract getters.
 */
package app.agconnect;

import android.content.Context;
import android.util.Log;

public abstract class AGConnectInstance {
    public abstract AGConnectOptions getOptions();

    public abstract Context getContext();

    /**
     * Synchronized on the class, so concurrent callers log and initialize one at a time.
     */
    public static synchronized void initialize(Context context) {
            Log.i("AGConnectInstance", "AGConnectInstance#initialize");
            com.huawei.agconnect.core.a.AGConnectInstanceImpl.initialize(context);
    }

    public static AGConnectInstance getInstance(AGConnectOptions options){
        return com.huawei.agconnect.core.a.AGConnectInstanceImpl.getInstance(options);
    }

    public static AGConnectInstance getDefaultInstance() {
        return com.huawei.agconnect.core.a.AGConnectInstanceImpl.getDefaultInstance();
    }
}
