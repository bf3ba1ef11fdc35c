/*
 * Exposes backups over REST: listing files, describing one file, downloading its contents and
 * starting a new backup. Each call goes to the single backup service obtained when the controller
 * is built.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.service.file.JBackupService;
import com.obroro.todohotelmodel.model.service.file.JFileService;

import java.io.IOException;
import java.nio.file.Files;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("/backups")
public class JBackupController {

    private final JBackupService service = JServiceLocator.getBackupService();

    @GET
    public Response listLogFiles() throws IOException {
        return Response.ok(service.getFiles()).build();
    }

    @GET
    @Path("/{fileName}")
    public JFileService.LogFile getLogFile(@PathParam("fileName") String fileName) {
        return service.getFileByName(fileName);
    }

    @GET
    @Path("/{fileName}/file")
    @Produces("text/x-log")
    public Response getFile(@PathParam("fileName") String fileName) {
        // The path comes from the service, and the request only proceeds when the normalized
        // path's last element equals fileName exactly. For example, a fileName carrying directory
        // parts ends in a different last element and gets null.
        java.nio.file.Path file = service.getFile(fileName);
        java.nio.file.Path name = file.normalize().getFileName();
        if (name == null || !name.toString().equals(fileName)) {
            return null;
        }
        // A file that does not exist also yields null rather than an error response.
        if (!Files.exists(file)) {
            return null;
        } else {
            // Content-Disposition makes clients save the body under the file's own name.
            return Response.ok(file.toFile())
                    .header("Content-Disposition", "attachment; filename=\"" + file.getFileName() + "\"").build();
        }
    }

    @POST
    @Path("/new")
    public Response createNewBackup() {
        // Answers 204 once createBackup returns; an exception it throws propagates to the runtime.
        service.createBackup();
        return Response.noContent().build();
    }
}
