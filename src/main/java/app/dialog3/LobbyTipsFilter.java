/*
 * Decides whether a system tips popup should be discarded. shouldDropTips drops type 555 tips
 * whose url contains /CBTI/ wherever the user is. It drops a fixed set of other types only when
 * the given activity is a game lobby that is not finishing.
 */
package app.dialog3;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.qy.viso.game.activity.FullScreenGameListActivity;
import com.qy.viso.msg.session.extension.SystemTipsAttachment;

import java.util.Locale;

/**
 * 游戏大厅"静默区"：判断系统提示弹层是否应被丢弃。
 */
public abstract class LobbyTipsFilter {

    static boolean isCbtiUrl(String url) {
        // Upper-casing with Locale.ROOT makes the match case-insensitive, so "/cbti/" also
        // matches; a null or empty url returns false.
        return !TextUtils.isEmpty(url) && url.toUpperCase(Locale.ROOT).contains("/CBTI/");
    }

    /** 是否处于游戏大厅可见态（finishing 后返回 false） */
    public static boolean isInGameLobby(Activity activity) {
        return activity instanceof FullScreenGameListActivity && !activity.isFinishing();
    }

    /**
     * type 555 且 url 含 /CBTI/ 时总是丢弃；
     * 在游戏大厅内时丢弃 227/231/2002/502/503/507~513/516/517。
     */
    public static boolean shouldDropTips(Activity activity, SystemTipsAttachment tips) {
        if (tips == null) {
            // Null tips are never dropped.
            return false;
        }
        int type = tips.getTipsType();
        if (type == 555 && isCbtiUrl(tips.getUrl())) {
            Log.d("GameLobbyQuietZone", "drop CBTI popup");
            return true;
        }
        if (!isInGameLobby(activity)) {
            return false;
        }
        // The range is inclusive, so 507 through 513 are dropped while 514 and 515 pass through.
        boolean drop = type == 227 || type == 231 || type == 2002 || type == 502
                || type == 503 || type == 516 || type == 517 || (type >= 507 && type <= 513);
        if (drop) {
            Log.d("GameLobbyQuietZone", "drop popup in game lobby, type=" + type);
        }
        return drop;
    }
}
