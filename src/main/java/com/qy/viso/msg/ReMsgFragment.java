/*
 * Keeps one list of RecentContact entries, shared by the adapter and the clear dialog, and
 * refilled in place by refreshMessages. A refresh is started by the IM recent-contact observer, by
 * onResume, by render, or by a direct call. The observer is registered in onCreateView and removed
 * in onDestroyView, so it lives with the view, not with the fragment. Each query answer replaces
 * the whole list and redraws it.
 */
package com.qy.viso.msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.qy.viso.main.fragment.ActionFragment;
import com.qy.viso.msg.adapter.MsgTopAdapter;
import com.qy.viso.msg.session.SessionHelper;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ClearListDialog;
import app.textfilter.MaskCodec;

/**
 * The messages tab: the top row of fixed entries (MsgTopAdapter), then the signed-in user's 1:1
 * conversations from the IM, newest first, with the peer's name, the last message, its time and
 * the unread count. A row opens the chat; "clear" offers to mark all read or clear the list. The
 * list follows the IM's recent-contact changes while the tab exists, and MainActivity asks for a
 * refresh after each unread check.
 */
public class ReMsgFragment extends ActionFragment {

    /**
     * A filtered snapshot from the last query: only P2P sessions with a positive time. The adapter
     * reads it directly by position.
     */
    private final List<RecentContact> contacts = new ArrayList<>();
    private final ContactAdapter adapter = new ContactAdapter();
    /**
     * Assigned in onCreateView and used in the query callback, which first checks that the view
     * still exists.
     */
    private TextView emptyView;

    /**
     * Any change notice triggers a full requery instead of merging in the changed contacts.
     */
    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            refreshMessages();
        }
    };

    public static ReMsgFragment newInstance() {
        return new ReMsgFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_re_msg, container, false);
        RecyclerView list = root.findViewById(R.id.re_msg_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        emptyView = root.findViewById(R.id.re_msg_empty);
        RecyclerView topList = root.findViewById(R.id.re_msg_top_list);
        topList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        MsgTopAdapter topAdapter = new MsgTopAdapter(new ArrayList());
        topList.setAdapter(topAdapter);
        topAdapter.updateTopUsers(null);
        root.findViewById(R.id.re_msg_clear).setOnClickListener(v -> showClearDialog());
        // Paired with the removal in onDestroyView. A view that is created again registers again.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMessages();
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
        super.onDestroyView();
    }

    @Override
    public void render() {
        refreshMessages();
    }

    /** Marks every conversation read, or takes them all off the list (their messages stay). */
    private void showClearDialog() {
        final ClearListDialog dialog = new ClearListDialog(getContext());
        dialog.setClickListener(v -> {
            MsgService service = NIMClient.getService(MsgService.class);
            // A copy is iterated, so the loop is unaffected if contacts is cleared and refilled
            // while it runs.
            for (RecentContact contact : new ArrayList<>(contacts)) {
                // One listener serves both buttons: the unread button clears unread counts, and
                // any other button deletes the recent-contact entries.
                if (v.getId() == R.id.dialog_clear_unread_btn) {
                    service.clearUnreadCount(contact.getContactId(), SessionTypeEnum.P2P);
                } else {
                    service.deleteRecentContact2(contact.getContactId(), SessionTypeEnum.P2P);
                }
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /** Reloads the conversations from the IM. */
    public void refreshMessages() {
        // The query is asynchronous, so the list keeps its old contents until the callback runs.
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> result, Throwable exception) {
                        // The answer can arrive after the fragment was detached or its view
                        // destroyed. emptyView would then be stale, so the answer is dropped.
                        if (!isAdded() || getView() == null) {
                            return;
                        }
                        contacts.clear();
                        if (result != null) {
                            for (RecentContact contact : result) {
                                // Sessions of other types are left out, as are entries with a time
                                // of 0 or less.
                                if (contact.getSessionType() == SessionTypeEnum.P2P && contact.getTime() > 0) {
                                    contacts.add(contact);
                                }
                            }
                        }
                        // The list is redrawn in full because it was replaced wholesale. A null
                        // result leaves it empty, and the empty view shows.
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    private final class ContactAdapter extends RecyclerView.Adapter<ContactHolder> {
        @NonNull
        @Override
        public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ContactHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.re_msg_contact_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
            final RecentContact contact = contacts.get(position);
            final String name = UserInfoHelper.getUserDisplayName(contact.getContactId());
            // Requests the nickname and redraws the whole list when it arrives. The name shown for
            // now is whatever getUserDisplayName already returned.
            UserInfoHelper.loadNickname(contact.getContactId(), this::notifyDataSetChanged);
            holder.name.setText(name);
            // A received text shows with a non-friend's filtered words masked.
            String content = contact.getContent();
            // Masking applies only when the last message came from the peer (fromAccount equals
            // contactId). The user's own last message shows unchanged.
            if (contact.getContactId().equals(contact.getFromAccount()) && content != null) {
                content = MaskCodec.maskMessage(content, contact.getFromAccount());
            }
            holder.content.setText(content);
            holder.time.setText(TimeUtil.getTimeShowString2(contact.getTime()));
            int unread = contact.getUnreadCount();
            // Counts above 99 cap at the text "99+": e.g. 150 shows "99+" and 7 shows "7". A count
            // of 0 hides the badge.
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            // The name captured at bind time is passed to startP2PSession along with the contact
            // id.
            holder.itemView.setOnClickListener(v ->
                    SessionHelper.startP2PSession(v.getContext(), contact.getContactId(), null, name));
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }

    static final class ContactHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView content;
        final TextView time;
        final TextView unread;

        ContactHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.re_msg_item_name);
            content = itemView.findViewById(R.id.re_msg_item_content);
            time = itemView.findViewById(R.id.re_msg_item_time);
            unread = itemView.findViewById(R.id.re_msg_item_unread);
        }
    }
}
