package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.ECheckoutStatus;
import com.obroro.todohotelcommons.model.enums.EDistributionType;
import com.obroro.todohotelmodel.model.criteria.ACleaningTicketCriteria;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class JCleaningTicketService extends ABaseService<JCleaningTicket> {

    public JCleaningTicketService() {
        super(JCleaningTicket.class, "cleaning_ticket",
                ACleaningTicketCriteria.ID_EQ, "id = ?",
                ACleaningTicketCriteria.USER_FK_EQ, "user_fk = ?",
                ACleaningTicketCriteria.CREATED_TIME_GT, "created_time > ?",
                ACleaningTicketCriteria.CREATED_TIME_LT, "created_time < ?",
                ACleaningTicketCriteria.CLEANING_STATUS_EQ, "cleaning_status = ?",
                ACleaningTicketCriteria.APPOINTED_STATUS_FK_IN, "appointed_status_fk = ANY(?)",
                ACleaningTicketCriteria.RELEASING_STATUS_EQ,
                "(CASE WHEN responsible_release_fk IS NULL THEN 'NOT_RELEASED' ELSE 'RELEASED' END) = ?",
                ACleaningTicketCriteria.SENDED_PMS_EQ, "sended_pms = ?",
                ACleaningTicketCriteria.ROOM_CLEANING_STATUS_IN, "room_fk IN (SELECT id FROM room WHERE cleaning_status = ANY(?))");
    }

    public boolean hasCleaningTicketToday() throws Exception {
        throw new UnsupportedOperationException("JCleaningTicketService.hasCleaningTicketToday: issue 3");
    }

    public boolean hasCleaningTicketForDay(long day) throws Exception {
        throw new UnsupportedOperationException("JCleaningTicketService.hasCleaningTicketForDay: issue 3");
    }

    public boolean hasCleaningTicketForPeriod(long start, long end) throws Exception {
        throw new UnsupportedOperationException("JCleaningTicketService.hasCleaningTicketForPeriod: issue 3");
    }

    public JCleaningTicket getLastCleanFromRoom(JRoom room, boolean onlyToday) throws Exception {
        throw new UnsupportedOperationException("JCleaningTicketService.getLastCleanFromRoom: issue 3");
    }

    public JCleaningTicket setCheckoutAs(ECheckoutStatus status, JRoom room, Connection conn) throws Exception {
        throw new UnsupportedOperationException("JCleaningTicketService.setCheckoutAs: issue 6");
    }

    public void createCleaningRouteWithoutDuplicatePrevetion(Map<Long, List<Long>> distribution, JUser user,
            EDistributionType type) throws Exception {
        throw new UnsupportedOperationException("JCleaningTicketService.createCleaningRouteWithoutDuplicatePrevetion: issue 3");
    }
}
