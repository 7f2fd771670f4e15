/*
 * Holds one system-tip message as typed fields and converts it to and from a fastjson JSONObject
 * by overriding packData and parseData from CustomAttachment. The integer tip type given to the
 * constructor is stored in tipsType, and both methods branch on it to decide which JSON keys to
 * write or read. parseData fills the fields that the getters and packData later read, so tipsType
 * must be set before parsing, or the wrong branch runs. Each read that fails is logged through
 * Logger2 and skipped. The field then keeps its earlier value, which is the Java default unless a
 * setter or an earlier parse set it. packData handles fewer types than parseData, so for many
 * types a parsed payload does not come back out of packData.
 */
package com.qy.viso.msg.session.extension;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.qy.viso.common.bean.RoomLevelUpTips;
import com.qy.viso.common.bean.UpgradeGirlFunction;
import com.qy.viso.common.bean.WeekStar;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

public class SystemTipsAttachment extends CustomAttachment {

    private List<String> rate_tag;//女神接听评价标
    private String rt_id;
    /**
     * Integer target id. It is read with getInteger and unboxed, so a missing "tuid" key throws
     * inside the read's try block and leaves this field unchanged.
     */
    private int tuid;
    /**
     * Only set for type 203, and only when "grace" is present, so an absent key keeps 0 without
     * logging anything.
     */
    private int grace;
    /**
     * Only set for type 203, and only when "remain" is present. It stays 0 otherwise.
     */
    private int remain;
    private String graceTitle;
    private String graceSub;
    private String graceBtn;
    private String sub;
    /**
     * Built for type 213 by handing the whole payload, not a nested key, to Gson. Its fields
     * therefore come from the payload's top-level keys.
     */
    private WeekStar weekStar;
    /**
     * Built for type 212 from the whole payload through Gson, the same way weekStar is built for
     * type 213.
     */
    private RoomLevelUpTips levelUp;
    private int id;
    private int count;
    /**
     * Filled from the key "roomid" for types 223 and 224, but from "roomId" for type 510.
     */
    private String roomid;
    private String roomtoken;
    /**
     * Filled from "uid" for types 223, 234, 32 and 2002.
     */
    private String uid;
    /**
     * Filled from the JSON key "type", not "avChatType", for types 234 and 2002.
     */
    private int avChatType;
    private String talnevia;
    /**
     * Filled from "nickname" for types 223 and 2002, from "nick" for type 32, and from "name" for
     * type 510.
     */
    private String nickname;
    private int age;
    private long time;
    private int code;
    private int codeExt;
    private String rtmp;
    private String from_type;
    private String tappface;
    private String uri_type;
    private String uri_param;
    private String msg;
    private int timeout;
    /**
     * Read from "ext" at the start of parseData for every tip type. packData never writes it.
     */
    private int ext;
    /**
     * Chooses the branch in both packData and parseData. Set from the constructor argument and
     * changeable through setTipsType.
     */
    private int tipsType;
    private String title;
    private String mask;
    private String succ;
    private String url;
    /**
     * Parsed for type 209 from the nested "_function" object. packData puts the object itself back
     * under the same key.
     */
    private UpgradeGirlFunction _function;
    private int level;
    private String content;
    private String btn1;
    private String btn2;
    private String routerType;
    private String fxId;
    /**
     * Read from the JSON key "expireAt" for type 560. getLongValue yields 0 when the key is
     * absent.
     */
    private long fxExpireAt;
    /**
     * Read from the JSON key "priority" for type 560. getIntValue yields 0 when the key is absent.
     */
    private int fxPriority;
    private int _mycoin;
    private int _mybean;
    private int _mysex;
    private int _mygold;
    private int sex;

    /**
     * Passes the type to the base class and also keeps it locally, because every later pack or
     * parse decision is made on this copy.
     */
    public SystemTipsAttachment(int type) {
        super(type);
        this.tipsType = type;
    }

    /**
     * Returns the same field as getAvChatType below, so either spelling can be called.
     */
    public int getAVChatType() {
        return avChatType;
    }

    public int getAge() {
        return age;
    }

    public String getTalnevia() {
        return talnevia;
    }

    public int getAvChatType() {
        return avChatType;
    }

    public String getBtn1() {
        return btn1;
    }

    public String getBtn2() {
        return btn2;
    }

    public int getCode() {
        return code;
    }

