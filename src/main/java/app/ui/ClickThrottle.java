/*
 * A static 700 ms click gate; rejected calls leave lastClickTime unchanged, so they do not extend
 * the window.
 */
package app.ui;

public abstract class ClickThrottle {

	private static long lastClickTime;

	public static boolean isRapidClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD < 700) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
