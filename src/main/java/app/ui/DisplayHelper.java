/*
 * A lazily created, synchronized singleton that converts between dp and pixels using the density
 * of the given Context.
 */
package app.ui;

import android.content.Context;

public class DisplayHelper {
	private static DisplayHelper instance = null;

	private DisplayHelper() {
	}

	public synchronized static DisplayHelper getInstance() {
		if (instance == null) {
			instance = new DisplayHelper();
		}
		return instance;
	}

	/**
	 * 根据DP值，动态获取PX大小.
	 * @param dpValue  DP值
	 * @return  PX大小
	 */
	public int dpToPx(float dpValue, Context context) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5, truncated to 28.
		return (int) (dpValue * getDensity(context) + 0.5f);
	}
	
	public float getDensity(Context context) {
		float density = 1.0f;
		try {
			density = context.getResources().getDisplayMetrics().density;
		} catch (Exception e) {
			density = 1.0f;
		}
		return density;
	}
	
	public int getScreenHeightDp(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
        // Unlike getDensity, this has no fallback and throws on a null context. A partial dp
        // rounds up: 2340 px / 2.75 = 850.9, giving 851.
        return (int) Math.ceil((float) context.getResources().getDisplayMetrics().heightPixels / density);
    }
	
	public int getScreenWidthDp(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
        return (int) Math.ceil((float) context.getResources().getDisplayMetrics().widthPixels / density);
    }
	
}
