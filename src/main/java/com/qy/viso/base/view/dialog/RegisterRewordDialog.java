/*
 * Shows a non-cancelable reward dialog from a RegRewordV2Response.DataDTO: a description, an
 * animated claim button and a list of reward items, each with an image and a count. Tapping the
 * button shows a success toast and posts to the lotteryPush endpoint, and the dialog dismisses
 * only when that request finishes, whether it succeeds or fails. Without a window the constructor
 * returns before any view is set up.
 */
package com.qy.viso.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.ImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.RegRewordV2Response;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;
import java.util.List;

public class RegisterRewordDialog extends Dialog {

    public RegisterRewordDialog(Context context, RegRewordV2Response.DataDTO data) {
        super(context, R.style.msDialogTheme);

        Window window = getWindow();
        if(window == null){
            return;
        }
        window.setContentView(R.layout.dialog_register_reword);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView dialogBtn = findViewById(R.id.dialog_btn);
        TextView dialogContent = findViewById(R.id.dialog_desc);

        // Null or empty values show as blank text. data itself must not be null, because its
        // getters are called without a check.
        if(TextUtils.isEmpty(data.getDesc())){
            dialogContent.setText("");
        }else{
            dialogContent.setText(data.getDesc());
        }

        if(TextUtils.isEmpty(data.getBtn_msg())){
            dialogBtn.setText("");
        }else{
            dialogBtn.setText(data.getBtn_msg());
        }
        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears before the request is sent, so it shows even if the request
                // later fails.
                AppUtils.showToast(R.string.package_get_success);
                pushLottery();
            }
        });

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_small_tobig);
        // The button animation starts once, when the dialog is built, not on each show.
        dialogBtn.startAnimation(animation);

        RecyclerView rvList = findViewById(R.id.dialog_reg_reword_list);

        rvList.setLayoutManager(new LinearLayoutManager(context));

        // data.getList() goes straight to the adapter, whose constructor takes a raw List, so its
        // elements must be RegReword items for convert to work.
        RegisterRewordDialog.ItemAdapter itemAdapter = new RegisterRewordDialog.ItemAdapter(R.layout.dialog_reg_reword_item, data.getList());
        rvList.setAdapter(itemAdapter);

        // Back and outside touches are ignored, leaving the button's request as the only way to
        // dismiss the dialog in the shown code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public class ItemAdapter extends BaseQuickAdapter<RegRewordV2Response.DataDTO.RegReword, BaseViewHolder> {

        public ItemAdapter(int layoutResId, @Nullable List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, RegRewordV2Response.DataDTO.RegReword item) {
            ImageView itemImg = holder.getView(R.id.dialog_reg_reword_item_img);
            // Loads the item's image URL through ImageLoader.loadDefaultImage; the count text from
            // getNum() fills the content view.
            ImageLoader.loadDefaultImage(itemImg, item.getImg());
            holder.setText(R.id.dialog_reg_reword_item_content, item.getNum());
        }
    }

    private void pushLottery(){
        // The request body holds only the common parameters from AppUtils; nothing from the
        // dialog's data is added.
        HashMap<String, String> commonParams = AppUtils.getCommonParams();
        String url = ApiDomains.buildApiUrl("/social/DailyLottery/lotteryPush");
        RequestParams params = new RequestParams(commonParams);
        // Both outcomes simply dismiss the dialog; the response content is not examined.
        ApiClient.postWithBuvid(url, params, new BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismiss();
            }

            @Override
            public void onSuccess(HttpBaseResponse content) {
                dismiss();
            }
        });
    }
}
