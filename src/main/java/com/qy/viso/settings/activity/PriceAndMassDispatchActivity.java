/*
 * Shows one image, loaded from the "image" string extra with Glide, with no fade-in and every
 * variant disk-cached; the back button closes the screen.
 */
package com.qy.viso.settings.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chat.moko.R;
import com.qy.viso.base.activity.BaseActivity;

public class PriceAndMassDispatchActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_and_mass_dispatch);
        ImageView image = findViewById(R.id.item_image);
        findViewById(R.id.top_back).setOnClickListener(this);
        String imageUrl = getIntent().getStringExtra("image");
        // DiskCacheStrategy.ALL caches both the source and the resized result, so reopening the
        // same URL can load from disk.
        Glide.with(this).load(imageUrl).apply(new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)).into(image);
    }
}
