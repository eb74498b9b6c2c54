/*
 * Shows an option message's questions in a nested vertical list; the row's root view must be a
 * RecyclerView.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.adapter.OptionAdapter;

/** The list of preset questions. */
public class MessageOptionHolder extends RecyclerView.ViewHolder {

    /**
     * The layout manager is set once per view; each bind only swaps the adapter.
     */
    public MessageOptionHolder(View itemView) {
        super(itemView);
        ((RecyclerView) itemView).setLayoutManager(new LinearLayoutManager(itemView.getContext()));
    }

    /**
     * A new OptionAdapter on each bind picks up the bound message's questions and the current
     * listener.
     */
    public void bind(Message message, OptionAdapter.OptionClickListener listener) {
        ((RecyclerView) itemView).setAdapter(new OptionAdapter(message.getQuestions(), listener));
    }
}
