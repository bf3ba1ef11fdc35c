/*
 * File helpers that report a file's creation time as a Date and read a whole file into base64
 * text.
 */
package com.obroro.todohotelcommons.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Base64;
import java.util.Date;

public class JFileUtils {

    public static Date getCreationDate(Path path) {
        try {
            return new Date(Files.readAttributes(path, BasicFileAttributes.class).creationTime().toMillis());
        } catch (IOException e) {
            // Wraps the checked IOException so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return o conteudo do arquivo em base64, ou null quando nao ha arquivo.
     */
    public static String getFileAsBase64(File file) throws IOException {
        if (file == null || !file.exists()) {
            return null;
        }
        // Reads the entire file into memory at once, so file size is limited by the available
        // heap.
        return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
    }
}
