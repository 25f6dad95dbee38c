/*
 * Provides symmetric string encryption for the JSON serializer and deserializer. A triple DES key
 * is built once, at class load, from the MD5 digest of a constant. Each call then creates a fresh
 * Cipher in ECB mode with PKCS5 padding. Text is encoded as UTF-16LE bytes before encryption, and
 * ciphertext is carried as Base64. Both methods must use the same charset and key for a round trip
 * to return the original text, and the key is the only state they share.
 */
package com.ixleria.sqlsafe.service.rest;

import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

/**
 * Used to encrypt/decrypt string.
 * @see EncryptedStringSerializer
 * @see EncryptedStringDeserializer
 */
public class EncryptionHelper
{

    protected static final Logger logger = Logger.getLogger( EncryptionHelper.class );

    private static final String KEY_STRING = "<ENCRYPTION_KEY>";
    private static final String UTF_8 = "UTF-8";
    private static final String HASH_ALGORITHM = "MD5";
    private static final String SECRET_KEY_ALGORITHM = "DESede";
    private static final String CHARSET_NAME = "UTF-16LE";
    private static final String TRANSFORMATION = "DESEDE/ECB/PKCS5Padding";

    /**
     * Set once by the static block and only read afterwards; it stays null if key derivation
     * fails.
     */
    private static SecretKeySpec secretKey;

    static
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM);
            // MD5 yields 16 bytes, fewer than the 24 bytes the DESede key spec takes.
            byte[] keyMD5 = md.digest(KEY_STRING.getBytes(UTF_8));

            // two-key triple DES: the 16-byte hash as K1 K2 followed by K1 again
            byte[] key = java.util.Arrays.copyOf(keyMD5, 24);
            // Arrays.copyOf only widened the array to 24 bytes. This copies bytes 0..7 into
            // 16..23, which would otherwise stay zero.
            System.arraycopy(keyMD5, 0, key, 16, 8);
            secretKey = new SecretKeySpec(key, SECRET_KEY_ALGORITHM);
        }
        catch( UnsupportedEncodingException | NoSuchAlgorithmException e)
        {
            // The error is only logged and secretKey stays null, so every later encrypt or decrypt
            // fails in cipher.init and is reported through its wrapped exception.
            logger.error( e.getMessage(), e );
        }
    }

    /**
     * Quickly encrypts provided string
     * @param plaintext String to be encrypted
     * @return Encrypted string
     * @throws Exception On encryption error
     */
    public static String quickEncrypt( String plaintext ) throws Exception
    {
        try
        {
            // Null and empty input is returned as is, with no Base64 wrapping.
            if( plaintext == null || plaintext.length() == 0 )
            {
                return plaintext;
            }
            // UTF-16LE takes two bytes per char. "abc" becomes 6 bytes, is padded to one 8-byte
            // block, and gives 12 Base64 characters. An 8-char text gives 16 bytes plus a full
            // padding block: 24 bytes and 32 characters.
            byte[] input = plaintext.getBytes( CHARSET_NAME );
            // A fresh Cipher is created per call, so concurrent callers never share Cipher state.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] output = cipher.doFinal(input);
            return DatatypeConverter.printBase64Binary(output);
        }
        catch (Exception e)
        {
            // Every failure, even one from getBytes, is rewrapped with a localized message, and
            // the original remains the cause.
            throw new Exception(
                    ELFunctions.getLabel( "Messages.sql-safe-admin.failed-to-encrypt-password" ), e );
        }
    }

    /**
     * Quickly decrypts encrypted string
     * @param encryptedText Encrypted string
     * @return Decrypted string
     * @throws Exception On decryption error
     */
    public static String quickDecrypt( String encryptedText ) throws Exception
    {
        try
        {
            if( encryptedText == null || encryptedText.length() == 0 )
            {
                return encryptedText;
            }

            // Base64 text is turned back into bytes first. Input that quickEncrypt did not produce
            // with this key typically fails in doFinal with a padding error, which is wrapped
            // below.
            byte[] input = DatatypeConverter.parseBase64Binary( encryptedText );
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] output = cipher.doFinal(input);
            // Decoding must use the same UTF-16LE charset as quickEncrypt, or the two-byte chars
            // would not map back to the original text.
            return new String(output,CHARSET_NAME);
        }
        catch (Exception e)
        {
            throw new Exception(ELFunctions.getLabel( "Messages.sql-safe-admin.failed-to-decrypt-password" ), e );
        }
    }

}
