/*
 * Blank-text check.
 */
package com.obroro.todohotelcommons.util;

public class JStringUtils {

    /**
     * @return true para null, texto vazio ou so com espacos.
     */
    public static boolean isEmpty(String value) {
        // trim drops every leading and trailing character up to U+0020, control characters
        // included.
        return value == null || value.trim().isEmpty();
    }
}
