/*
 * Drives a home screen that shows the user's balance, a slide carousel, a grid of product
 * shortcuts, a sideways category list and a referral card. onResume refreshes the user and calls
 * loadData, which starts the slide, menu, category and settings loads independently. Only the
 * slide and category loads report back through onAllDataLoaded, and the loading view leaves its
 * initial state once both flags are set, which also clears initialLoad and may run the top-up
 * showcase. Four local broadcast receivers, registered in onViewCreated and unregistered in
 * onDestroyView, let other screens trigger a balance reload, the showcase, a menu badge refresh
 * and a new-feature badge check. Pending slide, category and user requests are cancelled when the
 * view is destroyed.
 */
package id.paprika.paprika;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.CategoriesAdapter;
import id.paprika.paprika.adapter.query.HomeMenuAdapter;
import id.paprika.paprika.adapter.query.SliderRecyclerAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Badge;
import id.paprika.paprika.api.model.Category;
import id.paprika.paprika.api.model.HomeMenu;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Setting;
import id.paprika.paprika.api.model.Slide;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.SlideRepository;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.base.ToolbarFragment;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.LastItemSpacingDecoration;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.AutoScrollRecyclerView;
import id.paprika.paprika.view.CategoriesDialog;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.LoadingView;
import id.paprika.paprika.view.MessageDialog;
import id.paprika.paprika.view.ShowcaseBuilder;
import id.paprika.paprika.view.SlideIndicator;
import id.paprika.paprika.view.SwipeRefreshLayout;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

import retrofit2.Call;
import retrofit2.Response;

public class PaprikaPointFragment extends ToolbarFragment {

	public static String transactionKey = "transaction";

