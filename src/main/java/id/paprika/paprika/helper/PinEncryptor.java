/*
 * Encrypts a PIN with an AES key held in the Android KeyStore and stores the Base64 ciphertext and
 * IV in shared preferences, from which decrypt later restores the plaintext. The constructor loads
 * the keystore and an AES key generator and reads the cipher transformation and key alias from
 * string resources. encrypt and decrypt both go through getOrCreateKey, which generates the GCM
 * key on first use. decrypt needs a prior successful encrypt, because it relies on the IV saved
 * next to the ciphertext.
 */
package id.paprika.paprika.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.security.auth.x500.X500Principal;

@TargetApi(Build.VERSION_CODES.M)
public class PinEncryptor {
    final String PROVIDER = "AndroidKeyStore";
    private final int GCM_TAG_BITS = 128;
    private static String PIN_PREF_KEY = "EncryptedPIN";
    private static String IV_PREF_KEY = "EncryptedIV";
    /**
     * Static, so all instances share it, and each constructor call overwrites it.
     */
    private static String keyAlias;
    private String transformation;
    private Context context;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;

    public PinEncryptor(Context context) throws IOException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, CertificateException {

        this.context = context;
        this.transformation = context.getString(R.string.cipher_algorithm);
        PinEncryptor.keyAlias = context.getString(R.string.pin_key_alias);
        keyStore = KeyStore.getInstance(PROVIDER);
        // The keystore must be loaded before containsAlias or getEntry can be called; the
        // AndroidKeyStore provider takes null here.
        keyStore.load(null /* KeyStore.LoadStoreParameter */);
        keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER);
    }

    /**
     * The flag affects only a newly generated key; an existing alias is returned as stored.
     * Returns null when the alias is absent or holds something other than a secret key.
     */
    private SecretKey getOrCreateKey(boolean isDecrypt)
            throws InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableEntryException {

        if (!keyStore.containsAlias(keyAlias)) {
            // Create the keys if necessary
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setCertificateSubject(new X500Principal("CN = Paprika, O = Paprika"))
                    .setCertificateSerialNumber(BigInteger.ONE)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    // Randomized encryption is not required when the key is created for decryption
                    .setRandomizedEncryptionRequired(isDecrypt ? false : true)
                    .build();
            keyGenerator.init(keySpec);
            keyGenerator.generateKey();
        }

        KeyStore.SecretKeyEntry entry = null;
        if (keyStore.containsAlias(keyAlias) && keyStore.entryInstanceOf(keyAlias,
                KeyStore.SecretKeyEntry.class)) {
            entry = (KeyStore.SecretKeyEntry) keyStore.getEntry(keyAlias, null);
            return entry.getSecretKey();
        } else {
            return null;
        }
    }

    /**
     * The cipher is initialised without an IV, so the keystore supplies a fresh random one.
     * cipher.getIV() saves that IV beside the ciphertext, and apply() writes both asynchronously.
     * content.getBytes() uses the platform default charset, which decrypt's new String also uses.
     * When no key is available, nothing is stored and the method returns null.
     */
    public String encrypt(String content) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKey key = getOrCreateKey(false);
        if (key != null) {
            cipher.init(Cipher.ENCRYPT_MODE, key);
            String encrypted = this.encodeBase64(cipher.doFinal(content.getBytes()));

            SharedPreferences.Editor editor = PaprikaApi.getPreferences().edit();
            editor.putString(PinEncryptor.PIN_PREF_KEY, encrypted);
            editor.putString(PinEncryptor.IV_PREF_KEY, this.encodeBase64(cipher.getIV()));
            editor.apply();

            return encrypted;
        }

        return null;
    }

    /**
     * Returns null when either preference is missing. The GCM tag length must match the 128-bit
     * tag produced at encryption. A wrong key, wrong IV or altered ciphertext makes doFinal throw
     * a BadPaddingException subtype instead of returning text.
     */
    public String decrypt() throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SharedPreferences settings = PaprikaApi.getPreferences();
        String encryptedPIN = settings.getString(PinEncryptor.PIN_PREF_KEY, null);
        String encryptedIV = settings.getString(PinEncryptor.IV_PREF_KEY, null);

        if (encryptedPIN != null && encryptedIV != null) {
            // Create the Cipher
            Cipher cipher = Cipher.getInstance(transformation);

            // Load the secret key for decryption.
            final SecretKey key = getOrCreateKey(true);

            // Load encrypted text and IV.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(
                    /* authentication tag length in bits */
                    GCM_TAG_BITS, this.decodeBase64(encryptedIV)));
            byte[] bytes = cipher.doFinal(this.decodeBase64(encryptedPIN));
            return new String(bytes, 0, bytes.length);
        }

        return null;
    }

    /**
     * Needs no keystore access; it repeats the same both-present test that decrypt uses.
     */
    static public boolean hasEncryptedPin() {
        SharedPreferences settings = PaprikaApi.getPreferences();

        return settings.getString(PinEncryptor.PIN_PREF_KEY,  null) != null &&
                settings.getString(PinEncryptor.IV_PREF_KEY, null) != null;
    }

    /**
     * Base64.DEFAULT encoding inserts line breaks, and DEFAULT decoding accepts them, so these two
     * helpers round-trip.
     */
    private byte[] decodeBase64(String hex) {
        return Base64.decode(hex.getBytes(), Base64.DEFAULT);
    }

    private String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
