/*
 * Hashes text and passwords. md5Hash gives a hex MD5, passwordHash builds a self-describing PBKDF2
 * string with a random salt, and passwordMatches checks a password against either form. The
 * iteration count travels inside the stored string, so verification does not depend on the current
 * constant.
 */
package com.obroro.todohotelcommons.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class JDigestUtils {

    /**
     * Only new hashes use this count; passwordMatches reads the count from each stored value.
     */
    private static final int PASSWORD_ITERATIONS = 600000;

    /**
     * @return o MD5 do texto em hexadecimal minusculo, com 32 caracteres.
     */
    public static String md5Hash(String value) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the number positive. %032x restores the leading zeros that BigInteger
        // drops, so a digest starting with byte 0x00 still gives 32 characters.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * @return o hash da senha para gravar: "pbkdf2$&lt;iteracoes&gt;$&lt;sal&gt;$&lt;hash&gt;" (PBKDF2 com HMAC-SHA256
     *         e um sal aleatorio, em base64).
     */
    public static String passwordHash(String password) throws GeneralSecurityException {
        // 16 random bytes encode to 24 base64 characters, and the 32-byte hash to 44.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        Base64.Encoder base64 = Base64.getEncoder();
        return "pbkdf2$" + PASSWORD_ITERATIONS + "$" + base64.encodeToString(salt) + "$"
                + base64.encodeToString(pbkdf2(password, salt, PASSWORD_ITERATIONS));
    }

    /**
     * @param stored a senha gravada: um hash de passwordHash, ou o MD5 das senhas gravadas antes dele.
     */
    public static boolean passwordMatches(String password, String stored) throws GeneralSecurityException {
        if (stored == null) {
            return false;
        }
        String[] parts = stored.split("\\$");
        // Anything that is not four $-separated parts led by pbkdf2 is compared as an MD5 hex
        // string. MessageDigest.isEqual compares the whole arrays.
        if (parts.length != 4 || !parts[0].equals("pbkdf2")) {
            return MessageDigest.isEqual(md5Hash(password).getBytes(StandardCharsets.UTF_8), stored.getBytes(StandardCharsets.UTF_8));
        }
        Base64.Decoder base64 = Base64.getDecoder();
        // A malformed count or base64 part throws NumberFormatException or
        // IllegalArgumentException instead of returning false.
        byte[] hash = pbkdf2(password, base64.decode(parts[2]), Integer.parseInt(parts[1]));
        return MessageDigest.isEqual(hash, base64.decode(parts[3]));
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations) throws GeneralSecurityException {
        // 256 is the key length in bits, which gives 32 bytes of output.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    }
}
