package com.netease.nim.uikit.impl.cache;

import com.netease.nim.uikit.bean.IMGiftBean;
import com.netease.nim.uikit.bean.IMGiftsBean;
import com.qy.viso.common.bean.http.BackpackGetResponse;
import com.qy.viso.common.bean.GiftModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The gift lists of the gift config reply, kept for the session: IM gifts, offline, sweet, lucky,
 * 1v1 and party gifts. Gifts are found by id across all lists.
 */
public final class GiftCache {
    private static final GiftCache INSTANCE = new GiftCache();

    private List<? extends GiftModel> imList = Collections.emptyList();
    private List<? extends GiftModel> offList = Collections.emptyList();
    private List<? extends GiftModel> sweetList = Collections.emptyList();
    private List<? extends GiftModel> luckyList = Collections.emptyList();
    private List<? extends GiftModel> im1v1List = Collections.emptyList();
    private List<? extends GiftModel> partyList = Collections.emptyList();

    /** The user's backpack as the /u/bag/get reply carries it, or null before the first reply. */
    private List<BackpackGetResponse.BackpackGet> backpackList;
    /** The gift categories (title and gifts) of the gift config reply, in its order. */
    private List<IMGiftsBean> giftListV2 = Collections.emptyList();

    private GiftCache() {
    }

    public synchronized void setBackpackList(List<BackpackGetResponse.BackpackGet> backpack) {
        backpackList = backpack;
    }

    public synchronized List<BackpackGetResponse.BackpackGet> getBackpackList() {
        return backpackList;
    }

    public synchronized void setGiftListV2(List<IMGiftsBean> sections) {
        giftListV2 = sections == null ? Collections.<IMGiftsBean>emptyList() : new ArrayList<>(sections);
    }

    public synchronized List<IMGiftsBean> getGiftListV2() {
        return new ArrayList<>(giftListV2);
    }

    public static GiftCache getInstance() {
        return INSTANCE;
    }

    /** Replaces every list; a null list counts as empty. */
    public synchronized void setGiftList(List<? extends GiftModel> im, List<? extends GiftModel> off,
                                         List<? extends GiftModel> sweet, List<? extends GiftModel> lucky,
                                         List<? extends GiftModel> im1v1, List<? extends GiftModel> party) {
        imList = orEmpty(im);
        offList = orEmpty(off);
        sweetList = orEmpty(sweet);
        luckyList = orEmpty(lucky);
        im1v1List = orEmpty(im1v1);
        partyList = orEmpty(party);
    }

    private static List<? extends GiftModel> orEmpty(List<? extends GiftModel> list) {
        return list == null ? Collections.<GiftModel>emptyList() : new ArrayList<>(list);
    }

    public synchronized List<GiftModel> getGiftList() {
        return new ArrayList<GiftModel>(imList);
    }

    public synchronized List<GiftModel> getGiftPartyList() {
        return new ArrayList<GiftModel>(partyList);
    }

    public synchronized List<GiftModel> getGiftIm1V1List() {
        return new ArrayList<GiftModel>(im1v1List);
    }

    /** The gift with this id from any list (party gifts first), or null when none has it. */
    public synchronized GiftModel getGift(int giftId) {
        for (List<? extends GiftModel> list : new List[] {partyList, imList, luckyList, im1v1List, sweetList, offList}) {
            GiftModel found = find(list, giftId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public synchronized boolean isLuckyGift(int giftId) {
        return find(luckyList, giftId) != null;
    }

    private static GiftModel find(List<? extends GiftModel> list, int giftId) {
        for (GiftModel gift : list) {
            if (gift instanceof IMGiftBean.IMGift && ((IMGiftBean.IMGift) gift).getId() == giftId) {
                return gift;
            }
        }
        return null;
    }
}
