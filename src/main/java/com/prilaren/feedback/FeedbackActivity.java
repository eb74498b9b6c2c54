/*
 * Runs the feedback chat screen. It shows the conversation from TalkManager in a RecyclerView,
 * sends typed text, and turns option and ask-item clicks into TalkManager calls. onCreate binds
 * the views, builds the list and then subscribes to TalkManager. TalkManager callbacks may arrive
 * off the main thread; each is skipped once the activity is inactive and otherwise applied to the
 * adapter through runOnUiThread. TalkManager is released in onPause when finishing, otherwise in
 * onDestroy.
 */
package com.prilaren.feedback;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.keyboard.KeyboardVisibilityListener;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.TalkManager;
import com.prilaren.feedback.message.callback.SendCallback;
import com.prilaren.feedback.message.adapter.MessageAdapter;
import com.prilaren.feedback.message.adapter.OptionAdapter;
import com.prilaren.feedback.message.holder.MessageAskHolder;
import com.prilaren.resources.R;

import java.util.Iterator;
import java.util.List;

public class FeedbackActivity extends Activity {

    /**
     * True until onCreate and again from onDestroy. isInactive reads it so late callbacks do
     * nothing.
     */
    private boolean detached = true;
    /**
     * Set when onPause sees the activity finishing and releases TalkManager, so onDestroy skips a
     * second release.
     */
    private boolean finishedByPause = false;

    /**
     * Set when auto replies load for a solved conversation. From then on, arriving history pages
     * are dropped instead of shown.
     */
    private boolean waitingForSync = false;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * True while a history page request is outstanding. Cleared when a page or the history end
     * arrives.
     */
    private boolean loading;
    private MessageAdapter adapter;

    private EditText inputView;
    private View sendButton;

    private RelativeLayout tipLayout;

