package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JMaintenanceTicket;
import com.obroro.todohotelmodel.model.criteria.AMaintenanceTicketCriteria;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class JMaintenanceTicketService extends ABaseService<JMaintenanceTicket> {

    public JMaintenanceTicketService() {
        super(JMaintenanceTicket.class, "maintenance_ticket",
                AMaintenanceTicketCriteria.ROOM_FK_EQ, "room_fk = ?",
                AMaintenanceTicketCriteria.STATUS_NOT_EQ, "status <> ?");
    }

    public List<Long> createMulti(List<JMaintenanceTicket> tickets) throws Exception {
        throw new UnsupportedOperationException("JMaintenanceTicketService.createMulti: issue 7");
    }

    public void delete(long id, long roomFk) throws Exception {
        throw new UnsupportedOperationException("JMaintenanceTicketService.delete: issue 7");
    }

    public void savePhoto(long id, long roomFk, InputStream photo, String name) throws Exception {
        throw new UnsupportedOperationException("JMaintenanceTicketService.savePhoto: issue 7");
    }

    public File getPhoto(long id, long roomFk, String name) {
        throw new UnsupportedOperationException("JMaintenanceTicketService.getPhoto: issue 7");
    }

    public List<String> listPhotos(long id, long roomFk) throws Exception {
        throw new UnsupportedOperationException("JMaintenanceTicketService.listPhotos: issue 7");
    }

    public void deletePhoto(long id, long roomFk, String name) {
        throw new UnsupportedOperationException("JMaintenanceTicketService.deletePhoto: issue 7");
    }
}
