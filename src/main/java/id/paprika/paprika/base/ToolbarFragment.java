/*
 * Builds the custom action-bar views for fragments hosted in a NavigationActivity and sends back
 * navigation to that activity. The host is captured in onAttach only when the activity implements
 * ToolbarHost, and onActivityCreated then runs toolbar setup. Each setup method replaces the
 * action bar's custom view with a freshly inflated layout, so the last call wins.
 */
package id.paprika.paprika.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import id.paprika.paprika.ListArchivedConversationsActivity;
import id.paprika.paprika.MyCardActivity;
import id.paprika.paprika.R;
import id.paprika.paprika.SearchOutletActivity;

/**
 * Base fragment that take responsibility to setup toolbar and handle back
 */

public abstract class ToolbarFragment extends BaseFragment {
  /**
   * Stays null when the attaching context does not implement ToolbarHost, and onActivityCreated
   * then skips toolbar setup.
   */
  private ToolbarHost host;
  private Boolean shouldLoad = true;

  /**
   * Has no methods: an activity opts in to toolbar setup just by implementing it, as
   * NavigationActivity does.
   */
  public interface ToolbarHost {
    
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof ToolbarHost){
      host = (ToolbarHost) context;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if(this.host != null && shouldLoad) {
      setupToolbar();
    }
  }

  /**
   * The cast throws ClassCastException if the hosting activity is not a NavigationActivity.
   */
  protected NavigationActivity getNavigationActivity() {
    return (NavigationActivity) getActivity();
  }

  /**
   * Pops the current tab's stack when it holds more than one entry; otherwise the activity's
   * default back handling runs.
   */
  @Override
  public void goBack() {
    getNavigationActivity().handleBack();
  }

  /**
   * Does nothing when the activity has no support action bar.
   */
  public void setupToolbar(boolean withMap) {
    if (getBaseActivity().getSupportActionBar() != null) {
      // Inflated without a parent, so the layout params below supply MATCH_PARENT width and
      // height.
      View actionBar = getBaseActivity().getLayoutInflater().inflate(R.layout.toolbar_home, null);

      Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
          Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);

      getBaseActivity().getSupportActionBar().setCustomView(actionBar, layoutParams);
      getBaseActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
      getBaseActivity().getSupportActionBar().show();

      // The left and right containers become visible and clickable only with withMap; otherwise
      // they keep toolbar_home's visibility.
      if (withMap){
        View paprikaToolbarContainerLeft = actionBar.findViewById(R.id.paprika_toolbar_container_left);
        paprikaToolbarContainerLeft.setVisibility(View.VISIBLE);
        paprikaToolbarContainerLeft.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(final View v) {
            MyCardActivity.start((Context) getBaseActivity(), getString(R.string.track_property_my_credit_cards_source_home));
          }
        });
      }
      if (withMap) {
        View paprikaToolbarContainerRight = actionBar.findViewById(R.id.paprika_toolbar_container_right);
        paprikaToolbarContainerRight.setVisibility(View.VISIBLE);
        paprikaToolbarContainerRight.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(final View v) {
            SearchOutletActivity.start(getBaseActivity());
          }
        });
      }
    }
  }

  /**
   * Same action-bar replacement as setupToolbar, with the inbox title; the caller's listener goes
   * on the right button only.
   */
  public void setupInboxToolbar(final View.OnClickListener onClickListener) {
    if (getBaseActivity().getSupportActionBar() != null) {
      View actionBar = getBaseActivity().getLayoutInflater().inflate(R.layout.toolbar_inbox, null);

      Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
          Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);

      getBaseActivity().getSupportActionBar().setCustomView(actionBar, layoutParams);
      getBaseActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
      getBaseActivity().getSupportActionBar().show();

      setToolbarTitle(getString(R.string.inbox));

      View tvButton = actionBar.findViewById(R.id.paprika_toolbar_button_right1);
      View paprikaToolbarContainerLeft = actionBar.findViewById(R.id.paprika_inbox_toolbar_button_left);
      // With a signed-in user, the right button shows the overflow icon and the left one opens
      // archived conversations; with no user, both are GONE and take no space.
      if(getCurrentUser() != null) {
        paprikaToolbarContainerLeft.setVisibility(View.VISIBLE);
        tvButton.setVisibility(View.VISIBLE);
        ImageButton paprikaToolbarIconRight1 = (ImageButton) actionBar.findViewById(R.id.paprika_toolbar_icon_right1);
        paprikaToolbarIconRight1.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));
        tvButton.setVisibility(View.VISIBLE);
        tvButton.setOnClickListener(onClickListener);

        ImageButton paprikaToolbarIconLeft = (ImageButton) actionBar.findViewById(R.id.paprika_inbox_toolbar_icon_left);
        paprikaToolbarIconLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_archive));
        paprikaToolbarContainerLeft.setVisibility(View.VISIBLE);
        paprikaToolbarContainerLeft.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(final View v) {
            ListArchivedConversationsActivity.start(getBaseActivity());
          }
        });
      } else {
        paprikaToolbarContainerLeft.setVisibility(View.GONE);
        tvButton.setVisibility(View.GONE);
      }
    }
  }


}