    private Toast toast;

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Removing through the iterator avoids a ConcurrentModificationException while deleting inside
     * the loop.
     */
    private void removeAskItems(List<Message> list) {
        if (list == null) return;
        Iterator<Message> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isAskType()) {
                iterator.remove();
            }
        }
    }

    // Inserts an ask item right after the last unanswered support reply
    private void appendAskItem(List<Message> list) {
        if (list == null) return;

        // Later matches overwrite earlier ones. Example: unreplied support messages at indexes 1
        // and 3 give lastIndex 3 and insert the ask item at 4. If the one at 3 has been replied
        // to, the item goes in at 2. With no match, nothing is inserted.
        int lastIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            Message message = list.get(i);
            if (!message.isAutoReply() && !message.isUserMessage() && !message.isTalkBoutEnd()) {
                if (!TalkManager.getInstance().hasRepliedSince(message.getMsgId())) {
                    lastIndex = i;
                }
            }
        }

        if (lastIndex != -1) {
            Message askItem = Message.createAskMessage();
            list.add(lastIndex + 1, askItem);
        }
    }

    private void bindViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);

        inputView = findViewById(R.id.et_input);

        sendButton = findViewById(R.id.btn_send);

        tipLayout = findViewById(R.id.tip_layout);

        setupSendButton();
        setupBackButton();

        setupKeyboardListener();
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is created here, before subscribeMessages, because the callbacks and
        // listeners all write to it.
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(inputView);
                // Returning false leaves the event to the RecyclerView, so scrolling still works
                // while the keyboard is hidden.
                return false;
            }
        });

        refreshLayout.setColorSchemeColors(Color.BLACK, Color.GRAY);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores pulls while a page is loading. The adapter's history cursor selects the
                // next older page.
                if (loading) return;

                loading = true;
                TalkManager.getInstance().loadHistoryPage(adapter.getHistoryCursor());
            }
        });

        adapter.setOptionClickListener(new OptionAdapter.OptionClickListener() {
            @Override
            public void onOptionClick(AppQuestion question) {
                // Options are removed before asking. If sending fails, the question is added back
                // and the tip is shown.
                adapter.removeOptions();
                TalkManager.getInstance().askQuestion(question, new SendCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        // The callback may come off the main thread, so the view changes are
                        // posted with runOnUiThread.
                        if (!isInactive() && !success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addQuestion(question);
                                    tipLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                });
            }
        });

        adapter.setAskClickListener(new MessageAskHolder.AskClickListener() {
            @Override
            public void onClick(boolean agree) {
                // The id is read before removeAskItem runs at the end.
                long msgId = adapter.getAskMessageId();

                // Agreeing calls resetConversation and declining calls markAgentPending, each
                // followed by its own local reply string.
                if (agree) {
                    TalkManager.getInstance().resetConversation(msgId);
                    TalkManager.getInstance().showAutoReplyText(getString(R.string.ask_yes_reply));
                } else {
                    TalkManager.getInstance().markAgentPending(msgId);
                    TalkManager.getInstance().showAutoReplyText(getString(R.string.ask_no_reply));
                }
                adapter.removeAskItem();
            }
        });
    }

    private void subscribeMessages() {
        TalkManager.getInstance().setListener(new TalkManager.TalkListener() {
            @Override
            public void onRefresh() {
                if (isInactive()) return;

                showErrorToast();
            }

            @Override
            public void onHistoryLoaded(final long cursor, final List<Message> messages) {
                if (isInactive()) return;

                // Captured when the callback arrives, not when the posted runnable runs.
                final boolean dropped = waitingForSync;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        loading = false;

                        // The spinner and loading flag are reset even for a dropped page, so later
                        // pulls can still request pages.
                        if (dropped) return;

                        if (messages != null && messages.size() != 0) {
                            appendAskItem(messages);

                            // Cursor 0 is the first page and replaces the list. Any other cursor
                            // is an older page placed in front.
                            if (cursor == 0) {
                                adapter.setMessages(messages);
                            } else {
                                adapter.prependMessages(messages);
                            }

                            if (adapter.getMessageCount() > 1) {
                                recyclerView.scrollToPosition(adapter.getLastPosition());
                            }
                        }
                    }
                });
            }

            @Override
            public void onNewMessage(final Message message) {
                if (isInactive()) return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addMessage(message);
                        recyclerView.scrollToPosition(adapter.getLastPosition());
                        // After a message is shown, TalkManager is asked for the next auto reply.
                        TalkManager.getInstance().sendNextAutoReply();
                    }
                });
            }

            @Override
            public void onMessagesAdded(final List<Message> messages) {
                if (isInactive()) return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<Message> list = adapter.getMessages();

                        // Old ask items are removed before the new messages are added, so after
                        // appendAskItem at most one remains.
                        removeAskItems(list);

                        list.addAll(messages);
                        appendAskItem(list);

                        adapter.setMessages(list);

                        recyclerView.scrollToPosition(adapter.getLastPosition());
                    }
                });
            }

            @Override
            public void onAutoRepliesLoaded() {
                if (isInactive()) return;

                // For a solved conversation, the auto reply is restarted and later history pages
                // are dropped. Otherwise the tip is shown.
                if (TalkManager.getInstance().isSolved()) {
                    waitingForSync = true;
                    TalkManager.getInstance().restartAutoReply();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tipLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onLocalMessagesLoaded(final List<Message> messages) {
                if (isInactive()) return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Local messages are shown only into an empty list, so they never replace
                        // history already displayed.
                        if (adapter != null && adapter.getItemCount() <= 0) {
                            adapter.addLocalMessages(messages);

                            if (adapter.getMessageCount() > 1) {
                                recyclerView.scrollToPosition(adapter.getLastPosition());
                            }

                            if (!TalkManager.getInstance().isSolved()) {
                                tipLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }

            @Override
            public void onNoAutoReply() {
                if (isInactive()) return;

                showErrorToast();
            }

            @Override
            public void onHistoryEnd() {
                if (isInactive()) return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        loading = false;
                    }
                });
                showErrorToast();
            }

            @Override
            public void onConversationReset() {
                if (isInactive()) return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tipLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        // The listener is set before these calls, so callbacks they trigger reach this activity.
        TalkManager.getInstance().startSession();
        TalkManager.getInstance().loadHistoryPage(0);
        TalkManager.getInstance().loadAutoReplies();
    }

    private void setupKeyboardListener() {
        new KeyboardVisibilityListener(getWindow().getDecorView(), new KeyboardVisibilityListener.KeyboardListener() {
            @Override
            public void onKeyboardShown(int realHeight) {
                // Keeps the newest message in view when the keyboard opens.
                if (adapter.getMessageCount() > 0) {
                    recyclerView.scrollToPosition(adapter.getLastPosition());
                }
            }

            @Override
            public void onKeyboardHidden() {

            }
        });
    }

    private void showErrorToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One Toast is created lazily and shown again on later errors. Posting the work
                // lets callers on any thread use this method.
                if (toast == null) {
                    toast = Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_error_tip), Toast.LENGTH_SHORT);
                }

                toast.show();
            }
        });
    }

    public void setupSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: "  hi " sends "hi". The field is cleared even when the trimmed text is
                // empty, and in that case nothing is sent.
                String input = inputView.getText().toString().trim();
                inputView.setText("");

                if (input.length() <= 0) return;
                TalkManager.getInstance().sendText(input);
                hideKeyboard(inputView);
            }
        });
    }

    public void setupBackButton() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard while the window token is still valid, before back handling
                // may finish the activity.
                hideKeyboard(inputView);
                onBackPressed();
            }
        });
    }

    public boolean isInactive() {
        // True after onDestroy or once finishing has begun. Callbacks use it to skip work.
        return detached || isFinishing();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        detached = false;
        bindViews();
        setupList();
        subscribeMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        detached = true;
        // Releases here only when onPause did not, for example when the activity was not finishing
        // at pause time.
        if (!finishedByPause) {
            TalkManager.getInstance().release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases TalkManager as soon as a finishing screen pauses, without waiting for
        // onDestroy.
        if (isFinishing()) {
            finishedByPause = true;
            TalkManager.getInstance().release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
