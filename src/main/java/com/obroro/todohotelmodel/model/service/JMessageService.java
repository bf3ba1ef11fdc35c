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

    public List<JMessage> readByCriteriaWithLimit(Map<Long, Object> criteria, long limit) throws Exception {
        throw new UnsupportedOperationException("JMessageService.readByCriteriaWithLimit: issue 5");
    }

    public List<JMessage> readConversationByUser(long userFk) throws Exception {
        throw new UnsupportedOperationException("JMessageService.readConversationByUser: issue 5");
    }

    public void updateStatusByList(List<Long> ids, JMessage.Status status) throws Exception {
        throw new UnsupportedOperationException("JMessageService.updateStatusByList: issue 5");
    }
}
