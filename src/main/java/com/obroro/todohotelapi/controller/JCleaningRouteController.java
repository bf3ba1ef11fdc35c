/*
 * Creates the day's cleaning route. A POST carrying room assignments and exclusions runs under the
 * persisted DOING_DISTRIBUTION property, which guards against concurrent runs. The request gets
 * 409 when a distribution is already in progress or tickets already exist for today. Otherwise the
 * route is created, excluded rooms get their own tickets, the flag is cleared and room maids are
 * notified through Firebase. Each step is recorded by the event tracker. Any exception clears the
 * flag, records an error event and is rethrown.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.model.JAppointedStatus;
import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.EDistributionType;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.EPropertyKey;
import com.obroro.todohotelcommons.model.enums.ESystem;
import com.obroro.todohotelcommons.model.message.JNotification;
import com.obroro.todohotelcommons.model.property.JProperties;
import com.obroro.todohotelcommons.model.property.JProperty;
import com.obroro.todohotelmodel.firebase.JFirebase;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.service.JCleaningTicketService;
import com.obroro.todohotelmodel.model.service.JEventTrackerService;
import com.obroro.todohotelmodel.model.service.JRoomService;

import java.util.List;
import java.util.Map;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.json.JSONObject;

@Path("/cleaning-route")
public class JCleaningRouteController
{
    private static final Logger log =
            Logger.getLogger(JCleaningRouteController.class);

    /**
     * type is turned into an EDistributionType with valueOf and defaults to 1. The user and device
     * imei are read from request properties, which give null when they are not set.
     */
    @POST
    public Response createCleaningRouteWithExclude(Distribution distribution,
            @DefaultValue("1") @QueryParam("type") int type, 
            @Context ContainerRequestContext request) throws Exception{
        
        JEventTrackerService eventTracker =
                JServiceLocator.getEventTrackerService();
        JUser user = (JUser) request.getProperty("request-user");
        String imei = (String) request.getProperty("request-device-imei");
        String response;
        String logDescription;
        try{
            
            // The flag is read and set under one lock, so two requests at once cannot both find it
            // clear and run two distributions.
            synchronized (JCleaningRouteController.class) {
                JProperties properties = JServiceLocator.getPropertyService().readAllProperties();
                // Properties are reread on each request, so the flag reflects what earlier
                // requests saved.
                if(properties.isDoingDistribution()){
                    logDescription = "Existe uma distribuicao de limpeza sendo realizada. Aguarde...";
                    log.info(logDescription);
                    response = new JSONObject()
                            .put("message", logDescription)
                            .toString();
                    // This 409 leaves the flag alone because another request holds it.
                    return Response
                        .status(Response.Status.CONFLICT)
                        .type(MediaType.APPLICATION_JSON)
                        .entity(response).build();
                }
            
                // From here the flag stays true until the today-conflict, success or error path
                // saves false. A path that returned without that save would block every later
                // distribution.
                JServiceLocator.getPropertyService().save(JProperty.of(
                        EPropertyKey.DOING_DISTRIBUTION, Boolean.TRUE.toString()));
            }
                
            logDescription = "Criando distribuição de quartos.";   
            eventTracker.createOnBackend(
                    null, EModule.DISTRIBUTION,
                    user, logDescription, ESystem.HOUSE_KEEPER,ESystem.BACKEND, imei);
                
            log.info(logDescription);
            
            // This check runs after the flag is set, so this branch must clear the flag itself
            // before answering 409.
            if(JServiceLocator.getCleaningTicketService()
                    .hasCleaningTicketToday()){
                // These are the bounds of the current day in the JVM's default time zone, from
                // 00:00:00 to 23:59:59, in epoch milliseconds. The client gets a ready-made
                // cleaning-tickets query URL for that range.
                long dateStart = new DateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).getMillis();
                long dateFinish = new DateTime().withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).getMillis();
                logDescription = "Já existe uma distribuicao de limpeza para este dia.";
                response = new JSONObject()
                        .put("message", logDescription)
                        .put("url", "/cleaning-tickets?dateGt="+dateStart+"&dateLt="+dateFinish)
                        .toString();
                eventTracker.createOnBackend(
                        null, EModule.DISTRIBUTION,
                        user, logDescription, ESystem.BACKEND, ESystem.HOUSE_KEEPER,
                        imei);
                
                JServiceLocator.getPropertyService().save(
                        JProperty.of(EPropertyKey.DOING_DISTRIBUTION, 
                                Boolean.FALSE.toString()));
                log.info(logDescription);
                return Response
                    .status(Response.Status.CONFLICT)
                    .type(MediaType.APPLICATION_JSON)
                    .entity(response).build();
            }
            // Used only for the debug duration log.
            long start = System.currentTimeMillis();
            JServiceLocator.getCleaningTicketService().
                createCleaningRouteWithoutDuplicatePrevetion(
                        distribution.getDistribution(), user, EDistributionType.valueOf(type));
            
            // Exclusions are applied after the route is created, as separate tickets.
            excludeRoomsFromDistribution(distribution.getExcluded(), user);
            logDescription = "Distribuição criada com sucesso.";
            
            // The flag is cleared before notification. If sendAlert throws afterwards, the catch
            // saves false again and the client receives the exception even though the route
            // already exists.
            JServiceLocator.getPropertyService().save(
                    JProperty.of(EPropertyKey.DOING_DISTRIBUTION, 
                            Boolean.FALSE.toString()));
            
            eventTracker.createOnBackend(
                    null, EModule.DISTRIBUTION,
                    user, logDescription, ESystem.BACKEND, ESystem.HOUSE_KEEPER,
                    imei);
            
            log.info(logDescription);
            log.debug("Distribution duration: " + (System.currentTimeMillis() - start) + "ms");
            /*======================================================
             *       Enviando notificação para as camareiras
             *====================================================*/
            logDescription = "Preparando para enviar notificação sobre distribuição (feita por "+user.getName()+") para as todas as camareiras...";
            eventTracker.createOnBackendBySystem(
                    null, EModule.TRANSMISSION, logDescription, ESystem.BACKEND, ESystem.FIREBASE, null);
            
            log.info(logDescription);
            sendAlert();
        }catch(Exception ex){
            
            JServiceLocator.getPropertyService().save(
                    JProperty.of(EPropertyKey.DOING_DISTRIBUTION, 
                            Boolean.FALSE.toString()));
            
            logDescription = "Erro na criação de distribuição de quartos.";
            eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription
                    , ESystem.BACKEND, ESystem.HOUSE_KEEPER, null);
            
            log.error(logDescription, ex);
            
            // Rethrown after cleanup so that the runtime builds the error response.
            throw ex;
        }
        return Response.noContent().build();
    }
    
    /**
     * Request body: distribution is passed unchanged to the cleaning-ticket service, and excluded
     * maps room numbers to the appointed status recorded for each excluded room.
     */
    public class Distribution{
        
        private Map<Long, List<Long>> distribution;
        
        private Map<String, JAppointedStatus> excluded;
        
        public Map<Long, List<Long>> getDistribution() {
            return distribution;
        }

        public Map<String, JAppointedStatus> getExcluded() {
            return excluded;
        }
    }
    
    /**
     * A null map does nothing. Each entry's room is read by number, and a ticket excluding that
     * room is built and persisted. The room is then updated from that ticket, and an event is
     * recorded for it.
     */
    public void excludeRoomsFromDistribution(
            Map<String, JAppointedStatus> cleaningTickets, JUser user) throws Exception {
        JEventTrackerService eventTracker =
                JServiceLocator.getEventTrackerService();        

        if (cleaningTickets == null) {
            return;
        }
        
        JRoomService roomService = JServiceLocator.getRoomService();
        JCleaningTicketService cleaningTicketService =
                JServiceLocator.getCleaningTicketService();
        for (Map.Entry<String, JAppointedStatus> aux : cleaningTickets.entrySet()) {
            JRoom room = roomService.readByNumber(aux.getKey());
            JAppointedStatus value = aux.getValue();
            JCleaningTicket cleaningTicket = JCleaningTicket.excludeFromDistribution(user, room, value);
            cleaningTicketService.create(cleaningTicket);
            
            JServiceLocator.getRoomService().updateRoomByCleaningTicket(cleaningTicket, null);
            
            eventTracker.createOnBackend(room, EModule.DISTRIBUTION, user, "Registrando exclusão de quarto na distribuição de limpeza.", ESystem.BACKEND, ESystem.BACKEND, null);
        }
    }

    /**
     * Sends a fixed route-ready notification through JFirebase.RoomMaid. An exception from send
     * reaches the caller, which then takes its error path.
     */
    private void sendAlert() throws Exception{
        JNotification notification = new JNotification(
            "Rota de Limpeza",
            "Sua rota de limpeza está pronta. Bom Trabalho! :D"
        );
        new JFirebase.RoomMaid().send(notification, null, new String[0]);
        
    }
}
