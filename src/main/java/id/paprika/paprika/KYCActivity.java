/*
 * Runs the identity-verification screen, where a signed-in user takes a face photo and an ID
 * document photo, submits them, and sees the verification status. A tap on the photo or ID
 * container calls takePicture. That method checks camera access, creates a picture file, stores
 * its content URI in photoUri or idUri, and opens the camera screen. onActivityResult then marks
 * that picture as picked and previews it. submitVerification compresses the picked files into
 * multipart parts and posts them with idType. On success it replaces the current user, and
 * refreshKycState redraws the status. refreshKycState also runs after a user refetch in onResume
 * and onNewIntent. The refreshOnResume flag is cleared by onActivityResult and set again in
 * onPause, so returning from the camera does not trigger a refetch.
 */
package id.paprika.paprika;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.KycRepository;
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
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class KYCActivity extends BaseActivity {

    @BindView(R.id.kyc_photo_container) protected View photoContainer;
    @BindView(R.id.kyc_photo_pick) protected View selectPhotoView;
    @BindView(R.id.kyc_photo) protected ImageView photoView;

    @BindView(R.id.kyc_id_container) protected View idContainer;
    @BindView(R.id.kyc_id_pick) protected View selectIdView;
    @BindView(R.id.kyc_id) protected ImageView idView;

    @BindView(R.id.kyc_submit) protected View submitView;

    @BindView(R.id.kyc_status_container) protected View statusContainer;
    @BindView(R.id.kyc_status_icon) protected ImageView statusIconView;
    @BindView(R.id.kyc_status_text) protected TextView statusMessageView;

    @BindView(R.id.top_shadow) protected View termsShadowView;
    @BindView(R.id.bottom_container) protected View termsContainerView;
    @BindView(R.id.kyc_terms) protected TextView termsView;

    /**
     * Request codes that tell onActivityResult which flow is returning. takePicture also turns the
     * photo and ID codes into the name argument for PictureStorage.createPictureFile and the
     * camera screen.
     */
    private int permissionRequestCode = 10;
    private int photoRequestCode = 11;
    private int idRequestCode = 12;

    /**
     * Built on the first ID tap and reused afterwards, so its options are added only once.
     */
    private ListDialog idTypeDialog;
    /**
     * Type strings recorded as pendingIdType when the matching option in idTypeDialog is chosen.
     */
    private String ktpType = "";
    private String simType = "";
    private String passportType = "";

    /**
     * Content URIs of the most recent camera file for each kind. They are set before the camera
     * opens, so they exist even if capture is cancelled; the picked flags decide whether they are
     * uploaded.
     */
    private Uri photoUri;
    private Uri idUri;

    /**
     * Become true only after a RESULT_OK return for that kind. refreshKycState resets both to
     * false whenever the user's KYC status changes.
     */
    private boolean photoPicked;
    private boolean idPicked;
    /**
     * While true, submitVerification refuses to send unless each document is either newly picked
     * or already on the server. It becomes false after a successful submission.
     */
    private boolean documentsRequired;
    /**
     * Comes from the server's stored ID type, or from pendingIdType once an ID capture succeeds.
     * If it is still null, the submission is refused.
     */
    private String idType;

    private String sourceName;
    /**
     * Chosen in the dialog before the camera opens, but copied into idType only when the ID
     * capture returns RESULT_OK. A cancelled capture therefore keeps the previous type.
     */
    private String pendingIdType;

    /**
     * When true, onResume fetches the user again before redrawing. onActivityResult clears it and
     * onPause sets it again.
     */
    private boolean refreshOnResume = true;

    /**
     * Snapshot of the user whose KYC status was last drawn. refreshKycState compares it with
     * getCurrentUser() to decide whether to reset the picks and reload the server images.
     */
    User currentUser;

    public static void start(Context context, String source) {
        start(context, source, false);
    }

    /**
     * With clearTask set, NEW_TASK plus CLEAR_TASK make this screen the only activity in a fresh
     * task, so back cannot return to the screens behind it.
     */
    public static void start(Context context, String source, boolean clearTask) {
        Intent intent = new Intent(context, KYCActivity.class);
        intent.putExtra("source", source);
        if(clearTask){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc);
        ButterKnife.bind(this);

        // The "source" extra wins over a deep link. If neither matches, sourceName stays null and
        // analytics record a null Source.
        Uri deepLinkUri = getIntent().getData();
        if(getIntent().hasExtra("source")) {
            sourceName = getIntent().getStringExtra("source");
        }else if(deepLinkUri != null && deepLinkUri.getScheme().equals("paprika") && deepLinkUri.getHost().equals("")) {
            sourceName = getString(R.string.track_property_kyc_source_deeplink);
        }

        setupToolbar();
        // With no signed-in user, the screen leaves at once and returns to the main screen.
        if(getCurrentUser() == null){
            setReturnToMainOnBack(true);
            onBackPressed();
        }
        else {
            // Users who still need KYC get a logout toolbar instead of a back button. Everyone
            // else can go back to the main screen.
            if(getCurrentUser().isNeedKyc()) {
                showLogoutToolbar(getString(R.string.track_property_logout_kyc));
            } else {
                showDefaultToolbar();
                showBackButton();
                setReturnToMainOnBack(true);
            }
            setToolbarTitle(getString(R.string.verify_your_identity));
            setupTerms();
            // Set before the first refresh so that a submission with nothing picked is refused.
            documentsRequired = true;
            refreshKycState();
            photoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the status is verified, taps on the photo or ID area do nothing.
                    if(!getCurrentUser().getKycStatus().equals(User.KYC_STATUS_VERIFIED)) {
                        takePicture(photoRequestCode);
                    }
                }
            });

            idContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!getCurrentUser().getKycStatus().equals(User.KYC_STATUS_VERIFIED)) {
                        if(idTypeDialog == null) {
                            idTypeDialog = new ListDialog(KYCActivity.this);
                            idTypeDialog.addOption(getString(R.string.kyc_id_type_ktp), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The type is recorded before the camera opens so that
                                    // onActivityResult can apply it only if the capture succeeds.
                                    pendingIdType = ktpType;
                                    takePicture(idRequestCode);
                                    idTypeDialog.dismiss();
                                }
                            });
                            idTypeDialog.addOption(getString(R.string.kyc_id_type_sim), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    pendingIdType = simType;
                                    takePicture(idRequestCode);
                                    idTypeDialog.dismiss();
                                }
                            });
                            idTypeDialog.addOption(getString(R.string.kyc_id_type_passport), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    pendingIdType = passportType;
                                    takePicture(idRequestCode);
                                    idTypeDialog.dismiss();
                                }
                            });
                            idTypeDialog.setCancelable(true);
                        }
                        idTypeDialog.show();
                    }
                }
            });

            submitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitVerification();
                }
            });

        }
    }

    /**
     * Refetches the user, then redraws. The new intent's extras are not read, so sourceName keeps
     * its first value.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getCurrentUser().updateUserInformation(new User.OnFetchUserCallback() {
            @Override
            public void onSuccess(User user) {
                refreshKycState();
            }
        });
    }

    /**
     * Redraws the toolbar, the document previews and the status banner from getCurrentUser(). It
     * is reached from onCreate, from onResume and onNewIntent after a refetch, and from the
     * success dialog.
     */
    private void refreshKycState(){
        if(getCurrentUser() == null){
            setReturnToMainOnBack(true);
            onBackPressed();
        }else {
            if (getCurrentUser().isNeedKyc()) {
                showLogoutToolbar(getString(R.string.track_property_logout_kyc));
            } else {
                showDefaultToolbar();
                showBackButton();
                setReturnToMainOnBack(true);
            }
            // Picks are cleared and server images reloaded only on the first run or when the
            // status differs from the snapshot. For example, pending to rejected clears both
            // picks, while a refresh with the same status keeps the local previews.
            if (currentUser == null || !currentUser.getKycStatus().equals(getCurrentUser().getKycStatus())) {
                currentUser = getCurrentUser();
                photoPicked = false;
                idPicked = false;
                // A server-stored image replaces the picker placeholder, cropped to a circle. If
                // the URL is null, the placeholder stays.
                if (getCurrentUser().getKycPhotoUrl() != null) {
                    photoView.setVisibility(View.VISIBLE);
                    selectPhotoView.setVisibility(View.INVISIBLE);

                    Glide.with(KYCActivity.this)
                            .load(getCurrentUser().getKycPhotoUrl())
                            .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(KYCActivity.this))
                            .dontAnimate()
                            .into(photoView);
                }

                if (getCurrentUser().getKycIdUrl() != null) {
                    idView.setVisibility(View.VISIBLE);
                    selectIdView.setVisibility(View.INVISIBLE);

                    Glide.with(KYCActivity.this)
                            .load(getCurrentUser().getKycIdUrl())
                            .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(KYCActivity.this))
                            .dontAnimate()
                            .into(idView);
                }

                // A null server type leaves any type chosen locally in place.
                if (getCurrentUser().getKycIdType() != null) {
                    idType = getCurrentUser().getKycIdType();
                }
            }

            // A verified user has nothing left to do here, so the screen returns to the main
            // screen.
            if (getCurrentUser().getKycStatus().equals(User.KYC_STATUS_VERIFIED)) {
                setReturnToMainOnBack(true);
                onBackPressed();
            } else if (getCurrentUser().getKycStatus().equals(User.KYC_STATUS_PENDING)) {
                statusContainer.setVisibility(View.VISIBLE);
                statusContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.highlighted));
                statusIconView.setImageResource(R.drawable.ic_verify_on_process);
                statusMessageView.setText(getString(R.string.kyc_pending_message));
            } else if (getCurrentUser().getKycStatus().equals(User.KYC_STATUS_REJECTED)) {
                statusContainer.setVisibility(View.VISIBLE);
                statusContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.honey));
                statusIconView.setImageResource(R.drawable.ic_verify_warning);
                // The server's rejection message is formatted into the failure text.
                statusMessageView.setText(getString(R.string.kyc_failed_message, getCurrentUser().getKycRejectedMessage()));
            } else {
                // Any other status hides the banner.
                statusContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the upload parts, then checks in order for a photo, an ID and an ID type; the first
     * one missing shows its error and is logged. Only if all three checks pass is the request
     * sent.
     */
    private void submitVerification(){
        showMessageRes(R.string.loading);
        MultipartBody.Part photo = null;
        MultipartBody.Part id = null;
        // A part is built only for a newly picked picture. If building fails with an IOException,
        // the part stays null, and the check below falls back to whether the server already holds
        // that document.
        if(photoPicked && photoUri != null){
            try {
                photo = createFilePart("kycPhotoFile[file]", photoUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (idPicked && idUri != null) {
            try {
                id = createFilePart("kycIDFile[file]", idUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Example: the user takes only a new ID while the server already has a photo URL. The
        // photo part is null but this check passes, so only the ID part and the type are sent.
        // Once documentsRequired is false, both document checks are skipped.
        if (photo == null && getCurrentUser().getKycPhotoUrl() == null && documentsRequired) {
            hideLoading();
            showErrorRes(R.string.error_kyc_no_photo);
            Analytics.logMessageEventWithProperties(getString(R.string.track_event_kyc_fail), getString(R.string.error_kyc_no_photo), analyticsParams());
        }
        else if (id == null && getCurrentUser().getKycIdUrl() == null && documentsRequired) {
            hideLoading();
            showErrorRes(R.string.error_kyc_no_id);
            Analytics.logMessageEventWithProperties(getString(R.string.track_event_kyc_fail), getString(R.string.error_kyc_no_id), analyticsParams());
        }
        else if(idType == null){
            hideLoading();
            showErrorRes(R.string.error_kyc_no_id_type);
            Analytics.logMessageEventWithProperties(getString(R.string.track_event_kyc_fail), getString(R.string.error_kyc_no_id_type), analyticsParams());
        }
        else {
            // On success the returned user becomes the current user first. Only in that callback
            // does loading end and the success dialog appear, and its action deletes the stored
            // pictures and redraws.
            PaprikaApi.getRepository(KycRepository.class).verifyIdentity(photo, id, createTextBody(idType)).enqueue(new PaprikaSimpleCallback<User>() {
                @Override
                public void onSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> referenceResult, final User result) {
                    User.setCurrentUser(result, new User.OnSetUserCallback() {
                        @Override
                        public void onSuccess() {
                            documentsRequired = false;
                            hideLoading();
                            MessageDialog successDialog = MessageDialog.create(KYCActivity.this);
                            successDialog.showMessage(getString(R.string.kyc_success_message));
                            successDialog.setAction(new CustomDialog.DialogAction() {
                                @Override
                                public void onAction() {
                                    PictureStorage.clearPictures(KYCActivity.this);
                                    refreshKycState();
                                }
                            });
                            successDialog.show();
                        }
                    });
                    // The success event is logged as soon as the response arrives, without waiting
                    // for setCurrentUser to finish.
                    Analytics.logEventWithProperties(getString(R.string.track_event_kyc_success), analyticsParams(), Analytics.Type.MIXPANEL);
                }

                @Override
                public void onNoContent(Call call, Response response) {
                    hideLoading();
                }

                @Override
                public void onFailure(Call call, ApiError error) {
                    hideLoading();
                    showApiError(error);
                    Analytics.logMessageEventWithProperties(getString(R.string.track_event_kyc_fail), ErrorMessages.getErrorMessage(KYCActivity.this, error), analyticsParams());
                }

                @Override
                public void onFailed(Call call, Throwable throwable) {
                    hideLoading();
                    showThrowableError(throwable);
                    Analytics.logMessageEventWithProperties(getString(R.string.track_event_kyc_fail), ErrorMessages.getErrorMessage(KYCActivity.this, throwable), analyticsParams());
                }
            });
        }
    }

    /**
     * Wraps a string as a form-typed text part, used here for the ID type.
     */
    private RequestBody createTextBody(String value){
        return RequestBody.create(MultipartBody.FORM, value);
    }

    /**
     * Resolves the content URI to a file and compresses it starting at quality 70. It uploads the
     * compressed bytes as image/jpg under the original file's name. A failing file lookup or
     * compression throws IOException to submitVerification.
     */
    private MultipartBody.Part createFilePart(String data, Uri fileUri) throws IOException{
        File file = FileUtils.getFile(this, fileUri);
        File compressedFile = compressImage(file, 70);
        RequestBody requestFile = RequestBody.create(
                MediaType.parse("image/jpg"),
                compressedFile
        );

        return MultipartBody.Part.createFormData(data, file.getName(), requestFile);
    }

    // Lowers the quality in steps of 10 until the file is at most 1 MB
    private File compressImage(File file, int quality) throws IOException{
        // Each pass starts again from the original file, bounded to 960 by 1280, at the given
        // quality.
        File compressedFile = new id.image.compress.ImageCompressor(this).setMaxWidth(960)
                .setMaxHeight(1280)
                .setQuality(quality)
                .compress(file);

        // The size is measured in whole kilobytes using integer division. For example, 1,300,000
        // bytes gives 1269 KB, which is over 1024, so the original is compressed again at quality
        // 60.
        if(Integer.parseInt(String.valueOf(compressedFile.length()/1024)) > 1024){
            compressedFile = compressImage(file, quality-10);
        }

        return compressedFile;
    }

    /**
     * Checks camera access, creates the picture file for this request code, records its URI and
     * opens the camera screen. Any failure along the way ends quietly or with a dialog, without
     * launching.
     */
    private void takePicture(int requestCode){
        // On these older devices, opening the camera is used as a probe for access. If it throws,
        // the settings dialog is shown and no picture is taken.
        if(PermissionHelper.isMiuiDevice() && android.os.Build.VERSION.SDK_INT < 23) {
            try {
                Camera mCamera = Camera.open();
                // release the camera for other applications
                if (mCamera != null) {
                    mCamera.stopPreview();
                    mCamera.release();
                }
            } catch (Exception e) {
                PermissionHelper.showSettingsDialog(this, getString(R.string.request_camera_take_picture_permission_message));
                return;
            }
        }
        // The callback is empty, so when this returns false nothing more happens here and the user
        // must tap again after granting.
        boolean granted = PermissionHelper.requestPermissionWithCallback(this, PermissionHelper.Permission.CAMERA, getString(R.string.request_camera_take_picture_permission_message), permissionRequestCode, getString(R.string.track_property_request_permission_source_kyc), new PermissionHelper.PermissionCallback() {
            @Override
            public void onAction() {
                //Do nothing
            }
        });
        if(granted){
            File file = null;
            try {
                // The file name comes from the request code. A failure to create it is swallowed,
                // which leaves file null and skips the launch.
                file = PictureStorage.createPictureFile(this, String.valueOf(requestCode));
            } catch (Exception e) {
            }
            if(file != null) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if(requestCode == photoRequestCode){
                    // The URI is stored before launch so that onActivityResult can load and flag
                    // it when the camera returns.
                    photoUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authorities), file);
                }else{
                    idUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authorities), file);
                }

                // The face photo opens camera id 1 with the configuration value, while the ID
                // opens camera id 0 with the selector value.
                if (requestCode == photoRequestCode) {
                    launchCamera(requestCode, 1, CameraKotlinActivity.Companion.getConfiguration());
                }else{
                    launchCamera(requestCode, 0, CameraKotlinActivity.Companion.getCameraSelector());
                }
            }
        }
    }

    private void launchCamera(int requestCode, int cameraId, String requestType) {
        // The request code goes to the camera screen both as its text name and as the code that
        // onActivityResult will receive.
        CameraKotlinActivity.Companion.start(this, String.valueOf(requestCode), cameraId, requestType,  requestCode);
    }

    /**
     * Delegates to the helper. Every outcome callback is empty, so after granting the user taps
     * the photo or ID area again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionResultDefault(this, PermissionHelper.Permission.CAMERA,
                getString(R.string.request_camera_take_picture_permission_message), permissionRequestCode,
                getString(R.string.track_property_request_permission_source_kyc), grantResults, new PermissionHelper.PermissionResultCallback() {
            @Override
            public void onAllowed() {
                //Do nothing
            }

            @Override
            public void onDenied() {
                //Do nothing
            }

            @Override
            public void onNeverShowAgain() {
                //Do nothing
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Cleared so that the onResume which follows this result does not refetch the user and
        // redraw.
        refreshOnResume = false;

        // Results carrying the permission code go to the helper whatever the result code is.
        if(requestCode == permissionRequestCode){
            PermissionHelper.notifyPermissionResult(this, PermissionHelper.Permission.CAMERA,
                    getString(R.string.track_property_request_permission_source_kyc), new PermissionHelper.PermissionRequestCallback() {
                @Override
                public void onAllowed() {
                    //Do nothing
                }

                @Override
                public void onDenied() {
                    //Do nothing
                }
            });
        }else if(resultCode == RESULT_OK){
            if(requestCode == photoRequestCode){
                if(photoUri != null) {
                    photoPicked = true;

                    Glide.with(KYCActivity.this)
                            .load(photoUri)
                            .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(this))
                            .dontAnimate()
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .into(photoView);

                    photoView.setVisibility(View.VISIBLE);
                    selectPhotoView.setVisibility(View.INVISIBLE);
                }
            }
            else if(requestCode == idRequestCode){
                if(idUri != null) {
                    idPicked = true;
                    // The type picked in the dialog becomes current only now that the ID capture
                    // succeeded.
                    idType = pendingIdType;

                    Glide.with(KYCActivity.this)
                            .load(idUri)
                            .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(this))
                            .dontAnimate()
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .into(idView);

                    idView.setVisibility(View.VISIBLE);
                    selectIdView.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Shows the terms text only for users who are not verified. It turns the terms and privacy
     * phrases into links that open in a custom tab, falling back to a plain browser view.
     */
    private void setupTerms(){
        if(!getCurrentUser().getKycStatus().equals(User.KYC_STATUS_VERIFIED)) {
            termsShadowView.setVisibility(View.VISIBLE);
            termsContainerView.setVisibility(View.VISIBLE);
            String terms = getString(R.string.kyc_terms, getString(R.string.terms_and_conditions), getString(R.string.privacy_policy));
            SpannableString clickableTerms = TextFormatter.makeSubstringClickable(terms, getString(R.string.terms_and_conditions), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .setShowTitle(true)
                            .setToolbarColor(ContextCompat.getColor(KYCActivity.this, R.color.paprika_toolbar_color))
                            .build();
                    CustomTabLauncher.openCustomTab(KYCActivity.this, customTabsIntent, Uri.parse("https://www.company.example/terms-and-agreement"), new CustomTabLauncher.FallbackCallback() {
                        @Override
                        public void onFallback(Activity activity, Uri uri) {
                            Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(openBrowser);
                        }
                    });

                }
            });
            // The already-spanned text is passed in, so the first link survives when the second is
            // added.
            clickableTerms = TextFormatter.makeSubstringClickable(clickableTerms, getString(R.string.privacy_policy), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .setShowTitle(true)
                            .setToolbarColor(ContextCompat.getColor(KYCActivity.this, R.color.paprika_toolbar_color))
                            .build();
                    CustomTabLauncher.openCustomTab(KYCActivity.this, customTabsIntent, Uri.parse("https://www.company.example/privacy-policy"), new CustomTabLauncher.FallbackCallback() {
                        @Override
                        public void onFallback(Activity activity, Uri uri) {
                            Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(openBrowser);
                        }
                    });

                }
            });
            termsView.setText(clickableTerms);
            TextFormatter.enableLinkMovement(termsView);
        } else {
            termsShadowView.setVisibility(View.GONE);
            termsContainerView.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a fresh map on each call, so every event carries the current sourceName.
     */
    private HashMap<String, Object> analyticsParams(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("Source", sourceName);
        return params;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(refreshOnResume) {
            getCurrentUser().updateUserInformation(new User.OnFetchUserCallback() {
                @Override
                public void onSuccess(User user) {
                    refreshKycState();
                }
            });
        }
        // Runs on every resume, logging a screen view each time, even when no refetch happens.
        initLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ensures the next ordinary resume refetches the user. onActivityResult, which runs before
        // onResume, clears the flag again after a camera return.
        refreshOnResume = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the stored pictures when the screen is destroyed.
        PictureStorage.clearPictures(this);
    }

    @Override
    public void initLayout() {
        Analytics.logEventWithProperties(getString(R.string.track_screen_kyc), analyticsParams(), getAnalyticsType());
    }

}
