/*
 * Holds one instance of each service in static final fields and hands them out through static
 * getters. All instances are built together when the class is first initialized, in declaration
 * order. Every getter returns that same object on each call and from any thread. Nothing here
 * locks, so any sharing across threads depends on the services themselves.
 */
package com.obroro.todohotelmodel.model;

import com.obroro.todohotelmodel.model.service.JAccessLogService;
import com.obroro.todohotelmodel.model.service.JAlertService;
import com.obroro.todohotelmodel.model.service.JAppointedStatusService;
import com.obroro.todohotelmodel.model.service.JArrangementTypeService;
import com.obroro.todohotelmodel.model.service.JCheckoutService;
import com.obroro.todohotelmodel.model.service.JCleaningChecklistService;
import com.obroro.todohotelmodel.model.service.JCleaningTicketChecklistService;
import com.obroro.todohotelmodel.model.service.JCleaningTicketService;
import com.obroro.todohotelmodel.model.service.JClothesTicketService;
import com.obroro.todohotelmodel.model.service.JDeviceService;
import com.obroro.todohotelmodel.model.service.JDiscrepancyService;
import com.obroro.todohotelmodel.model.service.JEventTrackerService;
import com.obroro.todohotelmodel.model.service.JExitRouteTicketService;
import com.obroro.todohotelmodel.model.service.JHotelPreferencesService;
import com.obroro.todohotelmodel.model.service.JHotelUnitService;
import com.obroro.todohotelmodel.model.service.JLostAndFoundService;
import com.obroro.todohotelmodel.model.service.JMaintenanceTicketService;
import com.obroro.todohotelmodel.model.service.JMessageService;
import com.obroro.todohotelmodel.model.service.JMinibarTicketService;
import com.obroro.todohotelmodel.model.service.JOccupationService;
import com.obroro.todohotelmodel.model.service.JPropertyService;
import com.obroro.todohotelmodel.model.service.JRoomEventService;
import com.obroro.todohotelmodel.model.service.JRoomService;
import com.obroro.todohotelmodel.model.service.JSyncRoomGuestCenterService;
import com.obroro.todohotelmodel.model.service.JTableVersionService;
import com.obroro.todohotelmodel.model.service.JUserService;
import com.obroro.todohotelmodel.model.service.JWTService;
import com.obroro.todohotelmodel.model.service.file.JBackupService;

/**
 * Um servico compartilhado por tipo. Todos sao criados juntos, pois um servico le os modelos aninhados pelo
 * servico do tipo deles.
 */
public class JServiceLocator {

    /**
     * Declaration order is creation order. If a service constructor calls a getter of this class
     * during this initialization, every service declared below it is still null at that point.
     */
    private static final JAccessLogService accessLogService = new JAccessLogService();
    private static final JAlertService alertService = new JAlertService();
    private static final JAppointedStatusService appointedStatusService = new JAppointedStatusService();
    private static final JArrangementTypeService arrangementTypeService = new JArrangementTypeService();
    /**
     * The backup service comes from the file subpackage, unlike the others.
     */
    private static final JBackupService backupService = new JBackupService();
    private static final JCheckoutService checkoutService = new JCheckoutService();
    private static final JCleaningChecklistService cleaningChecklistService = new JCleaningChecklistService();
    /**
     * Holds a JCleaningTicketChecklistService even though the field name puts the words in another
     * order.
     */
    private static final JCleaningTicketChecklistService cleaningChecklistTicketService = new JCleaningTicketChecklistService();
    /**
     * Shared with JSendRoomStatusThread, which rereads and updates cleaning tickets through it.
     */
    private static final JCleaningTicketService cleaningTicketService = new JCleaningTicketService();
    private static final JClothesTicketService clothesTicketService = new JClothesTicketService();
    private static final JDeviceService deviceService = new JDeviceService();
    private static final JDiscrepancyService discrepancyService = new JDiscrepancyService();
    private static final JEventTrackerService eventTrackerService = new JEventTrackerService();
    private static final JExitRouteTicketService exitRouteTicketService = new JExitRouteTicketService();
    private static final JHotelPreferencesService hotelPreferencesService = new JHotelPreferencesService();
    private static final JHotelUnitService hotelUnitService = new JHotelUnitService();
    private static final JWTService jwtService = new JWTService();
    private static final JLostAndFoundService lostAndFoundService = new JLostAndFoundService();
    private static final JMaintenanceTicketService maintenanceTicketService = new JMaintenanceTicketService();
    private static final JMessageService messageService = new JMessageService();
    private static final JMinibarTicketService minibarTicketService = new JMinibarTicketService();
    private static final JOccupationService occupationService = new JOccupationService();
    /**
     * JGuestCenter reads all properties through this service on every request.
     */
    private static final JPropertyService propertyService = new JPropertyService();
    private static final JRoomEventService roomEventService = new JRoomEventService();
    private static final JRoomService roomService = new JRoomService();
    private static final JSyncRoomGuestCenterService syncRoomGuestCenterService = new JSyncRoomGuestCenterService();
    private static final JTableVersionService tableVersionService = new JTableVersionService();
    private static final JUserService userService = new JUserService();

