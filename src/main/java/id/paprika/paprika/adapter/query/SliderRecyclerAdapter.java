package id.paprika.paprika.adapter.query;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Slide;
import id.paprika.paprika.helper.DeepLinkHandler;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.customtabs.CustomTabLauncher;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.HashMap;
import java.util.List;

public class SliderRecyclerAdapter extends PaprikaApiRecyclerAdapter {

  private RequestManager glide;
  private Activity activity;
  private List<Slide> slides;
  /**
   * This width is applied when each holder is created and is recomputed whenever the slide list is
   * set.
   */
  private int slideWidth;
  private String source;

  public SliderRecyclerAdapter(Activity activity, List<Slide> slides, RequestManager glide,
      String source) {
    super(activity);
    this.activity = activity;
    this.slides = slides;
    this.glide = glide;
    this.source = source;

    setHideIfEmpty(true);
    // With more than one slide, the margin_36 dimension is subtracted so the next slide peeks in.
    // For example, on a 1080 px screen, if margin_36 were 100 px, two slides are 980 px wide while
    // a single slide is 1080 px.
    slideWidth = DisplayUtils.getScreenWidth(getContext()) - (slides.size() > 1 ?
        getContext().getResources().getDimensionPixelSize(R.dimen.margin_36) :
        0);
  }

  @Override
  public void fetchData(int page, int pageSize, OnQueryFinishListener listener) {
    listener.success(slides);
  }

  /**
   * Only holders created after this call get the new width. Existing holders keep the width they
   * were built with.
   */
  public void setSlides(List<Slide> slides) {
    this.slides = slides;
    slideWidth = DisplayUtils.getScreenWidth(getContext()) - (slides.size() > 1 ?
        getContext().getResources().getDimensionPixelSize(R.dimen.margin_36) :
        0);
  }

  @Override
  public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_slide, parent, false);
    // Passing 0 as the margin gives the slide no bottom padding.
    return new SliderViewHolder(v, slideWidth, 0);
  }

  @Override
  protected void onBindErrorViewHolder(ErrorView errorViewHolder) {

  }

  @Override
  protected void onBindEmptyViewHolder(EmptyView emptyViewHolder) {

  }

  @Override
  public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface object,
      int position) {
    bindSlide(viewHolder, (Slide) object, position);
  }

  public void bindSlide(ItemViewHolder holder, final Slide slide, int position) {
    SliderViewHolder sliderViewHolder = (SliderViewHolder) holder;
    sliderViewHolder.bind(slide, glide);
    sliderViewHolder.setOnItemClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The event is logged on every tap, before the URL is checked, so slides without a URL are
        // tracked as well.
        HashMap<String, Object> mixpanelPropertyParams = new HashMap<>();
        mixpanelPropertyParams.put("Name", slide.getName());
        mixpanelPropertyParams.put("Source", source);
        Analytics.logEventWithProperties(getContext().getString(R.string.track_event_show_slide),
            mixpanelPropertyParams,
            Analytics.Type.MIXPANEL);
        if (slide.hasUrl()) {
          // The source label is added to the deep link context, for example "Slide - " followed by
          // the source.
          if (slide.getUrl().startsWith("paprika://")) {
            DeepLinkHandler deepLinkHandler = new DeepLinkHandler(activity,
                "Slide - " + source);
            deepLinkHandler.handleLink(slide.getUrl());
          } else {
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = intentBuilder.setShowTitle(true)
                .setToolbarColor(
                    ContextCompat
                        .getColor(getContext(), R.color.paprika_toolbar_color))
                .build();
            CustomTabLauncher.openCustomTab(activity, customTabsIntent, Uri.parse(slide.getUrl()),
                new CustomTabLauncher.FallbackCallback() {
                  // Used when no custom tab can be opened; the URI is passed to a plain view
                  // intent through the adapter's context.
                  @Override
                  public void onFallback(Activity activity, Uri uri) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                  }
                });
          }
        }
      }
    });
  }

  protected class SliderViewHolder extends ItemViewHolder {

    @BindView(R.id.slide_image)
    ImageView imageView;

    public SliderViewHolder(View itemView, int width, int margin) {
      super(itemView);
      // The width is written straight into the inflated layout params. These exist because the row
      // was inflated against its parent.
      itemView.getLayoutParams().width = width;
      ButterKnife.bind(this, itemView);
      itemView.setPadding(0, 0, 0, margin);
    }

    /**
     * Only the image is bound; click handling is attached separately in bindSlide.
     */
    public void bind(Slide slide, RequestManager glide) {
      glide.load(slide.getImageUrl()).into(imageView);
    }
  }
}
