/*
 * Shows another user's profile details — ID, intro, occupation, relationship status, languages,
 * residence, skills and hobby tags — as a tab inside a header view pager. newInstance stores the
 * uid and the optional room object in the arguments. onViewCreated reads them back, binds the
 * views and fills them. setUserRoom replaces the room and fills again. Each row or list with no
 * data is hidden, and the hobby heading is hidden when all three hobby lists are empty.
 */
package com.qy.viso.me.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.base.view.viewpager.headerviewpager.BaseHeaderFragment;
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse;
import com.qy.viso.common.bean.http.my.TagResponse;
import com.qy.viso.me.view.UserInfoKVView;
import com.qy.viso.me.view.UserInfoRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

public class UserInfoDataFragment extends BaseHeaderFragment {
    private UserInfoKVView idKv;
    private UserInfoKVView signKv;
    private UserInfoKVView occupationKv;
    private UserInfoKVView emotionKv;
    private UserInfoKVView languageKv;
    private UserInfoKVView residentKv;

    private TextView hobbyText;
    private UserInfoRecyclerView featuresRecycler;
    private UserInfoRecyclerView hobbyMotionRecycler;
    private UserInfoRecyclerView hobbyFoodRecycler;
    private UserInfoRecyclerView hobbyMusicRecycler;

    private View scrollView;
    private ToUserRoomInfoResponse.ToUserRoom userRoom;
    private String toUid;
    private WeakReference activityRef;

    /**
     * Splitting hobby lookups out keeps bindViews short; both must run before fillUserInfo touches
     * these views.
     */
    private void bindHobbyViews(View contentView) {
        hobbyText = (TextView) contentView.findViewById(R.id.fragment_userinfo_data_tv_hobby);
        featuresRecycler = contentView.findViewById(R.id.fragment_userinfo_data_recycler_features);
        hobbyMotionRecycler = contentView.findViewById(R.id.fragment_userinfo_data_recycler_hobby_motion);
        hobbyFoodRecycler = contentView.findViewById(R.id.fragment_userinfo_data_recycler_hobby_food);
        hobbyMusicRecycler = contentView.findViewById(R.id.fragment_userinfo_data_recycler_hobby_music);
    }

    private void bindViews(View contentView) {
        scrollView = contentView.findViewById(R.id.userinfo_scrollview);
        idKv = (UserInfoKVView) contentView.findViewById(R.id.fragment_userinfo_data_tv_id);
        signKv = (UserInfoKVView) contentView.findViewById(R.id.fragment_userinfo_data_tv_sign);
        emotionKv = (UserInfoKVView) contentView.findViewById(R.id.fragment_userinfo_data_tv_emotion);
        languageKv = (UserInfoKVView) contentView.findViewById(R.id.fragment_userinfo_data_tv_language);
        residentKv = (UserInfoKVView) contentView.findViewById(R.id.fragment_userinfo_data_tv_resident);
        occupationKv = (UserInfoKVView) contentView.findViewById(R.id.fragment_userinfo_data_tv_occupation);

        // Only the ID row allows copying its value.
        idKv.setCopyable(true);

        bindHobbyViews(contentView);
    }

    /**
     * The room is optional; without it, onViewCreated reads null and fillUserInfo leaves every row
     * in its layout default state.
     */
    public static UserInfoDataFragment newInstance(String toUid, ToUserRoomInfoResponse.ToUserRoom toUserRoom) {
        Bundle args = new Bundle();
        UserInfoDataFragment fragment = new UserInfoDataFragment();
        args.putString("toUid", toUid);
        if (toUserRoom != null) {
            args.putSerializable("toUserInfo", toUserRoom);
        }
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Null or empty lists hide the view and skip setData, so an empty list never reaches the
     * adapter.
     */
    private void setRecyclerData(UserInfoRecyclerView view, List objects) {
        if (objects == null || objects.size() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setData(objects);
        }
    }

    /**
     * Does nothing when userRoom is null. Each optional field maps to null when absent, and
     * setKvValue turns null into a hidden row, so missing profile data never leaves an empty
     * label.
     */
    private void fillUserInfo() {
        if (userRoom != null) {
            setKvValue(signKv, userRoom.getIntro());

            setKvValue(idKv, userRoom.getUid() + "");

            setKvValue(occupationKv, userRoom.getTrade() == null ? null : AppUtils.getTradeText(userRoom));

            setKvValue(emotionKv, userRoom.getMarriage() == null ? null : AppUtils.getMarriageText(userRoom));

            setKvValue(occupationKv, AppUtils.getTradeText(userRoom));

            setKvValue(languageKv, userRoom.getSpeak_lang() == null || userRoom.getSpeak_lang().size() == 0 ? null : AppUtils.getSpeakLangText(userRoom));

            setKvValue(residentKv, userRoom.getLive_location() == null ? null : AppUtils.getLiveLocationText(userRoom));

            setRecyclerData(featuresRecycler, userRoom.getSkills());
            //hobby tags
            List<TagResponse.Tags> tags = userRoom.getTag();
            List<TagResponse.ChildTag> tagsHobbyMotion = new ArrayList<>();
            List<TagResponse.ChildTag> tagsHobbyFood = new ArrayList<>();
            List<TagResponse.ChildTag> tagsHobbyMusic = new ArrayList<>();
            if (tags != null) {
                // Groups child tags by parent id: 1 is sport, 2 is food, 3 is music, and other ids
                // are dropped. For example, [{id 2, two child tags}] fills only the food list with
                // two items, while sport and music stay empty.
                for (TagResponse.Tags tag : tags) {
                    List<TagResponse.ChildTag> tagsTemp = tag.getTags();
                    if (tagsTemp == null || tagsTemp.size() == 0) {
                        continue;
                    }
                    int id = tag.getId();
                    switch (id) {
                        case 1:
                            tagsHobbyMotion.addAll(tagsTemp);
                            break;
                        case 2:
                            tagsHobbyFood.addAll(tagsTemp);
                            break;
                        case 3:
                            tagsHobbyMusic.addAll(tagsTemp);
                            break;
                    }
                }
            }
            setRecyclerData(hobbyMotionRecycler, tagsHobbyMotion);
            setRecyclerData(hobbyFoodRecycler, tagsHobbyFood);
            setRecyclerData(hobbyMusicRecycler, tagsHobbyMusic);
            // The heading follows the three lists set just above; if any one list is visible, the
            // heading shows.
            if (hobbyFoodRecycler.getVisibility() == View.GONE && hobbyMotionRecycler.getVisibility() == View.GONE && hobbyMusicRecycler.getVisibility() == View.GONE) {
                hobbyText.setVisibility(View.GONE);
            } else {
                hobbyText.setVisibility(View.VISIBLE);
            }

        }
    }


    @Override
    public View getScrollableView() {
        return scrollView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_userinfo_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must come from newInstance; the room read here replaces any room set before
        // the view existed.
        activityRef = new WeakReference(getActivity());
        toUid = getArguments().getString("toUid");
        userRoom = (ToUserRoomInfoResponse.ToUserRoom) getArguments().getSerializable("toUserInfo");
        bindViews(view);
        fillUserInfo();
    }

    /**
     * The views must already be bound, because fillUserInfo writes to them directly.
     */
    public void setUserRoom(ToUserRoomInfoResponse.ToUserRoom room) {
        this.userRoom = room;
        fillUserInfo();
    }

    /**
     * Both null and "" hide the row; any other string, even whitespace, shows it.
     */
    public void setKvValue(UserInfoKVView view, String value) {
        if (value == null || TextUtils.isEmpty(value)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setValueStr(value);
        }
    }
}
