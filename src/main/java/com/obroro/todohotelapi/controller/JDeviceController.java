/*
 * Lists devices and saves a device as an upsert: a POST whose IMEI already matches a stored device
 * is sent to update, and any other POST is sent to create.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.model.telephony.JDevice;
import com.obroro.todohotelmodel.model.JServiceLocator;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("/devices")
public class JDeviceController {

    @GET
    public List<JDevice> readAll() throws Exception {
        return JServiceLocator.getDeviceService().readByCriteria(null);
    }

    @POST
    public Response save(JDevice device) throws Exception {

        // An existing IMEI means an update with the body as sent, answered 204; otherwise a
        // create, answered 201.
        if(JServiceLocator.getDeviceService().readByImei(device.getImei()) != null){
            JServiceLocator.getDeviceService().update(device);
            return Response.status(Response.Status.NO_CONTENT).build();
        }

        JServiceLocator.getDeviceService().create(device);
        return Response.status(Response.Status.CREATED).build();
    }

}
