package com.dranetor.reports.common.encryption;

/**
 * How a stream of a document is encrypted: whether at all, with which algorithm, key type, cipher,
 * cipher mode and key. The settings are carried with the stream options; the storage code applies
 * them.
 */
public class EncryptionSettings {
    public static final EncryptionAlgorithm DEFAULT_ALGORITHM = EncryptionAlgorithm.DEFAULT;
    /** The key type of the document's own key. */
    public static final int DEFAULT_KEY_TYPE = 0;

    public boolean enabled;
    public EncryptionAlgorithm algorithm = DEFAULT_ALGORITHM;
    public int keyType = DEFAULT_KEY_TYPE;
    public String cipher = CipherConstants.DEFAULT_CIPHER;
    public String mode = CipherConstants.DEFAULT_MODE;
    /** The key bytes; null when the document's own key applies. */
    public byte[] key;
    /** Where the key comes from (the document's storage source). */
    public Object source;
}
