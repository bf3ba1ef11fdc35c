/*
 * Exposes user endpoints under /users: CRUD, device token and photo handling, login and token
 * validation. Each one delegates to the user service or JWT service from JServiceLocator.
 * Passwords are hashed here before create. Login turns a matched user into a signed token valid
 * for ten hours, which validate-token can later decode back into a user. Photos are kept by the
 * user service and attached as Base64 to each user in the listing.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.JUserToken;
import com.obroro.todohotelcommons.util.JDigestUtils;
import com.obroro.todohotelcommons.util.JFileUtils;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.AUserCriteria;
import com.obroro.todohotelmodel.model.service.JUserService;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.security.PermitAll;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.joda.time.DateTime;

@Path("/users")
public class JUserController {

   @GET
   @PermitAll
   public List<JUser> list(@QueryParam("roleFk") Long roleFk) throws Exception {
      // roleFk is put even when absent, so a null filter value reaches the service, which decides
      // how it is treated.
      Map<Long, Object> criteria = new HashMap<>();
      criteria.put(AUserCriteria.ROLE_FK_EQ, roleFk);

      List<JUser> list = JServiceLocator.getUserService().readByCriteriaWithAdmin(criteria, false);
      JUserService userService = JServiceLocator.getUserService();

      // Each user's photo is fetched and embedded as Base64, making one photo lookup per listed
      // user.
      for (JUser user : list) {
         File photo = userService.getPhoto(user.getId());
         user.setPhoto(JFileUtils.getFileAsBase64(photo));
      }

      return list;
   }

   @POST
   public Response create(JUser user, @Context HttpServletRequest req)
            throws Exception {
      // Only the hash is stored: the plain password in the request body is replaced before the
      // user reaches the service.
      String hash = JDigestUtils.passwordHash(user.getPassword());
      user.setPassword(hash);
      JServiceLocator.getUserService().create(user);
      return Response.status(Status.CREATED).build();
   }

   @GET
   @Path("/{id}")
   public Response readById(@PathParam("id") Long id) throws Exception {
      JUser user = JServiceLocator.getUserService().readById(id);
      return Response.ok(user).build();
   }

   @PUT
   @Path("/{id}")
   public Response update(JUser user, @PathParam("id") long id)
            throws Exception {
      // The path id overwrites any id in the body.
      user.setId(id);
      JServiceLocator.getUserService().update(user);
      return Response.noContent().build();
   }

   @DELETE
   @Path("/{id}")
   public Response delete(@PathParam("id") long id) throws Exception {
      JServiceLocator.getUserService().delete(id);
      return Response.ok().build();
   }

   @PUT
   @Path("/{id}/device-token")
   public Response updateDeviceToken(@PathParam("id") long id, JUserToken userToken)
            throws Exception {
      String token = userToken.getUserToken();
      JServiceLocator.getUserService().updateDeviceToken(id, token);
      return Response.noContent().build();
   }

   @POST
   @Path("/{id}/photo")
   @Consumes(MediaType.MULTIPART_FORM_DATA)
   public Response upload(@PathParam("id") long id, @FormDataParam("file") InputStream uploadedInputStream,
            @FormDataParam("file") FormDataContentDisposition fileDetail, @Context HttpServletRequest req)
            throws Exception {

      String filename = fileDetail.getFileName();
      // The extension is whatever follows the last dot, compared without regard to case. photo.PNG
      // passes and photo.jpeg fails. A name with no dot gives lastIndexOf -1, so the whole name is
      // tested as the extension. Only the name is checked, not the file content.
      String extension = filename.substring(filename.lastIndexOf(".") + 1);
      if (!extension.equalsIgnoreCase("png") && !extension.equalsIgnoreCase("jpg")) {
         return Response
                  .status(Status.BAD_REQUEST)
                  .entity("O arquivo de ser de extensao png ou jpg")
                  .build();
      }
      JServiceLocator.getUserService().savePhoto(uploadedInputStream, id);
      return Response.status(Status.CREATED).build();
   }

   @GET
   @Path("/{id}/photo")
   @Produces({ "image/jpeg", "image/png" })
   @PermitAll
   public Response download(@PathParam("id") long id) {
      File download = JServiceLocator.getUserService().getPhoto(id);
      return Response.ok(download).build();
   }

   @DELETE
   @Path("/{id}/photo")
   public Response deletePhoto(@PathParam("id") long id) throws Exception {
      JServiceLocator.getUserService().deletePhoto(id);
      return Response.ok().build();
   }

   @POST
   @Path("/login")
   @PermitAll
   public Response login(JUser user) throws Exception {
      if (user != null) {
         // Login and password are trimmed before matching, so surrounding spaces in either do not
         // affect the lookup.
         JUser userFound = JServiceLocator.getUserService().login(user.getLogin().trim(), user.getPassword().trim());
         if (userFound != null) {
            // The device token is stored only when the request carries a non-empty one; otherwise
            // the saved token stays as it was.
            if (user.getDeviceToken() != null && !user.getDeviceToken().isEmpty()) {
               JServiceLocator.getUserService().updateDeviceToken(userFound.getId(), user.getDeviceToken());
            }

            // Expiry is ten hours from now. It is signed into the token and also returned as epoch
            // milliseconds, and current_time gives the server clock in the same unit so a client
            // can compare the two.
            Date exp = new DateTime().plusHours(10).toDate();
            String token = JServiceLocator.getJWTService().encodeUser(userFound, exp);

            Map<String, Object> json = new HashMap<>();

            json.put("user", userFound);
            json.put("exp", exp.getTime());
            json.put("token", token);
            json.put("current_time", System.currentTimeMillis());
            return Response.ok(json).build();
         }
      }
      // A null body or no matching user both end in 401 with no entity.
      return Response.status(Status.UNAUTHORIZED).build();
   }

   @POST
   @Path("/validate-token")
   @PermitAll
   public Response isValid(@QueryParam("token") String token) throws Exception {
      // A token that decodes to no user gets 401; otherwise the decoded user is returned as the
      // body.
      JUser user = JServiceLocator.getJWTService().decodeToken(token);
      if (user == null) {
         return Response.status(Status.UNAUTHORIZED).build();
      }

      return Response.ok(user).build();
   }

}
