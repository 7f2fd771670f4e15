/*
 * Process-wide singleton holding seven untyped lists behind plain getters and setters. Each getter
 * returns null until its setter has been called.
 */
package app.home.data;

import java.util.List;

public class HomeDataHolder {
    private static HomeDataHolder instance;
    private List bannerList;
    private List gameList;
    private List giftList;
    private List roomList;
    private List tagList;
    private List topicList;
    private List userList;

    private HomeDataHolder() {
    }

    public static HomeDataHolder getInstance() {
        // Created on first use; the null check is repeated inside the lock, so callers racing on
        // the first call build only one instance.
        if (instance == null) {
            synchronized (HomeDataHolder.class) {
                if (instance == null) {
                    instance = new HomeDataHolder();
                }
            }
        }
        return instance;
    }

    public List getGameList() {
        return gameList;
    }

    public List getBannerList() {
        return bannerList;
    }

    public List getTopicList() {
        return topicList;
    }

    public List getTagList() {
        return tagList;
    }

    public List getGiftList() {
        return giftList;
    }

    public List getRoomList() {
        return roomList;
    }

    public List getUserList() {
        return userList;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getGameList; the other setters work the same way.
     */
    public void setGameList(List list) {
        this.gameList = list;
    }

    public void setBannerList(List list) {
        this.bannerList = list;
    }

    public void setTopicList(List list) {
        this.topicList = list;
    }

    public void setTagList(List list) {
        this.tagList = list;
    }

    public void setGiftList(List list) {
        this.giftList = list;
    }

    public void setRoomList(List list) {
        this.roomList = list;
    }

    public void setUserList(List list) {
        this.userList = list;
    }
}
