/*
 * Serves the /messages REST endpoints. Chat messages between users are listed, created, resent,
 * status-updated, deleted and broadcast through the message service, and each one is pushed to the
 * recipient's device via JFirebase. Every write endpoint first records an event-tracker entry
 * tagged with the device IMEI found in the request properties. Creation always funnels into the
 * varargs create, which stamps, stores and pushes each message and returns per-message JSON.
 * sendMessage chooses web or mobile delivery from the recipient's device token. sendNotification
 * does the same for status changes sent back to a message's sender. The controller keeps no state
 * of its own; everything goes through JServiceLocator services.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.model.JMessage;
import com.obroro.todohotelcommons.model.JRole;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.ESystem;
import com.obroro.todohotelcommons.model.message.JNotification;
import com.obroro.todohotelcommons.model.message.JWebNotification;
import com.obroro.todohotelcommons.model.property.JProperties;
import com.obroro.todohotelmodel.firebase.JFirebase;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.AMessageCriteria;
import com.obroro.todohotelmodel.model.criteria.AUserCriteria;
import com.obroro.todohotelmodel.model.criteria.JCriteriaUtils;
import com.obroro.todohotelmodel.model.service.JMessageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.text.WordUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

@Path( "/messages" )
@Consumes( MediaType.APPLICATION_JSON )
public class JMessageController {
    /**
     * Used only by the varargs create, to warn about each message that failed and was skipped.
     */
    private static final Logger LOG = Logger.getLogger(JMessageController.class);

    /**
     * Builds a criteria map from whichever filters were supplied and hands it to
     * readByCriteriaWithLimit. Numeric query parameters that are absent bind to 0, so the > 0
     * checks leave them out.
     */
    @GET
    public List<JMessage> list(@QueryParam( "userTo" ) long userTo,
                               @QueryParam( "userFrom" ) long userFrom,
                               @QueryParam( "userIn" ) String userIn,
                               @QueryParam( "status" ) JMessage.Status status,
                               @QueryParam( "limit" ) long limit ) throws Exception {

        Map<Long, Object> criteria = new HashMap<>();
        if ( userFrom > 0 ) {
            criteria.put( AMessageCriteria.USER_FROM_EQ, userFrom );
        }

        if ( userTo > 0 ) {
            criteria.put( AMessageCriteria.USER_TO_EQ, userTo );
        }

        // userIn is a comma-separated id list, e.g. "3,7" becomes Long[]{3L, 7L} under USER_IN. An
        // entry that is not a number makes Long.parseLong throw, which fails the whole request.
        if( userIn != null && userIn.split(",").length > 0 ){
            String[] userInArray = userIn.split(",");
            Long[] userInLongArray = new Long[userInArray.length];
            for(int i=0;i <userInArray.length; i++) {
                userInLongArray[i] = Long.parseLong(userInArray[i]);
            }
            criteria.put( AMessageCriteria.USER_IN, userInLongArray );
        }

        // Unlike the other filters, status is always put, holding null when the query omits it.
        criteria.put( AMessageCriteria.STATUS_EQ, status );
        return JServiceLocator.getMessageService().
                readByCriteriaWithLimit(criteria, limit);
    }

    /**
     * Returns whatever readConversationByUser yields for the single user id; an absent userIn
     * binds to 0.
     */
    @GET
    @Path( "/conversations" )
    public List<JMessage> listConversations(
            @QueryParam( "userIn" ) long userIn ) throws Exception {
        return JServiceLocator.getMessageService().readConversationByUser(userIn);
    }

    /**
     * Logs sender and recipient names when both are present, otherwise only the message id, then
     * runs the varargs create on this one entity.
     */
    @POST
    public Response create( JMessage entity,
                            @Context ContainerRequestContext req ) throws Exception {
        String imei = (String) req.getProperty("request-device-imei");

        if (entity.getUserFrom() != null && entity.getUserTo() != null) {
            JServiceLocator.getEventTrackerService()
                    .createOnBackendBySystem(null, EModule.TRANSMISSION, "Recebido mensagem a ser enviada para " +
                                    "o firebase. Mensagem recebida: '" + entity.getMessage() + "'. De: "
                                    + entity.getUserFrom().getName() + " Para: " + entity.getUserTo().getName(),
                            ESystem.APP, ESystem.BACKEND, imei);
        } else {
            JServiceLocator.getEventTrackerService()
                    .createOnBackendBySystem(null, EModule.TRANSMISSION, "Recebido mensagem a ser enviada para " +
                            "o firebase. Id da mensagem recebida: '" + entity.getId(), ESystem.APP, ESystem.BACKEND,
                            imei);
        }

        List<String> json = create(entity);
        // Only one message went in, so the first entry is its server_id/server_time JSON string.
        return Response.ok().entity(json.get( 0 )).build();
    }

    /**
     * Handles each message independently. A null or 0 id means a new message: it gets status SENT
     * and the server's current time, then it is stored and pushed. Any other id means an already
     * stored message, which is reloaded, marked SENT and pushed again with its stored date. Each
     * success adds {"server_id", "server_time"} to the result, in input order.
     */
    public List<String> create( JMessage... messages ) throws Exception {
        List<String> json = new ArrayList<>();
        for (JMessage message : messages) {
            try {
                if (message.getId() == null || message.getId() == 0) {
                    message.setStatus(JMessage.Status.SENT);
                    // The server clock, not the client, sets the date that is returned as
                    // server_time.
                    message.setDate(System.currentTimeMillis());
                    JServiceLocator.getMessageService().create(message);
                    sendMessage(message);
                    json.add(new JSONObject().put("server_id", message.getId()).put("server_time", message.getDate()).toString() );
                } else {
                    // The resend path works on the stored copy, so fields in the request body
                    // other than the id are ignored and only the status changes.
                    JMessage messageAux = JServiceLocator.getMessageService().readById(message.getId());
                    messageAux.setStatus(JMessage.Status.SENT);
                    JServiceLocator.getMessageService().update(messageAux);

                    // Replaces the stored sender reference with the full user record before
                    // pushing.
                    JUser userFrom = JServiceLocator.getUserService().readById(messageAux.getUserFrom().getId());
                    messageAux.setUserFrom(userFrom);

                    sendMessage(messageAux);
                    json.add(new JSONObject().put("server_id", messageAux.getId()).put("server_time", messageAux.getDate()).toString() );
                }
            } catch ( Exception e ) {
                String messageData = "ClientId: " + message.getClientId() +
                        " | UserFromId: " + message.getUserFrom().getId() +
                        " | UserToId: " + (message.getUserTo() != null ? message.getUserTo().getId() : null) +
                        " | Status: " + message.getStatus().getValue() +
                        " | Message: " + message.getMessage() +
                        " | Date: " + message.getDate();
                LOG.warn("Não foi possível criar a mensagem, ela será ignorada. Informações da mensagem: " +
                        messageData, e);
            }
        }
        return json;
    }

    /**
     * Returns the JSON strings of only the messages that succeeded, in input order.
     */
    @POST
    @Path( "/multi" )
    public Response sendMultiMessages( List<JMessage> messages,
           @Context ContainerRequestContext req ) throws Exception {
        String imei = (String) req.getProperty("request-device-imei");

        JServiceLocator.getEventTrackerService().createOnBackendBySystem(null, EModule.TRANSMISSION, "Recebido " +
                "lista de mensagens a serem enviadas para o firebase.", ESystem.APP, ESystem.BACKEND, imei);

        List<String> json = create( messages.toArray( new JMessage[messages.size()] ) );
        return Response.ok().entity(json).build();
    }

    @GET
    @Path( "/{id}" )
    public Response readById( @PathParam( "id" ) long id )
            throws Exception {
        JMessage entity = JServiceLocator.getMessageService().readById( id );
        return Response.ok( entity ).build();
    }

    /**
     * Sets the status of every listed id, defaulting to READ when the query omits it. Only after
     * that does it notify senderId's device, so the notification reflects stored state.
     */
    @PUT
    public Response update( List<Long> idList, @QueryParam( "status" )
        @DefaultValue( value = "READ" ) JMessage.Status status,
        @QueryParam( "senderId" ) Long senderId,
        @Context ContainerRequestContext req ) throws Exception {
        String imei = (String) req.getProperty("request-device-imei");

        JServiceLocator.getEventTrackerService().createOnBackendBySystem(null, EModule.TRANSMISSION, "Recebido " +
                "lista de mensagens para de serem atualizadas.", ESystem.APP, ESystem.BACKEND, imei);

        JServiceLocator.getMessageService().updateStatusByList(idList, status);
        sendNotification(idList, senderId, status);
        return Response.noContent().build();
    }

    /**
     * The message is read before deletion so its text and user names can go into the event log.
     */
    @DELETE
    @Path( "/{id}" )
    public Response delete( @PathParam( "id" ) long id,
                            @Context ContainerRequestContext req ) throws Exception {
        JMessage message = JServiceLocator.getMessageService().readById(id);
        String imei = (String) req.getProperty("request-device-imei");

        JServiceLocator.getEventTrackerService().createOnBackendBySystem(null, EModule.TRANSMISSION, "Recebido " +
                        "mensagem a ser deletada. Mensagem recebida: '" + message.getMessage() + "'. De: "
                        + message.getUserFrom().getName() + " Para: " + message.getUserTo().getName(),
                ESystem.APP, ESystem.BACKEND, imei);

        JServiceLocator.getMessageService().delete( id );
        return Response.noContent().build();
    }

    /**
     * Copies the message to every user matching the criteria, skipping the sender, and stores and
     * pushes each copy; the created copies are returned. Example: with 5 room maids and the sender
     * being one of them, 4 messages are created.
     */
    @POST
    @Path( "/broadcast" )
    public Response broadcast( JMessage message,
                               @QueryParam( "onlyRoomMaid" ) @DefaultValue( value = "true" ) boolean onlyRoomMaid,
                               @Context ContainerRequestContext req ) throws Exception {
        String imei = (String) req.getProperty("request-device-imei");

        JServiceLocator.getEventTrackerService().createOnBackendBySystem(null, EModule.TRANSMISSION, "Recebido " +
                        "mensagem para realizar broadcast para o firebase. Mensagem recebida: '" + message.getMessage()
                        + "'. De: " + message.getUserFrom().getName() + " Para: Todas as camareiras.", ESystem.APP,
                ESystem.BACKEND, imei);

        // Stays empty when onlyRoomMaid is false, so readByCriteria is then asked for users with
        // no filter.
        Map<Long, Object> criteria = new HashMap<>();
        if ( onlyRoomMaid ) {
            criteria = JCriteriaUtils.builder()
                .put( AUserCriteria.ROLE_FK_EQ, JRole.ROOM_MAID )
            .build();
        }

        List<JUser> userList = JServiceLocator.getUserService().readByCriteria( criteria );
        List<JMessage> generatedMessages = new ArrayList<>();
        JMessageService messageService = JServiceLocator.getMessageService();

        // Stamped once on the template before cloning, so all copies share one time.
        message.setDate( System.currentTimeMillis() );
        for ( JUser user : userList ) {
            if(!message.getUserFrom().getId().equals(user.getId())) {
                JMessage newMessage = message.getClone();
                // The recipient is a bare user carrying only the id; sendMessage reloads the full
                // record to find the device token.
                newMessage.setUserTo( new JUser( user.getId() ) );
                newMessage.setStatus( JMessage.Status.SENT );
                // There is no per-message catch here, unlike create: an exception stops the loop,
                // and copies made before it stay stored and pushed.
                messageService.create( newMessage );
                sendMessage( newMessage );
                generatedMessages.add( newMessage );
            }
        }

        return Response.ok(generatedMessages).build();
    }

    /**
     * Reloads the recipient to read the device token. With no user or an empty token nothing is
     * pushed, though the message stays stored. It clears photos on the message's user references
     * so they are not sent in the payload. This changes the caller's object, so the messages
     * broadcast returns have no photos either.
     */
    private void sendMessage( JMessage message ) throws Exception {
        JUser userToSend = JServiceLocator.getUserService().readById( message.getUserTo().getId() );
        if (userToSend != null) {
            String to = userToSend.getDeviceToken();

            if (message.getUserTo() != null)
                message.getUserTo().setPhoto(null);
            if (message.getUserFrom() != null)
                message.getUserFrom().setPhoto(null);

            if (to != null && !to.isEmpty()) {
                JUser sender = JServiceLocator.getUserService().readById(message.getUserFrom().getId());
                String title = "Nova mensagem de " + WordUtils.capitalize(sender.getName());

                // A token starting with "webToken" marks a browser client. The prefix is stripped
                // (e.g. "webTokenabc" becomes "abc"), and a web notification is sent whose click
                // action opens the chat with the sender under the configured web URL.
                if (to.startsWith("webToken") && message.getUserTo() != null && message.getUserFrom() != null) {
                    to = to.replaceFirst("webToken", "");
                    JProperties allProperties = JServiceLocator.getPropertyService().readAllProperties();
                    JWebNotification webNotification = new JWebNotification(
                            message.getUserTo().getId(), message.getUserFrom().getId(), message.getId());
                    if (message.getUserTo() != null)
                        webNotification.setTitle(title);
                    webNotification.setMessage(message.getMessage());
                    webNotification.setClickAction(allProperties.getWebUrl() +
                            "/mensageria?chatIdActive=" + message.getUserFrom().getId());
                    webNotification.setIcon(allProperties.getWebUrl() + "/img/logo256.png");

                    Map<String, Object> webContentJSON = new HashMap<>();
                    webContentJSON.put("data", webNotification);
                    webContentJSON.put("to", to);

                    new JFirebase.RoomMaid().sendToWeb(webContentJSON);
                } else {
                    // Any other token gets a mobile notification carrying the whole message under
                    // message_obj. It is sent to the same token through both the RoomMaid and the
                    // HouseKeeper senders.
                    JNotification notification = new JNotification(title, message.getMessage());
                    notification.setClickAction( "MESSAGE_NOTIFICATION_ACTION" );

                    Map<String, Object> content = new HashMap<>(  );
                    content.put( "message_obj", message );

                    new JFirebase.RoomMaid().send( notification, null, content, to );
                    new JFirebase.HouseKeeper().send( notification, null, content, to );
                }
            }
        }
    }

    /**
     * Tells the sender's device which message ids changed, using the same "webToken" prefix rule
     * as sendMessage. Nothing is sent when the sender is not found or has no token.
     */
    private void sendNotification( List<Long> idList, Long senderId, JMessage.Status status ) throws Exception
    {
        JUser sender = JServiceLocator.getUserService().readById( senderId );

        if(sender != null) {
            String to = sender.getDeviceToken();
            if (to != null && !to.isEmpty()) {
                Map<String, Object> content = new HashMap<>();
                if (to.startsWith("webToken")) {
                    to = to.replaceFirst("webToken", "");
                    // The web payload carries the id list plus a flag marking it as a status
                    // notification rather than a new message.
                    JWebNotification webNotification = new JWebNotification(senderId, null, null);
                    webNotification.setIdList(idList);
                    webNotification.setStatusMessageNotification(true);

                    Map<String, Object> webContentJSON = new HashMap<>();
                    webContentJSON.put("data", webNotification);
                    webContentJSON.put("to", to);

                    new JFirebase.RoomMaid().sendToWeb(webContentJSON);
                } else {
                    // The mobile payload carries only the id list, with no title or body.
                    content.put("idList", idList);
                    new JFirebase.RoomMaid().send(content, null, to);
                    new JFirebase.HouseKeeper().send(content, null, to);
                }
            }
        }
    }
}
