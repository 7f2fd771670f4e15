/*
 * Binds one audience item: it casts the item to AudienceInfo, loads its avatar and registers the
 * avatar as a clickable child. Items of view type 0 come here, and the owning adapter hands itself
 * in through the constructor.
 */
package com.qy.viso.live.view;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chat.moko.R;

import app.util.ImageLoader;
import io.agora.vlive.protocol.model.response.AudienceListResponse;

/**
 * One audience avatar in the room header's user row. A tap on the avatar reaches the adapter's
 * child-click listener.
 */
class AudienceItemProvider extends BaseItemProvider<Object, BaseViewHolder> {
    private final BaseQuickAdapter adapter;

    AudienceItemProvider(BaseQuickAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public int layout() {
        return R.layout.live_item_audience;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        // Every item routed to view type 0 must be an AudienceInfo, or this cast throws
        // ClassCastException.
        AudienceListResponse.AudienceInfo info = (AudienceListResponse.AudienceInfo) data;
        ImageView avatar = helper.getView(R.id.live_audience_avatar);
        ImageLoader.loadAvatar(avatar, info.talnevia);
        helper.addOnClickListener(R.id.live_audience_avatar);
    }
}
