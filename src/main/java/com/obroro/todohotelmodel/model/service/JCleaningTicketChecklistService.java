/*
 * Manages the checklist items of a cleaning ticket, each row pairing a ticket with one checklist
 * and a done flag. createFromCleaningTicket seeds undone items for the ticket's arrangement types,
 * and createMulti later merges the items sent back, updating matches and inserting the rest. Every
 * write runs through execute or create on one connection, so each statement bumps the table
 * version.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JArrangementType;
import com.obroro.todohotelcommons.model.JCleaningChecklistTicket;
import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.ACleaningChecklistTicketCriteria;

import java.util.List;
import java.util.Set;

public class JCleaningTicketChecklistService extends ABaseService<JCleaningChecklistTicket> {

    public JCleaningTicketChecklistService() {
        super(JCleaningChecklistTicket.class, "cleaning_checklist_ticket",
                ACleaningChecklistTicketCriteria.CLEANING_TICKET_FK_EQ, "cleaning_ticket_fk = ?",
                ACleaningChecklistTicketCriteria.DONE_EQ, "done = ?",
                ACleaningChecklistTicketCriteria.PERIOD_CHECKOUT, "(cleaning_checklist_fk IN (SELECT id FROM cleaning_checklist"
                        + " WHERE arrangement_type_fk = " + JArrangementType.CHECKOUT + ")) = ?");
    }

    /**
     * Cria os itens do ticket a partir dos checklists dos tipos de arrumacao do ticket (ou, quando o ticket nao tem
     * nenhum, dos da proxima limpeza do quarto), sem repetir um checklist que o ticket ja tem.
     */
    public void createFromCleaningTicket(JCleaningTicket ticket) throws Exception {
        withConnection(null, conn -> {
            Set<Long> types = ticket.getCleaningType();
            // When the ticket has no types, the room is read again by id and its next cleaning
            // types are used instead.
            if (types == null || types.isEmpty()) {
                types = JServiceLocator.getRoomService().readById(ticket.getRoom().getId()).getNextCleaningType();
            }
            // One INSERT ... SELECT adds an undone item for each checklist of those types that the
            // ticket still lacks, so a second call adds nothing. The set is bound as a bigint
            // array for Long ids, and an empty set matches no checklist.
            return execute(conn, "INSERT INTO cleaning_checklist_ticket (cleaning_ticket_fk, cleaning_checklist_fk, done)"
                    + " SELECT ?, c.id, false FROM cleaning_checklist c WHERE c.arrangement_type_fk = ANY(?)"
                    + " AND NOT EXISTS (SELECT 1 FROM cleaning_checklist_ticket t WHERE t.cleaning_ticket_fk = ?"
                    + " AND t.cleaning_checklist_fk = c.id) ORDER BY c.id", ticket.getId(), types, ticket.getId());
        });
    }

    /**
     * Grava os itens enviados pela camareira: cada um atualiza (done) o item do seu ticket com o mesmo checklist ou
     * o mesmo id, como os criados por createFromCleaningTicket; sem item correspondente, e criado.
     */
    public void createMulti(List<JCleaningChecklistTicket> tickets) throws Exception {
        withConnection(null, conn -> {
            for (JCleaningChecklistTicket item : tickets) {
                // Without a checklist, NULL is bound, so only the id can match.
                Long checklist = item.getCleaningChecklist() != null ? item.getCleaningChecklist().getId() : null;
                // A row of the same ticket matches when either its checklist or its id equals the
                // incoming item's; every item must reference its ticket.
                int updated = execute(conn, "UPDATE cleaning_checklist_ticket SET done = ? WHERE cleaning_ticket_fk = ?"
                        + " AND (cleaning_checklist_fk = ? OR id = ?)", item.isDone(), item.getCleaningTicket().getId(),
                        checklist, item.getId());
                // Zero rows changed means nothing matched, so the item is inserted as sent, its id
                // included when set.
                if (updated == 0) {
                    create(item, conn);
                }
            }
            return null;
        });
    }

    /**
     * Returns null when the id belongs to another ticket.
     */
    public JCleaningChecklistTicket readById(long id, long cleaningTicketFk) throws Exception {
        return withConnection(null, conn -> first(conn,
                "SELECT * FROM cleaning_checklist_ticket WHERE id = ? AND cleaning_ticket_fk = ?", id, cleaningTicketFk));
    }

    /**
     * Sets done on every item of the ticket at once; the version is bumped even when the ticket
     * has no items.
     */
    public void setDoneByCleaningTicket(long cleaningTicketFk, boolean done) throws Exception {
        withConnection(null, conn -> execute(conn,
                "UPDATE cleaning_checklist_ticket SET done = ? WHERE cleaning_ticket_fk = ?", done, cleaningTicketFk));
    }
}
