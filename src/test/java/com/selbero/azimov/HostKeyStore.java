/*
 * Registers one JCA provider named AndroidKeyStore whose KeyStore, AES KeyGenerator and
 * AES/CBC/PKCS7Padding Cipher services are the nested classes below, each looked up by the class
 * name passed to put. Store and Generator share the static KEYS map, so a key made by this
 * provider's KeyGenerator is then returned by KeyStore.getKey for the same alias. Aes passes every
 * call to a SunJCE AES/CBC/PKCS5Padding cipher. install has to run before any code asks for the
 * provider by name, and calls after the first add nothing.
 */
package com.selbero.azimov;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * A stand-in for the device's Android Keystore, which Robolectric's host lacks ("AndroidKeyStore
 * not found"): the "AndroidKeyStore" JCA provider with an in-memory key store, AES key generation
 * into it (by the alias of the KeyGenParameterSpec) and the AES/CBC/PKCS7Padding cipher (PKCS #5
 * padding is the same for AES's 16-byte blocks). The host installs it before the app starts.
 */
public final class HostKeyStore extends Provider {
    /**
     * Static, so every Store and Generator instance sees the same entries; a ConcurrentHashMap
     * rejects null keys, so a null alias cannot be stored.
     */
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    /**
     * The JCA builds each registered class by reflection through its public no-argument
     * constructor, which is why the nested classes are public and static.
     */
    private HostKeyStore() {
        super("AndroidKeyStore", "1.0", "host stand-in for the Android Keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
        put("Cipher.AES/CBC/PKCS7Padding", Aes.class.getName());
    }

    /**
     * The name check plus synchronized means any number of calls, from any thread, register the
     * provider at most once, and a provider already registered under this name is kept.
     */
    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new HostKeyStore());
        }
    }

    public static final class Store extends KeyStoreSpi {
        /**
         * Returns null for an alias never generated or already deleted; the password is ignored.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        /**
         * Only secret keys can be stored: any other Key fails the cast with a ClassCastException.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, (SecretKey) key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String cert) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Loading and storing do nothing, so keys exist only in KEYS for the JVM's lifetime, and
         * load does not clear them.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    /** Generates an AES key of the spec's size and keeps it under the spec's alias. */
    public static final class Generator extends KeyGeneratorSpi {
        /**
         * Stays null unless the spec overload of engineInit ran, and the key generated then cannot
         * be stored under it.
         */
        private String alias;
        /**
         * Used when init is given no size; init(int) overwrites it.
         */
        private int size = 256;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            try {
                // android.security.keystore.KeyGenParameterSpec, loaded in the app's sandbox
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
                size = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override protected void engineInit(SecureRandom random) { }
        /**
         * Changes only the size: the alias keeps whatever the last spec set.
         */
        @Override protected void engineInit(int keysize, SecureRandom random) { size = keysize; }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // Naming SunJCE keeps the lookup from resolving to this provider's own AES
                // generator.
                KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
                aes.init(size);
                SecretKey key = aes.generateKey();
                // Overwrites any earlier key under the same alias; with a null alias the put
                // throws NullPointerException, which the catch turns into IllegalStateException.
                KEYS.put(alias, key);
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Aes extends CipherSpi {
        /**
         * Each Aes owns its delegate, and all the cipher's state, IV included, is kept there.
         */
        private final Cipher cipher;

        public Aes() throws Exception {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        }

        /**
         * Left empty because the delegate's mode and padding are fixed when it is created.
         */
        @Override protected void engineSetMode(String mode) { }
        @Override protected void engineSetPadding(String padding) { }
        @Override protected int engineGetBlockSize() { return cipher.getBlockSize(); }
        @Override protected int engineGetOutputSize(int inputLen) { return cipher.getOutputSize(inputLen); }
        @Override protected byte[] engineGetIV() { return cipher.getIV(); }
        @Override protected AlgorithmParameters engineGetParameters() { return cipher.getParameters(); }
        /**
         * With no parameters, encryption lets the delegate pick a random IV, read back through
         * engineGetIV; CBC decryption needs that IV passed through one of the parameter overloads.
         */
        @Override protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException { cipher.init(opmode, key, random); }
        @Override protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException { cipher.init(opmode, key, params, random); }
        @Override protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException { cipher.init(opmode, key, params, random); }
        @Override protected byte[] engineUpdate(byte[] input, int offset, int len) { return cipher.update(input, offset, len); }
        @Override protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset) throws javax.crypto.ShortBufferException { return cipher.update(input, offset, len, output, outOffset); }
        /**
         * doFinal resets the delegate to its last init state, so the same Aes can process the next
         * message.
         */
        @Override protected byte[] engineDoFinal(byte[] input, int offset, int len) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException { return cipher.doFinal(input, offset, len); }
        @Override protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset) throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException { return cipher.doFinal(input, offset, len, output, outOffset); }
    }
}
