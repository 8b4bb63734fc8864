/*
 * Runs fingerprint authentication through the platform FingerprintManager, bound to an
 * AES/CBC/PKCS7 key in the Android keystore, and stores the user's on/off switch in app
 * preferences. authenticate is the entry point. It checks the stored switch, the permission, the
 * hardware, enrolled fingerprints and a secure lock screen. It then cancels any earlier request,
 * calls createKey, calls initCipher and starts authentication, forwarding platform callbacks to
 * AuthCallback. createKey must run before initCipher, because initCipher uses the keyStore field
 * that createKey sets.
 */
package id.paprika.paprika.helper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.service.Analytics;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Helper class for fingerprint authentication.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper {
  private Context context;
  private KeyguardManager keyguardManager;
  private FingerprintManager fingerprintManager;
  /**
   * Wraps the cipher so that a successful authentication authorizes use of the key.
   */
  private FingerprintManager.CryptoObject cryptoObject;
  /**
   * Set in createKey and read again in initCipher.
   */
  private KeyStore keyStore;
  private KeyGenerator keyGenerator;
  private Cipher cipher;
  /**
   * Holds the in-flight request so that the next authenticate call can cancel it first.
   */
  private CancellationSignal cancellationSignal;

  /**
   * onSucceeded receives the result. onMessage receives recoverable feedback, either platform help
   * text or a failed match. onError receives a generic retry string for terminal errors, never the
   * platform text.
   */
  public interface AuthCallback {
    void onSucceeded(FingerprintManager.AuthenticationResult result);

    void onMessage(CharSequence text);

    void onError(CharSequence text);
  }

  public FingerprintHelper(Context context) {
    this.context = context;
    this.fingerprintManager =
        (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    this.keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
  }

  /**
   * Ignores the stored on/off switch, unlike authenticate, and is true only when every device
   * condition holds. The SDK check comes first, so older devices short-circuit before any manager
   * call.
   */
  public boolean isFingerprintAvailable() {
    return Build.VERSION.SDK_INT >= 23
        && android.support.v4.content.ContextCompat
        .checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
        == PackageManager.PERMISSION_GRANTED
        && fingerprintManager.isHardwareDetected()
        && fingerprintManager.hasEnrolledFingerprints()
        && keyguardManager.isKeyguardSecure();
  }

  public void authenticate(final AuthCallback callback) {
    // If the stored switch is not 1 or any device condition fails, the method returns without
    // calling the callback.
    if (isFingerprintEnabled() == 1
        && android.support.v4.content.ContextCompat
        .checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
        == PackageManager.PERMISSION_GRANTED
        && fingerprintManager.isHardwareDetected()
        && fingerprintManager.hasEnrolledFingerprints()
        && keyguardManager.isKeyguardSecure()) {
      // Cancelling the previous request keeps a single active listener.
      if (cancellationSignal != null) {
        cancellationSignal.cancel();
      }
      // A key under the same alias is generated again on every call, before the cipher is
      // initialized.
      createKey();

      // initCipher returns false when the key is permanently invalidated, for example after new
      // fingerprints are enrolled. In that case authentication is not started and no callback is
      // invoked.
      if (initCipher()) {
        cryptoObject = new FingerprintManager.CryptoObject(cipher);
        cancellationSignal = new CancellationSignal();
        // A flags value of 0 and a null handler mean the callbacks are delivered on the main
        // looper.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0,
            new FingerprintManager.AuthenticationCallback() {
              @Override
              public void onAuthenticationError(int errMsgId, CharSequence errString) {
                super.onAuthenticationError(errMsgId, errString);
                // The error id and platform text are dropped and replaced with the generic retry
                // string.
                callback.onError(context.getString(R.string.please_try_again));
              }

              @Override
              public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                super.onAuthenticationHelp(helpMsgId, helpString);
                // The help text, such as a partial or dirty scan, is passed through unchanged.
                callback.onMessage(helpString);
              }

              @Override
              public void onAuthenticationSucceeded(
                  FingerprintManager.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                callback.onSucceeded(result);
              }

              @Override
              public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A finger that is not recognized does not end authentication, so it is reported
                // as a message rather than an error.
                callback.onMessage(context.getString(R.string.please_try_again));
              }
            }, null);
      }
    }
  }

  /**
   * Creates an AES key that requires user authentication, so the cipher cannot be used until a
   * fingerprint authorizes it. A failure to obtain the keystore is only printed, while generator
   * and init failures are rethrown as RuntimeException.
   */
  private void createKey() {
    try {
      keyStore = KeyStore.getInstance("AndroidKeyStore");
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
    } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
      throw new RuntimeException("Failed to get KeyGenerator instance", e);
    }


    try {
      // An AndroidKeyStore instance must be loaded before use. A null parameter loads it without a
      // stream or password.
      keyStore.load(null);
      keyGenerator.init(new KeyGenParameterSpec.Builder("paprika_key",
          KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(
          KeyProperties.BLOCK_MODE_CBC)
          // Require the user to authenticate with a fingerprint to authorize
          // every use of the key
          .setUserAuthenticationRequired(true)
          .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
          .build());
      keyGenerator.generateKey();
    } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException
        | IOException exc) {
      throw new RuntimeException(exc);
    }
  }

  /**
   * The transformation resolves to "AES/CBC/PKCS7Padding", matching the block mode and padding
   * fixed on the key in createKey.
   */
  private boolean initCipher() {
    try {
      cipher =
          Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC
              + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      throw new RuntimeException("Failed to get Cipher", e);
    }

    try {
      keyStore.load(null);
      SecretKey key = (SecretKey) keyStore.getKey("paprika_key", null);
      cipher.init(Cipher.ENCRYPT_MODE, key);
      //return true if init success
      return true;
    } catch (KeyPermanentlyInvalidatedException e) {
      // An invalidated key is the only failure reported as false; every other failure throws.
      return false;
    } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
        | NoSuchAlgorithmException | InvalidKeyException e) {
      throw new RuntimeException("Failed to init Cipher", e);
    }
  }

  /**
   * Returns 1 when enabled and 0 when the key has never been written.
   */
  public static int isFingerprintEnabled() {
    return PaprikaApi.getPreferences().getInt("FingerprintAuthenticationEnabled", 0);
  }

  /**
   * The analytics Status property is "on" only for 1 and "off" for any other value, together with
   * the caller's source.
   */
  public void setFingerprintEnabled(int enabled, String source) {
    SharedPreferences.Editor editor = PaprikaApi.getPreferences().edit();
    editor.putInt("FingerprintAuthenticationEnabled", enabled);
    editor.apply();
    HashMap<String, Object> properties = new HashMap<>();
    if (enabled == 1) {
      properties.put("Status", context.getString(R.string.track_property_toggle_fingerprint_status_on));
    } else {
      properties.put("Status", context.getString(R.string.track_property_toggle_fingerprint_status_off));
    }
    properties.put("Source", source);
    Analytics.logEventWithProperties(context.getString(R.string.track_event_toggle_fingerprint),
        properties, Analytics.Type.MIXPANEL);
  }
}
