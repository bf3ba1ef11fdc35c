/*
 * Holds a hotel room with its guest, its stay dates and the arrangement types for its next
 * cleaning. The stay dates are epoch milliseconds, and 0 means not set. The pretty getters and
 * isDayUse treat 0 that way. The static checkout helpers compare calendar days in the JVM's
 * default time zone and ignore the hour.
 */
package com.obroro.todohotelcommons.model;

import com.obroro.todohotelcommons.model.enums.ERoomCleaningStatus;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class JRoom {

    private Long id;
    private String number;
    private String pincode;
    private JHotelSection hotelSection;
    private JRoomType roomType;
    private ERoomCleaningStatus cleaningStatus;
    /** Ids dos tipos de arrumacao (JArrangementType) da proxima limpeza. */
    private Set<Long> nextCleaningType = new HashSet<>();
    private String guestName;
    private String guestLastName;
    private long checkInDate;
    private long checkOutDate;
    private String houseKeeperStatus;
    private String note;

    public JRoom() {
    }

    /**
     * This builds a room by number alone, with no id, so JEventTracker keeps only its number.
     */
    public JRoom(String number) {
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setHotelSection(JHotelSection hotelSection) {
        this.hotelSection = hotelSection;
    }

    public ERoomCleaningStatus getCleaningStatus() {
        return cleaningStatus;
    }

    public void setCleaningStatus(ERoomCleaningStatus cleaningStatus) {
        this.cleaningStatus = cleaningStatus;
    }

    public Set<Long> getNextCleaningType() {
        // This returns the live set, not a copy, so changes made by the caller alter the room.
        return nextCleaningType;
    }

    /**
     * @return os tipos de arrumacao da limpeza que o quarto vai receber, os da proxima limpeza.
     */
    public Set<Long> getCleaningType() {
        // This returns the same set object as getNextCleaningType, so both views change together.
        return nextCleaningType;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getGuestLastName() {
        return guestLastName;
    }

    public void setGuestLastName(String guestLastName) {
        this.guestLastName = guestLastName;
    }

    public long getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(long checkInDate) {
        this.checkInDate = checkInDate;
    }

    public long getCheckOutDate() {
        return checkOutDate;
    }

    public void setCheckOutDate(long checkOutDate) {
        this.checkOutDate = checkOutDate;
    }

    public void setHouseKeeperStatus(String houseKeeperStatus) {
        this.houseKeeperStatus = houseKeeperStatus;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCheckInDatePretty() {
        return pretty(checkInDate);
    }

    public String getCheckOutDatePretty() {
        return pretty(checkOutDate);
    }

    private static String pretty(long date) {
        // Zero or a negative time gives an empty string. Otherwise the time is formatted in the
        // default time zone, for example "05/03/2024 14:00".
        return date > 0 ? new DateTime(date).toString("dd/MM/yyyy HH:mm") : "";
    }

    /**
     * Day use: entrada e saida do hospede no mesmo dia.
     */
    public boolean isDayUse() {
        // Both dates must be set, and then only the calendar day is compared. A check-in at 09:00
        // and a checkout at 18:00 on the same day is a day use.
        return checkInDate > 0 && checkOutDate > 0
                && new LocalDate(checkInDate).equals(new LocalDate(checkOutDate));
    }

    /**
     * Prepara a proxima limpeza para o checkout: acrescenta a arrumacao de checkout.
     */
    public void configureCheckoutCleaning() {
        // Since the field is a Set, calling this twice still leaves a single checkout entry.
        nextCleaningType.add(JArrangementType.CHECKOUT);
    }

    /**
     * @return true quando o novo checkout cai num dia depois do checkout gravado.
     */
    public static boolean isExtendedCheckout(long newCheckout, long storedCheckout) {
        // Checkouts on the same day are never extended. A stored checkout on day 10 at 12:00 and a
        // new one on day 11 at 10:00 gives true.
        return new LocalDate(newCheckout).isAfter(new LocalDate(storedCheckout));
    }

    /**
     * @return true quando o novo checkout cai num dia antes do checkout gravado.
     */
    public static boolean isEarlyCheckout(long newCheckout, long storedCheckout) {
        // A new checkout on day 9 at 23:00 against a stored one on day 10 at 08:00 gives true. A
        // change within the same day gives false.
        return new LocalDate(newCheckout).isBefore(new LocalDate(storedCheckout));
    }
}
