/*
 * Collects an outlet referral (outlet name and address, contact name and phone, and photos) and
 * uploads it as one multipart request. Each slot in the three-column photo grid opens a
 * camera-or-gallery chooser. The tapped slot is kept in photoIndex, and for the camera the target
 * file URI is kept in cameraImageUri. Both are saved across recreation so onActivityResult can put
 * the returned image into the right slot. Submitting checks the four text fields, turns each
 * filled slot into a file part and requires at least two. On success it closes with RESULT_OK once
 * the user confirms the dialog.
 */
package id.paprika.paprika;

import android.animation.Animator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.OutletReferralPhotoAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.OutletReferral;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.OutletReferralRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.FileUtils;
import id.paprika.paprika.helper.PermissionHelper;
import id.paprika.paprika.helper.PictureStorage;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.helper.customtabs.CustomTabLauncher;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.ListDialog;
import id.paprika.paprika.view.MessageDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class OutletReferFormActivity extends BaseActivity {
    @BindView(R.id.outlet_referral_outlet_name_input_layout)
    protected TextInputLayout outletNameInputLayoutView;
    @BindView(R.id.outlet_referral_outlet_name)
    protected EditText outletNameView;
    @BindView(R.id.outlet_referral_outlet_address_input_layout)
    protected TextInputLayout outletAddressInputLayoutView;
    @BindView(R.id.outlet_referral_outlet_address)
    protected EditText outletAddressView;
    @BindView(R.id.outlet_referral_pic_name_input_layout)
    protected TextInputLayout picNameInputLayoutView;
    @BindView(R.id.outlet_referral_pic_name)
    protected EditText picNameView;
    @BindView(R.id.outlet_referral_pic_phone_input_layout)
    protected TextInputLayout picPhoneInputLayoutView;
    @BindView(R.id.outlet_referral_pic_phone)
    protected EditText picPhoneView;
    @BindView(R.id.outlet_referral_photos)
    protected RecyclerView photosView;
    @BindView(R.id.outlet_referral_submit)
    protected Button submitView;
    @BindView(R.id.outlet_referral_terms)
    protected TextView termsView;

    /**
     * Request codes let onActivityResult tell the flows apart. 11 is handed to PermissionHelper
     * and matched again in onActivityResult, 12 marks the gallery chooser and 13 the camera
     * capture.
     */
    private int cameraPermissionRequestCode = 11;
    private int galleryRequestCode = 12;
    private int cameraRequestCode = 13;

    /**
     * Built lazily on the first submit that passes the photo check, then reused for any retry.
     */
    private OutletReferralRepository referralRepository;
    private OutletReferralPhotoAdapter photoAdapter;
    /**
     * Slot tapped in showPhotoSourceDialog, read back in onActivityResult to place the chosen
     * image.
     */
    private int photoIndex;
    /**
     * FileProvider URI handed to the camera as its output target. The camera result is read from
     * here, not from the returned intent.
     */
    private Uri cameraImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity can be recreated while the camera or gallery is in front, so the pending
        // slot and output URI are restored before any result arrives.
        if (savedInstanceState != null) {
            photoIndex = savedInstanceState.getInt("photoIndex");
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        setContentView(R.layout.activity_outlet_referral_form);
        ButterKnife.bind(this);

        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(getString(R.string.refer_outlet_header));
        showBackButton();

        setupTermsText();

        // Each field's error clears as soon as the user edits it, so a message from the last
        // submit doesn't linger.
        outletNameView.addTextChangedListener(createErrorClearingWatcher(outletNameInputLayoutView));
        outletAddressView.addTextChangedListener(createErrorClearingWatcher(outletAddressInputLayoutView));
        picNameView.addTextChangedListener(createErrorClearingWatcher(picNameInputLayoutView));
        picPhoneView.addTextChangedListener(createErrorClearingWatcher(picPhoneInputLayoutView));

        // Hides the terms text while the soft keyboard is up, leaving room for the form, and fades
        // it back in when the keyboard closes.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                if (isVisible) {
                    termsView.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) { }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // GONE is set only after the fade ends, so the text fades out and then
                            // stops taking layout space.
                            termsView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) { }

                        @Override
                        public void onAnimationRepeat(Animator animator) { }
                    });
                } else {
                    termsView.animate().alpha(1f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // VISIBLE is set at the start, otherwise the fade-in would run on a
                            // view that is not laid out.
                            termsView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) { }

                        @Override
                        public void onAnimationCancel(Animator animator) { }

                        @Override
                        public void onAnimationRepeat(Animator animator) { }
                    });
                }
            }
        });

        picPhoneView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }

                // Returning false lets the default IME action still run after the keyboard is
                // hidden.
                return false;
            }
        });

        // Three columns; with nested scrolling off the grid doesn't scroll on its own, and fixed
        // size tells the RecyclerView that adapter changes won't resize it.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        photosView.setLayoutManager(layoutManager);
        photosView.setNestedScrollingEnabled(false);
        photosView.setHasFixedSize(true);
        photoAdapter = new OutletReferralPhotoAdapter(this, Glide.with(this));
        // Tapping slot N opens the source chooser for N. The result later lands back in that same
        // slot.
        photoAdapter.setSelectionListener(new OutletReferralPhotoAdapter.OnPhotoSelectListener() {
            @Override
            public void onPhotoSelected(int index) {
                showPhotoSourceDialog(index);
            }
        });

        photosView.setAdapter(photoAdapter);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReferral();
            }
        });
    }

    /**
     * Builds the terms sentence from a format string holding both link texts, then makes each of
     * those substrings a separate clickable span.
     */
    private void setupTermsText() {
        String termsAndConditionsText = getString(R.string.terms_and_conditions);
        String privacyPolicyText = getString(R.string.privacy_policy);
        SpannableString termsStr = TextFormatter.makeSubstringClickable(getString(R.string.refer_outlet_terms, termsAndConditionsText, privacyPolicyText), termsAndConditionsText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both links open in a Custom Tab tinted with the toolbar colour.
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .setShowTitle(true)
                        .setToolbarColor(ContextCompat.getColor(OutletReferFormActivity.this, R.color.paprika_toolbar_color))
                        .build();
                CustomTabLauncher.openCustomTab(OutletReferFormActivity.this,
                        customTabsIntent,
                        Uri.parse("https://www.referral-shop.example/terms-and-agreement"),
                        new CustomTabLauncher.FallbackCallback() {
                            @Override
                            public void onFallback(Activity activity, Uri uri) {
                                // Used when the launcher falls back instead of showing a Custom
                                // Tab. The URL then goes to any app that handles ACTION_VIEW.
                                Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(urlIntent);
                            }
                        });
            }
        });
        // The span from the first call is passed back in, so the result carries both clickable
        // parts.
        termsStr = TextFormatter.makeSubstringClickable(termsStr, privacyPolicyText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .setShowTitle(true)
                        .setToolbarColor(ContextCompat.getColor(OutletReferFormActivity.this, R.color.paprika_toolbar_color))
                        .build();
                CustomTabLauncher.openCustomTab(OutletReferFormActivity.this,
                        customTabsIntent,
                        Uri.parse("https://www.referral-shop.example/privacy-policy"),
                        new CustomTabLauncher.FallbackCallback() {
                            @Override
                            public void onFallback(Activity activity, Uri uri) {
                                Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(urlIntent);
                            }
                        });
            }
        });
        termsView.setText(termsStr);
        // Without link movement the clickable spans would not react to taps.
        TextFormatter.enableLinkMovement(termsView);
    }

    /**
     * Runs only when all four text fields are filled. Photos that fail to turn into parts are
     * dropped, and the upload needs at least two parts that succeed.
     */
    private void submitReferral() {
        // validateInputs returns true when some field is empty, so the negation means every field
        // passed.
        if (!validateInputs()) {
            showMessageRes(R.string.loading);

            List<MultipartBody.Part> imageParts = new ArrayList<>();
            for (Uri photo : photoAdapter.getPhotos()) {
                if (photo != null) {
                    try {
                        // Numbering by imageParts.size() keeps indices contiguous over empty or
                        // failed slots. For slots [A, empty, B], A becomes images[0] and B becomes
                        // images[1].
                        MultipartBody.Part imagePart = createImagePart(String.format("images[%s][imageFile][file]", imageParts.size()), photo);
                        imageParts.add(imagePart);
                    } catch (IOException e) {
                        // A photo that can't be read is skipped and does not count toward the
                        // minimum below.
                        e.printStackTrace();
                    }
                }
            }

            // With only one usable photo, for example, the loading state ends and the photo error
            // is shown; no request is sent.
            if (imageParts.size() < 2) {
                hideLoading();
                showError(getString(R.string.error_outlet_referral_photo));
            } else {
                if (referralRepository == null) {
                    referralRepository = PaprikaApi.getImageUploadingRetrofit().create(OutletReferralRepository.class);
                }
                // Text values are sent as typed. The check above trims only to find blanks, so
                // leading or trailing spaces go to the server.
                referralRepository.referNewOutlet(toTextRequestBody(picNameView.getText().toString()),
                        toTextRequestBody(picPhoneView.getText().toString()),
                        toTextRequestBody(outletNameView.getText().toString()),
                        toTextRequestBody(outletAddressView.getText().toString()),
                        imageParts).enqueue(new PaprikaSimpleCallback<OutletReferral>() {
                    @Override
                    public void onSuccess(Call<Result<OutletReferral>> call, Response<Result<OutletReferral>> response, Result<OutletReferral> result, OutletReferral outletReferral) {
                        hideLoading();

                        Analytics.logEventWithoutProperties(getString(R.string.track_event_outlet_referral_form_success), Analytics.Type.MIXPANEL);

                        final MessageDialog dialog = MessageDialog.create(OutletReferFormActivity.this);
                        dialog.setMessage(getString(R.string.refer_outlet_success));
                        dialog.setPositiveAction(new CustomDialog.DialogAction() {
                            @Override
                            public void onAction() {
                                // OutletReferralActivity reads RESULT_OK and switches to its
                                // second tab. Nothing happens until the user confirms.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onNoContent(Call<Result<OutletReferral>> call, Response<Result<OutletReferral>> response) {
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call<Result<OutletReferral>> call, ApiError error) {
                        hideLoading();
                        Analytics.logMessageEvent(getString(R.string.track_event_outlet_referral_form_fail), ErrorMessages.getErrorMessage(OutletReferFormActivity.this, error));
                        showApiError(error);
                    }

                    @Override
                    public void onFailed(Call<Result<OutletReferral>> call, Throwable t) {
                        hideLoading();
                        Analytics.logMessageEvent(getString(R.string.track_event_outlet_referral_form_fail), ErrorMessages.getErrorMessage(OutletReferFormActivity.this, t));
                        showThrowableError(t);
                    }
                });
            }
        }
    }

    /**
     * Checks all four fields instead of stopping at the first, so every empty field shows its
     * error at once. Text of only whitespace counts as empty.
     */
    private boolean validateInputs() {
        boolean hasError = false;

        if (outletNameView.getText().toString().trim().isEmpty()) {
            outletNameInputLayoutView.setError(getString(R.string.error_empty_outlet_name));
            hasError = true;
        }

        if (outletAddressView.getText().toString().trim().isEmpty()) {
            outletAddressInputLayoutView.setError(getString(R.string.error_empty_outlet_address));
            hasError = true;
        }

        if (picNameView.getText().toString().trim().isEmpty()) {
            picNameInputLayoutView.setError(getString(R.string.error_empty_pic_name));
            hasError = true;
        }

        if (picPhoneView.getText().toString().trim().isEmpty()) {
            picPhoneInputLayoutView.setError(getString(R.string.error_empty_pic_phone));
            hasError = true;
        }

        return hasError;
    }

    /**
     * One watcher per input layout; only afterTextChanged does anything.
     */
    private TextWatcher createErrorClearingWatcher(final TextInputLayout inputLayout) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                inputLayout.setError(null);
            }
        };
    }

    /**
     * photoIndex is stored before the dialog opens because the gallery path reads it only on
     * return.
     */
    private void showPhotoSourceDialog(final int index) {
        photoIndex = index;
        final ListDialog dialog = new ListDialog(this);
        dialog.setCancelable(true);
        dialog.addOption(getString(R.string.open_camera), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openCamera(index);
            }
        });
        dialog.addOption(getString(R.string.open_gallery), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), galleryRequestCode);
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionHelper.handlePermissionResultDefault(this,
                PermissionHelper.Permission.CAMERA,
                getString(R.string.request_camera_take_picture_permission_message),
                cameraPermissionRequestCode,
                getString(R.string.track_property_request_permission_source_outlet_referral),
                grantResults,
                new PermissionHelper.PermissionResultCallback() {
                    @Override
                    public void onAllowed() {

                    }

                    @Override
                    public void onDenied() {

                    }

                    @Override
                    public void onNeverShowAgain() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == cameraPermissionRequestCode) {
            PermissionHelper.notifyPermissionResult(this,
                    PermissionHelper.Permission.CAMERA,
                    getString(R.string.track_property_request_permission_source_outlet_referral),
                    new PermissionHelper.PermissionRequestCallback() {
                        @Override
                        public void onAllowed() {

                        }

                        @Override
                        public void onDenied() {

                        }
                    });
        } else if (resultCode == RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                // The gallery returns the picked image's URI in the intent data.
                photoAdapter.setPhotoAt(data.getData(), photoIndex);
            } else if (requestCode == cameraRequestCode) {
                // A camera writing to EXTRA_OUTPUT returns no image in the intent, so the URI
                // stored before launch is used.
                photoAdapter.setPhotoAt(cameraImageUri, photoIndex);
            }
        }
    }

    /**
     * Launches the camera for slot index only when permission is held, a camera app resolves and
     * an output file can be created. Otherwise it shows the relevant dialog or error, or does
     * nothing.
     */
    private void openCamera(final int index) {
        // On these devices below Android M, probe the camera directly to detect a blocked permission
        if (PermissionHelper.isMiuiDevice() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                // The camera is released at once; only whether open throws matters.
                Camera camera = Camera.open();
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                }
            } catch (Exception ex) {
                // A thrown exception is taken as a blocked permission. The user is sent to
                // settings and the capture is abandoned.
                PermissionHelper.showSettingsDialog(this, getString(R.string.request_camera_take_picture_permission_message));
                return;
            }
        }

        // The camera is started only when requestPermission returns true. Otherwise the user has
        // to tap the slot again.
        boolean hasPermission = PermissionHelper.requestPermission(this,
                PermissionHelper.Permission.CAMERA,
                getString(R.string.request_camera_take_picture_permission_message),
                cameraPermissionRequestCode,
                getString(R.string.track_property_request_permission_source_outlet_referral));

        if (hasPermission) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // If no app handles ACTION_IMAGE_CAPTURE, nothing happens.
            if (intent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    // The file name carries the slot index, for example index 2 gives a name
                    // starting JPEG_OUTLET_REFERRAL_2.
                    photoFile = PictureStorage.createPictureFile(OutletReferFormActivity.this, "JPEG_OUTLET_REFERRAL_" + index);
                } catch (Exception ex) {
                    // On failure photoFile stays null, so the camera is not launched below.
                    showThrowableError(ex);
                }

                if (photoFile != null) {
                    // Stored before launch so onActivityResult can read it, also after a
                    // recreation.
                    cameraImageUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authorities), photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

                    // The camera app must be granted write access to this app's FileProvider URI
                    // before it starts.
                    grantImageUriPermission(intent, cameraImageUri);

                    startActivityForResult(intent, cameraRequestCode);
                }
            }
        }
    }

    /**
     * Grants the camera app write access to imageUri in the way each platform level needs. Only
     * write permission is granted.
     */
    private void grantImageUriPermission(Intent intent, Uri imageUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop the platform copies EXTRA_OUTPUT into the intent's ClipData for
            // capture intents, so the flag alone reaches the URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // On Jelly Bean up to KitKat the URI is put into ClipData by hand so the grant
                // flag applies to it.
                intent.setClipData(ClipData.newUri(getContentResolver(), "A photo", imageUri));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // Below Jelly Bean the grant goes to every package that can handle the intent.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        }
    }

    /**
     * Resolves the URI to a File and wraps it as a form-data part under partName with the file's
     * own name. The media type is always image/jpg, whatever the real format.
     */
    private MultipartBody.Part createImagePart(String partName, Uri imageUri) throws IOException {
        File file = FileUtils.getFileFromUri(this, imageUri);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    /**
     * Plain fields go as form-data bodies alongside the image parts.
     */
    private RequestBody toTextRequestBody(String text) {
        return RequestBody.create(MultipartBody.FORM, text);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("photoIndex", photoIndex);
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the pictures PictureStorage created for this screen once the activity is
        // destroyed.
        PictureStorage.clearPictures(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen view on every resume, not only the first.
        initLayout();
    }

    @Override
    public void initLayout() {
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_outlet_referral_form), getAnalyticsType());
    }
}
