/*
 * Holds one room's details as public fields and derives values from them. getDuration parses
 * createTime and endTime with parseDate and returns the seconds between them. getOwner picks the
 * host whose uid equals ownerId, getChannelName formats roomId, and hasPassword checks pwd.
 */
package io.agora.vlive.protocol.model.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RoomInfo {
    public String roomId;
    public String roomName;
    public String createTime;
    public String speakLang;
    public String pwd;
    public int currentUsers;
    public int totalUsers;
    public String updateTime;
    public String thumbnail;
    public String snapshotUrl;
    public int diamond;
    public String ownerFlag;
    public int ownerId;

    public long snapshotAt;
    public int type;
    public String giftName;
    public String diamondMsg;
    public int point;
    public String endReason;
    public int gameId;
    public String avatar;
    public int level;
    public String ownerCountry;
    public int ownerDual;
    public int ownerPreview;
    public int ownerVerified;
    public int ownerAway;
    public String endTime;
    public String ownerLocation;

    public boolean isHome = false;
    public transient int homeRowType;
    public int isPk = 0;
    public int state = -1;

    public List<RoomUser> hosts;

    public static class RoomUser {
        public String talnevia;
        public String nickname;
        public int uid;
    }

    /**
     * A fresh formatter is built on each call, so no formatter state is shared between threads.
     * Text that does not parse prints its stack trace and yields null.
     */
    public static Date parseDate(String date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getChannelName() {
        // Pads roomId to eight digits, so "42" gives "party00000042". A null or non-numeric roomId
        // makes parseInt throw NumberFormatException.
        return String.format("party%08d", Integer.parseInt(roomId));
    }

    public long getDuration() {
        // If either time is blank, or fails to parse, the result is 0.
        if (createTime != null && !createTime.trim().equals("")
                && endTime != null && !endTime.trim().equals("")) {

            Date start = parseDate(createTime);
            Date end = parseDate(endTime);

            if (start != null && end != null) {
                // 10:00:00 to 10:01:30 gives 90000 ms, which becomes 90 seconds. An end before the
                // start gives a negative value.
                long diff = end.getTime() - start.getTime();
                return TimeUnit.MILLISECONDS.toSeconds(diff);
            }
        }
        return 0;
    }

    public RoomUser getOwner() {
        if (this.hosts == null || this.hosts.isEmpty()) {
            return null;
        }
        // Returns the first host whose uid matches, or null if none does.
        for (RoomUser user : this.hosts) {
            if (user.uid == this.ownerId) {
                return user;
            }
        }
        return null;
    }

    public boolean hasPassword(){
        // An empty pwd and the string "0" both count as no password.
        return this.pwd != null && !this.pwd.isEmpty() && !"0".equals(this.pwd);
    }
}
