/*
 * Base for services whose rows belong to one cleaning ticket through cleaning_ticket_fk: the
 * subclass supplies its criteria key, which is bound to a single condition on that column. Reads
 * and deletes by item id also require the ticket id, and delete(long) is redefined to remove every
 * item of a ticket.
 */
package com.obroro.todohotelmodel.model.service;

import java.util.List;

/**
 * Itens lancados num ticket de limpeza (coluna cleaning_ticket_fk), como roupas e frigobar: cada item e lido e
 * apagado sempre junto com o ticket de limpeza ao qual pertence.
 */
public abstract class ACleaningTicketItemService<T> extends ABaseService<T> {

    protected ACleaningTicketItemService(Class<T> type, String table, Long cleaningTicketCriteria) {
        super(type, table, cleaningTicketCriteria, "cleaning_ticket_fk = ?");
    }

    /**
     * Inserts all items on one shared connection, each bumping the version; an exception stops the
     * loop at that item.
     */
    public void createMulti(List<T> items) throws Exception {
        withConnection(null, conn -> {
            for (T item : items) {
                create(item, conn);
            }
            return null;
        });
    }

    /**
     * Returns null when the id exists but belongs to another ticket.
     */
    public T readById(long id, long cleaningTicketFk) throws Exception {
        return withConnection(null, conn -> first(conn,
                "SELECT * FROM " + quotedTable() + " WHERE id = ? AND cleaning_ticket_fk = ?", id, cleaningTicketFk));
    }

    public void delete(long id, long cleaningTicketFk) throws Exception {
        withConnection(null, conn -> execute(conn,
                "DELETE FROM " + quotedTable() + " WHERE id = ? AND cleaning_ticket_fk = ?", id, cleaningTicketFk));
    }

    /**
     * Apaga os itens do ticket de limpeza informado.
     */
    @Override
    public void delete(long cleaningTicketFk) throws Exception {
        // The argument here is a ticket id, not an item id, so a call through an ABaseService
        // reference deletes all items of that ticket.
        withConnection(null, conn -> execute(conn, "DELETE FROM " + quotedTable() + " WHERE cleaning_ticket_fk = ?", cleaningTicketFk));
    }
}