    /**
     * Each getter returns the shared field itself, never a fresh instance.
     */
    public static JAccessLogService getAccessLogService() {
        return accessLogService;
    }

    public static JAlertService getAlertService() {
        return alertService;
    }

    public static JAppointedStatusService getAppointedStatusService() {
        return appointedStatusService;
    }

    public static JArrangementTypeService getArrangementTypeService() {
        return arrangementTypeService;
    }

    /**
     * Returns the JBackupService from the file subpackage.
     */
    public static JBackupService getBackupService() {
        return backupService;
    }

    public static JCheckoutService getCheckoutService() {
        return checkoutService;
    }

    /**
     * Returns the JCleaningChecklistService, a different type from the one below.
     */
    public static JCleaningChecklistService getCleaningChecklistService() {
        return cleaningChecklistService;
    }

    /**
     * Returns the JCleaningTicketChecklistService, not the JCleaningChecklistService of the getter
     * above.
     */
    public static JCleaningTicketChecklistService getCleaningChecklistTicketService() {
        return cleaningChecklistTicketService;
    }

    public static JCleaningTicketService getCleaningTicketService() {
        return cleaningTicketService;
    }

    public static JClothesTicketService getClothesTicketService() {
        return clothesTicketService;
    }

    public static JDeviceService getDeviceService() {
        return deviceService;
    }

    public static JDiscrepancyService getDiscrepancyService() {
        return discrepancyService;
    }

    public static JEventTrackerService getEventTrackerService() {
        return eventTrackerService;
    }

    public static JExitRouteTicketService getExitRouteTicketService() {
        return exitRouteTicketService;
    }

    public static JHotelPreferencesService getHotelPreferencesService() {
        return hotelPreferencesService;
    }

    public static JHotelUnitService getHotelUnitService() {
        return hotelUnitService;
    }

    /**
     * The getter name writes JWT in capitals to match the type, while the field is jwtService.
     */
    public static JWTService getJWTService() {
        return jwtService;
    }

    public static JLostAndFoundService getLostAndFoundService() {
        return lostAndFoundService;
    }

    public static JMaintenanceTicketService getMaintenanceTicketService() {
        return maintenanceTicketService;
    }

    public static JMessageService getMessageService() {
        return messageService;
    }

    public static JMinibarTicketService getMinibarTicketService() {
        return minibarTicketService;
    }

    public static JOccupationService getOccupationService() {
        return occupationService;
    }

    /**
     * Returns the service whose readAllProperties gives the JProperties that JGuestCenter builds
     * its URLs from.
     */
    public static JPropertyService getPropertyService() {
        return propertyService;
    }

    public static JRoomEventService getRoomEventService() {
        return roomEventService;
    }

    public static JRoomService getRoomService() {
        return roomService;
    }

    public static JSyncRoomGuestCenterService getSyncRoomGuestCenterService() {
        return syncRoomGuestCenterService;
    }

    public static JTableVersionService getTableVersionService() {
        return tableVersionService;
    }

    public static JUserService getUserService() {
        // Like every getter here, it returns non-null once class initialization has finished.
        return userService;
    }
}
