/*
 * Lists, describes and downloads the API's log files from the configured logs directory, and
 * reports the root logger's level. Every file name taken from the path goes through
 * resolveLogFile. That method refuses names that normalise to a location outside the directory or
 * to the directory itself.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.config.JConfig;
import com.obroro.todohotelcommons.util.JFileUtils;
import com.obroro.todohotelcommons.util.JMapBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

@Path("/logs")
public class JLogController {

    @GET
    public Response listLogFiles() throws IOException {
        // Files are listed oldest first by creation date; the listing is closed once read.
        try (Stream<java.nio.file.Path> files = Files.list(Paths.get(JConfig.getApiLogsDir()))) {
            List<LogFile> logs = files
                    .map(path -> new LogFile(path, JFileUtils.getCreationDate(path)))
                    .sorted((file1, file2) -> file1.date.compareTo(file2.date))
                    .collect(Collectors.toList());
            return Response.ok(logs).build();
        }
    }

    @GET
    @Path("/{fileName}")
    public LogFile getLogFile(@PathParam("fileName") String fileName) {
        java.nio.file.Path file = resolveLogFile(fileName);
        // A refused or missing file gives a null return, which JAX-RS turns into 204 No Content
        // rather than 404.
        if (file == null || !Files.exists(file)) return null;
        return new LogFile(file, JFileUtils.getCreationDate(file));
    }

    @GET
    @Path("/{fileName}/file")
    @Produces("text/x-log")
    public Response getFile(@PathParam("fileName") String fileName) {
        java.nio.file.Path file = resolveLogFile(fileName);
        if (file == null || !Files.exists(file)) return null;
        // Content-Disposition marks the reply as a download named after the file itself.
        return Response.ok(file.toFile())
                .header("Content-Disposition", "attachment; filename=\"" + file.getFileName().toString() + "\"")
                .build();
    }

    @GET
    @Path("/level")
    public Response getLogLevel() {
        // Answers a one-entry map such as {"level": "INFO"}.
        Map<String, String> level = new JMapBuilder("level", Logger.getRootLogger().getLevel().toString()).build();
        return Response.ok(level).build();
    }

    // Returns null when the name points outside the logs directory.
    private java.nio.file.Path resolveLogFile(String fileName) {
        java.nio.file.Path dir = Paths.get(JConfig.getApiLogsDir()).toAbsolutePath().normalize();
        // Normalising collapses ".." segments before the check. So "../other.log" becomes a
        // sibling of the logs directory, fails startsWith and yields null. "." or an empty name
        // equals the directory and is also refused.
        java.nio.file.Path file = Paths.get(JConfig.getApiLogsDir(), fileName).toAbsolutePath().normalize();
        if (!file.startsWith(dir) || file.equals(dir)) return null;
        return file;
    }

    /**
     * Holds only the file name and its creation date, the shape returned for each log by both the
     * listing and the single-file lookup.
     */
    private class LogFile {

        String name;
        Date date;

        public LogFile(java.nio.file.Path file, Date date) {
            this.name = file.getFileName().toString();
            this.date = date;
        }

    }
}
