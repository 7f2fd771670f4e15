/*
 * Loads the castle gift's sender and receiver avatars, circle-cropped and disk-cached as
 * resources, into the panel's two castle image views when run.
 */
package com.qy.viso.view.gift;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import core.AppContext;

class CastlePhotoLoader implements Runnable {
    final GiftImageTask task;

    CastlePhotoLoader(GiftImageTask thiz) {
        this.task = thiz;
    }

    /**
     * GiftImageTask posts this for gift 46; the avatars' visibility is left to the panel's fade
     * runnables.
     */
    @Override
    public void run() {
        Glide.with(AppContext.getContext()).load(task.fromTalnevia).apply
                (new RequestOptions().placeholder(0).transform(new CircleCrop()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(task.panel.castlePhoto1);
        Glide.with(AppContext.getContext()).load(task.toTalnevia).apply
                (new RequestOptions().placeholder(0).transform(new CircleCrop()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(task.panel.castlePhoto2);
    }
}
