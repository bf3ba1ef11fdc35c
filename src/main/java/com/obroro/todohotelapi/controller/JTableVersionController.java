/*
 * Lists every table version from the table version service, open to all callers through PermitAll.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.model.JTableVersion;
import com.obroro.todohotelmodel.model.JServiceLocator;

import java.util.List;

import javax.annotation.security.PermitAll;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

@Path("/table-version")
public class JTableVersionController {

   @GET
   @PermitAll
   public List<JTableVersion> list() throws Exception {
      return JServiceLocator.getTableVersionService().list();
   }
}
