/*
 * Lets the user edit their e-mail, birthday and gender and replace their profile picture. onCreate
 * fills the form from User.getStandAloneUser() and keeps the birthday in three int fields, which
 * the date dialog reads and writes. saveProfile checks the form, copies the values into that user
 * and saves it in the background, keeping the call so onDestroy can cancel it. A picked image is
 * cropped to an oval with a 1:1 ratio, scaled, written back as JPEG over the cropped file and
 * uploaded. On success the current user is replaced and the picture is reloaded.
 */
package id.paprika.paprika;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.BitmapUtils;
import id.paprika.paprika.helper.TimeUtils;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormatSymbols;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class EditProfileActivity extends BaseActivity{

  /**
   * The source extra is read back in onCreate and sent with the screen-view and save analytics
   * events.
   */
  public static void start(Context context, String source) {
    Intent i = new Intent(context, EditProfileActivity.class);
    i.putExtra("source", source);
    context.startActivity(i);
  }

  private User user;
  private DatePicker datePicker;
  private Dialog datePickerDialog;
  /**
   * These three fields hold the last confirmed birthday; selectedMonth is zero-based, as
   * DatePicker and DateFormatSymbols.getMonths() expect.
   */
  private int selectedYear;
  private int selectedMonth;
  private int selectedDay;

  @BindView(R.id.edit_profile_name) protected EditText nameView;
  @BindView(R.id.edit_profile_email_input_layout) protected TextInputLayout emailInputLayout;
  @BindView(R.id.edit_profile_email) protected EditText emailView;
  @BindView(R.id.edit_profile_birthday) protected EditText birthdayView;
  @BindView(R.id.edit_profile_gender) protected EditText genderView;
  @BindView(R.id.edit_profile_save) protected Button saveView;

  @BindView(R.id.edit_profile_picture_container) protected View profilePictureContainer;
  @BindView(R.id.edit_profile_picture) protected ImageView profilePictureView;
  @BindView(R.id.edit_profile_picture_link) protected TextView changeProfilePicture;

  private String source;

  /**
   * Ties the image chooser's result back to this screen in onActivityResult.
   */
  private static int pickImageRequestCode = 1;
  private static int permissionRequestCode = 2;

  /**
   * Kept so that onDestroy can cancel a save that is still pending.
   */
  private Call<Result<User>> saveCall;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_profile);
    ButterKnife.bind(this);
    // Paired with removeCanTouchWhenShowKeyboardView in onDestroy.
    addCanTouchWhenShowKeyboardView(saveView);

    source = getIntent().getStringExtra("source");

    setupToolbar();
    showDefaultToolbar();
    showBackButton();
    showLoadingBackButton();
    setToolbarTitle(getResources().getString(R.string.edit_profile));

    emailView.addTextChangedListener(emailWatcher);
    // Edits are applied to this user object and only sent when saveInBackground runs.
    user = User.getStandAloneUser();
    user.loadProfilePicture(this, Glide.with(this), profilePictureView);

    showKeyboard(emailView);

    // The name cannot be edited here
    nameView.setEnabled(false);

    if (user.getName() != null) {
      nameView.setText(user.getName());
    }

    if (user.getEmail() != null) {
      emailView.setText(user.getEmail());
    }

    // Expects a yyyy-MM-dd string of at least 10 characters; for example, "1995-03-07" gives day
    // 7, month 3-1=2 and year 1995, shown as "7 March 1995" with month names from the default
    // locale.
    if (user.getBirthday() != null) {
      selectedDay = Integer.parseInt(user.getBirthday().substring(8, 10));
      selectedMonth = Integer.parseInt(user.getBirthday().substring(5, 7)) - 1;
      selectedYear = Integer.parseInt(user.getBirthday().substring(0, 4));
      birthdayView.setText(selectedDay + " " + new DateFormatSymbols().getMonths()[selectedMonth] + " " + selectedYear);
    } else {
      // These are only starting values for the picker; birthdayView stays empty, so saveProfile
      // refuses to save until a date is confirmed.
      selectedDay = 0;
      selectedMonth = 0;
      selectedYear = 1990;
    }
    User.setGenderToView(this, user.getGender(), genderView);

    datePickerDialog = createDatePickerDialog();
    birthdayView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Resets the picker to the last confirmed date on every open, so a date left behind by a
        // cancelled dialog does not show again.
        datePicker.updateDate(selectedYear, selectedMonth, selectedDay);
        datePickerDialog.show();
      }
    });
    genderView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        createGenderDialog().show();
      }
    });

    // The picture and the link share this listener; the chosen image comes back to
    // onActivityResult under pickImageRequestCode.
    View.OnClickListener onClickChangeProfilePicture = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Analytics.logEvent(getString(R.string.track_event_click_change_profile_picture), Analytics.Type.MIXPANEL);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), pickImageRequestCode);
      }
    };
    profilePictureContainer.setOnClickListener(onClickChangeProfilePicture);
    changeProfilePicture.setOnClickListener(onClickChangeProfilePicture);
    saveView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        saveProfile();
      }
    });
  }

  public void saveProfile(){
    // The name is sent back unchanged, because the name field is disabled.
    String name = user.getName();
    String email = emailView.getText().toString().trim();
    // Builds yyyy-MM-dd with a one-based, zero-padded month; for example, year 1995, month 2 and
    // day 7 give "1995-03-07", the same shape that onCreate parses.
    String birthdayString = String.valueOf(selectedYear)+ "-" + String.format(TimeUtils.currentLocale(), "%02d", (selectedMonth + 1)) + "-" + String.format(TimeUtils.currentLocale(), "%02d", selectedDay);
    // The gender sent is the view's tag, not its displayed text.
    String genderValue = genderView.getTag().toString();
    // The checks run in order, and only the first one that fails is shown and logged; nothing is
    // sent in any failing case.
    if (email.length() == 0) {
      showErrorRes(R.string.error_empty_email);
      Analytics.logMessageEventWithSource(
          getString(R.string.track_event_edit_profile_fail),
          getString(R.string.error_empty_email),
          source);
    } else if (!Patterns.EMAIL_ADDRESS.matcher(emailView.getText().toString().trim()).matches()) {
      showErrorRes(R.string.error_invalid_email);
      Analytics.logMessageEventWithSource(
          getString(R.string.track_event_edit_profile_fail),
          getString(R.string.error_invalid_email),
          source);
    } else if (birthdayView.getText().toString().isEmpty()) {
      showErrorRes(R.string.error_empty_birthday);
      Analytics.logMessageEventWithSource(
          getString(R.string.track_event_edit_profile_fail),
          getString(R.string.error_empty_birthday),
          source);
    } else if (genderValue.isEmpty()) {
      showErrorRes(R.string.error_empty_gender);
      Analytics.logMessageEventWithSource(
          getString(R.string.track_event_edit_profile_fail),
          getString(R.string.error_empty_gender),
          source);
    } else {
      showMessageRes(R.string.loading);

      user.setName(name);
      user.setEmail(email);
      user.setBirthday(birthdayString);
      user.setGender(genderValue);

      // The returned call is stored so that onDestroy can cancel it.
      saveCall = user.saveInBackground(new User.SaveCallback() {
        @Override
        public void done() {
          HashMap<String, Object> properties = new HashMap<>();
          properties.put("Source", source);
          Analytics.logEventWithProperties(
              getString(R.string.track_event_edit_profile_success),
              properties,
              Analytics.Type.MIXPANEL);

          hideLoading();
          // Confirming the dialog leaves the screen through onBackPressed.
          MessageDialog dialog = new MessageDialog(EditProfileActivity.this, getString(R.string.profile_updated));
          dialog.setDialogAction(new CustomDialog.DialogAction() {
            @Override
            public void onAction() {
              onBackPressed();
            }
          });
          dialog.show();
        }

        @Override
        public void failed(ApiError error) {
          hideLoading();
          showApiError(error);
          Analytics.logMessageEventWithSource(
              getString(R.string.track_event_edit_profile_fail),
              getErrorMessage(error),
              source);
        }

        @Override
        public void failed(Throwable t) {
          hideLoading();
          showThrowableError(t);
          Analytics.logMessageEventWithSource(
              getString(R.string.track_event_edit_profile_fail),
              getErrorMessage(t),
              source);
        }
      });
    }
  }

  /**
   * Called once from onCreate; it also sets the datePicker field that the birthday click listener
   * uses. The dialog is not cancelable, so it closes only through OK or Cancel. OK copies the
   * picker into the three selected fields and redraws the label, while Cancel leaves them as they
   * were.
   */
  private Dialog createDatePickerDialog() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);

    View view = getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
    datePicker = (DatePicker) view.findViewById(R.id.date_picker);

    builder.setView(view)
        .setCancelable(false)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            selectedDay = datePicker.getDayOfMonth();
            selectedMonth = datePicker.getMonth();
            selectedYear =  datePicker.getYear();
            birthdayView.setText(selectedDay + " " + new DateFormatSymbols().getMonths()[selectedMonth] + " " +selectedYear);
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
          }
        });
    return builder.create();
  }

  /**
   * Rebuilt on each click so the preselected item follows the current text: index 1 if the text
   * equals the female string, otherwise 0. Item 0 maps to "male" and any other item maps to
   * "female".
   */
  private Dialog createGenderDialog(){
    int checked = 0;
    String genderValue = genderView.getText().toString();
    if (genderValue.equals(getString(R.string.female))){
      checked = 1;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setSingleChoiceItems(R.array.gender_selection, checked, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (which == 0){
          User.setGenderToView(EditProfileActivity.this, "male", genderView);
        }
        else {
          User.setGenderToView(EditProfileActivity.this, "female", genderView);
        }
        dialog.dismiss();
      }
    });
    return builder.create();
  }

  @Override
  public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    super.onActivityResult(requestCode, responseCode, intent);
    // A null intent or URI from the chooser is ignored. Otherwise the cropper is started, and its
    // result returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
    if (requestCode == pickImageRequestCode && intent != null) {
      if (intent.getData() != null) {
        CropImage.activity(intent.getData()).setCropShape(CropImageView.CropShape.OVAL).setAspectRatio(1, 1).start(this);
      }
    } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
      CropImage.ActivityResult result = CropImage.getActivityResult(intent);
      // -1 is the value of Activity.RESULT_OK.
      if (responseCode == -1) {
        uploadProfilePicture(result.getUri());
      } else if (responseCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
        showError(result.getError());
      }
    }
  }

  /**
   * Treats the URI's path as a local file and overwrites it with the scaled JPEG before uploading
   * it. Any exception while decoding, writing or enqueuing is passed to showError. The file is
   * deleted only after a successful upload.
   */
  private void uploadProfilePicture(Uri uri) {
    try {
      Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
      // Scaled through BitmapUtils with a 300 by 300 target before compressing at JPEG quality 90.
      bitmap = BitmapUtils.scaleBitmap(bitmap, 300, 300);
      final File file = new File(uri.getPath());
      FileOutputStream outputStream;

      outputStream = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
      outputStream.flush();
      outputStream.close();


      RequestBody body = RequestBody.create(MediaType.parse("image/jpg"), file);
      showMessageRes(R.string.uploading);
      PaprikaApi.getRepository(UserRepository.class).putProfilePicture(body).enqueue(new PaprikaSimpleCallback<User>() {
        @Override
        public void onSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> result, User user) {
          hideLoading();
          file.delete();
          // The returned user replaces the stored current user before the picture is reloaded from
          // it. initLayout then logs the screen-view event again.
          User.setCurrentUser(user, new User.OnSetUserCallback() {
            @Override
            public void onSuccess() {
              User.getCurrentUser().loadProfilePicture(EditProfileActivity.this, Glide.with(EditProfileActivity.this), profilePictureView);
              profilePictureView.requestLayout();
              Analytics.logEvent(getString(R.string.track_event_change_profile_picture_success), Analytics.Type.MIXPANEL);
              initLayout();
            }
          });
        }

        @Override
        public void onNoContent(Call call, Response response) {

        }

        @Override
        public void onFailure(Call call, ApiError error) {
          hideLoading();
          showApiError(error);
        }

        @Override
        public void onFailed(Call call, Throwable t) {
          hideLoading();
          // Cancelled calls are not reported to the user.
          if (!call.isCanceled()) {
            showThrowableError(t);
          }
        }
      });
    } catch (Exception e) {
      showError(e);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void initLayout() {
    HashMap<String, Object> properties = new HashMap<>();
    properties.put("Source", source);
    Analytics.logEventWithProperties(getString(R.string.track_screen_edit_profile), properties, getAnalyticsType());
  }

  @Override
  public void onResume() {
    super.onResume();
    initLayout();
  }

  @Override
  public void onDestroy() {
    // Cancels any pending save through cancelCall before the views are torn down.
    cancelCall(saveCall);
    removeCanTouchWhenShowKeyboardView(saveView);
    super.onDestroy();
  }

  // Shows an inline error while the typed e-mail does not look like an address
  private TextWatcher emailWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
      if (!editable.toString().matches("^[a-zA-Z0-9#_~!$&'()*+,;=:.\"<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$")) {
        emailInputLayout.setErrorEnabled(true);
        emailInputLayout.setError(getString(R.string.error_invalid_email));
      } else {
        // Clears the message before turning error display off.
        emailInputLayout.setError(null);
        emailInputLayout.setErrorEnabled(false);
      }
    }
  };

}
