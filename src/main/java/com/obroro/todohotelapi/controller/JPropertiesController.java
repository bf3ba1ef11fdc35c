/*
 * Serves application property settings under /properties: list all, read one, overwrite one, reset
 * one to its default, and list the valid keys. The {name} segment binds straight to EPropertyKey,
 * so a name that is not an enum constant fails before any method runs.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.model.enums.EPropertyKey;
import com.obroro.todohotelcommons.model.property.JProperty;
import com.obroro.todohotelmodel.model.JServiceLocator;

import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

@Path( "/properties" )
public class JPropertiesController {

	@GET
	public List<JProperty> list() {
		return JServiceLocator.getPropertyService().readAllProperties().getSettings();
	}

	@Path( "/{name}" )
	@GET
	public JProperty readByProperty( @PathParam( "name" ) EPropertyKey key ) throws Exception {
		return JServiceLocator.getPropertyService().readByName( key );
	}

	@PUT
	@Path( "/{name}" )
	public Response update( @PathParam( "name" ) EPropertyKey key, JProperty property ) throws Exception {
		// The key from the path overwrites whatever key the body carried.
		property.setProperty( key );
		JServiceLocator.getPropertyService().save( property );
		return Response.noContent().build();
	}

	@DELETE
	@Path( "/{name}" )
	public Response resetProperty( @PathParam( "name" ) EPropertyKey key ) throws Exception {
		// Does not remove the setting; it saves a property holding the key's default value.
		JServiceLocator.getPropertyService().save( JProperty.withDefaultValue( key ) );
		return Response.noContent().build();
	}

	@GET
	@Path("/keys")
	public Response keys() {
		return Response.ok( EPropertyKey.values() ).build();
	}
}
