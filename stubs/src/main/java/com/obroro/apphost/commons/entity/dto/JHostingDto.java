// Stand-in replacement for the Guest Center client library (outside code), written from its callers.
package com.obroro.apphost.commons.entity.dto;

/**
 * A hosting as it travels on the wire (in the check-in and data-change events): dates are epoch
 * milliseconds. JConvertEntityDtoToEntity turns it into a JHosting.
 */
public class JHostingDto {

    private String guestName;
    private String guestLastName;
    private long checkinDate;
    private long checkoutDate;
    private boolean swapFlag;

    public JHostingDto() {
    }

    public String getGuestName() {
        return guestName;
    }

    public String getGuestLastName() {
        return guestLastName;
    }

    public long getCheckinDate() {
        return checkinDate;
    }

    public long getCheckoutDate() {
        return checkoutDate;
    }

    public boolean isSwapFlag() {
        return swapFlag;
    }
}
