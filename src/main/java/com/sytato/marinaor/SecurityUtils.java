/*
 * Builds a lowercase 32-hex-digit MD5 hash from a client id and a scanned id. generateToken joins
 * the two ids with fixed separators and calls md5, which hashes the string's UTF-8 bytes on API 9
 * and above.
 */
package com.sytato.marinaor;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {
    public static String md5(String pass) throws NoSuchAlgorithmException
    {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            digest.update(pass.getBytes(Charset.forName("UTF-8")));
        }
        else {
            try{
                digest.update(pass.getBytes(pass));
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        // Signum 1 makes the digest a non-negative number, and %032x puts back leading zeros, so a
        // digest whose first byte is 0x00 still gives 32 digits.
        return String.format("%032x", new BigInteger(1,digest.digest()));
    }

    public static String generateToken(String clientId, String scannedId)
    {
        String md5_token = "";

        try {
            // For example, "a" and "b" are joined as "a-/-b-/-sytato-/-app" before hashing.
            String boundIds = clientId + "-/-" + scannedId + "-/-sytato-/-app";
            // On failure the unhashed string is returned
            md5_token = boundIds;
            md5_token = md5(boundIds);
        }catch (NoSuchAlgorithmException ex)
        {
            ex.printStackTrace();
        }

        return md5_token;

    }
}
