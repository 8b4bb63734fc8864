package id.paprika.paprika.base;

import android.os.Bundle;

/**
 * Activity whose content fragments are managed by a presenter.
 */

public abstract class NavigationActivity extends BaseActivity implements ToolbarFragment.ToolbarHost {
  /**
   * Assigned once in onCreate; the other methods call it without a null check.
   */
  private com.ncapdevi.fragnav.FragNavController presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    presenter = createPresenter(savedInstanceState);
    // fragment fade transition
    presenter.setTransitionMode(4099);

    // Runs after the presenter is created and configured, so subclasses can use it here.
    initContent(savedInstanceState);
  }

  /**
   * Sets up the activity's content.
   */
  public abstract void initContent(Bundle savedInstanceState);

  /**
   * Creates the presenter that manages the content fragments.
   */
  public abstract com.ncapdevi.fragnav.FragNavController createPresenter(Bundle bundle);

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if(presenter != null) {
      presenter.onSaveInstanceState(outState);
    }
  }

  /**
   * Only indices 0 to 4 reach the presenter; any other value is ignored.
   */
  protected void selectTab(int tabIndex){
    switch (tabIndex){
      case 0:
        presenter.switchTab(0);
        break;
      case 1:
        presenter.switchTab(1);
        break;
      case 2:
        presenter.switchTab(2);
        break;
      case 3:
        presenter.switchTab(3);
        break;
      case 4:
        presenter.switchTab(4);
        break;
    }
  }

  public void refreshContent(){
    presenter.clearStack();
  }

  /**
   * With more than one entry in getCurrentStack(), pop() handles back; otherwise the default activity back
   * handling runs.
   */
  public void handleBack() {
    if (presenter.getCurrentStack().size() > 1){
      presenter.pop();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * System back and ToolbarFragment.goBack share the same rule.
   */
  @Override
  public void onBackPressed() {
    handleBack();
  }

  /**
   * Throws ClassCastException if getCurrentFrag() returns a fragment that is not a ToolbarFragment.
   */
  protected ToolbarFragment getCurrentFragment(){
    return (ToolbarFragment) presenter.getCurrentFrag();
  }

  public com.ncapdevi.fragnav.FragNavController getPresenter() {
    return presenter;
  }
}
