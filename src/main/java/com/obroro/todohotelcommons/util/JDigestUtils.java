package com.obroro.todohotelcommons.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JDigestUtils {

    /**
     * @return o MD5 do texto em hexadecimal minusculo, com 32 caracteres.
     */
    public static String md5Hash(String value) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
