package id.paprika.paprika.base;

import android.os.Bundle;

/**
 * Activity whose content fragments are managed by a presenter.
 */

public abstract class NavigationActivity extends BaseActivity implements ToolbarFragment.ToolbarHost {
  /**
   * Assigned once in onCreate; the other methods call it without a null check.
   */
  private com.b.a.a_2 presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    presenter = createPresenter(savedInstanceState);
    // fragment fade transition
    presenter.a(4099);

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
  public abstract com.b.a.a_2 createPresenter(Bundle bundle);

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if(presenter != null) {
      presenter.a(outState);
    }
  }

  /**
   * Only indices 0 to 4 reach the presenter; any other value is ignored.
   */
  protected void selectTab(int tabIndex){
    switch (tabIndex){
      case 0:
        presenter.b(0);
        break;
      case 1:
        presenter.b(1);
        break;
      case 2:
        presenter.b(2);
        break;
      case 3:
        presenter.b(3);
        break;
      case 4:
        presenter.b(4);
        break;
    }
  }

  public void refreshContent(){
    presenter.b();
  }

  /**
   * With more than one entry in d(), a() handles back; otherwise the default activity back
   * handling runs.
   */
  public void handleBack() {
    if (presenter.d().size() > 1){
      presenter.a();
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
   * Throws ClassCastException if c() returns a fragment that is not a ToolbarFragment.
   */
  protected ToolbarFragment getCurrentFragment(){
    return (ToolbarFragment) presenter.c();
  }

  public com.b.a.a_2 getPresenter() {
    return presenter;
  }
}
