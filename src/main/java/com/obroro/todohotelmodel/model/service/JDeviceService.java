/*
 * Device persistence keyed in practice by IMEI: lookups go by the imei column, and update finds
 * the row id from the IMEI before handing the device to the base update.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.telephony.JDevice;

public class JDeviceService extends ABaseService<JDevice> {

    public JDeviceService() {
        super(JDevice.class, "device");
    }

    public JDevice readByImei(String imei) throws Exception {
        return withConnection(null, conn -> first(conn, "SELECT * FROM device WHERE imei = ?", imei));
    }

    /**
     * Atualiza o aparelho de mesmo IMEI.
     */
    @Override
    public void update(JDevice device) throws Exception {
        // Any id already on the device is replaced by the id of the stored row that has the same
        // IMEI.
        device.setId(readByImei(device.getImei()).getId());
        super.update(device);
    }
}
