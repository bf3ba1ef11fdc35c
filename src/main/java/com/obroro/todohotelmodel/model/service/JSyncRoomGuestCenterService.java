package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JRoom;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Sincronismo dos quartos com os quartos do Guest Center.
 */
public class JSyncRoomGuestCenterService {

    /**
     * @return os quartos gravados; em "checkin", os que receberam hospede.
     */
    public Map<String, List<JRoom>> save(Connection conn, com.obroro.apphost.commons.entity.JRoom... rooms) throws Exception {
        throw new UnsupportedOperationException("JSyncRoomGuestCenterService.save: issue 6");
    }
}
