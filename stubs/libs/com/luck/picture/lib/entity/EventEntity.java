// Stand-in for the PictureSelector fork (com.luck.picture.lib.entity.EventEntity): an event posted
// on RxBus, told apart by its "what" code.
package com.luck.picture.lib.entity;

import java.util.ArrayList;
import java.util.List;

public class EventEntity {
    public int what;
    public int position;
    public List<LocalMedia> medias = new ArrayList<LocalMedia>();

    public EventEntity() {
    }

    public EventEntity(int what) {
        this.what = what;
    }

    public EventEntity(int what, List<LocalMedia> medias) {
        this.what = what;
        this.medias = medias;
    }
}
