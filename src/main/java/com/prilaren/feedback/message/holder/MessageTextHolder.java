package com.prilaren.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.message.Message;
import com.prilaren.resources.R;

/** A text message, the user's on the right and replies on the left (by layout). */
public class MessageTextHolder extends RecyclerView.ViewHolder {

    public MessageTextHolder(View itemView) {
        super(itemView);
    }

    public void bind(Message message) {
        ((TextView) itemView.findViewById(R.id.tv_message)).setText(message.getContent());
    }
}