	@BindView(R.id.app_bar_layout)
	AppBarLayout appBarLayout;
	@BindView(R.id.home_menu_list)
	public RecyclerView menusListView;
	@BindView(R.id.paprika_point_balance)
	protected TextView balanceView;
	@BindView(R.id.paprika_point_frozen_balance_container)
	protected View frozenBalanceContainer;
	@BindView(R.id.paprika_point_frozen_balance)
	protected TextView frozenBalanceView;
	@BindView(R.id.home_container_view)
	NestedScrollView scrollView;
	@BindView(R.id.home_invite_title)
	TextView inviteTitleView;
	@BindView(R.id.home_invite_description)
	TextView inviteDescriptionView;
	@BindView(R.id.home_invite_action)
	TextView inviteActionView;
	@BindView(R.id.home_invite_container)
	View inviteContainerView;
	@BindView(R.id.home_invite_image)
	ImageView inviteImageView;
	@BindView(R.id.home_loading_view)
	LoadingView loadingView;
	@BindView(R.id.paprika_point_slider_new)
	protected AutoScrollRecyclerView sliderView;
	@BindView(R.id.paprika_point_slider_container)
	protected View sliderContainer;
	@BindView(R.id.paprika_point_slide_indicator)
	protected SlideIndicator slideIndicatorView;
	@BindView(R.id.home_categories_list)
	public RecyclerView categoriesListView;
	@BindView(R.id.home_categories_more)
	public View categoriesMoreView;
	@BindView(R.id.swipe_layout)
	protected SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.paprika_point_search_container)
	protected View searchView;
	@BindView(R.id.paprika_point_top_up)
	protected View topUpView;
	@BindView(R.id.paprika_point_top_up_new_badge)
	protected View topUpBadgeView;
	@BindView(R.id.paprika_point_balance_verified)
	protected View verifiedView;
	@BindView(R.id.home_new_feature_indicator)
	View newFeatureIndicatorView;

	/**
	 * Cached signed-in user, null when logged out; bindUser renders it, and refresh callbacks
	 * replace it.
	 */
	private User user;
	/**
	 * Kept so onDestroyView can cancel a pull-to-refresh request still in flight.
	 */
	private Call<Result<User>> userCall;
	/**
	 * True until slides and categories have both finished once. While it is true, loadData resets
	 * the loading view and errors replace the screen; after that, load errors are not shown.
	 */
	private boolean initialLoad = true;
	private CategoriesAdapter categoriesAdapter;
	private boolean categoriesLoaded;
	/**
	 * Kept as one instance so it can be removed before it is added to the slider again, which
	 * keeps it from being applied twice.
	 */
	private RecyclerView.ItemDecoration gridItemDecoration;
	/**
	 * Reused across loads so old slides can show while a new request runs; set to null when the
	 * server returns no slides.
	 */
	private SliderRecyclerAdapter sliderAdapter;
	private boolean slidesLoaded;
	/**
	 * Slider position captured in onDestroyView and handed to the indicator after the next slide
	 * load; it starts at 0.
	 */
	private int savedSliderIndex;
	private Call<Result<List<Slide>>> slidesCall;

	/**
	 * Realm results for stored settings; the change listener is attached here so later writes
	 * rebind the referral card.
	 */
	private RealmResults<Setting> savedSettings;
	/**
	 * Created lazily by getSettingListener and then reused.
	 */
	private RealmChangeListener<RealmResults<Setting>> settingListener;
	/**
	 * Snapshot of the visible offer badge count; loadMenus rebuilds the menu adapter only when the
	 * live count differs from it.
	 */
	private int offerBadgeCount;
	/**
	 * Set by the showcase broadcast and cleared once the showcase is shown, so each broadcast
	 * leads to at most one show.
	 */
	private boolean showTopUpShowcase;
	private HomeMenuAdapter homeMenuAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Snapshot at creation; null means logged out. onResume picks up a login that happens
		// later.
		user = getCurrentUser();
		initialLoad = true;
		// Baseline so later loadMenus calls rebuild the grid only when the badge count has moved.
		offerBadgeCount = Badge.getVisibleOfferBadgeCount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.activity_paprika_point, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// All @BindView fields are null until this bind runs, so nothing above this line may touch
		// them.
		unbinder = ButterKnife.bind(this, view);

		// Pull-to-refresh re-fetches the user only when logged in; otherwise the spinner is
		// stopped at once because there is nothing to reload.
		swipeRefreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (user != null) {
					UserRepository repository = PaprikaApi.getRepository(UserRepository.class);
					userCall = repository.getMe();
					userCall.enqueue(new PaprikaSimpleCallback<User>() {
						@Override
						public void onSuccess(Call<Result<User>> call, Response<Result<User>> response,
												 Result<User> userResult, final User user) {
							// The response can arrive after the view is gone, so the spinner is
							// touched only while the fragment is added.
							if (isAdded()) {
								swipeRefreshLayout.setRefreshing(false);
							}
							// The user is stored first, and the field and the screen are updated
							// only in the store's success callback.
							User.setCurrentUser(user, new User.OnSetUserCallback() {
								@Override
								public void onSuccess() {
									// The callback parameter hides the field, so the qualified
									// this is needed to assign the fragment's copy.
									PaprikaPointFragment.this.user = user;
									if (isAdded()) {
										bindUser(PaprikaPointFragment.this.user);
									}
								}
							});
						}

						@Override
						public void onNoContent(Call<Result<User>> call, Response<Result<User>> response) {
							// No content, an API error and a network failure all just stop the
							// spinner; the balance on screen stays as it was.
							swipeRefreshLayout.setRefreshing(false);
						}

						@Override
						public void onFailure(Call<Result<User>> call, ApiError error) {
							swipeRefreshLayout.setRefreshing(false);
						}

						@Override
						public void onFailed(Call<Result<User>> call, Throwable error) {
							swipeRefreshLayout.setRefreshing(false);
						}
					});
				} else {
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		});
		// Shows the snapshot from onCreate right away; a null user renders a zero balance.
		bindUser(user);
		topUpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks the current user at click time rather than the cached field, so a login
				// made since creation counts.
				if (getCurrentUser() != null) {
					Intent intent = new Intent(getBaseActivity(), TopUpActivity.class);
					intent.putExtra("source", getString(R.string.track_property_top_up_source_home));
					startActivity(intent);
				} else {
					getBaseActivity().showDialogWithOnboarding(getBaseActivity(), getText(R.string.login_to_top_up),
							getString(R.string.track_property_onboarding_source_top_up));
				}
			}
		});

		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SearchOutletActivity.start(getBaseActivity());
			}
		});

		// Span count 1 with HORIZONTAL orientation lays the categories out in a single row that
		// scrolls sideways.
		categoriesListView.setLayoutManager(new GridLayoutManager(getBaseActivity(), 1, GridLayoutManager.HORIZONTAL,
				false));
		// Nested scrolling is turned off on all three lists so they scroll along with the
		// enclosing NestedScrollView instead of taking its gestures.
		categoriesListView.setNestedScrollingEnabled(false);

		// Four columns; the menu order set in loadMenus fills them row by row.
		menusListView.setLayoutManager(new GridLayoutManager(getBaseActivity(), 4));
		menusListView.setNestedScrollingEnabled(false);
		sliderView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		sliderView.setNestedScrollingEnabled(false);
		// Halts any fling on the slider before adapters are attached again.
		sliderView.stopScroll();
		if (gridItemDecoration == null) {
			gridItemDecoration = new LastItemSpacingDecoration(8, getBaseActivity());
		}
		sliderView.removeItemDecoration(gridItemDecoration);
		sliderView.addItemDecoration(gridItemDecoration);

		//prepare loading view
		loadingView.setErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry resets the loading view and starts all four loads again.
				loadingView.reset();
				loadData();
			}
		});

		//balance action
		frozenBalanceContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KYCActivity.start((Context) getBaseActivity(), getString(R.string.track_property_kyc_source_home));
			}
		});

		// The actions come from string resources, so senders must broadcast with the same strings;
		// each registration here is paired with an unregister in onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userReloadReceiver, new IntentFilter(getString(R.string.broadcast_action_reload_balance)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(topUpShowcaseReceiver, new IntentFilter(getString(R.string.broadcast_action_show_top_up_showcase)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(badgeReloadReceiver, new IntentFilter(getString(R.string.broadcast_action_reload_badge)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(appUpdatedReceiver, new IntentFilter(getString(R.string.broadcast_action_app_updated)));
	}

	/**
	 * A null user shows a zero balance and hides the frozen and verified views. Otherwise the
	 * frozen row appears only for a positive frozen balance (0.0 hides it), and the verified mark
	 * only when the KYC status equals User.KYC_STATUS_VERIFIED.
	 */
	private void bindUser(User user) {
		if (user != null) {
			balanceView.setText(TextFormatter.formatRupiah(user.getBalance()));
			if (user.getFrozenBalance() > 0) {
				frozenBalanceContainer.setVisibility(View.VISIBLE);
				frozenBalanceView.setText(getString(R.string.frozen_balance_placeholder,
						TextFormatter.formatRupiah(user.getFrozenBalance())));
			} else {
				frozenBalanceContainer.setVisibility(View.GONE);
			}
			if (user.getKycStatus().equals(User.KYC_STATUS_VERIFIED)) {
				verifiedView.setVisibility(View.VISIBLE);
			} else {
				verifiedView.setVisibility(View.GONE);
			}
		} else {
			balanceView.setText(TextFormatter.formatRupiah(0.0));
			frozenBalanceContainer.setVisibility(View.GONE);
			verifiedView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows or hides two indicators from flags kept in the sticky preferences; both flags default
	 * to false when absent.
	 */
	private void updateNewFeatureBadges() {
		if (PaprikaApi.getStickyPreference().getBoolean("ShowHomeNewProduct", false)) {
			// Posted to the scroll view so the menu grid has been laid out and its getTop values
			// are measured.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					// Scroll offset of the menu grid, the top of its grandparent plus the grid's
					// own top inside its parent; for example 600 + 40 gives 640.
					final int indicatorTop = ((View) menusListView.getParent().getParent()).getTop() + menusListView.getTop();
					newFeatureIndicatorView.setVisibility(View.VISIBLE);
					newFeatureIndicatorView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The app bar is collapsed and the offset recomputed at click time, so
							// the scroll target matches the current layout; tapping also clears
							// the flag so the indicator stays hidden later.
							appBarLayout.setExpanded(false);
							int indicatorTop = ((View) menusListView.getParent().getParent()).getTop() + menusListView.getTop();
							scrollView.smoothScrollTo(0, indicatorTop);
							newFeatureIndicatorView.setVisibility(View.GONE);
							SharedPreferences.Editor editor = PaprikaApi.getStickyPreference().edit();
							editor.putBoolean("ShowHomeNewProduct", false);
							editor.apply();
						}
					});
					// Replaces any earlier scroll listener; once the user scrolls to or past the
					// grid's offset, the indicator hides and the flag is cleared for good.
					scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
						@Override
						public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY,
									  int oldScrollX, int oldScrollY) {
							// isAdded guards against scroll events after the fragment is detached,
							// and the visibility check keeps the preference from being written
							// again on every scroll.
							if (isAdded() && scrollY >= indicatorTop && newFeatureIndicatorView.getVisibility() ==
									View.VISIBLE) {
								newFeatureIndicatorView.setVisibility(View.GONE);
								SharedPreferences.Editor editor = PaprikaApi.getStickyPreference().edit();
								editor.putBoolean("ShowHomeNewProduct", false);
								editor.apply();
							}
						}
					});
				}
			});
		} else {
			newFeatureIndicatorView.setVisibility(View.GONE);
		}
		// The badge forwards its click to the top-up button, so both follow the same login check.
		if (PaprikaApi.getStickyPreference().getBoolean("ShowTopUpBadges", false)) {
			topUpBadgeView.setVisibility(View.VISIBLE);
			topUpBadgeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					topUpView.performClick();
				}
			});
		} else {
			topUpBadgeView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only a logged-in user is reloaded; the field is updated even when detached, but the screen
	 * is rebound only while the fragment is added.
	 */
	private BroadcastReceiver userReloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (user != null) {
				user.updateUserInformation(new User.OnFetchUserCallback() {
					@Override
					public void onSuccess(User fetchedUser) {
						PaprikaPointFragment.this.user = fetchedUser;
						if (isAdded()) {
							bindUser(PaprikaPointFragment.this.user);
						}
					}
				});
			}
		}
	};

	/**
	 * If slides or categories have not loaded yet, onAllDataLoaded does nothing now; the flag
	 * stays set and the showcase appears once both loads call onAllDataLoaded.
	 */
	private BroadcastReceiver topUpShowcaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showTopUpShowcase = true;
			onAllDataLoaded();
		}
	};


	/**
	 * loadMenus reuses the adapter unless the offer badge count changed, so this reloads the grid
	 * and rebuilds it only when the badge differs.
	 */
	private BroadcastReceiver badgeReloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadMenus();
		}
	};

	/**
	 * Checks the new-feature and top-up badge flags again after an app update broadcast.
	 */
	private BroadcastReceiver appUpdatedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateNewFeatureBadges();
		}
	};

	/**
	 * Runs only while a showcase is requested and the fragment is added.
	 */
	private void showTopUpShowcase() {
		if (showTopUpShowcase && isAdded()) {
			int[] location = new int[2];
			topUpView.getLocationOnScreen(location);
			int width = topUpView.getWidth();
			int height = topUpView.getHeight();
			// Horizontal center of the button on screen: for an x of 300 and a width of 120, left
			// is 360.
			int left = location[0] + width / 2;
			// The vertical position is a fixed dp value converted to pixels, not the button's
			// measured screen y.
			int top = (int) DisplayUtils.dpToPx(95.0F, getBaseActivity());
			ShowcaseBuilder showcase = new ShowcaseBuilder.Builder(getBaseActivity())
					.focusRect(left, top, width, height)
					.title(getString(R.string.showcase_top_up_instruction), new OnViewInflateListener() {
						@Override
						public void onViewInflated(View view) {
							Analytics.logEventWithoutProperties(getString(R.string.track_screen_top_up_instruction), Analytics.Type.MIXPANEL);
						}
					})
					.completeListener(new ShowcaseBuilder.OnCompleteListener() {
						@Override
						public void onComplete() {
							// Finishing the showcase acts as a tap on the top-up button.
							topUpView.performClick();
						}
					})
					.dismissListener(new ShowcaseBuilder.ShowcaseListener() {
						@Override
						public void onDismissed(String id, boolean isNotActioned) {
							// When hosted by MainActivity, a dismissal marks its showcase as
							// pending and starts it only when the user acted on this one; a skip
							// below always starts it.
							if (getBaseActivity() instanceof MainActivity) {
								((MainActivity) getBaseActivity()).setShowcasePending(true);
								if (!isNotActioned) {
									((MainActivity) getBaseActivity()).startShowcase();
								}
							}
						}

						@Override
						public void onSkipped(String id) {
							if (getBaseActivity() instanceof MainActivity) {
								((MainActivity) getBaseActivity()).setShowcasePending(true);
								((MainActivity) getBaseActivity()).startShowcase();
							}
						}
					})
					.focusShape(FocusShape.ROUNDED_RECTANGLE)
					.roundRectRadius(getActivity().getResources().getDimensionPixelSize(R.dimen.corner_radius))
					.closeOnTouch()
					.showOnce(getActivity().getString(R.string.top_up_instruction_showcase))
					.build();
			// scroll back to the top before a showcase that has not been shown yet
			if (!showcase.isShownBefore()) {
				// The focus rectangle uses a fixed top, so the screen is brought back to its top
				// position before a first-time showcase.
				onInit();
			}
			showcase.show();
			// Cleared after showing, so a later onAllDataLoaded call does not repeat it without a
			// new broadcast.
			showTopUpShowcase = false;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupToolbar(true);
	}

	/**
	 * On the first load the loading view is reset so onAllDataLoaded or showError decides what
	 * replaces it; later loads keep the content visible and refresh it in place. Menus and
	 * settings do not take part in the completion check.
	 */
	public void loadData() {
		if (initialLoad) {
			loadingView.reset();
		} else {
			loadingView.showContent();
		}
		loadSlides();
		loadMenus();
		loadCategories();
		loadSettings();
	}

	/**
	 * API errors reach the screen only during the initial load and while attached; later failures
	 * leave the existing content in place.
	 */
	public void showInitialLoadApiError(ApiError error) {
		if (initialLoad && isAdded()) {
			loadingView.showError(ErrorMessages.getErrorMessage(getBaseActivity(), error), 1);
		}
	}

	/**
	 * ApiError takes the API-specific path; any other throwable is shown the same way with a
	 * different second argument, again only during the initial load.
	 */
	public void showError(Throwable error) {
		if (error instanceof ApiError) {
			showInitialLoadApiError((ApiError) error);
		} else if (initialLoad && isAdded()) {
			loadingView.showError(ErrorMessages.getErrorMessage(getBaseActivity(), error), 0);
		}
	}

	/**
	 * Called after slides and categories load and by the showcase broadcast. For example, if
	 * slides arrive first nothing happens, and the category success then shows the content; every
	 * later call after both flags are set passes the check again.
	 */
	public void onAllDataLoaded() {
		if (slidesLoaded && categoriesLoaded) {
			// Cleared even when detached, so a later attach does not return to the full-screen
			// loading state.
			initialLoad = false;
			if (isAdded()) {
				loadingView.showContent();
				// setElevation exists only from API 21.
				if (Build.VERSION.SDK_INT >= 21) {
					newFeatureIndicatorView.setElevation(DisplayUtils.dpToPx(4.0F, getActivity()));
				}
				showTopUpShowcase();
			}
		}
	}

	/**
	 * Requests the "home" slide set for the current region; the response handlers below run later,
	 * after the reattach at the end of this method.
	 */
	private void loadSlides() {
		slidesCall = PaprikaApi.getRepository(SlideRepository.class).getSlides("home", getRegion());
		slidesCall.enqueue(new PaprikaSimpleCallback<List<Slide>>() {
			@Override
			public void onSuccess(Call<Result<List<Slide>>> call, Response<Result<List<Slide>>> response,
									   Result<List<Slide>> listResult, List<Slide> slides) {
				if (isAdded()) {
					// keep the slider's scroll position across the adapter reset
					final Parcelable layoutStateCache = sliderView.getLayoutManager().onSaveInstanceState();
					slidesLoaded = true;
					// A non-empty list reuses the adapter through setSlides; an empty list drops
					// the adapter, hides the slider and stops auto-scroll.
					if (!slides.isEmpty()) {
						sliderContainer.setVisibility(View.VISIBLE);
						slideIndicatorView.setVisibility(View.VISIBLE);
						if (sliderAdapter == null) {
							sliderAdapter = new SliderRecyclerAdapter(getBaseActivity(), slides,
									Glide.with(PaprikaPointFragment.this),
									getString(R.string.track_property_show_slide_source_home));
						} else {
							sliderAdapter.setSlides(slides);
						}
						sliderView.setAdapter(sliderAdapter);
						sliderAdapter.loadObjects();
						sliderView.startAutoScroll();
						sliderView.setSlideIndicator(slideIndicatorView);
						sliderView.getLayoutManager().onRestoreInstanceState(layoutStateCache);
						// Puts the indicator back to the index saved in onDestroyView.
						sliderView.setupIndicatorState(savedSliderIndex);
					} else {
						sliderAdapter = null;
						sliderView.setAdapter(null);
						sliderContainer.setVisibility(View.GONE);
						sliderView.stopAutoScroll();
					}
					onAllDataLoaded();
				}
			}

			@Override
			public void onNoContent(Call<Result<List<Slide>>> call, Response<Result<List<Slide>>> response) {
				// No content counts as loaded with no slides, so it does not block the completion
				// check.
				slidesLoaded = true;
				sliderContainer.setVisibility(View.GONE);
				sliderView.stopAutoScroll();
				onAllDataLoaded();
			}

			@Override
			public void onFailure(Call<Result<List<Slide>>> call, ApiError error) {
				// slidesLoaded stays false on failure, so content is not shown until a later slide
				// request succeeds.
				showInitialLoadApiError(error);
			}

			@Override
			public void onFailed(Call<Result<List<Slide>>> call, Throwable error) {
				showError(error);
			}
		});
		// Runs right after enqueue, before any response, so cached slides show and scroll while
		// the request is in flight; it is skipped on the first load and after an empty response.
		if (sliderAdapter != null) {
			sliderView.setAdapter(sliderAdapter);
			sliderAdapter.loadObjects();
			sliderView.startAutoScroll();
		}
	}

	/**
	 * Rebuilds the grid when there is no adapter yet or the visible offer badge count changed. The
	 * addMenu order sets the grid order: 17 items in four columns give four full rows and a fifth
	 * row with only the offer item.
	 */
	private void loadMenus() {
		if (homeMenuAdapter == null ||
				offerBadgeCount != Badge.getVisibleOfferBadgeCount()) {
			offerBadgeCount = Badge.getVisibleOfferBadgeCount();
			homeMenuAdapter = new HomeMenuAdapter(getContext());
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_pulsa,
					R.drawable.home_mobile_topup,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(PulsaActivity.class);
						}
					}));
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_dataplan,
					R.drawable.home_data,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(DataPlanActivity.class);
						}
					}));
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_pln_postpaid,
					R.drawable.home_pln,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(PlnPostpaidActivity.class);
						}
					}));
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_pln_prepaid,
					R.drawable.home_pln_token,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(PlnPrepaidActivity.class);
						}
					}));
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_pdam,
					R.drawable.home_pdam,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(PDAMActivity.class);
						}
					}));
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_telkom,
					R.drawable.home_telkom,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(TelkomActivity.class);
						}
					}));
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_hp_postpaid,
					R.drawable.home_hp_postpaid,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(ProductHpPostpaidActivity.class);
						}
					}));
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_pgn,
					R.drawable.home_pgn,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(ProductPGNActivity.class);
						}
					}));
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_bpjs,
					R.drawable.home_health, true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(BPJSActivity.class);
						}
					}));
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_gopay,
					R.drawable.home_gopay,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(ProductGopayActivity.class);
						}
					}));
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_game_voucher,
					R.drawable.home_game_voucher,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(ProductGameVoucherActivity.class);
						}
					}));
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_multifinance,
					R.drawable.home_multi_finance,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(ProductMultifinanceActivity.class);
						}
					}));
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_bolt,
					R.drawable.home_bolt,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(ProductBoltActivity.class);
						}
					}));
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_tv_postpaid,
					R.drawable.home_tv_postpaid,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(ProductTvPostpaidActivity.class);
						}
					}));
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_tokocash,
					R.drawable.home_tokocash,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(ProductTokocashActivity.class);
						}
					}));
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_credit_card,
					R.drawable.home_credit_card_bill, true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProductActivity(ProductCreditCardActivity.class);
						}
					}));
			// Passes the count captured just above, so the number shown matches the one the next
			// comparison uses.
			homeMenuAdapter.addMenu(HomeMenu.newItem(R.string.home_menu_offer,
					R.drawable.home_offer,
					offerBadgeCount,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getContext(), ListBannerActivity.class);
							intent.putExtra("source", getString(R.string.track_property_list_offers_source_home));
							startActivity(intent);
						}
					}));
		}
		// The adapter may be rebuilt from a broadcast while detached; it is attached and loaded
		// only while the fragment is added.
		if (isAdded()) {
			menusListView.setAdapter(homeMenuAdapter);
			homeMenuAdapter.loadObjects();
		}
	}

	/**
	 * Started through the host activity, so the result for request code 13 goes to the activity;
	 * every product screen gets the same home source extra.
	 */
	private void startProductActivity(Class<?> clazz) {
		Intent intent = new Intent(getContext(), clazz);
		intent.putExtra("source", getString(R.string.track_property_product_source_home));
		getBaseActivity().startActivityForResult(intent, 13);
	}

	/**
	 * The adapter and its listeners are created once; each call attaches the adapter again and
	 * starts a new query.
	 */
	private void loadCategories() {
		if (categoriesAdapter == null) {
			categoriesAdapter = new CategoriesAdapter(getBaseActivity(), Glide.with(getBaseActivity()));
			categoriesAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(PaprikaObjectInterface item) {
					// The cast relies on this adapter yielding only Category items.
					Category category = (Category) item;
					openCategory(category);
				}

				public void openCategory(Category category) {
					OutletByCategoryActivity.start(getBaseActivity(), category.getId(), category.getName(),
							getString(R.string.track_property_show_category_source_home));
				}
			});
			categoriesAdapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Category>() {
				@Override
				public void onLoading() {
					// Visibility follows whether the adapter already holds items, so cached
					// categories stay visible while reloading.
					if (categoriesAdapter.isEmpty()) {
						categoriesListView.setVisibility(View.GONE);
					} else {
						categoriesListView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onSuccess(final List<Category> categories) {
					// Sets its completion flag before the visibility update; the "more" button
					// gets the list from this success and is replaced on each later success.
					categoriesLoaded = true;
					onAllDataLoaded();
					if (categoriesAdapter.isEmpty()) {
						categoriesListView.setVisibility(View.GONE);
					} else {
						categoriesListView.setVisibility(View.VISIBLE);
					}
					categoriesMoreView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							new CategoriesDialog(getBaseActivity(), categories).show();
						}
					});
				}

				@Override
				public void onFailure(Throwable e, boolean isNoContent) {
					// A no-content failure skips both the error display and the visibility update.
					if (!isNoContent) {
						showError(e);
						if (categoriesAdapter.isEmpty()) {
							categoriesListView.setVisibility(View.GONE);
						} else {
							categoriesListView.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			categoriesAdapter.setHideIfEmpty(true);
		}

		categoriesListView.setAdapter(categoriesAdapter);
		categoriesAdapter.loadObjects();
	}

	/**
	 * Reads the stored settings, attaches the change listener, shows the referral card only if the
	 * remote config flag is on and a setting exists, then starts an async fetch whose stored
	 * result reaches the listener.
	 */
	private void loadSettings() {
		savedSettings = Setting.getSavedSetting();
		savedSettings.addChangeListener(getSettingListener());
		if (com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean(getString(R.string.firebase_show_invite))
				&& !savedSettings.isEmpty()) {
			bindReferral(savedSettings.first());
		} else {
			inviteContainerView.setVisibility(View.GONE);
		}
		Setting.fetchSettingAsync();
	}

	private RealmChangeListener<RealmResults<Setting>> getSettingListener() {
		// One listener instance is reused for every settings query this fragment makes.
		if (settingListener == null) {
			settingListener = new RealmChangeListener<RealmResults<Setting>>() {
				@Override
				public void onChange(RealmResults<Setting> element) {
					// Rebinds from the first stored setting after a change, only while the
					// fragment is added.
					if (isAdded() && !savedSettings.isEmpty()) {
						bindReferral(savedSettings.first());
					}
				}
			};
		}
		return settingListener;
	}

	private void bindReferral(Setting setting) {
		// A null setting leaves the card as it is.
		if (setting != null) {
			inviteContainerView.setVisibility(View.VISIBLE);
			inviteTitleView.setText(setting.getReferralTitle());
			inviteDescriptionView.setText(setting.getReferralDescription());
			inviteActionView.setText(setting.getReferralAction());
			inviteActionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A logged-out user gets a message dialog whose action opens onboarding
					// instead of the invite screen.
					if (getCurrentUser() != null) {
						InviteActivity.start(getContext(), getString(R.string.track_property_invite_friends_source_home));
					} else {
						MessageDialog dialog = new MessageDialog(getContext(), getString(R.string.login_to_invite_friends));
						dialog.setDialogAction(new CustomDialog.DialogAction() {
							@Override
							public void onAction() {
								getBaseActivity().openOnboarding(getString(R.string.track_property_onboarding_source_home_invite));
							}
						});
						dialog.show();
					}
				}
			});
		}
	}

	public void trackHomeScreen() {
		Analytics.logEventWithoutProperties(getString(R.string.track_screen_home), getAnalyticsType());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logs the home screen event each time the fragment starts.
		trackHomeScreen();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateNewFeatureBadges();
		// A login made since onCreate resets initialLoad and categoriesLoaded so the loading view
		// gates the content again for the new user.
		if (user == null && getCurrentUser() != null) {
			user = getCurrentUser();
			initialLoad = true;
			categoriesLoaded = false;
		}
		if (user != null) {
			// This callback binds the fetched user without storing it in the field, unlike the
			// broadcast receiver.
			user.updateUserInformation(new User.OnFetchUserCallback() {
				@Override
				public void onSuccess(User fetchedUser) {
					if (isAdded()) {
						bindUser(fetchedUser);
					}
				}
			});
		}
		// Every resume reloads all four sources.
		loadData();
	}
	@Override
	public void onDestroyView() {
		// Read before super.onDestroyView, while sliderView is still bound, so the next slide load
		// can restore the position.
		savedSliderIndex = sliderView.getCurrentIndex();
		cancelCall(userCall);
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userReloadReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(topUpShowcaseReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(badgeReloadReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(appUpdatedReceiver);
		// The category adapter outlives the view, so its pending queries are cancelled here.
		if (categoriesAdapter != null) {
			categoriesAdapter.cancelCalls();
		}
		cancelCall(slidesCall);
	}

	@Override
	public void onInit() {
		super.onInit();
		scrollView.smoothScrollTo(0, 0);
		appBarLayout.setExpanded(true, true);
	}

}
