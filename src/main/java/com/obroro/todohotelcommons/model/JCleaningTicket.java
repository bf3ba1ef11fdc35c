/*
 * Holds one maid's cleaning of one room, from waiting through release to completion, together with
 * its arrangement types and checkout and PMS flags. cancel resets the progress fields in place.
 * getClone gives a copy that can be changed and saved without touching this ticket.
 * excludeFromDistribution builds an already finished ticket for a room that stays outside the
 * distribution.
 */
package com.obroro.todohotelcommons.model;

import com.obroro.todohotelcommons.model.enums.ECheckoutStatus;
import com.obroro.todohotelcommons.model.enums.ECleaningStatus;
import com.obroro.todohotelcommons.model.enums.EDistributionType;

import java.util.HashSet;
import java.util.Set;

/**
 * Limpeza de um quarto por uma camareira num dia da distribuicao.
 */
public class JCleaningTicket {

    private Long id;
    private JUser user;
    private JRoom room;
    private ECleaningStatus cleaningStatus;
    private JAppointedStatus appointedStatus;
    private boolean inspection;
    private JUser responsibleRelease;
    /**
     * The timestamp is set whenever an instance is built, including by the no-arg constructor, so
     * getClone copies it to keep the original time.
     */
    private long createdTime = System.currentTimeMillis();
    /** Ids dos tipos de arrumacao (JArrangementType) desta limpeza. */
    private Set<Long> cleaningType = new HashSet<>();
    private boolean hasProvidedCheckout;
    private ECheckoutStatus checkoutStatus;
    /** Se o status do quarto ja foi enviado ao Guest Center. */
    private boolean sendedPms;
    private EDistributionType distributionType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public JUser getUser() {
        return user;
    }

    public void setUser(JUser user) {
        this.user = user;
    }

    public JRoom getRoom() {
        return room;
    }

    public void setRoom(JRoom room) {
        this.room = room;
    }

    public ECleaningStatus getCleaningStatus() {
        return cleaningStatus;
    }

    public void setCleaningStatus(ECleaningStatus cleaningStatus) {
        this.cleaningStatus = cleaningStatus;
    }

    public JAppointedStatus getAppointedStatus() {
        return appointedStatus;
    }

    public void setAppointedStatus(JAppointedStatus appointedStatus) {
        this.appointedStatus = appointedStatus;
    }

    public boolean isInspection() {
        return inspection;
    }

    public void setInspection(boolean inspection) {
        this.inspection = inspection;
    }

    public void setCheckoutStatus(ECheckoutStatus checkoutStatus) {
        this.checkoutStatus = checkoutStatus;
    }

    public void setSendedPms(boolean sendedPms) {
        this.sendedPms = sendedPms;
    }

    public void setResponsibleRelease(JUser responsibleRelease) {
        this.responsibleRelease = responsibleRelease;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public Set<Long> getCleaningType() {
        return cleaningType;
    }

    public void setCleaningType(Set<Long> cleaningType) {
        this.cleaningType = cleaningType;
    }

    public void setHasProvidedCheckout(boolean hasProvidedCheckout) {
        this.hasProvidedCheckout = hasProvidedCheckout;
    }

    public void setDistributionType(EDistributionType distributionType) {
        this.distributionType = distributionType;
    }

    /**
     * @return true quando a camareira concluiu a limpeza.
     */
    public boolean isDone() {
        // WAITING and WAITING_RELEASE both count as not done. Only COMPLETED returns true.
        return cleaningStatus == ECleaningStatus.COMPLETED;
    }

    /**
     * Desfaz o apontamento: a limpeza volta a aguardar a camareira.
     */
    public void cancel() {
        // Only the progress fields are reset. The user, room, arrangement types, checkout and PMS
        // flags stay as they were.
        cleaningStatus = ECleaningStatus.WAITING;
        appointedStatus = null;
        inspection = false;
        responsibleRelease = null;
    }

    /**
     * @return uma copia com o mesmo id, para gravar alteracoes sem mexer neste ticket.
     */
    public JCleaningTicket getClone() {
        JCleaningTicket clone = new JCleaningTicket();
        clone.id = id;
        // User, room, appointed status and release user are shared references, so changing one of
        // those objects is seen through both tickets.
        clone.user = user;
        clone.room = room;
        clone.cleaningStatus = cleaningStatus;
        clone.appointedStatus = appointedStatus;
        clone.inspection = inspection;
        clone.responsibleRelease = responsibleRelease;
        clone.createdTime = createdTime;
        // The arrangement set is copied, so adding to or removing from the clone's set leaves this
        // ticket's set unchanged.
        clone.cleaningType = new HashSet<>(cleaningType);
        clone.hasProvidedCheckout = hasProvidedCheckout;
        clone.checkoutStatus = checkoutStatus;
        clone.sendedPms = sendedPms;
        clone.distributionType = distributionType;
        return clone;
    }

    /**
     * Ticket de um quarto que fica fora da distribuicao: ja concluido, com o apontamento dado pela governanta.
     */
    public static JCleaningTicket excludeFromDistribution(JUser user, JRoom room, JAppointedStatus status) {
        // The ticket has no id and createdTime is the current moment, so saving it creates a new
        // row.
        JCleaningTicket ticket = new JCleaningTicket();
        ticket.user = user;
        ticket.room = room;
        ticket.appointedStatus = status;
        ticket.cleaningStatus = ECleaningStatus.COMPLETED;
        // The same user is both the assignee and the release responsible, so the ticket counts as
        // released at once.
        ticket.responsibleRelease = user;
        // The set is copied from the room's next cleaning types, so later changes to the room do
        // not alter this ticket. A null room throws NullPointerException here.
        ticket.cleaningType = new HashSet<>(room.getCleaningType());
        return ticket;
    }
}
