package emojis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoji set of the keyboard and of emoji text: the smileys block U+1F600..U+1F64F. No emoji
 * art exists (resource id 0), so each one shows as its own character.
 */
public final class EmojiRepository {
    private static final int FIRST = 0x1F600;
    private static final int LAST = 0x1F64F;

    private static final List<Emoji> EMOJIS = new ArrayList<>();
    private static final Map<Integer, Emoji> BY_CODE_POINT = new HashMap<>();

    static {
        for (int codePoint = FIRST; codePoint <= LAST; codePoint++) {
            Emoji emoji = new Emoji(codePoint, 0);
            EMOJIS.add(emoji);
            BY_CODE_POINT.put(codePoint, emoji);
        }
    }

    private EmojiRepository() {
    }

    public static boolean isLoaded() {
        return !EMOJIS.isEmpty();
    }

    public static List<Emoji> getEmojis() {
        return Collections.unmodifiableList(EMOJIS);
    }

    /** The emoji for this code point, or null when it is not in the set. */
    public static Emoji find(int codePoint) {
        return BY_CODE_POINT.get(codePoint);
    }
}
