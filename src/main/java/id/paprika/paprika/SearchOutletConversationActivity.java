/*
 * Lets the user search outlets by typing a query, then opens a conversation with the outlet they
 * tap. Typing is debounced: each text change shows the searching status and schedules a search 750
 * ms later on a fresh Timer, cancelling the previous one, while the keyboard's search action
 * searches at once. Each search replaces the adapter with a new SearchOutletConversationAdapter
 * and cancels the old one's calls. Its listener updates the status overlay only when the callback
 * comes from the adapter still held in the field, so late results from an abandoned query are
 * ignored. Tapping an outlet fetches its conversation and opens ListMessagesActivity, and any
 * result coming back from that screen closes this one.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.SearchOutletConversationAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Conversation;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ConversationRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.DividerDecoration;
import id.paprika.paprika.service.Analytics;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class SearchOutletConversationActivity extends BaseActivity {
    /**
     * Created lazily by getTextWatcher, so the same watcher instance is returned on every call.
     */
    private TextWatcher textWatcher;
    /**
     * Adapter of the most recent search, null until the first one. Listener callbacks compare
     * against it to drop reports from superseded queries.
     */
    private SearchOutletConversationAdapter adapter;
    /**
     * Pending debounce timer, or null when no search is scheduled. It is replaced on every text
     * change and set to null when its task runs or when the activity is destroyed.
     */
    Timer searchTimer;

    @BindView(R.id.search_query_input)
    protected EditText searchView;

    @BindView(R.id.search_back)
    protected ImageButton backButton;

    @BindView(R.id.search_clear)
    protected ImageButton clearButton;

    @BindView(R.id.progress_bar_container)
    protected FrameLayout progressBarContainer;

    @BindView(R.id.progress_bar_caption)
    protected TextView progressBarCaption;

    @BindView(R.id.progress_bar)
    protected ProgressBar progressBar;

    @BindView(R.id.list_outlets)
    protected RecyclerView outletsList;

    /**
     * Never reassigned in this class, so onCreate always selects the existing text and opens the
     * keyboard.
     */
    private boolean focusOnStart = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_outlet_conversation_search);
        // The lines below use the injected views, so binding must come first or they would throw
        // NullPointerException.
        ButterKnife.bind(this);

        outletsList.setLayoutManager(new LinearLayoutManager(this));
        outletsList.addItemDecoration(new DividerDecoration(this, 4, R.color.divider_color));
        // On a freshly created activity the field is still null, so the list stays empty until the
        // first search.
        if (adapter != null) {
            outletsList.setAdapter(adapter);
        }

        setUpSearchView(focusOnStart);
    }

    private void setUpSearchView(boolean focus) {
        if (focus) {
            // Selecting all text means the first typed character replaces whatever query is
            // already there.
            searchView.selectAll();
            showKeyboard(searchView);
        }

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides the overlay and schedules a
                // timer that empties the list.
                searchView.setText("");
                searchView.requestFocus();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is consumed; returning false for other actions leaves
                // them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = v.getText().toString();

                    // Searches right away instead of waiting out the 750 ms delay.
                    search(query);

                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        searchView.addTextChangedListener(getTextWatcher());
    }

    private TextWatcher getTextWatcher() {
        if (textWatcher == null) {
            this.textWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Captured as final so the delayed task searches the text exactly as it was at
                    // this keystroke.
                    final String query = searchView.getText().toString();

                    // A non-empty query clears the old results and shows the searching caption
                    // immediately, before the delayed search starts. An empty query only hides the
                    // overlay.
                    if (query.length() > 0 && outletsList != null) {
                        outletsList.setAdapter(null);
                        showStatus(3, null);
                    } else if (query.length() == 0) {
                        progressBarContainer.setVisibility(View.GONE);
                    }

                    /*
                    * User is typing
                    * Prevent api call by cancelling previous timer
                     */

                    if (searchTimer != null) {
                        // Drops the previous keystroke's scheduled search. For example, typing
                        // "abc" within 750 ms leaves only the timer for "abc" to fire.
                        searchTimer.cancel();
                    }
                    // A new Timer is made per change because a cancelled java.util.Timer throws
                    // IllegalStateException if asked to schedule again.
                    final Timer timer = new Timer();
                    searchTimer = timer;

                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's background thread, but views may only
                            // be touched on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Another keystroke may have replaced searchTimer between this
                                    // task being posted and running; the identity check discards
                                    // this stale run.
                                    if (searchTimer != timer) {
                                        return;
                                    }
                                    // Marks that no search is pending any more.
                                    searchTimer = null;
                                    if (query.length() > 0) {
                                        search(query);
                                    } else {
                                        // If the query is still empty after the delay, the list is
                                        // left blank.
                                        outletsList.setAdapter(null);
                                    }
                                }
                            });
                        }
                    }, 750L);

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
        }

        return this.textWatcher;
    }

    // 0: idle, 1: no result, 2: failed, 3: loading
    private void showStatus(int status, String message) {
        // Any other value matches no case and leaves the overlay as it is. Statuses 1 and 2 hide
        // the spinner but keep the caption visible; only 3 shows the spinner.
        switch (status) {
            case 0:
                progressBarContainer.setVisibility(View.GONE);
                break;
            case 1:
                progressBarCaption.setText(getString(R.string.no_search_result));
                progressBar.setVisibility(View.GONE);
                progressBarContainer.setVisibility(View.VISIBLE);
                break;
            case 2:
                // message is read only in this case; every other case takes its caption from a
                // string resource or shows none.
                progressBarCaption.setText(message);
                progressBar.setVisibility(View.GONE);
                progressBarContainer.setVisibility(View.VISIBLE);
                break;
            case 3:
                progressBarCaption.setText(getString(R.string.searching));
                progressBar.setVisibility(View.VISIBLE);
                progressBarContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The old adapter's calls are cancelled first so its responses stop. The new adapter is stored
     * in the field before loadObjects runs, which the listener's identity checks rely on.
     */
    private void search(final String query) {
        if (adapter != null) {
            adapter.cancelCalls();
        }
        adapter = new SearchOutletConversationAdapter(this, Glide.with(this), query);

        adapter.setListener(new SearchOutletConversationAdapter.ConversationListener() {

            @Override
            public void onFetchSucceeded(List<Outlet> outlets, SearchOutletConversationAdapter adapter) {
                // The parameter named adapter shadows the field, hence the qualified this to reach
                // the activity's current adapter.
                if (SearchOutletConversationActivity.this.adapter == adapter) {
                    // A null or empty list shows the no-result caption; otherwise the overlay is
                    // hidden so the list shows.
                    if (outlets == null || outlets.isEmpty()) {
                        showStatus(1, null);
                    } else {
                        showStatus(0, null);
                    }
                }
            }

            @Override
            public void onFetchFailed(String reason, SearchOutletConversationAdapter fetchAdapter) {
                // Here adapter is the activity field, compared against the adapter reporting the
                // failure.
                if (adapter == fetchAdapter) {
                    showStatus(2, reason);
                }
            }

            @Override
            public void onFetchStarted(SearchOutletConversationAdapter fetchAdapter) {
                if (adapter == fetchAdapter) {
                    showStatus(3, null);
                }
            }
        });

        adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PaprikaObjectInterface obj) {
                // The cast assumes every clickable item this adapter delivers is an Outlet.
                openConversation((Outlet)obj);
            }

            public void openConversation(Outlet outlet) {
                // Without a logged-in user no request is made and the onboarding dialog is shown
                // instead.
                if (getCurrentUser() != null) {
                    ConversationRepository conversationRepository = PaprikaApi.getRepository(
                            ConversationRepository.class);
                    // Every outcome of the request below calls hideLoading, so the loading message
                    // is always dismissed.
                    showMessage(getString(R.string.loading));
                    conversationRepository.getConversation(outlet.getId()).enqueue(new PaprikaSimpleCallback() {
                        @Override
                        public void onSuccess(Call call, Response response, Result result, Object object) {
                            handleConversation(call, response, result, (Conversation) object);
                        }

                        public void handleConversation(Call<Result<Conversation>> call, Response<Result<Conversation>> response, Result<Conversation> result, Conversation conversation) {
                            hideLoading();
                            // Request code 23 is the value onActivityResult checks to close this
                            // screen.
                            ListMessagesActivity.startForResult(SearchOutletConversationActivity.this, 23, conversation.getId(),
                                    conversation.getName(),
                                    getString(R.string.track_property_show_conversation_source_search_conversation));
                        }

                        @Override
                        public void onNoContent(Call call, Response response) {
                            hideLoading();
                        }

                        @Override
                        public void onFailure(Call call, ApiError error) {
                            hideLoading();
                            showApiError(error);
                        }

                        @Override
                        public void onFailed(Call call, Throwable t) {
                            hideLoading();
                            showThrowableError(t);
                        }
                    });
                } else {
                    showDialogWithOnboarding(SearchOutletConversationActivity.this,
                            getText(R.string.login_to_start_conversation),
                            getString(R.string.track_property_onboarding_source_search_conversation));
                }
            }
        });
        // Retrying reruns search with the same query, which builds and installs a fresh adapter.
        adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                search(query);
            }
        });

        outletsList.setAdapter(adapter);
        adapter.loadObjects();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result from the conversation screen, whatever its resultCode, closes the search
        // screen as well.
        if (requestCode == 23) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels in-flight calls and the pending timer so no callback or delayed search touches
        // this activity after it is destroyed.
        if (adapter != null) {
            adapter.cancelCalls();
        }
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
    }

    @Override
    public void initLayout() {
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_search_conversation), getAnalyticsType());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen event on every resume, not only on first creation.
        initLayout();

        if (searchTimer != null) {
            // A search scheduled before the user left the screen is dropped on return rather than
            // run late.
            searchTimer.cancel();
        }
    }
}
