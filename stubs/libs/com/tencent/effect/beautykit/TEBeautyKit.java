// Stand-in for Tencent's beauty kit (com.tencent.effect.beautykit): the app only holds and compares
// the kit object; there is no native effect engine here.
package com.tencent.effect.beautykit;

public class TEBeautyKit {
}
