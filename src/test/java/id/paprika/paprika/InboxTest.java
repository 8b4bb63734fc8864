/*
 * Drives the inbox screens from start to finish against the app's repositories. Each test signs
 * in, or stays a guest, starts an activity from an intent, acts on its views, and then checks both
 * what the screen shows and what ConversationRepository returns. inbox() starts MainActivity on
 * the inbox tab, list() finds the conversations fragment's view, FeedTest.row picks a row, and
 * open() turns the intent a tap started into a running ListMessagesActivity. Conditions that
 * depend on asynchronous loading are polled through waitFor rather than checked once.
 */
package id.paprika.paprika;

import static id.paprika.paprika.FeedTest.row;
import static id.paprika.paprika.FeedTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.Conversation;
import id.paprika.paprika.api.model.Message;
import id.paprika.paprika.api.repository.ConversationRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Inbox: the conversations tab, archiving, the messages of a conversation, starting one, the help chat. */
public class InboxTest extends AppTest {

    /**
     * Resolves the conversation repository from PaprikaApi, so tests can check server state
     * directly instead of relying on what the screens display.
     */
    static ConversationRepository repo() {
        return PaprikaApi.getRepository(ConversationRepository.class);
    }

    /**
     * Fetches a conversation's messages synchronously with execute(), so the tests can compare the
     * count and order the server holds after a send.
     */
    static List<Message> messages(String conversationId) throws Exception {
        return repo().getMessages(conversationId, null, 20).execute().body().getData();
    }

    /**
     * Region and sign-in come first because MainActivity loads the inbox for the signed-in user.
     * The "tab" extra selects TAB_INBOX, and the method returns only once the list shows the test
     * outlet's conversation.
     */
    static MainActivity inbox() throws Exception {
        chooseRegion();
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("tab", MainActivity.TAB_INBOX);
        MainActivity main = start(MainActivity.class, intent);
        waitFor(() -> shows(list(main), "Kopi Senja"));
        return main;
    }

    static View list(MainActivity main) {
        // Searches the attached fragments for the ListConversationsFragment and returns its root
        // view; the AssertionError below means the inbox tab was never created.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ListConversationsFragment) return f.getView();
        throw new AssertionError("no inbox");
    }

