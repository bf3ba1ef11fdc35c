/*
 * Messages between users. The criteria match the sender, the receiver, either side within a set of
 * users, and the status. Reads sort newest first and add either an optional limit or one row per
 * conversation, and status updates are applied in bulk by id.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JMessage;
import com.obroro.todohotelmodel.model.criteria.AMessageCriteria;

import java.util.List;
import java.util.Map;

public class JMessageService extends ABaseService<JMessage> {

    public JMessageService() {
        super(JMessage.class, "message",
                AMessageCriteria.USER_FROM_EQ, "user_from_fk = ?",
                AMessageCriteria.USER_TO_EQ, "user_to_fk = ?",
                AMessageCriteria.USER_IN, "user_from_fk = ANY(?) OR user_to_fk = ANY(?)",
                AMessageCriteria.STATUS_EQ, "status = ?");
    }

    /**
     * @param limit quantas mensagens devolver; 0 devolve todas.
     * @return as mensagens dos criterios da mais nova para a mais antiga, para que o limite guarde as ultimas de
     *         uma conversa.
     */
    public List<JMessage> readByCriteriaWithLimit(Map<Long, Object> criteria, long limit) throws Exception {
        // A limit of zero or less is passed as null, and PostgreSQL treats LIMIT NULL as no limit.
        // Results come newest first, so a caller that wants chronological order must reverse them.
        return readByCriteria(criteria, "ORDER BY date DESC, id DESC LIMIT ?", limit > 0 ? limit : null);
    }

    /**
     * @return a ultima mensagem de cada conversa (par de usuarios, em qualquer sentido) do usuario, da conversa
     *         mais recente para a mais antiga.
     */
    public List<JMessage> readConversationByUser(long userFk) throws Exception {
        // DISTINCT ON keeps the first row of each group in the inner ORDER BY. least/greatest make
        // the user pair independent of direction: messages 5→9 and 9→5 both group under (5, 9),
        // and date DESC, id DESC make that first row the newest. The outer query then re-sorts the
        // kept rows newest first, since the inner order follows the pairs.
        return withConnection(null, conn -> list(conn, "SELECT * FROM (SELECT DISTINCT ON "
                + "(least(user_from_fk, user_to_fk), greatest(user_from_fk, user_to_fk)) * FROM message "
                + "WHERE user_from_fk = ? OR user_to_fk = ? ORDER BY least(user_from_fk, user_to_fk), "
                + "greatest(user_from_fk, user_to_fk), date DESC, id DESC) last ORDER BY date DESC, id DESC",
                userFk, userFk));
    }

    public void updateStatusByList(List<Long> ids, JMessage.Status status) throws Exception {
        // = ANY(?) updates every listed id in one statement; ids with no row are simply not
        // matched.
        withConnection(null, conn -> execute(conn, "UPDATE message SET status = ? WHERE id = ANY(?)", status, ids));
    }
}
