/*
 * Binds CompleteRegistrationActivity's progress and error views by id from a source view, and
 * later clears them. Each lookup fails with an error naming the field if the view is missing or of
 * another type.
 */
package id.paprika.paprika.login;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;
import id.paprika.paprika.view.ErrorView;

public class CompleteRegistrationActivity_ViewBinding implements Unbinder {
    private CompleteRegistrationActivity target;

    public CompleteRegistrationActivity_ViewBinding(CompleteRegistrationActivity target, View source) {
        this.target = target;

        target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", ProgressBar.class);
        target.errorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'errorView'", ErrorView.class);
    }

    @Override
    public void unbind() {
        CompleteRegistrationActivity target = this.target;
        // A second unbind throws, because the first one clears the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressView = null;
        target.errorView = null;
    }
}
