// Stand-in for the NetEase IM SDK (NIM) and its IM server: an in-process IM. It keeps each account's
// sessions and messages; sending stores the message for both parties and delivers it to the
// recipient's observers; recent contacts and unread counts come from that store; custom
// notifications go to the observers of the account they are sent to. postCustomNotification and
// postCustomMessage are the entry points for the backend stand-in.
//
// Accounts and observers: AuthService.login picks the account that sends and whose store is read.
// An observer registered while an account is logged in belongs to that account (so one process can
// stand for several users' devices); one registered with nobody logged in follows whoever is logged
// in when an event arrives.
//
// Threads: every callback (InvocationFuture callbacks and observers) is posted to the main looper,
// after the call that caused it has returned, as the real SDK calls back later on its own.
package com.netease.nimlib.local;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalIm implements MsgService, MsgServiceObserve, AuthService, MixPushService {

    private static final LocalIm INSTANCE = new LocalIm();
    /** Key of the observers registered while nobody was logged in. */
    private static final String UNBOUND = "";

    private final Map<String, Map<String, Session>> sessions = new HashMap<>();
    private final List<Registration<List<IMMessage>>> messageObservers = new ArrayList<>();
    private final List<Registration<List<RecentContact>>> recentObservers = new ArrayList<>();
    private final List<Registration<CustomNotification>> commandObservers = new ArrayList<>();
    private String account;
    private MsgAttachmentParser attachmentParser;

    private LocalIm() {
    }

    public static <T> T service(Class<T> type) {
        if (!type.isInstance(INSTANCE)) {
            throw new IllegalArgumentException("The IM stand-in has no service " + type.getName());
        }
        return type.cast(INSTANCE);
    }

    /**
     * Entry point for the backend stand-in: delivers a custom notification from fromAccount to the
     * observers of toAccount, as the IM server does when the backend asks it to.
     */
    public static void postCustomNotification(String fromAccount, String toAccount, String content) {
        INSTANCE.deliverCommand(fromAccount, toAccount, content);
    }

    /**
     * Entry point for the backend stand-in: a custom message from fromAccount to toAccount, sent by
     * the IM server for the backend. Both parties store it and both accounts' observers receive
     * it; its attachment is what the app's registered parser makes of attach.
     */
    public static void postCustomMessage(String fromAccount, String toAccount, String content, String attach) {
        INSTANCE.deliverMessage(fromAccount, toAccount, content, attach);
    }

    // ---- AuthService

    @Override
    public synchronized AbortableFuture<LoginInfo> login(LoginInfo info) {
        // Any non-empty account logs in here and the token is never checked, unlike the real SDK,
        // whose server rejects a login with a wrong token.
        if (info == null || isEmpty(info.getAccount())) {
            return new Result<>(ResponseCode.RES_EPARAM, null);
        }
        account = info.getAccount();
        return new Result<>(ResponseCode.RES_SUCCESS, info);
    }

    @Override
    public synchronized void logout() {
        account = null;
    }

    // ---- MsgService

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        final LocalMessage sent;
        final LocalMessage received;
        final String to;
        synchronized (this) {
            if (account == null) {
                return new Result<>(ResponseCode.RES_UNAUTHORIZED, null);
            }
            // Only point-to-point sessions are accepted here, and any other session type fails
            // with a parameter error; the real SDK also sends team messages.
            if (!(message instanceof LocalMessage) || isEmpty(message.getSessionId())
                    || message.getSessionType() != SessionTypeEnum.P2P) {
                return new Result<>(ResponseCode.RES_EPARAM, null);
            }
            sent = (LocalMessage) message;
            to = sent.getSessionId();
            Session mine = session(account, to);
            // A resent message that is already stored is neither stored nor delivered twice.
            if (resend && mine.holds(sent.getUuid())) {
                return new Result<>(ResponseCode.RES_SUCCESS, null);
            }
            sent.stamp(account, System.currentTimeMillis());
            mine.add(sent, false);
            received = sent.copyFor(account);
            session(to, account).add(received, true);
            notifyRecent(account, account);
            notifyRecent(to, account);
        }
        for (final Observer<List<IMMessage>> observer : observersOf(messageObservers, to)) {
            post(() -> observer.onEvent(new ArrayList<IMMessage>(Collections.singletonList(received))));
        }
        return new Result<>(ResponseCode.RES_SUCCESS, null);
    }

    @Override
    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        if (account == null) {
            return new Result<>(ResponseCode.RES_UNAUTHORIZED, null);
        }
        return new Result<>(ResponseCode.RES_SUCCESS, recents(account));
    }

    @Override
    public synchronized InvocationFuture<List<IMMessage>> queryMessageList(String contactId, SessionTypeEnum sessionType,
                                                                        long offset, int limit) {
        if (account == null) {
            return new Result<>(ResponseCode.RES_UNAUTHORIZED, null);
        }
        Map<String, Session> mine = sessions.get(account);
        Session session = mine == null ? null : mine.get(contactId);
        List<IMMessage> all = session == null ? new ArrayList<IMMessage>() : session.messages;
        int end = (int) Math.max(0, all.size() - Math.max(0, offset));
        int start = Math.max(0, end - Math.max(0, limit));
        return new Result<>(ResponseCode.RES_SUCCESS, new ArrayList<>(all.subList(start, end)));
    }

    @Override
    public synchronized void clearChattingHistory(String contactId, SessionTypeEnum sessionType) {
        Map<String, Session> mine = account == null ? null : sessions.get(account);
        Session session = mine == null ? null : mine.get(contactId);
        if (session != null) {
            session.messages.clear();
            session.unread = 0;
            notifyRecent(account, contactId);
        }
    }

    @Override
    public synchronized void clearUnreadCount(String contactId, SessionTypeEnum sessionType) {
        if (account == null || contactId == null) {
            return;
        }
        Map<String, Session> mine = sessions.get(account);
        Session session = mine == null ? null : mine.get(contactId);
        if (session != null && session.unread > 0) {
            session.unread = 0;
            notifyRecent(account, contactId);
        }
    }

    @Override
    public synchronized void deleteRecentContact2(String contactId, SessionTypeEnum sessionType) {
        Map<String, Session> mine = account == null ? null : sessions.get(account);
        Session session = mine == null ? null : mine.get(contactId);
        if (session != null) {
            session.listed = false;
            notifyRecent(account, contactId);
        }
    }

    @Override
    public synchronized void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        attachmentParser = parser;
    }

    @Override
    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        String from;
        synchronized (this) {
            from = account;
        }
        if (from == null) {
            return new Result<>(ResponseCode.RES_UNAUTHORIZED, null);
        }
        if (notification == null || isEmpty(notification.getSessionId())) {
            return new Result<>(ResponseCode.RES_EPARAM, null);
        }
        deliverCommand(from, notification.getSessionId(), notification.getContent());
        return new Result<>(ResponseCode.RES_SUCCESS, null);
    }

    // ---- MsgServiceObserve

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(messageObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(recentObservers, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        observe(commandObservers, observer, register);
    }

    // ---- MixPushService

    /** An FCM notification opens the app with its data fields as extras, beside google.message_id. */
    @Override
    public boolean isFCMIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        return extras != null && extras.containsKey("google.message_id");
    }

    @Override
    public String parseFCMPayload(Intent intent) {
        if (!isFCMIntent(intent)) {
            return null;
        }
        Bundle extras = intent.getExtras();
        JSONObject payload = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                if (key.startsWith("google.") || key.equals("from") || key.equals("collapse_key")) {
                    continue;
                }
                Object value = extras.get(key);
                payload.put(key, value == null ? JSONObject.NULL : String.valueOf(value));
            }
        } catch (JSONException e) {
            return null;
        }
        return payload.toString();
    }

    // ---- store

    private void deliverMessage(String from, String to, String content, String attach) {
        final LocalMessage sent;
        final LocalMessage received;
        synchronized (this) {
            sent = new LocalMessage(to, SessionTypeEnum.P2P, MsgTypeEnum.custom, content,
                    attachmentParser == null ? null : attachmentParser.parse(attach));
            sent.stamp(from, System.currentTimeMillis());
            session(from, to).add(sent, false);
            received = sent.copyFor(from);
            session(to, from).add(received, true);
            notifyRecent(from, to);
            notifyRecent(to, from);
        }
        for (final Observer<List<IMMessage>> observer : observersOf(messageObservers, to)) {
            post(() -> observer.onEvent(new ArrayList<IMMessage>(Collections.singletonList(received))));
        }
        for (final Observer<List<IMMessage>> observer : observersOf(messageObservers, from)) {
            post(() -> observer.onEvent(new ArrayList<IMMessage>(Collections.singletonList(sent))));
        }
    }

    private void deliverCommand(String from, String to, String content) {
        final CustomNotification notification = new CustomNotification();
        notification.setSessionId(from);
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setFromAccount(from);
        notification.setContent(content);
        notification.setTime(System.currentTimeMillis());
        for (final Observer<CustomNotification> observer : observersOf(commandObservers, to)) {
            post(() -> observer.onEvent(notification));
        }
    }

    private Session session(String owner, String contactId) {
        Map<String, Session> own = sessions.get(owner);
        if (own == null) {
            own = new HashMap<>();
            sessions.put(owner, own);
        }
        Session session = own.get(contactId);
        if (session == null) {
            session = new Session(contactId);
            own.put(contactId, session);
        }
        return session;
    }

    private List<RecentContact> recents(String owner) {
        List<RecentContact> list = new ArrayList<>();
        Map<String, Session> own = sessions.get(owner);
        if (own != null) {
            for (Session session : own.values()) {
                if (session.listed) {
                    list.add(session.snapshot());
                }
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    /** Tells owner's recent-contact observers that the session with contactId changed. */
    private void notifyRecent(String owner, String contactId) {
        final List<RecentContact> changed = new ArrayList<>();
        changed.add(session(owner, contactId).snapshot());
        for (final Observer<List<RecentContact>> observer : observersOf(recentObservers, owner)) {
            post(() -> observer.onEvent(new ArrayList<>(changed)));
        }
    }

    private synchronized <T> void observe(List<Registration<T>> list, Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).observer == observer) {
                list.remove(i);
            }
        }
        if (register) {
            list.add(new Registration<>(account == null ? UNBOUND : account, observer));
        }
    }

    private synchronized <T> List<Observer<T>> observersOf(List<Registration<T>> list, String owner) {
        List<Observer<T>> found = new ArrayList<>();
        for (Registration<T> r : list) {
            if (r.owner.equals(owner) || (r.owner.equals(UNBOUND) && owner.equals(account))) {
                found.add(r.observer);
            }
        }
        return found;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static final class Registration<T> {
        final String owner;
        final Observer<T> observer;

        Registration(String owner, Observer<T> observer) {
            this.owner = owner;
            this.observer = observer;
        }
    }

    /** One account's conversation with one contact. */
    private static final class Session {
        final String contactId;
        final List<IMMessage> messages = new ArrayList<>();
        int unread;
        /** False once taken off the recent contacts, until the next message. */
        boolean listed = true;

        Session(String contactId) {
            this.contactId = contactId;
        }

        boolean holds(String uuid) {
            for (IMMessage m : messages) {
                if (m.getUuid().equals(uuid)) {
                    return true;
                }
            }
            return false;
        }

        void add(IMMessage message, boolean incoming) {
            messages.add(message);
            listed = true;
            if (incoming) {
                unread++;
            }
        }

        RecentContact snapshot() {
            IMMessage last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
            return new Recent(contactId, unread, last);
        }
    }

    private static final class Recent implements RecentContact {
        private final String contactId;
        private final int unread;
        private final String fromAccount;
        private final String messageId;
        private final String content;
        private final long time;

        Recent(String contactId, int unread, IMMessage last) {
            this.contactId = contactId;
            this.unread = unread;
            this.fromAccount = last == null ? contactId : last.getFromAccount();
            this.messageId = last == null ? null : last.getUuid();
            this.content = last == null ? null : last.getContent();
            this.time = last == null ? 0 : last.getTime();
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return SessionTypeEnum.P2P;
        }

        @Override
        public int getUnreadCount() {
            return unread;
        }

        @Override
        public String getRecentMessageId() {
            return messageId;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }
    }

    /** A finished call: the callback set on it is posted to the main looper. */
    static final class Result<T> implements AbortableFuture<T> {
        private final int code;
        private final T value;
        private boolean aborted;

        Result(int code, T value) {
            this.code = code;
            this.value = value;
        }

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            post(() -> {
                if (aborted) {
                    return;
                }
                if (code == ResponseCode.RES_SUCCESS) {
                    callback.onSuccess(value);
                } else {
                    callback.onFailed(code);
                }
            });
        }

        @Override
        public boolean abort() {
            aborted = true;
            return true;
        }
    }
}
