/*
 * Runs the external pg_dump program against the database named in the application config and
 * writes the dump to a timestamped file in the backups folder. Host, port and database name come
 * from the JDBC URL, and the password reaches the child process through its environment. The
 * process output is collected so that a failed run can report it.
 */
package com.obroro.todohotelcommons.util;

import com.obroro.todohotelcommons.config.JConfig;
import com.obroro.todohotelcommons.model.property.JProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Dump do banco de dados (pg_dump) na pasta de backups.
 */
public class JBackup {

    private static final Logger LOG = Logger.getLogger(JBackup.class);

    private final String user;

    /**
     * @param user usuario do banco com que o pg_dump se conecta.
     */
    public JBackup(JProperties properties, String user) {
        this.user = user;
    }

    /**
     * Grava o dump (SQL) do banco das configuracoes num arquivo com o nome do banco, a data e a hora, na pasta de
     * backups. Uma falha do pg_dump apaga o arquivo incompleto e lanca IllegalStateException.
     */
    public void doBackup() {
        JConfig config = JConfig.getInstance();
        URI uri = URI.create(config.get("db.url").substring("jdbc:".length()));
        // Strips the leading slash from the path, so /hotel gives hotel. A URL with no path makes
        // getPath return an empty string, and substring then throws.
        String database = uri.getPath().substring(1);
        File file = new File(config.getDir("dir.backups"), database + "_" + new DateTime().toString("yyyy-MM-dd_HH-mm-ss") + ".sql");
        // getPort returns -1 when the URL has no port, and 5432 is used in that case.
        ProcessBuilder builder = new ProcessBuilder("pg_dump", "-h", uri.getHost(), "-p",
                String.valueOf(uri.getPort() > 0 ? uri.getPort() : 5432), "-U", user, "-f", file.getPath(), database);
        // pg_dump reads PGPASSWORD, so it does not stop to prompt for a password.
        builder.environment().put("PGPASSWORD", config.get("db.password"));
        // Merging stderr into stdout lets one reader drain both streams.
        builder.redirectErrorStream(true);
        try {
            Process process = builder.start();
            String output;
            // The output is read to the end before waitFor, so the child never blocks on a full
            // pipe while this thread waits for it to exit.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                output = reader.lines().collect(Collectors.joining("\n"));
            }
            int code = process.waitFor();
            if (code != 0) {
                // A non-zero exit leaves no partial dump behind in the backups folder.
                file.delete();
                throw new IllegalStateException("pg_dump terminou com código " + code + ": " + output);
            }
            LOG.info("Backup da base de dados gravado em " + file.getPath());
        } catch (IOException e) {
            throw new UncheckedIOException("Não foi possível executar o pg_dump", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interruption into an unchecked
            // exception.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Backup interrompido", e);
        }
    }
}
