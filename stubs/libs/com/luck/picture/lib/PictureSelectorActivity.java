// Stand-in for the PictureSelector fork's picker and preview screens (com.luck.picture.lib): in pick
// mode a grid of the device's images and/or videos (from MediaStore) where the user ticks up to
// maxSelectNum items (single mode returns on the first tap) and confirms; the chosen media come back
// in the result intent. In preview mode it pages through the given media full screen.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {

    private PictureSelectionConfig config;
    private final List<LocalMedia> media = new ArrayList<LocalMedia>();
    private final List<LocalMedia> selected = new ArrayList<LocalMedia>();
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        config = (PictureSelectionConfig) getIntent().getSerializableExtra(PictureConfig.EXTRA_CONFIG);
        if (config == null) {
            config = new PictureSelectionConfig();
        }
        if (config.themeStyleId != 0) {
            setTheme(config.themeStyleId);
        }
        super.onCreate(savedInstanceState);
        if (config.preview) {
            showPreview();
        } else {
            showPicker();
        }
    }

    /**
     * Each page is a plain ImageView that closes the screen when tapped, so there is no pinch zoom
     * and no video playback, unlike the external preview in PictureSelector.
     */
    private void showPreview() {
        final List<LocalMedia> items = config.selectionMedias;
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                LocalMedia m = items.get(position);
                Glide.with(PictureSelectorActivity.this).load(m.isCompressed() ? m.getCompressPath() : m.getPath()).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(config.previewPosition);
        setContentView(pager);
    }

    /**
     * Builds one flat grid of every loaded item under a cancel and done bar; unlike
     * PictureSelector there is no folder list, no camera cell and no per-item preview, and the
     * crop and compress options never change the result.
     */
    private void showPicker() {
        loadMedia();
        for (LocalMedia m : config.selectionMedias) {
            for (LocalMedia candidate : media) {
                if (candidate.getPath() != null && candidate.getPath().equals(m.getPath())) {
                    selected.add(candidate);
                }
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        bar.addView(cancel);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(doneButton);
        root.addView(bar);

        final int cell = getResources().getDisplayMetrics().widthPixels / Math.max(1, config.imageSpanCount);
        final GridView grid = new GridView(this);
        grid.setNumColumns(Math.max(1, config.imageSpanCount));
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return media.size();
            }

            @Override
            public Object getItem(int position) {
                return media.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                image.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LocalMedia m = media.get(position);
                // Selected cells are dimmed so they read as ticked.
                image.setAlpha(selected.contains(m) ? 0.5f : 1f);
                Glide.with(PictureSelectorActivity.this).load(m.getPath()).centerCrop().into(image);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(media.get(position));
                ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDone();
    }

    private void toggle(LocalMedia m) {
        if (config.selectionMode == PictureConfig.SINGLE) {
            selected.clear();
            selected.add(m);
            finishWithSelection();
            return;
        }
        if (selected.remove(m)) {
            updateDone();
            return;
        }
        // Images and videos are not mixed: a new pick must match the kind already chosen.
        if (!selected.isEmpty() && selected.get(0).getMimeType() != m.getMimeType()) {
            return;
        }
        // Once maxSelectNum items are ticked, a further tap is dropped without any message,
        // whereas PictureSelector tells the user the limit was reached.
        if (selected.size() < config.maxSelectNum) {
            selected.add(m);
        }
        updateDone();
    }

    private void updateDone() {
        doneButton.setText(getString(android.R.string.ok) + " (" + selected.size() + "/" + config.maxSelectNum + ")");
        doneButton.setEnabled(selected.size() >= Math.max(1, config.minSelectNum));
    }

    private void finishWithSelection() {
        if (selected.size() < Math.max(1, config.minSelectNum)) {
            return;
        }
        for (int i = 0; i < selected.size(); i++) {
            selected.get(i).setPosition(i);
            selected.get(i).setNum(i + 1);
            selected.get(i).setChecked(true);
        }
        setResult(RESULT_OK, PictureSelector.putIntentResult(selected));
        finish();
    }

    /** Reads the device's media of the configured kind, newest first. */
    private void loadMedia() {
        boolean images = config.mimeType == PictureMimeType.ofAll() || config.mimeType == PictureMimeType.ofImage();
        boolean videos = config.mimeType == PictureMimeType.ofAll() || config.mimeType == PictureMimeType.ofVideo();
        if (images) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PictureMimeType.ofImage());
        }
        if (videos) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PictureMimeType.ofVideo());
        }
        if (config.mimeType == PictureMimeType.ofAudio()) {
            query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PictureMimeType.ofAudio());
        }
    }

    private void query(Uri uri, int kind) {
        ContentResolver resolver = getContentResolver();
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DURATION};
        Cursor c = resolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                String path = c.getString(0);
                String type = c.getString(1);
                long duration = c.isNull(4) ? 0 : c.getLong(4);
                if (path == null || (!config.isGif && PictureMimeType.isGif(type))) {
                    continue;
                }
                if (kind == PictureMimeType.ofVideo() && config.videoMinSecond > 0 && duration < config.videoMinSecond * 1000L) {
                    continue;
                }
                media.add(new LocalMedia(path, duration, kind, type, c.getInt(2), c.getInt(3)));
            }
        } finally {
            c.close();
        }
    }
}
