/*
 * Holds one comment on a post as a row of a multi-type list: getItemType picks the title layout or
 * the comment layout from whether uid is set, and the translation fields come from TranslateModel.
 * The other fields carry the comment text, time, sender and gift details, all filled through the
 * setters when a reply is parsed.
 */
package com.qy.viso.common.bean.dynamic;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class DynamicComment extends com.qy.viso.common.bean.dynamic.TranslateModel implements Serializable, com.chad.library.adapter.base.entity.MultiItemEntity {
    /**
     * Comment rows use the adapter's comment layout (type 7); the blank comment the detail screen puts
     * in front of the fetched ones (no uid) is the comments' title row (type 6).
     */
    @Override
    public int getItemType() {
        // Only a null uid gives 6, as when the key is absent or never set; an empty string still
        // gives 7, and setting uid to null later turns a comment row into a title row.
        return uid == null ? 6 : 7;
    }
    private String content;
    private String ctime;
    private String giftid;
    private String giftname;
    private String giftnum;
    private String level;
    /**
     * sex is an int, so a reply without it leaves 0.
     */
    private int sex;
    private String talnevia;
    /**
     * type is a String here, separate from the int that getItemType returns, and it plays no part
     * in choosing the row layout.
     */
    private String type;
    private String uid;
    private String uname;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getGiftid() {
        return giftid;
    }

    public void setGiftid(String giftid) {
        this.giftid = giftid;
    }

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public String getGiftnum() {
        return giftnum;
    }

    public void setGiftnum(String giftnum) {
        this.giftnum = giftnum;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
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
}
