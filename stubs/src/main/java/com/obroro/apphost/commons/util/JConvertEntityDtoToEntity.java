// Stand-in replacement for the Guest Center client library (outside code), written from its callers.
package com.obroro.apphost.commons.util;

import com.obroro.apphost.commons.entity.JHosting;
import com.obroro.apphost.commons.entity.dto.JHostingDto;

public class JConvertEntityDtoToEntity {

    private JConvertEntityDtoToEntity() {
    }

    /** Null in, null out. */
    public static JHosting hostingDtoToHosting(JHostingDto dto) {
        if (dto == null) {
            return null;
        }
        return new JHosting(dto.getGuestName(), dto.getGuestLastName(), dto.getCheckinDate(), dto.getCheckoutDate(), dto.isSwapFlag());
    }
}