    /** Taps the item of the pop-up menu the screen shows. */
    static void choose(Activity activity, int itemId) {
        // Pop-up menus are drawn as separate windows, so the window manager's shadow is asked for
        // every window view it holds instead of searching the activity's own layout.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View window : windows.getViews()) {
            ListView items = find(window, ListView.class);
            // The items != null check skips windows without a ListView. Each item's id is compared
            // with the wanted menu id, and performItemClick passes i as both the position and the
            // row id.
            for (int i = 0; items != null && i < items.getAdapter().getCount(); i++)
                if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                    items.performItemClick(null, i, i);
                    return;
                }
        }
        // Reached when no window holds a matching item, which fails the test at the menu step.
        throw new AssertionError("no menu");
    }

    /** Scrolls the list down a little, as the user does looking for a row. */
    static boolean scroll(RecyclerView list) {
        // Always returns false. Used after || inside waitFor, this makes a row not yet found
        // trigger another poll after the list moves 100 pixels down.
        list.scrollBy(0, 100);
        return false;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search: returns the view itself when it matches, otherwise the first match
        // among its descendants in child order, or null when the tree has none.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static ListMessagesActivity open(Activity from) throws Exception {
        // Asserts that the tap started ListMessagesActivity before starting it, then waits for the
        // conversation's last message to appear, so callers get a chat whose messages are loaded.
        Intent intent = next(from);
        assertEquals(ListMessagesActivity.class.getName(), intent.getComponent().getClassName());
        ListMessagesActivity chat = start(ListMessagesActivity.class, intent);
        waitFor(() -> shows(chat.findViewById(R.id.messages_list), "Yes, every day."));
        return chat;
    }

    @Test
    public void unreadConversationOpensReadAndReply() throws Exception {
        MainActivity main = inbox();
        // The first row is the unread conversation: it previews the last message, and its badge
        // shows one unread message.
        View row = row(list(main), R.id.objects_list, 0);
        assertTrue(shows(row, "Yes, every day."));
        assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.conversation_badge)).getText().toString());
        row.performClick();
        ListMessagesActivity chat = open(main);
        // Opening the chat must mark the conversation read on the server, so the repository is
        // polled until its unread count drops to 0.
        waitFor(() -> repo().getConversations(null, 0).execute().body().getData().get(0).getUnreadsCount() == 0);

        ((EditText) chat.findViewById(R.id.messages_input)).setText("   ");
        // A whitespace-only text is sent first and must be dropped. If it went out, it would sit
        // at index 2 and the content check below would fail.
        chat.findViewById(R.id.messages_send).performClick();
        ((EditText) chat.findViewById(R.id.messages_input)).setText("Is there parking?");
        chat.findViewById(R.id.messages_send).performClick();
        // The one real message brings "cv1" to three messages, with the new one last at index 2.
        waitFor(() -> messages("cv1").size() == 3);
        assertEquals("Is there parking?", messages("cv1").get(2).getContent());
        assertTrue(shows(chat.findViewById(R.id.messages_list), "Is there parking?"));
    }

    @Test
    public void sendPickedImageCompressed() throws Exception {
        MainActivity main = inbox();
        row(list(main), R.id.objects_list, 0).performClick();
        ListMessagesActivity chat = open(main);
        chat.findViewById(R.id.messages_pick_image).performClick();
        // A 40 by 30 ARGB bitmap is written as a PNG into the cache directory, so the picker
        // result can point at a real file through a file Uri.
        File photo = new File(chat.getCacheDir(), "shop.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the intent the pick button started with RESULT_OK and the file's Uri, as a
        // system picker would.
        shadowOf(chat).receiveResult(next(chat), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The composer shows an attachment preview once an image is chosen. After sending, the
        // third message must carry an image URL and the preview must be hidden again.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_composer_attachment).getVisibility());
        chat.findViewById(R.id.messages_send).performClick();
        waitFor(() -> messages("cv1").size() == 3 && messages("cv1").get(2).getImageUrl() != null);
        assertEquals(View.GONE, chat.findViewById(R.id.message_composer_attachment).getVisibility());
    }

    @Test
    public void archiveAllThenOpenFromArchive() throws Exception {
        MainActivity main = inbox();
        // The right toolbar button opens the pop-up menu that choose() then taps.
        main.findViewById(R.id.paprika_toolbar_button_right1).performClick();
        choose(main, R.id.archive_all);
        // Archiving all conversations empties the server's list, and the screen then shows its
        // empty text.
        waitFor(() -> repo().getConversations(null, 0).execute().body().getData().isEmpty());
        waitFor(() -> shows(list(main), "No conversations"));

        // The left toolbar button starts the archive screen, whose intent is then started
        // directly.
        main.findViewById(R.id.paprika_inbox_toolbar_button_left).performClick();
        Intent intent = next(main);
        ListArchivedConversationsActivity archive = start(ListArchivedConversationsActivity.class, intent);
        // The row is checked for null first because the archive list may not have laid out any row
        // when polling begins.
        waitFor(() -> row(archive.getWindow().getDecorView(), R.id.objects_list, 0) != null
                && shows(row(archive.getWindow().getDecorView(), R.id.objects_list, 0), "Kopi Senja"));
        row(archive.getWindow().getDecorView(), R.id.objects_list, 0).performClick();
        // Tapping the archived conversation must still open its chat with the messages loaded.
        open(archive);
    }

    @Test
    public void startConversationWithSearchedOutlet() throws Exception {
        chooseRegion();
        signIn();
        SearchOutletConversationActivity search = start(SearchOutletConversationActivity.class, new Intent());
        EditText query = search.findViewById(R.id.search_query_input);
        query.setText("Salon");
        // IME_ACTION_SEARCH triggers the search the same way the keyboard's search key does.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = search.findViewById(R.id.list_outlets);
        waitFor(() -> row(results, R.id.list_outlets, 0) != null && shows(results, "Salon Ayu"));
        row(results, R.id.list_outlets, 0).performClick();
        // A one-element array holds the intent because the waitFor lambda can only assign into an
        // effectively final variable.
        final Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = next(search)) != null);
        // Starting a conversation passes the outlet's name and the new conversation's id. The
        // server then holds two conversations, and one of them has that id.
        assertEquals("Salon Ayu", opened[0].getStringExtra("conversationName"));
        List<Conversation> all = repo().getConversations(null, 0).execute().body().getData();
        assertEquals(2, all.size());
        assertTrue(all.stream().anyMatch(c -> c.getId().equals(opened[0].getStringExtra("conversationId"))));
    }

    @Test
    public void messageNotificationFindsTheOutletConversation() throws Exception {
        chooseRegion();
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListMessagesActivity.class);
        // The notification source plus an outletId, with no conversation id, must be enough for
        // the chat screen to find the existing outlet conversation.
        intent.putExtra("source", RuntimeEnvironment.getApplication().getString(R.string.track_property_show_conversation_source_notification));
        intent.putExtra("outletId", "o1");
        ListMessagesActivity chat = start(ListMessagesActivity.class, intent);
        waitFor(() -> shows(chat.findViewById(R.id.messages_list), "Yes, every day."));
        // The server still holds one conversation, so the existing one was reused rather than a
        // second one created.
        assertEquals(1, repo().getConversations(null, 0).execute().body().getData().size());
    }

    @Test
    public void guestSearchResultAsksToLogIn() throws Exception {
        // No signIn here, so the user searches as a guest.
        chooseRegion();
        SearchOutletConversationActivity search = start(SearchOutletConversationActivity.class, new Intent());
        EditText query = search.findViewById(R.id.search_query_input);
        query.setText("Kopi");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = search.findViewById(R.id.list_outlets);
        waitFor(() -> row(results, R.id.list_outlets, 0) != null);
        row(results, R.id.list_outlets, 0).performClick();
        // A guest tapping a result gets a dialog asking them to log in, and no screen is started.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), search.getString(R.string.login_to_start_conversation)));
        assertEquals(null, next(search));
    }

    /** Signs in, starts the app, taps the More tab and then the row; the screen the row starts. */
    static Intent fromMore(String rowText) throws Exception {
        chooseRegion();
        signIn();
        // StartActivity with ACTION_MAIN is launched as a normal app start; the intent it routes
        // to is then used to start MainActivity.
        StartActivity launch = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        final Intent[] routed = new Intent[1];
        waitFor(() -> (routed[0] = next(launch)) != null);
        MainActivity main = start(MainActivity.class, routed[0]);
        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(MainActivity.TAB_MORE).select();
        waitFor(() -> main.findViewById(R.id.items_list) != null);
        RecyclerView settings = main.findViewById(R.id.items_list);
        // Tries to click the row with the wanted text and scrolls when it is absent, repeating
        // until the row is clicked or waitFor times out.
        waitFor(() -> FeedTest.click(settings, rowText) || scroll(settings));
        // Returns the intent the row's tap started, without starting it, so the caller can check
        // and run it.
        return next(main);
    }

    @Test
    public void customerServiceChatGetsTheVisitor() throws Exception {
        Intent chat = fromMore("Customer service");
        // The customer service row opens CustomZopimActivity, which must show the signed-in user's
        // name.
        assertEquals(CustomZopimActivity.class.getName(), chat.getComponent().getClassName());
        CustomZopimActivity zopim = start(CustomZopimActivity.class, chat);
        assertTrue(texts(zopim).contains("Sari Dewi"));
    }
}
