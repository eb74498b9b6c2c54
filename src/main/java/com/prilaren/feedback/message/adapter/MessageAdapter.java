/*
 * Holds the chat items in display order, oldest first, and maps each item to one of four row
 * kinds: user text, reply text, option list and ask. The screen changes the list only through
 * these methods, and each one notifies RecyclerView. History pages are prepended, local and new
 * messages appended, and option or ask items removed by type. The listeners set here are handed to
 * holders at bind time, so rows already bound keep the listener they were given.
 */
package com.prilaren.feedback.message.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.MessageType;
import com.prilaren.feedback.message.holder.MessageAskHolder;
import com.prilaren.feedback.message.holder.MessageOptionHolder;
import com.prilaren.feedback.message.holder.MessageTextHolder;
import com.prilaren.resources.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The chat list: texts (the user's and replies), preset question options and the "solved?" ask. */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for the user's own texts. 3 lies outside MessageType's values 0 to 2, so it can't
     * collide with them; reply texts keep TEXT's 0.
     */
    private static final int USER_TEXT = 3;

    private final List<Message> messages = new ArrayList<>();
    private OptionAdapter.OptionClickListener optionClickListener;
    private MessageAskHolder.AskClickListener askClickListener;

    public void setOptionClickListener(OptionAdapter.OptionClickListener listener) {
        optionClickListener = listener;
    }

    public void setAskClickListener(MessageAskHolder.AskClickListener listener) {
        askClickListener = listener;
    }

    /** A copy of the list; hand it back through setMessages. */
    public List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    /**
     * Replaces everything. list must not be null, since addAll would throw.
     */
    public void setMessages(List<Message> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /** An older history page goes before what is shown. */
    public void prependMessages(List<Message> list) {
        // Inserts the page's items in their own order before index 0, so an oldest-first page
        // stays oldest first ahead of the shown items. A null list throws here, unlike in
        // addLocalMessages.
        messages.addAll(0, list);
        notifyDataSetChanged();
    }

    public void addLocalMessages(List<Message> list) {
        // A null list is ignored.
        if (list != null) {
            messages.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void addMessage(Message message) {
        messages.add(message);
        // Only the new last row is announced, so the other rows keep their views.
        notifyItemInserted(messages.size() - 1);
    }

    /** The oldest server id shown, where the next older history page starts; 0 when none. */
    public long getHistoryCursor() {
        // Scans from the top and skips ids of 0 or below, e.g. local items not yet given a server
        // id. With ids [0, 57, 58] the cursor is 57.
        for (Message message : messages) {
            if (message.getMsgId() > 0) {
                return message.getMsgId();
            }
        }
        return 0;
    }

    public void removeOptions() {
        removeType(MessageType.OPTION);
    }

    /** Offers the question again as an option. */
    public void addQuestion(AppQuestion question) {
        addMessage(Message.createOptionMessage(Collections.singletonList(question)));
    }

    /** The id of the reply the ask item follows. */
    public long getAskMessageId() {
        // Starts at 1 because the ask item needs an item before it, so an ask at index 0 is
        // skipped. For [reply 12, ask] this returns 12.
        for (int i = 1; i < messages.size(); i++) {
            if (messages.get(i).isAskType()) {
                return messages.get(i - 1).getMsgId();
            }
        }
        return -1;
    }

    public void removeAskItem() {
        removeType(MessageType.ASK);
    }

    private void removeType(MessageType type) {
        // The iterator's own remove is used, so deleting during the scan doesn't throw
        // ConcurrentModificationException. Every item of the type is removed, and the whole list
        // refreshes even if none matched.
        Iterator<Message> iterator = messages.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getType() == type) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    public int getMessageCount() {
        return messages.size();
    }

    public int getLastPosition() {
        return messages.size() - 1;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        // Only texts are split by sender; option and ask items use their typeValue as the view
        // type.
        if (message.getType() == MessageType.TEXT && message.isUserMessage()) {
            return USER_TEXT;
        }
        return message.getType().typeValue;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is what getItemViewType returned: 1 and 2 pick the option and ask holders, and
        // anything else a text holder.
        if (viewType == MessageType.OPTION.typeValue) {
            return new MessageOptionHolder(inflater.inflate(R.layout.item_feedback_options, parent, false));
        }
        if (viewType == MessageType.ASK.typeValue) {
            return new MessageAskHolder(inflater.inflate(R.layout.item_feedback_ask, parent, false));
        }
        // 3 gets the user layout and 0 the reply layout.
        int layout = viewType == USER_TEXT ? R.layout.item_feedback_text_user : R.layout.item_feedback_text_reply;
        return new MessageTextHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Message message = messages.get(position);
        // Dispatch follows the holder's class, so text holders of both layouts bind the same way.
        if (holder instanceof MessageOptionHolder) {
            ((MessageOptionHolder) holder).bind(message, optionClickListener);
        } else if (holder instanceof MessageAskHolder) {
            ((MessageAskHolder) holder).bind(askClickListener);
        } else {
            ((MessageTextHolder) holder).bind(message);
        }
    }
}
