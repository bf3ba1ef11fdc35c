/*
 * Bridges a websocket feed from the remote guest-center host into the local room services. start
 * builds one shared instance when the properties enable the integration, creates a JTodoWSClient
 * for an http or https URL, connects it on a background thread and attaches one listener per
 * ticket type. Each listener turns its ticket (check-in, check-out, room change, room update, PMS
 * connection status, guest data change) into calls on services from JServiceLocator, and writes
 * its outcomes both to the log4j logger and to the event tracker. On every websocket connection
 * all rooms are pulled and saved again, and the rooms in the check-in group get their occupation
 * updated. The only state kept between events is the last known PMS connection flag.
 */
package com.obroro.todohotelapi.apphost;

import com.obroro.apphost.commons.entity.JHosting;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.websocket.JCheckinTicket;
import com.obroro.apphost.commons.entity.websocket.JCheckoutTicket;
import com.obroro.apphost.commons.entity.websocket.JPMSConnectionStatus;
import com.obroro.apphost.commons.entity.websocket.JRoomChangeTicket;
import com.obroro.apphost.commons.entity.websocket.JRoomUpdateTicket;
import com.obroro.apphost.commons.util.JConvertEntityDtoToEntity;
import com.obroro.apphostwsclient.JTodoWSClient;
import com.obroro.apphostwsclient.listeners.JPMSEventListener;
import com.obroro.todohotelcommons.model.JAlert;
import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JExitRouteTicket;
import com.obroro.todohotelcommons.model.enums.EAlertType;
import com.obroro.todohotelcommons.model.enums.ECheckoutStatus;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.ERoomCleaningStatus;
import com.obroro.todohotelcommons.model.enums.ESystem;
import com.obroro.todohotelcommons.model.property.JProperties;
import com.obroro.todohotelcommons.util.JRoomUtils;
import com.obroro.todohotelmodel.firebase.JFirebaseUtil;
import com.obroro.todohotelmodel.guestcenter.JGuestCenter;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.service.JEventTrackerService;
import com.obroro.todohotelmodel.model.service.JOccupationService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * Kept as a lazily created singleton in the static instance field; the constructor is private, so
 * start is the only code that builds it.
 */
public class JAppHostIntegrator {
    
    private static final Logger LOG = Logger.getLogger(JAppHostIntegrator.class);

    /**
     * Taken once from JServiceLocator in the constructor and shared by all handlers to record
     * SYNC, ERROR, ROOM_EVENT and CONNECTION events, each with a source and a target ESystem and,
     * where known, a room identified only by its number.
     */
    private JEventTrackerService eventTracker;
    private static JAppHostIntegrator instance;
    /**
     * Supplies the host name and the https choice when the client URL is built, and the
     * integration switch checked in start.
     */
    private JProperties props;
    /**
     * Last PMS connection state reported by the remote side. It starts as true, so a first report
     * of connected changes nothing and records nothing, while a first report of disconnected
     * counts as a change and raises an alert.
     */
    private AtomicBoolean isPmsConnected;
    
    private JAppHostIntegrator(JProperties props) {
        this.props = props;
        this.eventTracker = JServiceLocator.getEventTrackerService();
        this.isPmsConnected = new AtomicBoolean(true);
    }

    /**
     * Does nothing unless hasGuestCenterIntegration is true. The instance is created only on the
     * first call and reused afterwards, so the props of the first call stay in use;
     * configureAndStart still runs on every call, and each call builds, connects and wires a new
     * websocket client.
     */
    public static void start(JProperties props) {
        if(props.hasGuestCenterIntegration()) {
            if(instance == null) {
                instance = new JAppHostIntegrator(props);
            }
            instance.configureAndStart();
        }
    }

    /**
     * Runs from the client's connection callback; after logging it triggers a full room resync, so
     * each connection or reconnection reloads all rooms from the remote side.
     */
    private void websocketConnected() {
        String logDescription = "Conexão websocket com GuestCenter estabelecida.";
        LOG.info(logDescription);
        this.eventTracker.createOnBackendBySystem(null, EModule.SYNC, logDescription, ESystem.BACKEND, ESystem.GUEST_CENTER, null);
        updateAllRooms();
    }

