// Stand-in for the PictureSelector fork (com.luck.picture.lib.rxbus2.ThreadMode): the thread an
// RxBus subscriber method runs on.
package com.luck.picture.lib.rxbus2;

public enum ThreadMode {
    CURRENT_THREAD,
    MAIN,
    NEW_THREAD
}
