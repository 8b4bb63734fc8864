/*
 * Scans QR codes with the camera, asks the server what each code means, and hands the user to the
 * matching confirmation screen. Each decoded read takes the scannedToken lock, beeps, and calls
 * checkToken, whose callback chooses a screen by transaction type or shows a dialog; the lock is
 * released by onResume or by the empty-response, error and invalid-code paths. updateCameraState
 * decides between running the scanner and showing the allow-camera panel, using
 * cameraPermissionAsked to choose between asking for the permission and only checking it. A
 * confirmation screen returning RESULT_OK makes this activity finish with RESULT_OK too, and
 * onPause cancels the pending request and pauses the camera.
 */
package id.paprika.paprika;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.PermissionHelper;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.MessageDialog;

import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Response;

public class ScanActivity extends BaseActivity {

    /**
     * Value of the "source" intent extra, sent as the "Source" property of the screen event in
     * initLayout; null if the caller gave none.
     */
    private String source;

    @BindView(R.id.barcode_scanner)
    DecoratedBarcodeView barcodeScannerView;

    @BindView(R.id.scan_allow_camera_container)
    View allowCameraContainer;

    @BindView(R.id.scan_allow_camera)
    View allowCameraView;

    @BindView(R.id.scan_instruction_image)
    GifImageView instructionImageView;

    /**
     * Created in onCreate and used for the beep and vibration on each accepted read.
     */
    private BeepManager beepManager;
    /**
     * Text of the code now being checked. While it is set, further reads of any code are
     * ignored. It is cleared on resume, on an empty response, and when an error or invalid-code
     * dialog is acted on.
     */
    private String scannedToken;
    /**
     * Latest check request, kept so onPause can cancel it.
     */
    private Call<Result<TransactionConfirmation>> transactionCall;
    /**
     * When true, the next updateCameraState asks for the camera permission; when false it only
     * checks the grant and shows or hides the allow-camera panel.
     */
    private boolean cameraPermissionAsked;
    private GifDrawable instructionGif;

    /**
     * Must stay a compile-time constant because onRequestPermissionsResult uses it as a case
     * label; it differs from transactionRequestCode (11 vs 12) so onActivityResult can tell the
     * results apart.
     */
    private final int cameraRequestCode = 11;
    /**
     * Request code for every confirmation screen started from a scan; only RESULT_OK with this
     * code finishes the scanner.
     */
    private int transactionRequestCode = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ButterKnife.bind(this);
        source = getIntent().getStringExtra("source");

        setupToolbar();
        showHomeToolbar();
        showBackButton();

        // Set before the first onResume so its updateCameraState asks for the permission instead
        // of only checking it.
        cameraPermissionAsked = true;
        instructionGif = (GifDrawable) instructionImageView.getDrawable();
        // A loop count of 0 makes the instruction animation repeat without end.
        instructionGif.setLoopCount(0);

        beepManager = new BeepManager(this);
        // Continuous decoding keeps calling scanCallback for every code seen, so the scannedToken
        // lock is what turns this into one check at a time.
        barcodeScannerView.decodeContinuous(scanCallback);
        // Clears the scanner's default status text.
        barcodeScannerView.setStatusText("");

        allowCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the panel re-arms the request; on MIUI the settings dialog is shown
                // instead, since the camera probe in updateCameraState handles those devices.
                cameraPermissionAsked = true;
                if (PermissionHelper.isMiuiDevice()) {
                    PermissionHelper.showSettingsDialog(ScanActivity.this, null);
                } else {
                    updateCameraState();
                }
            }
        });
    }

    private BarcodeCallback scanCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A read without text returns before taking the lock, so scanning continues.
            if (result.getText() == null) {
                return;
            }
            // Ignore reads while a code is already being checked
            if (scannedToken != null) {
                return;
            } else {
                scannedToken = result.getText();
            }

            beepManager.playBeepSoundAndVibrate();
            checkToken(scannedToken);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    /**
     * Shows the loading message, sends the code with both other arguments null, and routes the
     * reply. The loading message stays up on the redeem path; every other path hides it first.
     */
    private void checkToken(final String token) {
        showMessageRes(R.string.loading);
        transactionCall = PaprikaApi.getRepository(TransactionRepository.class)
                .checkTransaction(token, null, null);
        transactionCall.enqueue(new PaprikaSimpleCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result resultBody, Object transactionConfirmation) {
                handleConfirmation(call, response, resultBody, (TransactionConfirmation) transactionConfirmation);
            }

            public void handleConfirmation(Call<Result<TransactionConfirmation>> call,
                                           Response<Result<TransactionConfirmation>> response,
                                           Result<TransactionConfirmation> resultBody,
                                           TransactionConfirmation transactionConfirmation) {
                // Types are compared in order REDEEM, CASHBACK, TOPUP_OFFLINE, PAYMENT_QR; each
                // passes the scanned token, the server's authentication token and the whole
                // confirmation to the next screen, started for a result with
                // transactionRequestCode.
                if (transactionConfirmation.getType().equals(TransactionConfirmation.REDEEM)) {
                    RedeemPaymentMethodActivity.start(ScanActivity.this, transactionRequestCode, token,
                            transactionConfirmation.getAuthenticationToken(), transactionConfirmation);
                } else {
                    hideLoading();
                    if (transactionConfirmation.getType().equals(TransactionConfirmation.CASHBACK)) {
                        Intent intent = new Intent(ScanActivity.this, CashbackConfirmationActivity.class);
                        intent.putExtra("token", token);
                        intent.putExtra("authenticationToken", transactionConfirmation.getAuthenticationToken());
                        intent.putExtra("transactionConfirmation", transactionConfirmation);
                        startActivityForResult(intent, transactionRequestCode);
                    } else if (transactionConfirmation.getType().equals(TransactionConfirmation.TOPUP_OFFLINE)) {
                        Intent intent = new Intent(ScanActivity.this, TopUpOfflineConfirmationActivity.class);
                        intent.putExtra("token", token);
                        intent.putExtra("authenticationToken", transactionConfirmation.getAuthenticationToken());
                        intent.putExtra("transactionConfirmation", transactionConfirmation);
                        startActivityForResult(intent, transactionRequestCode);
                    } else if (transactionConfirmation.getType().equals(TransactionConfirmation.PAYMENT_QR)) {
                        Intent intent = new Intent(ScanActivity.this, InputPaymentAmountActivity.class);
                        intent.putExtra("token", token);
                        intent.putExtra("authenticationToken", transactionConfirmation.getAuthenticationToken());
                        intent.putExtra("transactionConfirmation", transactionConfirmation);
                        // Only the payment screen also gets a source label telling it the amount
                        // entry began from a scan.
                        intent.putExtra("source", getString(R.string.track_property_show_qr_payment_amount_source_scan));
                        startActivityForResult(intent, transactionRequestCode);
                    } else {
                        // An unknown type leaves scannedToken set while the dialog is open, so
                        // reads stay ignored until the user acts on it.
                        MessageDialog dialog = MessageDialog.create(ScanActivity.this);
                        dialog.setMessage(getString(R.string.scan_token_invalid_msg));
                        dialog.setAction(new CustomDialog.DialogAction() {
                            @Override
                            public void onAction() {
                                scannedToken = null;
                            }
                        });
                        dialog.show();
                    }
                }
            }

            @Override
            public void onNoContent(Call call, Response response) {
                // An empty reply releases the lock right away so the next read is checked.
                scannedToken = null;
                hideLoading();
            }

            @Override
            public void onFailure(Call call, ApiError apiError) {
                hideLoading();
                // The lock is released only when the user acts on the error dialog, not when it
                // appears.
                showApiError(apiError, new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        scannedToken = null;
                    }
                });
            }

            @Override
            public void onFailed(Call call, Throwable t) {
                hideLoading();
                CustomDialog dialog = new CustomDialog(ScanActivity.this);
                dialog.setMessage(ErrorMessages.getErrorMessage(ScanActivity.this, t));
                // Not cancelable, so the user must pick retry or close and the lock always ends up
                // in a known state.
                dialog.setCancelable(false);
                dialog.setShowHeader(true);
                dialog.setShowFooter(true);
                dialog.setPositiveButton(getResources().getString(R.string.retry), new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        // Retry sends the same code again with scannedToken still set, so new
                        // reads stay ignored meanwhile.
                        checkToken(token);
                    }
                });

                dialog.setNegativeButton(getResources().getString(R.string.close), new CustomDialog.DialogAction() {
                    @Override
                    public void onAction() {
                        scannedToken = null;
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume so the camera state follows a permission change made elsewhere,
        // for example in system settings.
        updateCameraState();
        // Releases the lock so a code can be scanned again after coming back from a confirmation
        // screen or dialog.
        scannedToken = null;

        initLayout();
    }

    private void updateCameraState() {
        // On MIUI before Android M the permission check is not used; opening the camera is the
        // test of whether access is allowed.
        if (PermissionHelper.isMiuiDevice() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Probe the camera directly; a failure means access is blocked
            try {
                // The probe camera is released at once so barcodeScannerView can open the camera
                // itself on resume.
                Camera camera = Camera.open();
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                }

                barcodeScannerView.resume();
                allowCameraContainer.setVisibility(View.GONE);
            } catch (Exception ex) {
                allowCameraContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (!cameraPermissionAsked) {
                if (PermissionHelper.isGranted(this, PermissionHelper.Permission.CAMERA)) {
                    allowCameraContainer.setVisibility(View.GONE);
                    barcodeScannerView.resume();
                } else {
                    allowCameraContainer.setVisibility(View.VISIBLE);
                }
            } else if (!PermissionHelper.requestPermissionWithCallback(this,
                    PermissionHelper.Permission.CAMERA,
                    getText(R.string.request_camera_scan_permission_message),
                    cameraRequestCode,
                    getString(R.string.track_property_request_permission_source_scan),
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onAction() {
                            updateCameraState();
                        }
                    })) {
                // When the request helper returns false the flag is cleared, so later calls only
                // check the grant and show the panel rather than asking again until the panel is
                // tapped.
                cameraPermissionAsked = false;
            } else {
                // A true return resumes scanning at once and hides the panel.
                allowCameraContainer.setVisibility(View.GONE);
                barcodeScannerView.resume();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case cameraRequestCode:
                // Passes the grant results to the helper; the result callbacks do nothing here,
                // and its retry callback runs updateCameraState again.
                PermissionHelper.handlePermissionResult(this, PermissionHelper.Permission.CAMERA,
                        getText(R.string.request_camera_scan_permission_message), cameraRequestCode,
                        getString(R.string.track_property_request_permission_source_scan), grantResults,
                        new PermissionHelper.PermissionResultCallback() {
                            @Override
                            public void onAllowed() {}

                            @Override
                            public void onDenied() {}

                            @Override
                            public void onNeverShowAgain() {}
                        },
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onAction() {
                                updateCameraState();
                            }
                        });
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result here comes back from an activity started by the permission helper, not
        // from the system permission dialog.
        if (requestCode == cameraRequestCode) {
            PermissionHelper.notifyPermissionResult(this, PermissionHelper.Permission.CAMERA,
                    getString(R.string.track_property_request_permission_source_scan),
                    new PermissionHelper.PermissionRequestCallback() {
                        @Override
                        public void onAllowed() {}

                        @Override
                        public void onDenied() {}
                    });
        } else if (requestCode == transactionRequestCode && resultCode == Activity.RESULT_OK) {
            // Passes success back to whoever opened the scanner and closes it, so back navigation
            // does not return to the camera.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here stops a late reply from opening a screen or dialog while the activity is
        // in the background.
        cancelCall(transactionCall);
        barcodeScannerView.pause();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("Source", source);
        Analytics.logEventWithProperties(
                getString(R.string.track_screen_scanner), eventProperties, getAnalyticsType());
    }
}