    public int getCodeExt() {
        return codeExt;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public int getExt() {
        return ext;
    }

    public String getFrom_type() {
        return from_type;
    }

    public long getFxExpireAt() {
        return fxExpireAt;
    }

    public String getFxId() {
        return fxId;
    }

    public int getFxPriority() {
        return fxPriority;
    }

    public int getGrace() {
        return grace;
    }

    public String getGraceBtn() {
        return graceBtn;
    }

    public String getGraceSub() {
        return graceSub;
    }

    public String getGraceTitle() {
        return graceTitle;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public RoomLevelUpTips getLevelUp() {
        return levelUp;
    }

    public String getMask() {
        return mask;
    }

    public String getMsg() {
        return msg;
    }

    public String getNickname() {
        return nickname;
    }

    public List<String> getRate_tag() {
        return rate_tag;
    }

    public int getRemain() {
        return remain;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getRoomtoken() {
        return roomtoken;
    }

    public String getRouterType() {
        return routerType;
    }

    public String getRt_id() {
        return rt_id;
    }

    public String getRtmp() {
        return rtmp;
    }

    public int getSex() {
        return sex;
    }

    public String getSub() {
        return sub;
    }

    public String getSucc() {
        return succ;
    }

    public String getTappface() {
        return tappface;
    }

    public long getTime() {
        return time;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Returns the type that picks the pack and parse branches: the constructor argument, unless
     * setTipsType changed it.
     */
    public int getTipsType() {
        return tipsType;
    }

    public String getTitle() {
        return title;
    }

    public int getTuid() {
        return tuid;
    }

    public String getUid() {
        return uid;
    }

    public String getUri_param() {
        return uri_param;
    }

    public String getUri_type() {
        return uri_type;
    }

    public String getUrl() {
        return url;
    }

    public WeekStar getWeekStar() {
        return weekStar;
    }

    public UpgradeGirlFunction get_function() {
        return _function;
    }

    public int get_mybean() {
        return _mybean;
    }

    public int get_mycoin() {
        return _mycoin;
    }

    public int get_mygold() {
        return _mygold;
    }

    public int get_mysex() {
        return _mysex;
    }

    /**
     * Builds a new JSONObject holding only the keys tied to tipsType. For example, type 201 yields
     * the four "_my" keys and type 202 yields only "tuid". Types 212 to 215 return an empty
     * object. So does any type not listed here, such as 220 or 223, because control falls through
     * to the final return. Field values go in as they are, so null strings are put as null.
     */
    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        if (tipsType == 201) {
            data.put("_mycoin", _mycoin);
            data.put("_mybean", _mybean);
            data.put("_mysex", _mysex);
            data.put("_mygold", _mygold);
            return data;
        } else if (tipsType == 202) {
            data.put("tuid", tuid);
            return data;
        } else if (tipsType == 203) {
            data.put("tuid", tuid);
            data.put("msg", msg);
            data.put("code", code);
            data.put("codeExt", codeExt);
            return data;
        } else if (tipsType == 205) {
            data.put("tuid", tuid);
            data.put("msg", msg);
            return data;
        } else if (tipsType == 206) {
            data.put("tuid", tuid);
            return data;
        } else if (tipsType == 207) {
            data.put("tuid", tuid);
            return data;
        } else if (tipsType == 208) {
            data.put("level", level);
            data.put("mask", mask);
            data.put("succ", succ);
            data.put("url", url);
            return data;
        } else if (tipsType == 209) {
            data.put("level", level);
            data.put("_function", _function);
            data.put("url", url);
            return data;
        } else if (tipsType == 210) {
            data.put("msg", msg);
            return data;
        } else if (tipsType == 213
                || tipsType == 212
                || tipsType == 214
                || tipsType == 215) {
            // These four types send an empty object, even though parseData reads levelUp, weekStar
            // or msg for some of them.
            return data;
        } else if (tipsType == 216) {
            data.put("msg", msg);
            data.put("tuid", tuid);
            return data;
        } else if (tipsType == 217) {
            data.put("title", title);
            data.put("content", content);
            data.put("url", url);
            return data;
        } else if (tipsType == 218) {
            data.put("id", id);
            return data;
        } else if (tipsType == 219) {
            data.put("id", id);
        }
        // Reached by type 219 and by every type no branch matched. For the latter, data is still
        // empty.
        return data;
    }

    /**
     * Reads "ext" for every type and then the keys for tipsType, with each read or group of reads
     * in its own try block so one bad key does not stop the rest. Inside a shared block, the reads
     * run in order and stop at the first exception. For example, in type 223 a missing "sex"
     * leaves roomid, uid, talnevia and nickname set but skips age, msg and rtmp. A type with no
     * branch, such as 211, only updates ext.
     */
    @Override
    protected void parseData(JSONObject data) {
        // getInteger returns null for a missing key, so the null check keeps ext at its earlier
        // value instead of letting unboxing throw.
        try {
            Integer temp = data.getInteger("ext");
            if (temp != null) {
                this.ext = temp;
            }
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
        }
        // Type 201 reads each "_my" value in a separate try block. One missing key, such as
        // "_mybean", logs an error and leaves that field unchanged, but the other three still
        // load.
        if (tipsType == 201) {
            try {
                _mycoin = data.getInteger("_mycoin");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                _mybean = data.getInteger("_mybean");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                _mysex = data.getInteger("_mysex");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                _mygold = data.getInteger("_mygold");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }

        } else if (tipsType == 202) {
            try {
                tuid = data.getInteger("tuid");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 203) {
            try {
                // tuid and rt_id share one block. If "tuid" is missing, unboxing throws before
                // rt_id is read, and rt_id keeps its earlier value.
                tuid = data.getInteger("tuid");
                rt_id = data.getString("rt_id");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                msg = data.getString("msg");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                // The key is read twice, first for the null check and then for the value. A
                // missing "code" therefore keeps the field unchanged silently instead of logging
                // an exception.
                if (data.getInteger("code") != null) {
                    code = data.getInteger("code");
                }
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                if (data.getInteger("codeExt") != null) {
                    codeExt = data.getInteger("codeExt");
                }
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                // The grace group is a single block. A present but non-numeric "grace" makes
                // getInteger throw and skips graceTitle, graceSub, graceBtn, sub and remain.
                if (data.getInteger("grace") != null) {
                    this.grace = data.getInteger("grace");
                }
                this.graceTitle = data.getString("graceTitle");
                this.graceSub = data.getString("graceSub");
                this.graceBtn = data.getString("graceBtn");
                this.sub = data.getString("sub");
                if (data.getInteger("remain") != null) {
                    this.remain = data.getInteger("remain");
                }
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 205) {

            try {
                tuid = data.getInteger("tuid");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                msg = data.getString("msg");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 206) {
            try {
                tuid = data.getInteger("tuid");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 207) {
            try {
                tuid = data.getInteger("tuid");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 208) {
            try {
                level = data.getInteger("level");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                mask = data.getString("mask");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                succ = data.getString("succ");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                url = data.getString("url");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 209) {
            try {
                level = data.getInteger("level");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                // The nested object is turned back into a JSON string and parsed by Gson into
                // UpgradeGirlFunction. If "_function" is absent, getJSONObject returns null and
                // the toJSONString call throws, so _function stays unchanged.
                _function = new Gson().fromJson(data.getJSONObject("_function").toJSONString(), UpgradeGirlFunction.class);
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                url = data.getString("url");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 210) {
            try {
                msg = data.getString("msg");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 212) {
            try {
                // Serializes the entire payload, including "ext" and any other top-level keys, and
                // lets Gson map the matching names onto RoomLevelUpTips.
                levelUp = new Gson().fromJson(data.toJSONString(), RoomLevelUpTips.class);
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 213) {
            try {
                // Same whole-payload mapping as type 212, here onto WeekStar.
                weekStar = new Gson().fromJson(data.toJSONString(), WeekStar.class);
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 214) {
            try {
                msg = data.getString("msg");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 215) {
            // nothing to parse for this type
        } else if (tipsType == 216) {
            try {
                msg = data.getString("msg");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                tuid = data.getInteger("tuid");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 217) {
            try {
                title = data.getString("title");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                content = data.getString("content");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            try {
                url = data.getString("url");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 218) {
            try {
                // getIntValue returns 0 for a missing "id" instead of null, so this read leaves 0
                // rather than throwing.
                id = data.getIntValue("id");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }

        } else if (tipsType == 219) {
            try {
                id = data.getIntValue("id");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }

        } else if (tipsType == 220) {
            try {
                // Type 220 is parsed here, but packData has no branch for it, so count is not
                // written back.
                count = data.getIntValue("count");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }

        } else if (tipsType == 221) {
            try {
                msg = data.getString("msg");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }

        } else if (tipsType == 223) {
            // One block covers every key. Any string key that is absent just yields null, but a
            // missing "sex" or "age" throws when unboxed and stops the reads that follow.
            try {
                roomid = data.getString("roomid");
                uid = data.getString("uid");
                talnevia = data.getString("talnevia");
                nickname = data.getString("nickname");
                sex = data.getInteger("sex");
                age = data.getInteger("age");
                msg = data.getString("msg");
                rtmp = data.getString("rtmp");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 224) {
            try {
                roomid = data.getString("roomid");
                msg = data.getString("msg");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 225) {
            try {
                roomtoken = data.getString("roomtoken");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 226) {
            try {
                msg = data.getString("msg");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 227) {
            try {
                this.tuid = data.getInteger("tuid");
                this.rt_id = data.getString("rt_id");
                // Once tuid and rt_id succeed, rate_tag is replaced with a new list on each parse.
                // An absent or empty "rate_tag" array therefore leaves an empty list, not null. If
                // tuid is missing, this line is never reached and rate_tag keeps its earlier
                // value, which is null by default.
                JSONArray rate_tag_json = data.getJSONArray("rate_tag");
                rate_tag = new ArrayList<>();
                if (rate_tag_json != null && rate_tag_json.size() > 0) {
                    // Each element is cast to String. A non-string element throws
                    // ClassCastException and leaves the list holding only the elements before it.
                    for (Object o : rate_tag_json) {
                        rate_tag.add((String) o);
                    }
                }
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 228) {
            try {
                msg = data.getString("msg");
                tuid = data.getInteger("tuid");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 229) {
            try {
                tuid = data.getInteger("tuid");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 231
                || tipsType == 500
                || tipsType == 501
                || tipsType == 502
                || tipsType == 503
                || tipsType == 504
                || tipsType == 506
                || tipsType == 511
                || tipsType == 507
                || tipsType == 508
                || tipsType == 509
                || tipsType == 512
                || tipsType == 513
                || tipsType == 515
                || tipsType == 514
                || tipsType == 517
        ) {
            try {
                msg = data.getString("msg");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
            // Among the listed message-only types, 515 alone also carries a title and two button
            // labels. They are read in a separate block, so a failure there does not undo msg.
            if (this.tipsType == 515) {
                try {
                    title = data.getString("title");
                    btn1 = data.getString("btn1");
                    btn2 = data.getString("btn2");
                } catch (Exception e) {
                    Logger2.getInstance().logException(e);
                }
            }
        } else if (tipsType == 232) {
            // tuid is read first. A missing "tuid" skips msg, uri_type and uri_param for this
            // type.
            try {
                tuid = data.getInteger("tuid");
                msg = data.getString("msg");
                uri_type = data.getString("uri_type");
                uri_param = data.getString("uri_param");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 234) {
            // avChatType comes from the key "type". time is read last with getLong and unboxed, so
            // a missing "time" throws only after the other five fields are set.
            try {
                this.avChatType = data.getInteger("type");
                this.uid = data.getString("uid");
                this.rt_id = data.getString("rt_id");
                this.from_type = data.getString("from_type");
                this.tappface = data.getString("tappface");
                this.time = data.getLong("time");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 32) {
            try {
                this.uid = data.getString("uid");
                // The nickname is read from "nick" here. level and timeout are unboxed, so a
                // missing "level" skips msg and timeout.
                this.nickname = data.getString("nick");
                this.level = data.getInteger("level");
                this.msg = data.getString("msg");
                this.timeout = data.getInteger("timeout");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 33) {
            try {
                msg = data.getString("msg");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 2001) {
            try {
                msg = data.getString("msg");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 666) {
            try {
                msg = data.getString("msg");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 2002) {
            try {
                // Same key pattern as type 234, apart from rt_id and from_type, plus a nickname
                // from "nickname". A missing "type" throws first and leaves all five fields
                // unchanged.
                this.avChatType = data.getInteger("type");
                this.uid = data.getString("uid");
                this.tappface = data.getString("tappface");
                this.nickname = data.getString("nickname");
                this.time = data.getLong("time");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 510) {
            try {
                // This type uses the keys "roomId" and "name" rather than "roomid" and "nickname".
                roomid = data.getString("roomId");
                nickname = data.getString("name");
                talnevia = data.getString("talnevia");
                msg = data.getString("msg");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }

        } else if (tipsType == 516) {
            try {
                msg = data.getString("msg");
                url = data.getString("url");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 555) {
            try {
                msg = data.getString("msg");
                url = data.getString("url");
                btn1 = data.getString("btn1");
                btn2 = data.getString("btn2");
                title = data.getString("title");
                // routerType is read last, so an earlier exception in this block leaves it
                // unchanged.
                this.routerType = data.getString("routerType");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        } else if (tipsType == 560) {
            try {
                fxId = data.getString("fxId");
                url = data.getString("url");
                // The "Value" getters return 0 for absent keys, so only fxId and url can end up
                // null for type 560.
                fxExpireAt = data.getLongValue("expireAt");
                fxPriority = data.getIntValue("priority");
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        }
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setTalnevia(String talnevia) {
        this.talnevia = talnevia;
    }

    public void setAvChatType(int avChatType) {
        this.avChatType = avChatType;
    }

    public void setBtn1(String btn1) {
        this.btn1 = btn1;
    }

    public void setBtn2(String btn2) {
        this.btn2 = btn2;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCodeExt(int codeExt) {
        this.codeExt = codeExt;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFrom_type(String from_type) {
        this.from_type = from_type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelUp(RoomLevelUpTips levelUp) {
        this.levelUp = levelUp;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRate_tag(List<String> rate_tag) {
        this.rate_tag = rate_tag;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setRoomtoken(String roomtoken) {
        this.roomtoken = roomtoken;
    }

    public void setRt_id(String rt_id) {
        this.rt_id = rt_id;
    }

    public void setRtmp(String rtmp) {
        this.rtmp = rtmp;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSucc(String succ) {
        this.succ = succ;
    }

    public void setTappface(String tappface) {
        this.tappface = tappface;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Changes only the local type used by packData and parseData. The value passed to the base
     * constructor is not touched here.
     */
    public void setTipsType(int tipsType) {
        this.tipsType = tipsType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTuid(int tuid) {
        this.tuid = tuid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUri_param(String uri_param) {
        this.uri_param = uri_param;
    }

    public void setUri_type(String uri_type) {
        this.uri_type = uri_type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWeekStar(WeekStar weekStar) {
        this.weekStar = weekStar;
    }

    public void set_function(UpgradeGirlFunction _function) {
        this._function = _function;
    }

    public void set_mybean(int _mybean) {
        this._mybean = _mybean;
    }

    public void set_mycoin(int _mycoin) {
        this._mycoin = _mycoin;
    }

    public void set_mygold(int _mygold) {
        this._mygold = _mygold;
    }

    public void set_mysex(int _mysex) {
        this._mysex = _mysex;
    }

    /**
     * True only when the parsed "ext" equals 2. With no "ext" key, ext stays at its default 0 and
     * this returns false.
     */
    public boolean shouldAutoOpenFirstGame() {
        return ext == 2;
    }

    /**
     * Lists most fields for logging. It leaves out the grace fields, sub, btn1, btn2, routerType
     * and the fx fields.
     */
    @Override
    public String toString() {
        return "SystemTipsAttachment{" +
                "tipsType=" + tipsType +
                ", _mycoin=" + _mycoin +
                ", _mybean=" + _mybean +
                ", _mysex=" + _mysex +
                ", _mygold=" + _mygold +
                ", tuid=" + tuid +
                ", rt_id='" + rt_id + '\'' +
                ", rate_tag=" + rate_tag +
                ", msg='" + msg + '\'' +
                ", timeout=" + timeout +
                ", title='" + title + '\'' +
                ", mask='" + mask + '\'' +
                ", succ='" + succ + '\'' +
                ", url='" + url + '\'' +
                ", weekStar=" + weekStar +
                ", levelUp=" + levelUp +
                ", content='" + content + '\'' +
                ", _function=" + _function +
                ", id=" + id +
                ", count=" + count +
                ", roomid='" + roomid + '\'' +
                ", roomtoken='" + roomtoken + '\'' +
                ", uid='" + uid + '\'' +
                ", avChatType=" + avChatType +
                ", talnevia='" + talnevia + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", level=" + level +
                ", age=" + age +
                ", time=" + time +
                ", code=" + code +
                ", codeExt=" + codeExt +
                ", rtmp='" + rtmp + '\'' +
                ", from_type='" + from_type + '\'' +
                ", tappface='" + tappface + '\'' +
                ", uri_type='" + uri_type + '\'' +
                ", uri_param='" + uri_param + '\'' +
                ", ext=" + ext +
                '}';
    }
}
