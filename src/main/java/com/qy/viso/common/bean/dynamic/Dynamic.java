/*
 * Holds one post from a server reply: the author's details, the text and media, like and comment
 * counters and flags, and the first comments. It extends TranslateModel and is a MultiItemEntity,
 * so a multi-type list adapter asks getItemType which layout to bind. That value is worked out on
 * each call from type and imgs and is never stored. Changing either field changes the layout the
 * next time the row is bound.
 */
package com.qy.viso.common.bean.dynamic;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class Dynamic extends com.qy.viso.common.bean.dynamic.TranslateModel implements Serializable, com.chad.library.adapter.base.entity.MultiItemEntity {
    /**
     * The adapter lays a post out by its media: 1 one photo, 2 video, 3 two photos, 4 more
     * photos, 5 text only.
     */
    @Override
    public int getItemType() {
        // type is checked first, so a post of type "video" gets 2 even when it also has images.
        if ("video".equals(type)) {
            return 2;
        }
        // A null image list counts as no images.
        int n = imgs == null ? 0 : imgs.size();
        // For example, a post with no images whose type is anything but "video" gets 5, text only.
        if (n == 0) {
            return 5;
        }
        // Maps the image count: 1 image gives 1, 2 give 3, and 3 or more, for example 9, give 4.
        return n == 1 ? 1 : (n == 2 ? 3 : 4);
    }
    private String age;
    private int commentnum;
    /**
     * First comments sent with the post; commentnum is a separate count, and nothing here keeps
     * the two in step.
     */
    private List<com.qy.viso.common.bean.dynamic.DynamicComment> comments;
    private String content;
    private String dynamic_id;
    private int giftnum;
    private String gold;
    /**
     * The nested Honour type below, not RoomHonor, although both hold only a head.
     */
    private Honour honour;
    /**
     * Read by getItemType, so replacing it changes the post's layout.
     */
    private List<DynamicImg> imgs;
    private int isGoldAgent;
    private int isManage;
    private int is_show;
    /**
     * iszan is a boolean, while zanflg and zannum are ints; each is set on its own, and nothing
     * here keeps them consistent.
     */
    private boolean iszan;
    private String level;
    private String location;
    private int noticeflg;
    private int online;
    private String paynum;
    private int roomId;
    private int sex;
    private String show_msg;
    private String talnevia;
    /**
     * Only the exact, case-sensitive value "video" is tested; any other value, null included,
     * falls through to the image count.
     */
    private String type;
    /**
     * The poster's uid as text, as in RecommendUser, so UserLoginInfo.isSelf(String) can test it.
     */
    private String uid;
    private String uname;
    /**
     * getItemType does not read this field; a post is laid out as video by its type alone.
     */
    private DynamicImg video;
    private String vip_type;
    private int visible;
    private int zanflg;
    private int zannum;

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }

    public List<com.qy.viso.common.bean.dynamic.DynamicComment> getComments() {
        return comments;
    }

    public void setComments(List<com.qy.viso.common.bean.dynamic.DynamicComment> comments) {
        this.comments = comments;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDynamic_id() {
        return dynamic_id;
    }

    public void setDynamic_id(String dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

    public int getGiftnum() {
        return giftnum;
    }

    public void setGiftnum(int giftnum) {
        this.giftnum = giftnum;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public Honour getHonour() {
        return honour;
    }

    public void setHonour(Honour honour) {
        this.honour = honour;
    }

    public List<DynamicImg> getImgs() {
        return imgs;
    }

    public void setImgs(List<DynamicImg> imgs) {
        this.imgs = imgs;
    }

    public int getIsGoldAgent() {
        return isGoldAgent;
    }

    public void setIsGoldAgent(int isGoldAgent) {
        this.isGoldAgent = isGoldAgent;
    }

    public int getIsManage() {
        return isManage;
    }

    public void setIsManage(int isManage) {
        this.isManage = isManage;
    }

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public boolean isIszan() {
        return iszan;
    }

    public void setIszan(boolean iszan) {
        this.iszan = iszan;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getNoticeflg() {
        return noticeflg;
    }

    public void setNoticeflg(int noticeflg) {
        this.noticeflg = noticeflg;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getPaynum() {
        return paynum;
    }

    public void setPaynum(String paynum) {
        this.paynum = paynum;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getShow_msg() {
        return show_msg;
    }

    public void setShow_msg(String show_msg) {
        this.show_msg = show_msg;
    }

    public String getTalnevia() {
        return talnevia;
    }

    public void setTalnevia(String talnevia) {
        this.talnevia = talnevia;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public DynamicImg getVideo() {
        return video;
    }

    public void setVideo(DynamicImg video) {
        this.video = video;
    }

    public String getVip_type() {
        return vip_type;
    }

    public void setVip_type(String vip_type) {
        this.vip_type = vip_type;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getZanflg() {
        return zanflg;
    }

    public void setZanflg(int zanflg) {
        this.zanflg = zanflg;
    }

    public int getZannum() {
        return zannum;
    }

    public void setZannum(int zannum) {
        this.zannum = zannum;
    }

    /** The poster's honour frame: head is the frame picture (an SVGA file or a plain image). */
    public static class Honour implements Serializable {
        private String head;

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }
    }
}
