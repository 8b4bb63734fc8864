/*
 * Connects each of the activity's bound view fields to the view with the matching id under the
 * given root and clears them again on unbind. Each lookup goes through ButterKnife's findRequired
 * helpers, which report the field's name when a view is missing or has the wrong type. This is
 * what ButterKnife.bind(this) in the activity's onCreate sets up.
 */
package id.paprika.paprika;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EditProfileActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind.
   */
  private EditProfileActivity target;

  public EditProfileActivity_ViewBinding(EditProfileActivity target, View source) {
    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, R.id.edit_profile_name, "field 'nameView'", EditText.class);
    target.emailInputLayout = Utils.findRequiredViewAsType(source, R.id.edit_profile_email_input_layout, "field 'emailInputLayout'", TextInputLayout.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.edit_profile_email, "field 'emailView'", EditText.class);
    target.birthdayView = Utils.findRequiredViewAsType(source, R.id.edit_profile_birthday, "field 'birthdayView'", EditText.class);
    target.genderView = Utils.findRequiredViewAsType(source, R.id.edit_profile_gender, "field 'genderView'", EditText.class);
    target.saveView = Utils.findRequiredViewAsType(source, R.id.edit_profile_save, "field 'saveView'", Button.class);
    // Looked up without a cast, because the field is typed as a plain View.
    target.profilePictureContainer = Utils.findRequiredView(source, R.id.edit_profile_picture_container, "field 'profilePictureContainer'");
    target.profilePictureView = Utils.findRequiredViewAsType(source, R.id.edit_profile_picture, "field 'profilePictureView'", ImageView.class);
    target.changeProfilePicture = Utils.findRequiredViewAsType(source, R.id.edit_profile_picture_link, "field 'changeProfilePicture'", TextView.class);
  }

  @Override
  public void unbind() {
    EditProfileActivity target = this.target;
    // A second unbind fails, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.emailInputLayout = null;
    target.emailView = null;
    target.birthdayView = null;
    target.genderView = null;
    target.saveView = null;
    target.profilePictureContainer = null;
    target.profilePictureView = null;
    target.changeProfilePicture = null;
  }
}
