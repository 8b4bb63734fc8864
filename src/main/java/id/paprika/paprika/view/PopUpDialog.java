/*
 * Builds a full-width pop-up that the back key cannot cancel, from a PopUp model. It shows an
 * image loaded with Glide and rounded on its top corners, an HTML description, an optional action
 * that starts a deep-link Intent for a result, and a close view. The action view is shown only
 * when DeepLinkHandler turns the model's URI into an Intent. A progress view is sized to the image
 * area and hidden once the image has loaded; closing dismisses the dialog and then calls the
 * caller's listener, if one was given.
 */
package id.paprika.paprika.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import id.paprika.paprika.R;
import id.paprika.paprika.api.model.PopUp;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.DeepLinkHandler;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.TextFormatter;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PopUpDialog extends Dialog {

  @BindView(R.id.pop_up_image) protected ImageView popUpImage;
  @BindView(R.id.pop_up_description) protected TextView popUpDescription;
  @BindView(R.id.pop_up_close) protected View popUpClose;
  @BindView(R.id.popup_progress) protected View popUpProgressView;
  @BindView(R.id.pop_up_open_uri) protected TextView openUriView;

  public PopUpDialog(final Activity activity, final int requestCode, PopUp popUp,
      final View.OnClickListener listener) {
    super(activity);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = getWindow();
    window.setBackgroundDrawable(new ColorDrawable(
        ContextCompat.getColor(activity, android.R.color.transparent)));

    setContentView(R.layout.dialog_pop_up);
    // Binding has to follow setContentView, since the annotated fields are looked up in the
    // dialog's content, and every later step uses them.
    ButterKnife.bind(this);

    // The progress view's height is the screen width less dpToPixels(40); with a width of 1080 and
    // a result of 120, it is 960 pixels.
    int popUpHeight =
        (int) (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPixels(40, activity));

    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, popUpHeight);
    // -1 is RelativeLayout.TRUE, so the progress view is centred in its parent.
    params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
    popUpProgressView.setLayoutParams(params);
    popUpProgressView.requestLayout();
    // The image is requested only when the activity is a BaseActivity with a logged-in user;
    // otherwise the image view is left as laid out and nothing hides the progress view.
    if (activity instanceof BaseActivity && ((BaseActivity) activity).isLoggedIn()) {
      Glide.with(activity)
          .load(popUp.getImageUrl())
          .bitmapTransform(new RoundedCornersTransformation(getContext(),
              getContext().getResources().getDimensionPixelSize(R.dimen.corner_radius), 0,
              RoundedCornersTransformation.CornerType.TOP))
          .listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                boolean isFirstResource) {
              // Returning false leaves Glide to handle the failure itself; the progress view is
              // not hidden on this path.
              return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model,
                Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
              popUpProgressView.setVisibility(View.GONE);

              // Returning false lets Glide still put the drawable into popUpImage after the
              // progress view is hidden.
              return false;
            }
          })
          .into(popUpImage);
    }

    if (popUp.getDescription() != null) {
      popUpDescription.setText(TextFormatter.fromHtml(popUp.getDescription()));
    }

    if (popUp.getUri() != null) {
      final Intent intent = new DeepLinkHandler(activity,
          getContext().getString(R.string.track_source_pop_up_deep_link))
          .createLinkIntent(popUp.getUri());
      if (intent != null) {
        openUriView.setVisibility(View.VISIBLE);
        openUriView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            activity.startActivityForResult(intent, requestCode);
          }
        });
        if (popUp.getActionName() != null) {
          openUriView.setText(popUp.getActionName());
        } else {
          openUriView.setText(getContext().getString(R.string.open));
        }
      }
    }

    popUpClose.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();

        if (listener != null) {
          listener.onClick(v);
        }
      }
    });

    setCancelable(false);
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT);
    window.getAttributes().dimAmount = 0.75f;
  }
}
