/*
 * Writes API access log entries to api_access_log through the generic insert; it defines no query
 * criteria.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JApiAccessLog;

public class JAccessLogService extends ABaseService<JApiAccessLog> {

    public JAccessLogService() {
        super(JApiAccessLog.class, "api_access_log");
    }

    public void log(JApiAccessLog accessLog) throws Exception {
        // create sets the generated id on the entry; this method does not return it.
        create(accessLog);
    }
}
