package com.obroro.todohotelapi.controller;

import com.obroro.todohotelapi.exception.JBadRequestException;
import com.obroro.todohotelcommons.model.JMaintenanceTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.AMaintenanceTicketCriteria;
import com.obroro.todohotelmodel.model.criteria.ARoomCriteria;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import net.coobird.thumbnailator.Thumbnails;

import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

/**
 * Controller responsavel por tratar das chamadas dos tickets de manutencao de um quarto especifico.
 */
@Path("/rooms/{roomIdentification}/maintenance-tickets")
public class JMaintenanceTicketController {

    //Atributos
    private JRoom room;

    /**
     * Construtor que recebe o numero do quarto de onde estao sendo listados os tickets de manuetencao
     *
     * @param roomIdentification - numero ou identificador do quarto.
     * @throws Exception - caso nao seja encontrado o quarto esperado.
     */
    public JMaintenanceTicketController(
            @PathParam("roomIdentification") String roomIdentification,
            @QueryParam("identificationIsRoomNumber") boolean identificationIsNumber) throws Exception {
        // The room is resolved in the constructor, before any endpoint runs, so every method uses
        // room without a null check. An empty or missing identification is rejected here.
        if (roomIdentification == null || roomIdentification.isEmpty()) {
            throw new JBadRequestException();
        }
        room = initializeRoom(roomIdentification, identificationIsNumber);
        // An unknown room ends the request with 404 before any handler runs.
        if (room == null) {
            throw new WebApplicationException("Quarto não encontrado", 404);
        }
    }

    private JRoom initializeRoom(String roomIdentification, boolean isNumber) throws Exception {
        JRoom room = null;
        // When identificationIsRoomNumber is true, the value is matched as a room number and the
        // first match is used. Otherwise, including when the parameter is absent, it must parse as
        // a numeric id, or Long.parseLong throws NumberFormatException.
        if (isNumber) {
            Map<Long, Object> criteria = new HashMap<>();
            criteria.put(ARoomCriteria.ROOM_NUMBER_EQ, roomIdentification);
            List<JRoom> roomList = JServiceLocator.getRoomService().readByCriteria(criteria);
            if (!roomList.isEmpty()) {
                room = roomList.get(0);
            }
        } else {
            room = JServiceLocator.getRoomService().readById(Long.parseLong(roomIdentification));
        }
        return room;
    }

    /**
     * Metodo responsavel por retornar a listagem de ticket de manutencao de um quarto.
     *
     * @return lista de tickets de manutenção.
     * @throws Exception -  caso ocorra um erro interno.
     */
    @GET
    public Response list() throws Exception {
        Map<Long, Object> criteria = new HashMap<>();
        criteria.put(AMaintenanceTicketCriteria.ROOM_FK_EQ, room.getId());
        List<JMaintenanceTicket> maintenanceList = JServiceLocator.getMaintenanceTicketService().readByCriteria(criteria);
        Map<String, Object> responseMap = new HashMap<>();
        responseMap.put("room", room);
        // The response wraps the room and its tickets under "room" and "maintenance_tickets".
        responseMap.put("maintenance_tickets", maintenanceList);
        return Response.ok(responseMap).build();
    }

    /**
     * Metodo responsavel por salvar um ticket de manutencao.
     *
     * @param entity - objeto que contem informacoes do ticket de manuetencao.
     * @return response com o id do ticket de manutencao de acordo com o objeto recebido.
     * @throws Exception - caso ocorra um erro interno ou os dados sejam invalidos.
     */
    @POST
    public Response create(JMaintenanceTicket entity, @Context HttpServletRequest req) throws Exception {
        // The room from the path replaces any room in the body.
        entity.setRoom(room);
        JServiceLocator.getMaintenanceTicketService().create(entity);
        Map<String, Long> response = new HashMap<>();
        // Read after create, so any id set by the service is returned.
        response.put("id", entity.getId());
        return Response.ok(response).build();
    }

