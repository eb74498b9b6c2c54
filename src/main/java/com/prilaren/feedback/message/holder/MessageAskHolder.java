/*
 * Binds the ask row's yes and no buttons to one listener, which gets true for yes and false for
 * no.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.resources.R;

/** The "solved?" item after a reply: yes or no goes to the listener. */
public class MessageAskHolder extends RecyclerView.ViewHolder {

    public interface AskClickListener {
        void onClick(boolean agree);
    }

    public MessageAskHolder(View itemView) {
        super(itemView);
    }

    /**
     * Both click handlers are replaced on each bind, so a recycled view reports to the newest
     * listener; a null listener leaves taps ignored.
     */
    public void bind(AskClickListener listener) {
        itemView.findViewById(R.id.btn_ask_yes).setOnClickListener(v -> {
            if (listener != null) listener.onClick(true);
        });
        itemView.findViewById(R.id.btn_ask_no).setOnClickListener(v -> {
            if (listener != null) listener.onClick(false);
        });
    }
}
