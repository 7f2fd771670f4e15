package emojis;

/**
 * One emoji of the keyboard: its Unicode code point and the art drawn for it (0: none, the
 * character itself shows).
 */
public class Emoji {
    private final int codePoint;
    private final int resId;

    public Emoji(int codePoint, int resId) {
        this.codePoint = codePoint;
        this.resId = resId;
    }

    public int getCodePoint() {
        return codePoint;
    }

    public int getResId() {
        return resId;
    }
}
