// Stand-in for AndPermission 1.x (com.yanzhenjie.permission.Rationale): lets a rationale shown to
// the user go on with the permission request or give it up.
package com.yanzhenjie.permission;

public interface Rationale {
    void cancel();

    void resume();
}
