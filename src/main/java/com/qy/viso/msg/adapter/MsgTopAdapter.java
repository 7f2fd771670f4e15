/*
 * Holds the rows of a top strip of users and splits them into two row kinds: entries with an empty
 * uid, and all others. updateTopUsers takes the caller's list and adds a fixed uid-"110" entry
 * when the list is long. It then places two fixed entries, named from the user_moment and
 * secret_space strings, near the front and hands the result to replaceData. The provider
 * registered second is kept so setProviderVisible can pause it.
 */
package com.qy.viso.msg.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.chat.moko.R;
import com.qy.viso.common.bean.MsgTopUser;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

import app.msgtop.MsgTopProvider;
import app.msgtop.MsgTopUserProvider;

public class MsgTopAdapter extends MultipleItemRvAdapter<MsgTopUser, BaseViewHolder> {
    /**
     * Read once when the adapter is built, so both names keep the text they had at construction
     * for the adapter's whole life.
     */
    private final String userMomentName = AppUtils.getString(R.string.user_moment);
    private final String secretSpaceName = AppUtils.getString(R.string.secret_space);
    /**
     * Set by registerItemProvider and kept so setProviderVisible reaches the same instance that
     * was registered.
     */
    private MsgTopProvider provider;

    public MsgTopAdapter(List data) {
        super(data);
        // In this base class finishInitialize runs registerItemProvider, so provider is non-null
        // once the constructor returns.
        finishInitialize();
    }


    @Override
    protected int getViewType(MsgTopUser msgTopUserEntity) {
        // A row with a null or empty uid is type 1; every other row, including the three entries
        // this class adds, is type 0.
        if (TextUtils.isEmpty(msgTopUserEntity.getUid())) {
            return 1;
        }
        return 0;
    }

    /**
     * Changes the given list in place before showing it. For example, users [A, B, C] become [A,
     * moment, secret, B, C]; eight users first get the uid-"110" entry appended, giving eleven
     * rows; null yields only the two fixed entries.
     */
    public void updateTopUsers(List topUsers) {

        if (topUsers != null) {
            if (topUsers.size() >= 8) {
                MsgTopUser msgTopUserEntity = new MsgTopUser();
                msgTopUserEntity.setUid("110");
                topUsers.add(msgTopUserEntity);
            }

            MsgTopUser userMoment = new MsgTopUser();//朋友圈
            userMoment.setUid("10012");
            userMoment.setType(null);
            userMoment.setNickname(userMomentName);

            MsgTopUser secretRoom = new MsgTopUser();//私密空间
            secretRoom.setUid("10013");
            secretRoom.setType(null);
            secretRoom.setNickname(secretSpaceName);


            // With zero or one user the two entries are appended, which for [A] gives the same [A,
            // moment, secret] order as the insert branch.
            if (topUsers.size() > 1) {
                topUsers.add(1, userMoment);
                topUsers.add(2, secretRoom);
            } else {
                topUsers.add(userMoment);
                topUsers.add(secretRoom);
            }

            replaceData(topUsers);
        } else {
            List<MsgTopUser> data = new ArrayList<>();
            MsgTopUser userMoment = new MsgTopUser();//朋友圈
            userMoment.setUid("10012");
            userMoment.setType(null);
            userMoment.setNickname(userMomentName);

            MsgTopUser secretRoom = new MsgTopUser();//私密空间
            secretRoom.setUid("10013");
            secretRoom.setType(null);
            secretRoom.setNickname(secretSpaceName);
            data.add(userMoment);
            data.add(secretRoom);

            replaceData(data);
        }
    }

    /**
     * Does nothing until registerItemProvider has created the provider. The provider is paused
     * while the row is hidden.
     */
    public void setProviderVisible(boolean visible) {
        if (provider != null) {
            provider.setPaused(!visible);
        }
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new MsgTopUserProvider());
        provider = new MsgTopProvider();
        mProviderDelegate.registerProvider(provider);
    }
}
