// Stand-in for AndPermission 1.x (com.yanzhenjie.permission.RationaleListener): asked to explain a
// permission the user has refused before, then to call the Rationale's resume or cancel.
package com.yanzhenjie.permission;

public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
