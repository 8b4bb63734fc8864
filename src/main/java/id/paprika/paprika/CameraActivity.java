/*
 * Activity with an empty initLayout and no behavior of its own.
 */
package id.paprika.paprika;

import id.paprika.paprika.base.BaseActivity;

public class CameraActivity extends BaseActivity {

    @Override
    public void initLayout() {

    }
}