    /**
     * Metodo responsavel por retornar um ticket de manutencao de um quarto, dado o seu Id.
     *
     * @param id - id do ticket de maunteção.
     * @return response contendo as informações do ticket.
     * @throws Exception - caso ocorra um erro interno.
     */
    @GET
    @Path("/{id}")
    public Response readById(@PathParam("id") long id) throws Exception {
        JMaintenanceTicket maintenance = JServiceLocator.getMaintenanceTicketService().readById(id);
        // A ticket of another room is not found through this room's path.
        if (maintenance != null && (maintenance.getRoom() == null || !room.getId().equals(maintenance.getRoom().getId()))) {
            maintenance = null;
        }
        return Response.ok(maintenance).build();
    }

    /**
     * Metodo responsavel por atualizar um ticket de manutencao.
     *
     * @param id     - id do ticket de manutencao.
     * @param entity - dados atualizados do ticket de manutencao.
     * @return response vazio.
     * @throws Exception - caso ocorra um erro interno.
     */
    @PUT
    @Path("/{id}")
    public Response update(@PathParam("id") long id, JMaintenanceTicket entity) throws Exception {
        // The path id and path room override whatever the body carries.
        entity.setId(id);
        entity.setRoom(room);
        JServiceLocator.getMaintenanceTicketService().update(entity);
        return Response.noContent().build();
    }

    /**
     * Metodo responsavel pro excluir um ticket de manutenção dado o seu Id.
     *
     * @param id - id do ticket de manutencao.
     * @return response vazio.
     * @throws Exception - caso ocorra um erro interno.
     */
    @DELETE
    @Path("/{id}")
    public Response delete(@PathParam("id") long id) throws Exception {
        JServiceLocator.getMaintenanceTicketService().delete(id, room.getId());
        return Response.noContent().build();
    }

    @POST
    @Path("/{id}/photo")
    @Consumes("multipart/form-data")
    public Response uploadImage(
            @PathParam("id") long id,
            @FormDataParam("file") InputStream uploadedInputStream,
            @FormDataParam("file") FormDataContentDisposition metaData,
            @Context HttpServletRequest req) throws Exception {
        String filename = metaData.getFileName();
        // Takes the text after the last dot; a name without a dot yields the whole name. "a.JPG"
        // passes because the check ignores case, but "a.jpeg" does not.
        String extension = filename.substring(filename.lastIndexOf(".") + 1);
        if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg")) {
            JServiceLocator.getMaintenanceTicketService().savePhoto(id, room.getId(), uploadedInputStream, metaData.getFileName());
            return Response.status(Response.Status.CREATED).build();
        }
        // A wrong extension is answered with 400 and this message.
        return Response.status(Response.Status.BAD_REQUEST).entity("O arquivo de ser de extensao png ou jpg").build();
    }

    @GET
    @Path("/{id}/photo/{name}")
    @Produces({"image/jpg", "image/png"})
    public Response downloadImage(
            @PathParam("id") long id,
            @PathParam("name") String name,
            @QueryParam("w") int width,
            @QueryParam("h") int height
    ) throws IOException {
        File image = JServiceLocator.getMaintenanceTicketService().getPhoto(id, room.getId(), name);
        // w and h default to 0 when absent. Unless both are positive, the original file is
        // returned unchanged.
        if (image == null || width <= 0 || height <= 0) {
            return Response.ok(image).build();
        }
        return Response.ok(resize(image, width, height)).build();
    }

    @DELETE
    @Path("/{id}/photo/{name}")
    public Response deleteImage(
            @PathParam("id") long id,
            @PathParam("name") String name) {
        JServiceLocator.getMaintenanceTicketService().deletePhoto(id, room.getId(), name);
        return Response.ok().build();
    }

    @GET
    @Path("/{id}/photo")
    public List<String> listFiles(@PathParam("id") long id, @Context HttpServletRequest req) throws Exception {
        List<String> list = JServiceLocator.getMaintenanceTicketService().listPhotos(id, room.getId());
        return list;
    }

    private byte[] resize(File image, int width, int height) throws IOException {
        // Resized in memory, so concurrent requests never share an output file.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Thumbnailator's size keeps the aspect ratio within the bounds: an 800x600 image with
        // w=200 and h=200 comes out 200x150.
        Thumbnails.of(image).size(width, height).outputFormat("jpg").toOutputStream(out);
        return out.toByteArray();
    }

}
