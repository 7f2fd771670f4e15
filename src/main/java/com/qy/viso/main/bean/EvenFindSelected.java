/*
 * Serializable holder of one int position, which reads -1 until setPos is called.
 */
package com.qy.viso.main.bean;

import java.io.Serializable;

public final class EvenFindSelected implements Serializable {

    private int pos = -1;

    public final int getPos() {
        return this.pos;
    }

    public final void setPos(int pos) {
        this.pos = pos;
    }

}
