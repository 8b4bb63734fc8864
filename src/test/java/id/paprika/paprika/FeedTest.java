/*
 * Exercises the social feed screen against the server, opened with a Notification source extra and
 * considered ready once the post text "Great latte!" is visible. Small view-tree helpers find
 * visible text, click the nearest clickable ancestor of a text, and fetch a list row or a tab's
 * fragment view. After each action the test polls the server's copy of the post, so a check passes
 * only once the change has reached the server, not just the screen. The last test checks that a
 * guest's tap is refused and that nothing reaches the server.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import id.paprika.paprika.adapter.query.PostAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.Badge;
import id.paprika.paprika.api.model.Post;
import id.paprika.paprika.api.repository.PostRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Social feed: the public and own feeds opened as a post notification opens them, like, comment, delete. */
public class FeedTest extends AppTest {

    /**
     * Region and sign-in must be set before the feed starts, since the screen reads them when it
     * loads.
     */
    static SocialFeedActivity openFeed() throws Exception {
        chooseRegion();
        signIn();
        return showFeed();
    }

    /**
     * Opens without signing in, so the guest test can reuse it.
     */
    static SocialFeedActivity showFeed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialFeedActivity.class);
        intent.putExtra("source", "Notification");
        SocialFeedActivity feed = start(SocialFeedActivity.class, intent);
        waitFor(() -> shows(feed.getWindow().getDecorView(), "Great latte!"));
        return feed;
    }

    /** Whether a visible text under the view holds the part. */
    static boolean shows(View view, String part) {
        // An invisible view hides its whole subtree, so text under a GONE or INVISIBLE parent
        // never matches; matching is by containment.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), part)) return true;
        return false;
    }

    /** Clicks the clickable view holding the text (false when none is shown yet). */
    static boolean click(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        // Unlike shows, the text must match exactly.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            // Walks up from the text to the first ancestor with a click listener, as a tap on the
            // text would reach it, and stops when the parent is no longer a View.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                if (v.hasOnClickListeners()) return v.performClick();
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** The item view the list shows at the adapter position (null until laid out). */
    static View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null until the list has laid out that position.
        return holder == null ? null : holder.itemView;
    }

    static View tab(SocialFeedActivity feed, int position) {
        // Fragments in the manager's order; the tests use 0 for the public feed and 1 for the
        // user's own.
        Fragment fragment = feed.getSupportFragmentManager().getFragments().get(position);
        return fragment.getView();
    }

    static Post stored(String id) throws Exception {
        return PaprikaApi.getRepository(PostRepository.class).getPost(id).execute().body().getData();
    }

    @Test
    public void likeAndCommentOnPublicPost() throws Exception {
        SocialFeedActivity feed = openFeed();
        View page = tab(feed, 0);
        page.findViewById(R.id.social_like_container).performClick();
        // The screen's adapter flips the first post to liked once the server answers.
        waitFor(() -> ((Post) ((PostAdapter) ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter()).getObjects().get(0)).isLiked());
        page.findViewById(R.id.social_like_container).performClick();
        // A second tap unlikes, so the server count returns to 0.
        waitFor(() -> stored("p1").getLikesCount() == 0);

        // Tapping the row opens the comments dialog.
        row(page, R.id.recycler_view, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView comments = dialog.findViewById(R.id.comment_list);
        // Two rows are awaited: the post and its existing comment.
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        // Row 1 is bound only after scrolling to it.
        comments.scrollToPosition(1);
        waitFor(() -> shows(comments, "Will come back."));
        // An empty send comes first; the wait for a count of 2 would time out if it had posted
        // too.
        dialog.findViewById(R.id.comment_send).performClick();
        ((EditText) dialog.findViewById(R.id.comment_input)).setText("See you tomorrow");
        dialog.findViewById(R.id.comment_send).performClick();
        waitFor(() -> stored("p1").getCommentsCount() == 2);
        // Scrolled again so row 1 is rebound after the list changed.
        comments.scrollToPosition(1);
        waitFor(() -> shows(comments, "See you tomorrow"));
    }

    @Test
    public void deleteOwnPostFromMyFeed() throws Exception {
        SocialFeedActivity feed = openFeed();
        View page = tab(feed, 1);
        // The own feed loads asynchronously, so its first row may not be laid out yet.
        waitFor(() -> row(page, R.id.recycler_view, 0) != null);
        View delete = row(page, R.id.recycler_view, 0).findViewById(R.id.social_delete_post);
        // The delete control shows on the user's own post.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_button).performClick();
        // Polls the server's own feed for the chosen region until it is empty.
        waitFor(() -> PaprikaApi.getRepository(PostRepository.class).getMyFeed(null, "jkt").execute().body().getData().isEmpty());
        waitFor(() -> !shows(page, "Great latte!"));
    }

    @Test
    public void postNotificationOpensItsComments() throws Exception {
        chooseRegion();
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialFeedActivity.class);
        intent.putExtra("source", "Notification");
        intent.putExtra("postId", "p1");
        // A postId extra opens that post's comments straight away.
        start(SocialFeedActivity.class, intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView comments = dialog.findViewById(R.id.comment_list);
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        assertTrue(shows(comments, "Great latte!"));
    }

    @Test
    public void seeingPublicFeedClearsItsBadge() throws Exception {
        // Two unread posts, last seen p1, stored before the feed opens.
        Badge unread = new Badge();
        unread.setBadge(2);
        unread.setLastId("p1");
        Badge.setBadge(unread, Badge.TYPE_PUBLIC_FEED, "jkt", () -> { });
        openFeed();
        // Seeing the feed zeroes the count but keeps p1 as the current id.
        waitFor(() -> Badge.getBadgeCount(Badge.TYPE_PUBLIC_FEED, "jkt") == 0);
        assertEquals("p1", Badge.getBadgeCurrentId(Badge.TYPE_PUBLIC_FEED, "jkt"));
    }

    @Test
    public void guestLikeAsksToLogInAndSendsNothing() throws Exception {
        chooseRegion();
        SocialFeedActivity feed = showFeed();
        tab(feed, 0).findViewById(R.id.social_like_container).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), feed.getString(R.string.login_to_comment_or_like)));
        // Signed in only afterwards to read the server's copy; a like count of 0 shows the guest
        // tap sent nothing.
        signIn();
        assertEquals(0, stored("p1").getLikesCount());
    }
}
