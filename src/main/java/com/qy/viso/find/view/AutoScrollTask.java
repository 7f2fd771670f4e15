/*
 * Timer task that posts CarouselView.scrollToNext onto the main-thread handler, so view work stays
 * off the Timer thread.
 */
package com.qy.viso.find.view;

import java.util.TimerTask;

class AutoScrollTask extends TimerTask {
    final CarouselView carouselView;
    
    AutoScrollTask(CarouselView carouselView) {
        this.carouselView = carouselView;
    }
    
    @Override
    public void run() {
        carouselView.mainHandler.post(() -> carouselView.scrollToNext());
    }
}
