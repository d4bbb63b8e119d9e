/*
 * Encrypts and decrypts strings with one AES key per install. init loads the Base64 key from
 * preferences or makes and saves one. encrypt and decrypt load the key lazily through the
 * application context when init has not run. Each text carries its own random IV, so decrypt needs
 * only the key and the text, and a wrong key or a damaged text gives "" instead of an exception.
 */
package com.lanrato.riversdk.core.util;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.Base64Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefsHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values the SDK stores (saved passwords) with AES-256/GCM. The key is made at random on
 * the device on first use and kept in preferences. The text form is standard Base64 of the
 * 12-byte IV followed by the ciphertext; it never holds '-' or ',' (the account list uses them
 * as separators).
 */
public class UtilManager {
    private static final String TAG = "UtilManager";
    private static final String STORAGE_NAME = "RIVERSDK_UTIL_SP_STORAGE";
    private static final String KEY_AES_KEY = "PREF_AES_KEY";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    /**
     * Size of the authentication tag that GCM appends on encrypt and checks on decrypt, 16 bytes.
     */
    private static final int TAG_BITS = 128;

    private static volatile UtilManager instance;

    /**
     * One generator serves both key making and IVs; SecureRandom may be shared across threads.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * Volatile, so key() can test it outside the lock and still see a fully set key from init.
     */
    private volatile SecretKey key;

    private UtilManager() {
    }

    public static UtilManager getInstance() {
        if (instance == null) {
            synchronized (UtilManager.class) {
                if (instance == null) {
                    instance = new UtilManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the device's key, making and storing it the first time.
     */
    public synchronized void init(Context context) {
        if (key != null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // A stored key wins, so the same key is used across runs and texts saved earlier still
        // decrypt.
        String stored = PrefsHelper.getString(appContext, STORAGE_NAME, KEY_AES_KEY, "");
        if (StringUtils.isNotEmpty(stored)) {
            key = new SecretKeySpec(Base64Util.decode(stored), "AES");
            return;
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256, random);
            SecretKey newKey = generator.generateKey();
            // The key is saved to preferences before it is put to use.
            PrefsHelper.putString(appContext, STORAGE_NAME, KEY_AES_KEY, Base64Util.encodeToString(newKey.getEncoded()));
            key = newKey;
        } catch (GeneralSecurityException e) {
            // every Java and Android runtime provides AES
            throw new IllegalStateException(e);
        }
    }

    private SecretKey key() {
        // Lazy path for callers that skip init. init re-checks under its lock, so two callers
        // racing here make only one key.
        if (key == null) {
            Context context = RiverSDKApplicationProxy.getContext();
            if (context == null) {
                throw new IllegalStateException("UtilManager is used before init");
            }
            init(context);
        }
        return key;
    }

    /**
     * The encrypted text of the value; null stays null.
     */
    public String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on every call, because GCM must never reuse an IV under one key.
            // It also makes the same value encrypt to a different text each time.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Example: "abc" gives 12 IV bytes, 3 ciphertext bytes and the 16-byte tag that
            // doFinal appends, 31 bytes in all, which Base64 turns into 44 characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64Util.encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The value of a text made by encrypt; "" when the text was not made with this device's key
     * (or is damaged); null stays null.
     */
    public String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] in = Base64Util.decode(text);
            // A text too short to also hold the tag passes this test but fails in doFinal, which
            // also ends in "".
            if (in.length <= IV_LENGTH) {
                LogHelper.w(TAG, "decrypt: text too short");
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 12 bytes are the IV, and the rest, ciphertext plus tag, goes to doFinal,
            // which throws on a tag mismatch.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogHelper.w(TAG, "decrypt failed: " + e);
            return "";
        }
    }
}
