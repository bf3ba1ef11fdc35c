/*
 * Reads rows of table_version as JTableVersion objects through the base service; list passes no
 * criteria.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JTableVersion;

import java.util.List;

public class JTableVersionService extends ABaseService<JTableVersion> {

    public JTableVersionService() {
        super(JTableVersion.class, "table_version");
    }

    public List<JTableVersion> list() throws Exception {
        return readByCriteria(null);
    }
}
