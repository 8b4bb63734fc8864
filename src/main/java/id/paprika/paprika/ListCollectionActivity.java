/*
 * Shows a pull-to-refresh, endlessly scrolling list of either outlets or banners from one
 * collection, with the collection id, type and name read from the launching intent. onCreate sets
 * up the toolbar and the list, then onRefresh builds the adapter once through setupAdapter and
 * starts a load. The adapter's result callback stores the collection code and header, which later
 * drive impression saving in onPause. The collection type picks the adapter class, the item click
 * target, the analytics "Type" property and the impression kind, so these four must stay in step.
 * onDestroy cancels the adapter's pending calls.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.BannerCollectionAdapter;
import id.paprika.paprika.adapter.query.OutletCollectionAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.BannerImpression;
import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.Impression;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.result.BannerCollectionItemResult;
import id.paprika.paprika.api.model.result.OutletCollectionItemResult;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.List;

public class ListCollectionActivity extends BaseActivity
    implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

  @BindView(R.id.objects_list) protected RecyclerView itemsList;
  @BindView(R.id.swipe_layout) protected SwipeRefreshLayout swipeRefreshLayout;

  PaprikaApiRecyclerAdapter adapter;

  private Header header;

  private String collectionId;
  private String collectionType;
  private String collectionName;
  private String collectionCode;

  public static void start(Context context) {
    Intent starter = new Intent(context, ListCollectionActivity.class);
    // CLEAR_TOP with SINGLE_TOP brings an existing instance in the task to the front and drops the
    // activities above it, delivering the intent to that instance rather than creating a new one.
    starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    context.startActivity(starter);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.list_recycler_refresh);
    ButterKnife.bind(this);

    // All three extras may be null; updateTitle falls back when the name is missing.
    collectionId = getIntent().getStringExtra("collectionId");
    collectionType = getIntent().getStringExtra("collectionType");
    collectionName = getIntent().getStringExtra("collectionName");

    setupToolbar();
    showDefaultToolbar();
    updateTitle();
    showBackButton();
    showLoadingBackButton();

    itemsList.setLayoutManager(new LinearLayoutManager(this));
    swipeRefreshLayout.setOnRefreshListener(this);

    // A fresh instance has no adapter, so the first refresh both builds it and loads it; otherwise
    // the existing adapter is only reattached to the list.
    if (adapter == null) {
      onRefresh();
    } else {
      setupAdapter();
    }
  }

  /**
   * Builds the adapter, its listeners and the error retry only on the first call; every call then
   * attaches it to the list and hooks infinite loading, so repeated refreshes reuse one adapter
   * and its loaded pages.
   */
  private void setupAdapter() {

    if (adapter == null) {

      PaprikaApiRecyclerAdapter.OnItemClickListener listener;

      switch (collectionType) {
        case "outlet":
          adapter = new OutletCollectionAdapter(this, Glide.with(this), collectionId, new OutletCollectionAdapter.OutletCollectionListener() {
            @Override public void onResult(OutletCollectionItemResult result) {
              if (result.getCollection() != null) {
                // The code is only known after the first result arrives; until then onPause saves
                // no impression.
                collectionCode = result.getCollection().getCode();
              }
              header = result.getHeader();
            }
          });

          listener = new PaprikaApiRecyclerAdapter.OnItemClickListener() {
            @Override public void onItemClick(PaprikaObjectInterface object) {
              openOutlet((Outlet) object);
            }

            public void openOutlet(Outlet outlet) {
              ShowOutletActivity.start(ListCollectionActivity.this, outlet,
                  getString(R.string.track_property_show_outlet_source_show_collection),
                  "ListCollection");
            }
          };
          break;
        case "banner":
          adapter = new BannerCollectionAdapter(this, Glide.with(this), collectionId, new BannerCollectionAdapter.BannerCollectionListener() {
            @Override public void onResult(BannerCollectionItemResult result) {
              if (result.getCollection() != null) {
                collectionCode = result.getCollection().getCode();
              }
              header = result.getHeader();
            }
          });
          listener = new PaprikaApiRecyclerAdapter.OnItemClickListener() {
            @Override public void onItemClick(PaprikaObjectInterface object) {
              openBanner((Banner) object);
            }

            public void openBanner(Banner banner) {
              ShowBannerActivity.startWithBanner(ListCollectionActivity.this, banner,
                  getString(R.string.track_property_show_offer_source_show_collection));
            }
          };
          break;
        default:
          listener = new PaprikaApiRecyclerAdapter.OnItemClickListener() {
            @Override public void onItemClick(PaprikaObjectInterface object) {
            }
          };
      }

      // Load listeners end the refresh spinner: success always, failure only when the adapter is
      // not showing its own error disclaimer.
      adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener() {
        @Override public void onLoading() {
        }

        @Override public void onSuccess(List objects) {
          updateLoadingState(true);
        }

        @Override public void onFailure(Throwable throwable, boolean onErrorDisclaimerEnabled) {
          if (!onErrorDisclaimerEnabled) {
            if (itemsList.getAdapter() instanceof PaprikaApiRecyclerAdapter) {
              PaprikaApiRecyclerAdapter adapter = (PaprikaApiRecyclerAdapter) itemsList.getAdapter();
              // An empty list after a failure passes false, while a failure on a later page with
              // items already shown passes true.
              if (adapter.getObjects().isEmpty()) {
                updateLoadingState(false);
              } else {
                updateLoadingState(true);
              }
            } else {
              updateLoadingState(false);
            }
          }
        }

      });

      // Error rows retry through onRefresh, which reuses the same adapter and reloads it.
      adapter.setItemClickListener(listener);
      adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
        @Override
        public void onErrorClick() {
          onRefresh();
        }
      });
    }

    itemsList.setAdapter(adapter);
    adapter.setInfiniteLoadTo(itemsList);
  }

  /**
   * Stops the swipe spinner and makes the list visible whatever the outcome.
   */
  private void updateLoadingState(boolean successOrFailure) {
    swipeRefreshLayout.setRefreshing(false);
    itemsList.setVisibility(View.VISIBLE);

    if (itemsList.getAdapter() instanceof PaprikaApiRecyclerAdapter) {
      PaprikaApiRecyclerAdapter adapter = (PaprikaApiRecyclerAdapter) itemsList.getAdapter();
      LinearLayoutManager linearLayoutManager = (LinearLayoutManager) itemsList.getLayoutManager();

      if (adapter.getCurrentPage() == 1 && linearLayoutManager.findFirstCompletelyVisibleItemPosition() <= 0 && !adapter.getObjects().isEmpty()) {

      }
    }
  }

  /**
   * Shows the spinner before loading so a programmatic refresh looks the same as a user swipe; the
   * listeners above turn it off.
   */
  @Override public void onRefresh() {
    swipeRefreshLayout.setRefreshing(true);
    setupAdapter();
    adapter.loadObjects();
  }

  /**
   * On creation the header is not loaded yet, so the title comes from the intent's name, or a
   * single space when none was passed.
   */
  private void updateTitle() {
    if (header != null && header.getTitle() != null) {
      setToolbarTitle(header.getTitle());
    } else {
      setToolbarTitle(collectionName != null ? collectionName : " ");
    }
  }

  /**
   * Logs the screen view on every resume, not only on first creation.
   */
  @Override protected void onResume() {
    super.onResume();
    initLayout();
  }

  @Override public void initLayout() {
    HashMap<String, Object> properties = new HashMap<>();

    // Other collection types get no "Type" property but still log the name and source.
    if (collectionType.equals("outlet")) {
      properties.put("Type", getString(R.string.track_property_list_collection_type_outlet));
    } else if (collectionType.equals("banner")) {
      properties.put("Type", getString(R.string.track_property_list_collection_type_banner));
    }

    properties.put("Name", collectionName);
    properties.put("Source", getString(R.string.track_property_list_collection_source_home));

    Analytics.logEventWithProperties(getString(R.string.track_screen_list_collection), properties,
        getAnalyticsType());
  }

  /**
   * Saves which items were seen as an impression named after the collection code; ids are cleared
   * only in the success callback, so ids from a failed save stay in the adapter and are sent with
   * the next pause.
   */
  @Override public void onPause() {
    super.onPause();

    if (adapter != null && collectionCode != null) {
      if (collectionType.equals("outlet")) {
        // The cast holds because setupAdapter built an OutletCollectionAdapter for the "outlet"
        // type.
        final OutletCollectionAdapter outletAdapter = (OutletCollectionAdapter) adapter;

        String impressionName =
            getString(R.string.impression_outlets_collection, collectionCode);
        Impression impression =
            new Impression(impressionName, outletAdapter.getSeenOutletIds());

        Impression.saveImpression(impression, new Impression.OnSaveImpressionCallback() {
          @Override public void onSuccess() {
            outletAdapter.clearSeenOutletIds();
          }
        });
      } else if (collectionType.equals("banner")) {
        final BannerCollectionAdapter bannerAdapter = (BannerCollectionAdapter) adapter;

        String impressionName =
            getString(R.string.impression_banners_collection, collectionCode);
        BannerImpression impression =
            new BannerImpression(impressionName, bannerAdapter.getTrackedIds());

        BannerImpression.saveImpression(impression, new BannerImpression.OnSaveImpressionCallback() {
          @Override public void onSuccess() {
            bannerAdapter.clearTrackedIds();
          }
        });
      }
    }
  }

  /**
   * Cancels in-flight requests so their callbacks no longer reach this destroyed activity.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (adapter != null) {
      adapter.cancelCalls();
    }
  }
}
