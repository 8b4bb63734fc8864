package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.BaseQueryAdapter;
import id.paprika.paprika.adapter.query.CategoryOutletsAdapter;
import id.paprika.paprika.adapter.query.QueryOutletsAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.BannerImpression;
import id.paprika.paprika.api.model.Category;
import id.paprika.paprika.api.model.Filter;
import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.Impression;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.api.model.Sort;
import id.paprika.paprika.service.Analytics;

import java.util.HashMap;
import java.util.List;

public class OutletByCategoryActivity extends OutletListActivity {
  private Category category;
  private String source;

  @Override public void onCreate(Bundle savedInstanceState) {
    // All of this runs before super.onCreate, so category, requestFilter and source are already
    // set when the parent's onCreate runs.
    final Uri data = getIntent().getData();
    // Deep link of the form paprika://categories/<categoryId>
    if (data != null && data.getScheme().equals("paprika") && data.getHost().equals("categories") && !data.getPathSegments().isEmpty()) {
      if (data.getPathSegments().get(0) != null) {
        category = new Category();
        category.setId(data.getPathSegments().get(0));
        requestFilter = RequestFilter.newCategoryFilter(category.getId());

        // An explicit "source" extra takes priority over the deep-link source label.
        source = getIntent().hasExtra("source") ? getIntent().getStringExtra("source") : getString(R.string.track_property_show_category_source_deeplink);

        // Clearing the data URI means later reads of this intent no longer see the deep link.
        getIntent().setData(null);
      }
    } else if (getIntent() != null) {
      category = new Category();
      // Both the id and the name come straight from the extras that start sets, so either may be
      // null.
      category.setId(getIntent().getStringExtra("categoryId"));
      category.setName(getIntent().getStringExtra("categoryName"));
      requestFilter = RequestFilter.newCategoryFilter(category.getId());

      source = getIntent().getStringExtra("source");
    }

    super.onCreate(savedInstanceState);
  }

  @Override protected void setupAdapter() {
    // The adapter is created only once; later calls just reattach it and push the current filter
    // state.
    if (adapter == null) {
      adapter = showItems();
      adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Outlet>() {
        @Override public void onLoading() {
        }

        @Override public void onSuccess(List<Outlet> objects) {
          onContentLoaded();
          // pendingLoad is cleared only after a successful load.
          pendingLoad = false;
        }

        @Override public void onFailure(Throwable e, boolean cacheResult) {
          // Failures that still served a cached result do not trigger the refreshed state.
          if (!cacheResult) {
            onContentRefreshed();
          }
        }
      });

      adapter.setFilterListener(new BaseQueryAdapter.HeaderFilterListener() {
        @Override public void onFiltersChanged(Header header, List<Filter> filterList, List<Sort> sortList) {
          // The name is missing only on the deep-link path. It is taken from the header title
          // once, and the screen event is logged then, because onStart skipped it.
          if (category.getName() == null && header != null) {
            category.setName(header.getTitle());

            initLayout();
          }

          applyMetadata(header, filterList, sortList);
        }
      });

      adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
        @Override public void onItemClick(PaprikaObjectInterface object) {
          openOutlet((Outlet) object);
        }

        public void openOutlet(Outlet outlet) {
          // Passes the adapter's pause() result and a fixed source label to the outlet screen.
          ShowOutletActivity.start(OutletByCategoryActivity.this, outlet, adapter.pause(), "OutletByCategory");
        }
      });

      adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
        @Override public void onErrorClick() {
          onRefresh();
        }
      });

      adapter.setEmptyClickListener(new PaprikaApiRecyclerAdapter.OnEmptyClickListener() {
        @Override public void onEmptyClick() {
          // On an empty list, a filtered view resets its filters; otherwise only the toolbar title
          // is updated.
          if (adapter.isFiltered()) {
            resetFilter();
          } else {
            updateToolbarTitle();
          }
        }
      });
    }

    // These run on every call, so a reused adapter still gets the current requestFilter and
    // filtered flag.
    itemsList.setAdapter(adapter);
    adapter.setRequestFilter(requestFilter);
    adapter.setFiltered(isFilterApplied());
    adapter.setInfiniteLoadTo(itemsList);
  }

  @Override protected QueryOutletsAdapter showItems() {
    return new CategoryOutletsAdapter(this, Glide.with(this), requestFilter);
  }

  @Override protected String getScreenTitle() {
    return category.getName();
  }

  @Override protected String getPermissionRationale() {
    return getString(R.string.track_property_request_permission_source_show_category);
  }

  @Override protected String getAnalyticsSource() {
    return getString(R.string.track_property_activate_location_source_show_category);
  }

  @Override protected String getCategoryName() {
    return category.getName();
  }

  @Override protected String getSourceName() {
    return getString(R.string.track_property_filter_source_category);
  }

  @Override public void onStart() {
    super.onStart();

    // With no name yet, logging waits for the header listener, so no event goes out with a null
    // category.
    if (category.getName() != null) {
      initLayout();
    }
  }

  @Override public void initLayout() {
    HashMap<String, Object> eventProperties = new HashMap<>();
    eventProperties.put("Source", source);
    eventProperties.put("Category", category.getName());

    Analytics.logEventWithProperties(getString(R.string.track_screen_show_category), eventProperties, getAnalyticsType());
  }

  @Override public void onPause() {
    super.onPause();

    // Seen outlet ids are cleared only after the save succeeds, so ids from a failed save remain
    // for the next pause.
    if (adapter != null && refreshOnResume) {
      Impression.saveImpression(new Impression(getString(R.string.impression_outlets_category), adapter.getSeenOutletIds()), new Impression.OnSaveImpressionCallback() {
        @Override public void onSuccess() {
          adapter.clearSeenOutletIds();
        }
      });

      // Banner impressions are saved only when the adapter has a header state; on success the
      // header is updated.
      if (adapter.getHeaderState() != null) {
        BannerImpression.saveImpression(new BannerImpression(getString(R.string.impression_banners_category), adapter.getHeaderState()), new BannerImpression.OnSaveImpressionCallback() {
          @Override public void onSuccess() {
            adapter.updateHeader();
          }
        });
      }
    }
  }

  /**
   * Puts the id, name and source into the extras that onCreate reads when the intent carries no
   * deep link.
   */
  public static void start(Context activity, String categoryId, String categoryName, String source) {
    final Intent intent = new Intent(activity, OutletByCategoryActivity.class);
    intent.putExtra("categoryId", categoryId);
    intent.putExtra("categoryName", categoryName);
    intent.putExtra("source", source);

    activity.startActivity(intent);
  }

  /**
   * Carries no extras. With CLEAR_TOP and SINGLE_TOP, an existing instance in the task has the
   * activities above it cleared and is reused. If no instance exists, a new one starts with a null
   * category id.
   */
  public static void startClearTop(Context activity) {
    final Intent intent = new Intent(activity, OutletByCategoryActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    activity.startActivity(intent);
  }
}
