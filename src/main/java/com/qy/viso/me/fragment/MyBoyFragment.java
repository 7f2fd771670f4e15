/*
 * This is the male-user version of the profile screen: it inflates its own layout, adds a wallet
 * panel with three balances and pay, task and detail buttons, and appends four fixed shortcuts
 * after the server icons. The base class drives it, calling initExtraViews after the shared views
 * are wired, bindExtraInfo after each accepted user info response, and buildIcons whenever the
 * grid is rebuilt.
 */
package com.qy.viso.me.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.MyIcon;
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.h5.activity.H5WebViewActivity;
import com.qy.viso.me.activity.AllDetailActivity;
import com.qy.viso.pay.activity.PayActivity;
import com.qy.viso.settings.activity.AudioAndVideoSettingsActivity;
import com.qy.viso.settings.activity.PnSettingsActivity;
import com.qy.viso.settings.activity.SettingsActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.chat.JumpRouter;
import app.util.AppUtils;

public class MyBoyFragment extends BaseMyFragment implements View.OnClickListener {
    private View goldLayout;
    private View boyWalletLayout;

    private TextView content1Text;
    private TextView content2Text;
    private TextView content3Text;

    private View payButton;
    private View taskButton;
    private View detailButton;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static MyBoyFragment newInstance() {

        Bundle args = new Bundle();

        MyBoyFragment fragment = new MyBoyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the exact string "1" counts as set; null or any other value reads as false.
     */
    private boolean isFlagSet(String value) {
        return "1".equals(value);
    }

    /**
     * Does nothing until initExtraViews has found the gold layout.
     */
    private void setGoldLayoutHidden(boolean hidden) {
        if (goldLayout == null) {
            return;
        }
        goldLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initExtraViews(View view) {

        this.boyWalletLayout = view.findViewById(R.id.my_boy_wallet_layout);
        this.boyWalletLayout.setOnClickListener(this);

        this.content1Text = (TextView) view.findViewById(R.id.my_boy_wallet_content1);
        this.content2Text = (TextView) view.findViewById(R.id.my_boy_wallet_content2);
        this.content3Text = (TextView) view.findViewById(R.id.my_boy_wallet_content3);
        this.goldLayout = view.findViewById(R.id.my_boy_wallet_gold_layout);

        this.payButton = view.findViewById(R.id.my_boy_wallet_pay_btn);

        this.taskButton = view.findViewById(R.id.my_boy_wallet_task_btn);
        this.detailButton = view.findViewById(R.id.my_boy_wallet_detail_btn);

        payButton.setOnClickListener(this);
        taskButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    @Override
    protected void bindExtraInfo(ToUserRoomInfoResponse.ToUserRoom roomData) {
        if (roomData != null) {
            setGoldLayoutHidden(isFlagSet(roomData.getIsHideSilver()));
            this.content1Text.setText(String.valueOf(roomData.getCoin()));
            this.content2Text.setText(String.valueOf(roomData.getGold()));
            this.content3Text.setText(String.valueOf(roomData.getBean()));
        }
    }

    @Override
    public void onClick(View view) {

        super.onClick(view);

        switch (view.getId()) {
            case R.id.my_boy_wallet_layout:
                startActivity(new Intent((Context) contextRef.get(), PayActivity.class));
                break;
            case R.id.my_boy_wallet_pay_btn:
                startActivity(new Intent((Context) contextRef.get(), PayActivity.class));
                break;
            case R.id.my_boy_wallet_task_btn:
                // The task button goes through the router's "task" action with no param rather
                // than a direct Intent.
                JumpRouter.jumpByAction(new WeakReference<Context>((Context) contextRef.get()), "task", null);
                break;
            case R.id.my_boy_wallet_detail_btn:
                startActivity(new Intent((Context) contextRef.get(), AllDetailActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_my_boy, container, false);
    }

    @Override
    protected List<MyIcon> buildIcons(List<MyIcon> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        MyIcon item = new MyIcon();
        item.setTitle(AppUtils.getResString(R.string.notice));
        item.setResId(R.drawable.home_my_notify);
        // Intents are built from contextRef, which onViewCreated sets before initViews calls this
        // method.
        item.setIntent(new Intent((Context) contextRef.get(), PnSettingsActivity.class));

        MyIcon item_audio_video = new MyIcon();
        item_audio_video.setTitle(AppUtils.getResString(R.string.Audio_and_video_Set));
        item_audio_video.setResId(R.drawable.home_my_notify);
        item_audio_video.setIntent(new Intent((Context) contextRef.get(), AudioAndVideoSettingsActivity.class));

        MyIcon item1 = new MyIcon();
        item1.setTitle(AppUtils.getResString(R.string.help));
        item1.setResId(R.drawable.home_my_help);
        Intent helpIntent = new Intent((Context) contextRef.get(), H5WebViewActivity.class);
        // The help page URL travels in the hall_master_data extra, together with the help title.
        helpIntent.putExtra("hall_master_data", ApiDomains.buildApiUrl("/h5/help"));
        helpIntent.putExtra("title", AppUtils.getResString(R.string.help));

        item1.setIntent(helpIntent);

        MyIcon item2 = new MyIcon();
        item2.setTitle(AppUtils.getResString(R.string.setting));
        item2.setResId(R.drawable.home_my_setting);
        item2.setIntent(new Intent((Context) contextRef.get(), SettingsActivity.class));

        items.add(item);
        items.add(item_audio_video);
        items.add(item1);
        items.add(item2);
        return items;
    }
}