    /**
     * Runs from the client's disconnection callback and only logs and records an ERROR event; it
     * changes no state, and isPmsConnected keeps its last value.
     */
    private void websocketDisconected() {
        String logDescription = "Falha de comunicação com GuestCenter através do websocket. "
                + "Uma nova tentativa de comunicação será realizada em breve.";
        LOG.error(logDescription);
        this.eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.BACKEND, ESystem.GUEST_CENTER, null);
    }

    /**
     * Fetches the full room list with JGuestCenter.getRooms, saves it through the sync-room
     * service, and passes the grouped result to updateOccupationsForDate. Any exception from the
     * fetch, the save or the occupation step is caught here, so the connection callback never sees
     * it; the success event is recorded only when all three steps finish.
     */
    private void updateAllRooms() {
        JGuestCenter guestCenter = new JGuestCenter();
        try {
            String logDescription = "Sincronizando quartos com Guest Center...";
            LOG.info(logDescription);
            // This start event records GUEST_CENTER as source and BACKEND as target, while the
            // finished and failed events below record the reverse pair.
            this.eventTracker.createOnBackendBySystem(null, EModule.SYNC, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);

            List<JRoom> rooms = guestCenter.getRooms();

            // The list is copied into an array of exactly its size for save, whose first argument
            // is passed as null. save returns rooms grouped under string keys, and only the
            // "checkin" group is used afterwards.
            updateOccupationsForDate(JServiceLocator.getSyncRoomGuestCenterService().save(null, rooms.toArray(new JRoom[rooms.size()])));

            logDescription = "Sincronismo de quartos com Guest Center realizado com sucesso.";
            LOG.info(logDescription);
            this.eventTracker.createOnBackendBySystem(null, EModule.SYNC, logDescription, ESystem.BACKEND, ESystem.GUEST_CENTER, null);
        } catch (Exception ex) {
            String logDescription = "Sincronismo de quartos com Guest Center falhou.";
            LOG.error(logDescription, ex);
            this.eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.BACKEND, ESystem.GUEST_CENTER, null);
        }
    }

    /**
     * Updates the occupation of each room in the "checkin" group, using the current time read
     * separately for each room. A failure on one room is logged and recorded, and the loop moves
     * on, so one bad room does not stop the others. If the map has no "checkin" entry, get returns
     * null and the loop throws, which ends in the catch of updateAllRooms.
     */
    private void updateOccupationsForDate(Map<String, List<com.obroro.todohotelcommons.model.JRoom>> syncedRooms) throws Exception {
        JOccupationService occupationService = JServiceLocator.getOccupationService();
        for(com.obroro.todohotelcommons.model.JRoom room : syncedRooms.get("checkin")) {
            try {
                occupationService.updateOccupationForDate(room, System.currentTimeMillis());
            } catch(Exception e) {
                String logDescription = "Erro no momento de atualizar tabela de ocupação de quartos que realizaram check-in (quartos recebidos do Guest Center).";
                LOG.error(logDescription, e);
                this.eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.BACKEND, ESystem.GUEST_CENTER, null);
            }
        }
    }

    private JTodoWSClient websocketClientConfigurer() {
        JTodoWSClient webSocketClient = null;
        try {
            String info = "Iniciando cliente websocket...";
            LOG.info(info);
            this.eventTracker.createOnBackendBySystem(null, EModule.SYNC, info, ESystem.BACKEND, ESystem.GUEST_CENTER, null);

            String urlGuestCenter = "http://";
            if(props.isGuestCenterConnectionSecure()) {
                urlGuestCenter = "https://";
            }
            urlGuestCenter += props.getGuestCenterHost();

            // Only the client is constructed here; connect is called later, in configureAndStart,
            // on a separate thread.
            webSocketClient = new JTodoWSClient(
                    urlGuestCenter,
                    (connectionEvent) -> websocketConnected(),
                    (disconnectionEvent) -> websocketDisconected()
                );

        } catch (Exception e) {
            String error = "Não foi possível conectar ao endereço websocket." + props.getGuestCenterHost();
            LOG.error(error, e);
            this.eventTracker.createOnBackendBySystem(null, EModule.SYNC, error, ESystem.BACKEND, ESystem.GUEST_CENTER, null);
        }
        return webSocketClient;
    }

    /**
     * Registers one handler per ticket type on the given client, which must not be null. Each
     * handler first checks its ticket and, for missing data, logs a warning, records an ERROR
     * event and stops. The room-service work sits inside try/catch, so most failures are logged
     * and recorded instead of escaping into the client's callback.
     */
    public void websocketEventListeners(JTodoWSClient webSocketClient) {
        // Accepted only when both the ticket and its hosting are present. A fresh JRoom is built
        // holding the converted hosting as its only guest, the housekeeper status and note of the
        // ticket's room, and the room number, and it is handed to the room service's checkin. The
        // swap flag only changes the log text.
        webSocketClient.setOnCheckinReceivedListener((JCheckinTicket checkinTicket) -> {
            if (checkinTicket != null && checkinTicket.getHosting() != null) {
                String throughSwapString = "";
                if (checkinTicket.getHosting() != null && checkinTicket.getHosting().isSwapFlag()) {
                    throughSwapString = "(via SWAP)";
                }
                try {
                    JRoom guestCenterRoom = new JRoom();
                    JHosting guestInfo = JConvertEntityDtoToEntity.hostingDtoToHosting(checkinTicket.getHosting());
                    // The hosting is added to the list returned by getGuest and never set back, so
                    // the room keeps the guest only through that returned list.
                    List<JHosting> guest = guestCenterRoom.getGuest();

                    guest.add(guestInfo);
                    // getRoom is read without a null check; a ticket without room data throws here
                    // and ends in the catch below, recorded as a failed check-in.
                    guestCenterRoom.setHouseKeeperStatus(checkinTicket.getRoom().getHouseKeeperStatus());
                    guestCenterRoom.setNote(checkinTicket.getRoom().getNote());
                    guestCenterRoom.setNumber(checkinTicket.getRoomNumber());

                    JServiceLocator.getRoomService().checkin(guestCenterRoom, null);

                    String logDescription = "Check-in do quarto " + checkinTicket.getRoomNumber()
                            + " realizado com sucesso no to.do. Nome do hóspede: "
                            + checkinTicket.getHosting().getGuestName()
                            + " "
                            + checkinTicket.getHosting().getGuestLastName()
                            + throughSwapString;
                    LOG.info(logDescription);
                    // The JRoom passed to the tracker is built from the room number only, to tie
                    // the event to that room.
                    this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(checkinTicket.getRoomNumber()), EModule.SYNC, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                } catch (Exception ex) {
                    String logDescription = "Erro ao tentar realizar check-in do quarto " + checkinTicket.getRoomNumber()
                            + " no to.do. " + throughSwapString;
                    LOG.error(logDescription, ex);
                    this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(checkinTicket.getRoomNumber()), EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                }
            } else {
                String logDescription = "Check-in recebido do Guest Center com dado inválido (podendo ser ou não via SWAP). Nada será feito no to.do.";
                LOG.warn(logDescription);
                this.eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
            }
        });

        // An empty guest list on the ticket's room means nobody is left, so the room is fully
        // checked out. Otherwise the room was shared: the ticket lists the guests who remain, and
        // the local room is updated to show the first remaining guest and that guest's stay dates
        // instead of being checked out.
        webSocketClient.setOnCheckoutReceivedListener((JCheckoutTicket checkoutTicket) -> {
            if (checkoutTicket != null) {
                if(checkoutTicket.getRoom().getGuest().isEmpty()) {
                    try {
                        // checkout gets the room number and true. A null result means the room was
                        // not found locally; that case is recorded as a SYNC event at warning
                        // level, not as an error.
                        com.obroro.todohotelcommons.model.JRoom roomHasCheckout = JServiceLocator.getRoomService().checkout(checkoutTicket.getRoomNumber(), true);
                        if (roomHasCheckout != null) {
                            String logDescription = "Check-out do quarto " + checkoutTicket.getRoomNumber() + " realizado com sucesso no to.do.";
                            LOG.info(logDescription);
                            this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(checkoutTicket.getRoomNumber()), EModule.SYNC, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                        } else if (roomHasCheckout == null) {
                            String logDescription = "Check-out do quarto " + checkoutTicket.getRoomNumber()
                                + " não foi realizado, pois o quarto não foi encontrado no to.do.";
                            LOG.warn(logDescription);
                            this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(checkoutTicket.getRoomNumber()), EModule.SYNC, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                        }
                    } catch (Exception ex) {
                        String logDescription = "Erro ao tentar realizar check-out do quarto " + checkoutTicket.getRoomNumber() + " no to.do. ";
                        LOG.error(logDescription, ex);
                        this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(checkoutTicket.getRoomNumber()), EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                    }
                }  //compartilhado
                else {
                    try {
                        com.obroro.todohotelcommons.model.JRoom roomToCheckout = JServiceLocator.getRoomService().readByNumber(checkoutTicket.getRoomNumber());
                        if(roomToCheckout != null) {
                            // Example: remaining guests [B, C] make B's first and last name and
                            // B's check-in and check-out millis the room's values; C shows up only
                            // in the remaining-guest count of the log.
                            roomToCheckout.setGuestName(checkoutTicket.getRoom().getGuest().get(0).getGuestName());
                            roomToCheckout.setGuestLastName(checkoutTicket.getRoom().getGuest().get(0).getGuestLastName());
                            roomToCheckout.setCheckInDate(checkoutTicket.getRoom().getGuest().get(0).getCheckinDate().getMillis());
                            roomToCheckout.setCheckOutDate(checkoutTicket.getRoom().getGuest().get(0).getCheckoutDate().getMillis());

                            JServiceLocator.getRoomService().update(roomToCheckout);
                            String logDescription = "Check-out do quarto " + checkoutTicket.getRoomNumber() + " (compartilhado) realizado com sucesso no to.do. | Hóspedes restantes no quarto: " + checkoutTicket.getRoom().getGuest().size();
                            LOG.info(logDescription);
                            this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(checkoutTicket.getRoomNumber()), EModule.SYNC, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                        }
                        else {
                            // The count adds one for the guest whose checkout was not applied, so
                            // two remaining guests in the ticket are reported as three.
                            String logDescription = "Check-out do quarto " + checkoutTicket.getRoomNumber() + " (compartilhado) NÃO foi realizado, pois não o quarto não foi encontrado no to.do. | Hóspedes restantes no quarto: " + (checkoutTicket.getRoom().getGuest().size() + 1) + " **Contando com hóspede que NÃO teve check-out realizado com sucesso.";
                            LOG.warn(logDescription);
                            this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(checkoutTicket.getRoomNumber()), EModule.SYNC, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                        }
                    } catch (Exception ex) {
                        String logDescription = "Erro ao tentar realizar check-out do quarto " + checkoutTicket.getRoomNumber() + " (compartilhado) no to.do. ";
                        LOG.error(logDescription, ex);
                        this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(checkoutTicket.getRoomNumber()), EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                    }
                }   
            } else {
                String logDescription = "Check-out recebido do Guest Center com dados inválidos (nulo). Nada será feito no to.do.";
                LOG.warn(logDescription);
                this.eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
            }
        });

        webSocketClient.setOnRoomChangeListener((JRoomChangeTicket roomChangeTicket) -> {
            // Needs the ticket plus both source and destination rooms. Both rooms are read by
            // number, any that is still null is created from the ticket's room data, and the
            // change runs only when both references are set.
            if (roomChangeTicket != null && roomChangeTicket.getSource() != null && roomChangeTicket.getDestination() != null) {
                String logDescription = "Mudança de quarto recebido do Guest Center."
                        + "Quarto origem: " + roomChangeTicket.getSource().getNumber()
                        + "Quarto destino: " + roomChangeTicket.getDestination().getNumber();
                LOG.info(logDescription);
                this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(roomChangeTicket.getDestination().getNumber()), EModule.SYNC, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                com.obroro.todohotelcommons.model.JRoom roomSource = null;
                com.obroro.todohotelcommons.model.JRoom roomDestination = null;

                // If the first read throws, the second is skipped; whichever reference is still
                // null then goes to the creation steps below, even when the read failed rather
                // than found nothing.
                try {
                     roomSource = JServiceLocator.getRoomService().readByNumber(roomChangeTicket.getSource().getNumber());
                     roomDestination = JServiceLocator.getRoomService().readByNumber(roomChangeTicket.getDestination().getNumber());
                } catch (Exception ex) {
                    logDescription = "Erro no momento de buscar quartos de origem e destino no to.do.";
                    LOG.error(logDescription, ex);
                    this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(roomChangeTicket.getDestination().getNumber()), EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                }
                
                //Verifica se o quarto origem existe no to.do, se não existir, criamos e informamos o evento no backend e no log
                if (roomSource == null) {
                    try {
                        roomSource = JServiceLocator.getRoomService().createFromGuestCenterRoom(roomChangeTicket.getSource());
                        logDescription = "Quarto de origem não existe no to.do. Quarto será criado.";
                        LOG.info(logDescription);
                        // The event is recorded only after createFromGuestCenterRoom returns, so a
                        // failed creation is recorded only by the catch below.
                        this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(roomChangeTicket.getSource().getNumber()), EModule.ROOM_EVENT, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                    } catch (Exception ex) {
                        logDescription = "Não foi possível criar o quarto " + roomChangeTicket.getSource().getNumber() + " no to.do.";
                        LOG.error(logDescription, ex);
                        this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(roomChangeTicket.getSource().getNumber()), EModule.ROOM_EVENT, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                    }
                } 
                
                //Verifica se o quarto destino existe no to.do, se não existir, criamos e informamos o evento no backend e no log
                if (roomDestination == null) {
                    try {
                        roomDestination = JServiceLocator.getRoomService().createFromGuestCenterRoom(roomChangeTicket.getDestination());
                        logDescription = "Quarto de destino não existe no to.do. Quarto será criado.";
                        LOG.info(logDescription);
                        this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(roomChangeTicket.getDestination().getNumber()), EModule.ROOM_EVENT, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                    } catch (Exception ex) {
                        logDescription = "Não foi possível criar o quarto " + roomChangeTicket.getDestination().getNumber() + " no to.do.";
                        LOG.error(logDescription, ex);
                        this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(roomChangeTicket.getDestination().getNumber()), EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                    }
                } 
                
                //Criou os dois quartos ou eles já existem no to.do: Continuar procedimento de troca.
                
                try {
                    // If either room is still null here, because its creation failed, no change is
                    // made and a single ERROR event points to the earlier entries.
                    if (roomSource != null && roomDestination != null) {

                        //Se o quarto origem ainda tiver hóspedes (compartilhado)
                        if(roomChangeTicket.getSource().getGuest() != null && !roomChangeTicket.getSource().getGuest().isEmpty()) {
                            // For a shared source, the local source room takes the name of the
                            // destination's first guest, and the first remaining source guest's
                            // first and last name go in the last argument of changeRoom. Example:
                            // when A leaves a room shared with B, the ticket's source lists B and
                            // its destination lists A, so roomSource carries A's name and the
                            // array holds B's names.
                            roomSource.setGuestName(roomChangeTicket.getDestination().getGuest().get(0).getGuestName());
                            roomSource.setGuestLastName(roomChangeTicket.getDestination().getGuest().get(0).getGuestLastName());

                            // Both branches pass DIRTY as the cleaning status and the ticket's
                            // reason; only the last array differs, empty in the branch below.
                            JServiceLocator.getRoomService().changeRoom(roomSource, roomDestination, ERoomCleaningStatus.DIRTY, null, roomChangeTicket.getReason(), new String[]{roomChangeTicket.getSource().getGuest().get(0).getGuestName(), roomChangeTicket.getSource().getGuest().get(0).getGuestLastName()});
                            logDescription = "Mudança de quarto (compartilhado) realizado com sucesso no to.do."
                                    + " Quarto origem | " + roomSource.getNumber()
                                    + "Checkin: " + roomSource.getCheckInDatePretty() + " - "
                                    + "Checkout: " + roomSource.getCheckOutDatePretty()
                                    + " Quarto destino: " + roomDestination.getNumber()
                                    + "Checkin: " + roomDestination.getCheckInDatePretty() + " - "
                                    + "Checkout: " + roomDestination.getCheckOutDatePretty()
                                    + " Quantidade restante de hóspedes no quarto de origem: " + roomChangeTicket.getSource().getGuest().size();
                            LOG.info(logDescription);
                            this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(roomChangeTicket.getDestination().getNumber()), EModule.SYNC, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                        }  //comum
                        else {
                            //Quarto de uso comum: nenhum nome de hóspede restante é informado
                            JServiceLocator.getRoomService().changeRoom(roomSource, roomDestination, ERoomCleaningStatus.DIRTY, null, roomChangeTicket.getReason(), new String[0]);
                            logDescription = "Mudança de quarto (comum) realizado com sucesso no to.do."
                                    + "Quarto origem | " + roomSource.getNumber()
                                    + "Checkin: " + roomSource.getCheckInDatePretty() + " - "
                                    + "Checkout: " + roomSource.getCheckOutDatePretty()
                                    + "Quarto destino: " + roomDestination.getNumber()
                                    + "Checkin: " + roomDestination.getCheckInDatePretty() + " - "
                                    + "Checkout: " + roomDestination.getCheckOutDatePretty();
                            LOG.info(logDescription);
                            this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(roomChangeTicket.getDestination().getNumber()), EModule.SYNC, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                        }
                    } else {
                        logDescription = "Mudança de quarto não foi realizado, pois os quartos envolvidos não existem no to.do e não puderam ser criados por causa de erros. Consulte logs anteriores a este evento.";
                        LOG.error(logDescription);
                        this.eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                    }

                } catch (Exception e) {
                    logDescription = "Erro no momento realizar troca de quartos no to.do.";
                    LOG.error(logDescription, e);
                    this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(roomChangeTicket.getDestination().getNumber()), EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                }
            } else {
                String logDescription = "Mudança de quarto recebido do Guest Center com informações inválidas. Nada será feito no to.do.";
                LOG.warn(logDescription);
                this.eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
            }
        });

        // Recebe quartos vindos do Guest Center e atualiza o status de governança e a anotação do quarto
        webSocketClient.setOnRoomUpdateListener((JRoomUpdateTicket roomUpdateTicket) -> {
            // The two null checks give two distinct warnings, one for a missing ticket and one for
            // a ticket without a room.
            if (roomUpdateTicket != null) {
                if(roomUpdateTicket.getRoom() != null) {
                    try {
                        String logDescription = "Atualização de Status de Governança / Anotação recebida do Guest Center."
                            .concat(" Quarto: " + roomUpdateTicket.getRoom().getNumber())
                            .concat(" Novo status de Governança recebido: " + roomUpdateTicket.getRoom().getHouseKeeperStatus())
                            .concat(" Anotação: " + roomUpdateTicket.getRoom().getNote());
                        LOG.info(logDescription);

                        // The received status and note are recorded before the update runs, so the
                        // event trail shows them even when the update fails.
                        this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(roomUpdateTicket.getRoom().getNumber()), EModule.SYNC, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);

                        // Only the room number, housekeeper status and note from the ticket are
                        // used; the last argument is null.
                        JServiceLocator.getRoomService().updateExtraInformationAndHouseKeeperStatus(roomUpdateTicket.getRoom().getNumber(), roomUpdateTicket.getRoom().getHouseKeeperStatus(), roomUpdateTicket.getRoom().getNote(), null);
                        logDescription  = "Atualização de Status de Governança / Anotação realizado com sucesso no to.do. Quarto: " + roomUpdateTicket.getRoom().getNumber()
                                + "Novo status de Governança: " + roomUpdateTicket.getRoom().getHouseKeeperStatus()
                                + " Anotação: " + roomUpdateTicket.getRoom().getNote();
                        LOG.info(logDescription);
                        this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(roomUpdateTicket.getRoom().getNumber()), EModule.SYNC, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);

                    } catch(Exception ex) {
                        String logDescription = "Erro no momento de atualizar quarto vindo do Guest Center.";
                        LOG.error(logDescription, ex);
                        this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(roomUpdateTicket.getRoom().getNumber()), EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                    }
                }
                else {
                    String logDescription = "Quarto inválido vindo do Guest Center. Atualização de Status de Governança / Anotação não será feito no to.do.";
                    LOG.warn(logDescription);
                    this.eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                }
            } else {
                String logDescription = "Atualização de Status de Governança / Anotação recebida do Guest Center com dados inválidos. Nada será feito no to.do.";
                LOG.warn(logDescription);
                this.eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
            }
        });

        // Acts only when the reported state differs from isPmsConnected, so repeated reports of
        // the same state are ignored without any log. Example: starting from true, reports false,
        // false, true produce one alert on the first false, nothing on the second, and one
        // reconnection event on the true.
        webSocketClient.on(JPMSEventListener.PMSConnectionListener.class, (JPMSConnectionStatus pmsConnectionStatus) -> {
            if(pmsConnectionStatus != null) {
                if(pmsConnectionStatus.isConnected() != this.isPmsConnected.get()) {
                    // The flag is stored before the alert is created, so if creating the alert
                    // fails, the next disconnected report matches the stored value and no new
                    // alert is attempted.
                    this.isPmsConnected.set(pmsConnectionStatus.isConnected());
                    if(this.isPmsConnected.get() == false) {
                        String logDescription = "Informações sobre 'status de conexão perdida com PMS/Integração' recebido do Guest Center.";
                        LOG.info(logDescription);
                        this.eventTracker.createOnBackendBySystem(null, EModule.CONNECTION, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                        // The SYSTEM alert is marked as viewed with setVizualized(true) before it
                        // is saved.
                        JAlert alert = new JAlert("Guest Center perdeu conexão com a Integração/PMS.", EAlertType.SYSTEM);
                        alert.setVizualized(true);
                        try {
                            JServiceLocator.getAlertService().create(alert);
                            logDescription = "Alerta sobre 'status de conexão perdida com PMS/Integração' gerado no to.do. com sucesso.";
                            LOG.info(logDescription);
                            this.eventTracker.createOnBackendBySystem(null, EModule.CONNECTION, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                        } catch (Exception ex) {
                            logDescription = "Problema ao criar alerta sobre falta de conexão do Guest Center com o PMS no to.do.";
                            LOG.error(logDescription, ex);
                            this.eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                        }
                    }
                    else {
                        String logDescription = "Informações sobre 'status de conexão retomada com PMS/Integração' recebido do Guest Center.";
                        LOG.info(logDescription);
                        this.eventTracker.createOnBackendBySystem(null, EModule.CONNECTION, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                    }
                }
            }
            else {
                String description = "Dado inválido recebido sobre 'status de conexão com o PMS' do Guest Center. Não será feito no to.do.";
                LOG.warn(description);
                this.eventTracker.createOnBackendBySystem(null, EModule.ERROR, description, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
            }
        });

        // Handles guest data changes only for a room found locally and occupied according to
        // JRoomUtils.isOccupied with its guest name, check-out and check-in dates; other rooms are
        // skipped with no log and no event. The new check-out date from the hosting is compared
        // with the stored one, setCheckoutAs marks a cleaning ticket when it is extended or early,
        // and then the room takes the new guest name and check-out date and is saved.
        webSocketClient.setOnDataChangeListener((JCheckinTicket data) -> {
            if (data != null && data.getHosting() != null) {
                String throughSwapString = "";
                if (data.getHosting() != null && data.getHosting().isSwapFlag()) {
                    throughSwapString = "(via SWAP)";
                }
                try {
                    com.obroro.todohotelcommons.model.JRoom room = JServiceLocator.getRoomService().readByNumber(data.getRoomNumber());

                    //Apenas quartos ocupados no to.do podem ter uma mudança no checkout pelo GC.
                    if(room != null && JRoomUtils.isOccupied(room.getGuestName(), room.getCheckOutDate(), room.getCheckInDate())) {                

                        JHosting guestInfo = JConvertEntityDtoToEntity.hostingDtoToHosting(data.getHosting());
                        // Both checks compare the same pair of millis, new first and stored
                        // second. Because of the else-if below, extended wins if both were true;
                        // if neither holds, ticket stays null and the exit-route step is skipped.
                        boolean extendedCheckout = com.obroro.todohotelcommons.model.JRoom.isExtendedCheckout(guestInfo.getCheckoutDate().getMillis(), room.getCheckOutDate());
                        boolean earlyCheckout = com.obroro.todohotelcommons.model.JRoom.isEarlyCheckout(guestInfo.getCheckoutDate().getMillis(), room.getCheckOutDate());
                        JCleaningTicket ticket = null;

                        if(extendedCheckout) {
                            ticket = JServiceLocator.getCleaningTicketService().setCheckoutAs(ECheckoutStatus.CHECKOUT_EXTENDED, room, null);
                        } else if(earlyCheckout) {
                            ticket = JServiceLocator.getCleaningTicketService().setCheckoutAs(ECheckoutStatus.EARLY_CHECKOUT, room, null);
                        }

                        // Only the guest name and check-out date are copied; the stored check-in
                        // date stays as it was.
                        room.setGuestName(guestInfo.getGuestName());
                        room.setGuestLastName(guestInfo.getGuestLastName());

                        room.setCheckOutDate(guestInfo.getCheckoutDate().getMillis());

                        //Quarto day use volta a ficar sujo
                        if(room.isDayUse()) {
                            // A day-use room is set back to DIRTY on every accepted data change,
                            // whether or not the check-out date moved.
                            room.setCleaningStatus(ERoomCleaningStatus.DIRTY);
                        }

                        // The room is saved before the ticket handling, so a failure in the
                        // exit-route part leaves this update in place and reaches the catch below,
                        // recorded as a failed change even though the room was already saved.
                        JServiceLocator.getRoomService().update(room);
                        String logDescription = "GC (Guest Change) do quarto " + data.getRoomNumber()
                            + "(" + guestInfo.getGuestName() + ") " + guestInfo.getGuestLastName()
                            + " realizado com sucesso no to.do. " + throughSwapString;
                        LOG.info(logDescription);
                        this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(data.getRoomNumber()), EModule.SYNC, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);

                        //Quarto day use: o checkout é marcado como fornecido e o quarto entra na rota de saída.
                        //Nos demais quartos, uma rota de saída existente para o dia é removida.
                        if(ticket != null) {
                            // Looks up today's exit route for this room id by the current time;
                            // the result decides below whether a route is created, kept or
                            // deleted.
                            JExitRouteTicket exitRouteTicket = JServiceLocator.getExitRouteTicketService().getExitRouteFromDayAndRoom(room.getId(), System.currentTimeMillis());
                            if(room.isDayUse()) {
                                ticket.setCleaningType(room.getCleaningType());
                                ticket.setHasProvidedCheckout(true);
                                
                                // At most one exit route is created per room and day here: an
                                // existing route is reused, otherwise a new one is built from the
                                // ticket's user, the room and the ticket.
                                if(exitRouteTicket == null) {
                                    exitRouteTicket = new JExitRouteTicket(ticket.getUser(), room, ticket);
                                    JServiceLocator.getExitRouteTicketService().create(exitRouteTicket);
                                }

                                // The ticket, now holding the room's cleaning type and the
                                // provided-checkout flag, is saved and then sent with
                                // JFirebaseUtil.sendUpdateMessage.
                                JServiceLocator.getCleaningTicketService().update(ticket);
                                JFirebaseUtil.sendUpdateMessage(ticket, null);
                            } else {
                                if(exitRouteTicket != null) {
                                    JServiceLocator.getExitRouteTicketService().delete(exitRouteTicket.getId());
                                }
                            }

                        }

                    }
                    
                } catch (Exception ex) {
                    String logDescription = "Erro ao tentar realizar GC (Guest Change) do quarto " + data.getRoomNumber()
                            + " no to.do. " + throughSwapString;
                    LOG.error(logDescription, ex);
                    this.eventTracker.createOnBackendBySystem(new com.obroro.todohotelcommons.model.JRoom(data.getRoomNumber()), EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
                }
            } else {
                String logDescription = "GC (Guest Change) recebido do Guest Center com dado inválido (podendo ser ou não via SWAP). Nada será feito no to.do.";
                LOG.warn(logDescription);
                this.eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
            }
        });
    }

    /**
     * connect runs on a new thread, so start returns without waiting for the connection; the
     * listeners are registered on the calling thread once that thread has been started. A null
     * client from websocketClientConfigurer means neither step happens, and start then leaves the
     * integration without a client.
     */
    private void configureAndStart() {
        JTodoWSClient websocketClient = websocketClientConfigurer();
        if(websocketClient != null) {
            new Thread(() -> {
                websocketClient.connect();
            }).start();
            websocketEventListeners(websocketClient);
        }
    }

}
