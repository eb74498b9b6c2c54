/*
 * Shows a fixed list of preset questions, one row each, as the inner list of an option message.
 * The questions are copied at construction, so later changes to the caller's list don't show. A
 * tap on a row passes that row's question to the listener given at construction.
 */
package com.prilaren.feedback.message.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.resources.R;

import java.util.ArrayList;
import java.util.List;

/** The preset questions of an option message; a tap hands the question to the listener. */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

    public interface OptionClickListener {
        void onOptionClick(AppQuestion question);
    }

    private final List<AppQuestion> questions = new ArrayList<>();
    private final OptionClickListener listener;

    public OptionAdapter(List<AppQuestion> questions, OptionClickListener listener) {
        // A null list yields an empty adapter rather than failing.
        if (questions != null) {
            this.questions.addAll(questions);
        }
        this.listener = listener;
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        // The row's root view must be a TextView, since it is cast directly; its text comes from
        // the question's getContent.
        AppQuestion question = questions.get(position);
        ((TextView) holder.itemView).setText(question.getContent());
        // The tap reports the question captured at bind time; with a null listener, taps do
        // nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOptionClick(question);
            }
        });
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        OptionHolder(View itemView) {
            super(itemView);
        }
    }
}
