// Stand-in replacement for the Guest Center client library (outside code), written from its callers.
package com.obroro.apphost.commons.entity;

import org.joda.time.DateTime;

/**
 * A guest's stay in a room. The dates travel as epoch milliseconds (fields checkin_date and
 * checkout_date), so a plain Gson reads this class; the getters hand them out as Joda DateTime.
 */
public class JHosting {

    private String guestName;
    private String guestLastName;
    private long checkinDate;
    private long checkoutDate;
    private boolean swapFlag;

    public JHosting() {
    }

    public JHosting(String guestName, String guestLastName, long checkinDate, long checkoutDate, boolean swapFlag) {
        this.guestName = guestName;
        this.guestLastName = guestLastName;
        this.checkinDate = checkinDate;
        this.checkoutDate = checkoutDate;
        this.swapFlag = swapFlag;
    }

    public String getGuestName() {
        return guestName;
    }

    public String getGuestLastName() {
        return guestLastName;
    }

    public DateTime getCheckinDate() {
        return new DateTime(checkinDate);
    }

    public DateTime getCheckoutDate() {
        return new DateTime(checkoutDate);
    }

    public boolean isSwapFlag() {
        return swapFlag;
    }
}
