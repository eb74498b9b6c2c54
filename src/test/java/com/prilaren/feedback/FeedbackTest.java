/*
 * Robolectric tests drive the feedback screen, its message storage and its session state against a
 * FeedbackServer built from a JSON resource. Each test gets a new server in startServer, and its
 * URL is written into the "feedback_config" shared preferences before any screen starts.
 * stopServer shuts the server afterwards. The helpers read messages straight out of the
 * RecyclerView's adapter, so checks see the adapter's list rather than what happens to be laid
 * out. Replies arrive asynchronously, so every check that waits on them goes through
 * TestApp.await, which polls a condition.
 */
package com.prilaren.feedback;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.MessageManager;
import com.prilaren.feedback.message.MessageType;
import com.prilaren.feedback.message.QuestionState;
import com.prilaren.feedback.message.TalkManager;
import com.prilaren.feedback.message.adapter.MessageAdapter;
import com.prilaren.resources.R;
import com.prilaren.xefx.App;
import com.prilaren.xefx.Start;
import com.prilaren.xefx.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import feedbackserver.FeedbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Replaced in each startServer call, so no test reuses an earlier test's server.
     */
    private FeedbackServer server;

    @Before
    public void startServer() throws Exception {
        // The relative path resolves against the working directory, so the tests must run from the
        // module directory.
        server = new FeedbackServer(new File("src/test/resources/feedback_server.json"));
        // commit() writes synchronously, unlike apply(), so the URL is stored before the test body
        // launches anything.
        App.context.getSharedPreferences("feedback_config", Context.MODE_PRIVATE).edit()
                .putString("server_url", server.getUrl()).commit();
    }

    @After
    public void stopServer() {
        // Runs after every test, including failed ones, so the server is always shut down.
        server.stop();
    }

    private static List<Message> shown(FeedbackActivity activity) {
        // Assumes recycler_view holds a MessageAdapter and returns that adapter's message list,
        // including messages that are not laid out.
        return ((MessageAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter()).getMessages();
    }

    /**
     * Compares content by exact equality, whatever the message type.
     */
    private static boolean shows(FeedbackActivity activity, String text) {
        for (Message m : shown(activity)) {
            if (text.equals(m.getContent())) return true;
        }
        return false;
    }

    /**
     * True once any ASK-type message is in the adapter's list.
     */
    private static boolean hasAsk(FeedbackActivity activity) {
        for (Message m : shown(activity)) {
            if (m.getType() == MessageType.ASK) return true;
        }
        return false;
    }

    @Test
    public void questionGetsItsAutoReplyThenSolvedAskAndHistoryLoads() throws Exception {
        FeedbackActivity activity = (FeedbackActivity) Start.launch(Start.intentFor(FeedbackActivity.class.getName(), null));
        // After the greeting arrives, the questions are expected to be the last message in the
        // list.
        assertTrue(TestApp.await(() -> shows(activity, "Hi! Pick a question below or tell us what happened.")));
        List<Message> list = shown(activity);
        Message options = list.get(list.size() - 1);
        assertEquals(MessageType.OPTION, options.getType());

        // The list is measured and laid out by hand so that a view holder exists for the last
        // position. Without this, findViewHolderForAdapterPosition can return null.
        activity.findViewById(R.id.recycler_view).measure(1080, 1920);
        activity.findViewById(R.id.recycler_view).layout(0, 0, 1080, 1920);
        // The OPTION row's item view is itself a RecyclerView of questions, and it also needs its
        // own measure and layout before its children exist.
        RecyclerView optionList = (RecyclerView) ((RecyclerView) activity.findViewById(R.id.recycler_view))
                .findViewHolderForAdapterPosition(list.size() - 1).itemView;
        optionList.measure(1080, 1920);
        optionList.layout(0, 0, 1080, 1920);
        TextView first = (TextView) optionList.getChildAt(0);
        assertEquals("Where is my exported video?", first.getText().toString());
        // Tapping a question must post it as the user's message and bring both the auto reply and
        // an ASK message.
        first.performClick();
        assertTrue(TestApp.await(() -> shows(activity, "Export saves to your gallery; allow storage access in Settings.") && hasAsk(activity)));
        assertTrue(shows(activity, "Where is my exported video?"));

        ((TextView) activity.findViewById(R.id.et_input)).setText("the app had a crash");
        // The typed text is sent through the send button, as a user would send it.
        activity.findViewById(R.id.btn_send).performClick();
        assertTrue(TestApp.await(() -> shows(activity, "Sorry about the crash. Updating to the newest version fixes most of them.")));

        // A second, freshly built activity must show both earlier user messages, so they have to
        // come back from stored or loaded history rather than from the first activity's adapter.
        ActivityController<FeedbackActivity> again = Robolectric.buildActivity(FeedbackActivity.class).setup();
        assertTrue(TestApp.await(() -> shows(again.get(), "the app had a crash") && shows(again.get(), "Where is my exported video?")));
        // Tears down the second instance so that its lifecycle ends inside the test.
        again.pause().stop().destroy();
    }

    /** Opened over the launcher, the auto replies come before the session's state has loaded. */
    @Test
    public void theFirstOpenOverTheLauncherShowsTheQuestions() throws Exception {
        // A launch with no class name comes first, so the feedback screen opens on top of it.
        Start.launch(Start.intentFor(null, null));
        FeedbackActivity activity = (FeedbackActivity) Start.launch(Start.intentFor(FeedbackActivity.class.getName(), null));
        // Passes as soon as any OPTION message is shown, without waiting for a particular text.
        assertTrue(TestApp.await(() -> shown(activity).stream().anyMatch(m -> m.getType() == MessageType.OPTION)));
    }

    @Test
    public void messagesKeepTheirKindThroughTheServerAndLocalStorage() throws Exception {
        // Three kinds of message: a user message, an auto reply flagged REPLY_QUES and a plain
        // auto reply. The checks below expect the flagged reply to report as neither user message
        // nor auto reply.
        List<Message> sent = java.util.Arrays.asList(Message.createUserTextMessage("hi"),
                Message.createAutoReplyTextMessage("about your question", Message.ReplyFlag.REPLY_QUES),
                Message.createAutoReplyTextMessage("welcome"));
        // failed[0] holds the callback's flag and starts true, so a callback that never runs
        // cannot pass. failed[1] records that the callback ran at all.
        boolean[] failed = {true, false};
        MessageManager.getInstance().sendMessages(sent, f -> { failed[0] = f; failed[1] = true; });
        assertTrue(TestApp.await(() -> failed[1]));
        assertFalse(failed[0]);
        // A one-slot array lets the lambda store its result, since captured locals must be
        // effectively final.
        List<Message>[] history = new List[1];
        MessageManager.getInstance().loadHistoryPage(0, (f, needLogin, messages) -> history[0] = messages);
        assertTrue(TestApp.await(() -> history[0] != null));
        // The same checks run over both local storage and page 0 from the server, so kind and
        // order must survive both paths.
        for (List<Message> back : java.util.Arrays.asList(MessageManager.getInstance().loadLocalMessages(), history[0])) {
            assertEquals(3, back.size());
            assertTrue(back.get(0).isUserMessage());
            assertFalse(back.get(1).isUserMessage() || back.get(1).isAutoReply());
            assertTrue(back.get(2).isAutoReply());
            // Message ids must rise in send order: the first message's id is below the third's.
            assertTrue(back.get(0).getMsgId() < back.get(2).getMsgId());
        }
    }

    /** Opens the screen, waits for the questions, then pulls to refresh as a swipe does; false while it still spins. */
    private static boolean pullStops(boolean serverDown) throws Exception {
        FeedbackActivity activity = (FeedbackActivity) Start.launch(Start.intentFor(FeedbackActivity.class.getName(), null));
        assertTrue(TestApp.await(() -> shown(activity).stream().anyMatch(m -> m.getType() == MessageType.OPTION)));
        if (serverDown) {
            // The URL is changed only after the questions have shown, so only the refresh that
            // follows uses it.
            App.context.getSharedPreferences("feedback_config", Context.MODE_PRIVATE).edit()
                    .putString("server_url", "http://127.0.0.1:1/").commit();
        }
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // Reads SwipeRefreshLayout's private listener field so that onRefresh can be called as a
        // swipe would call it, without touch events. This depends on that field name.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, as a swipe does, so the return value shows whether the
        // screen's code turned it off.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        return TestApp.await(() -> !refresh.isRefreshing());
    }

    /** A fresh conversation counts as solved: a pull to refresh after its auto replies still ends. */
    @Test
    public void aPullToRefreshOnASolvedConversationStops() throws Exception {
        // Uses the server as started.
        assertTrue(pullStops(false));
    }

    @Test
    public void aPullToRefreshThatCannotReachTheServerStops() throws Exception {
        // The refresh runs with the server URL replaced in preferences.
        assertTrue(pullStops(true));
    }

    /** A question left open age ms ago: after a restart, is the conversation reset (solved)? */
    private static boolean solvedAfterRestart(long age) throws Exception {
        // State 0 with a resolve time age ms in the past is saved, so that startSession finds it.
        QuestionState state = new QuestionState();
        state.setState(0);
        state.setAskResolveTime(System.currentTimeMillis() - age);
        state.save();
        boolean[] loaded = {false};
        // The session's last step hands on the local messages, after the state is loaded and checked.
        TalkManager.getInstance().setListener((TalkManager.TalkListener) java.lang.reflect.Proxy.newProxyInstance(
                FeedbackTest.class.getClassLoader(), new Class<?>[]{TalkManager.TalkListener.class},
                (proxy, method, args) -> loaded[0] |= method.getName().equals("onLocalMessagesLoaded")));
        // The proxy sets loaded[0] once onLocalMessagesLoaded is called, and every other listener
        // call leaves it unchanged.
        TalkManager.getInstance().startSession();
        assertTrue(TestApp.await(() -> loaded[0]));
        // isSolved is read before release.
        boolean solved = TalkManager.getInstance().isSolved();
        TalkManager.getInstance().release();
        return solved;
    }

    @Test
    public void anOpenQuestionStaysWithinTheHour() throws Exception {
        // With resolveTimeout T, the resolve time is T minus 60 s in the past, one minute short of
        // the limit, so the question must stay open.
        assertFalse(solvedAfterRestart(TalkManager.resolveTimeout - 60_000));
    }

    @Test
    public void anOpenQuestionResetsAfterTheHour() throws Exception {
        // One millisecond past the limit, so the session must reset the conversation to solved.
        assertTrue(solvedAfterRestart(TalkManager.resolveTimeout + 1));
    }
}
