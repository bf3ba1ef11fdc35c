/*
 * Reads and upserts system settings in the property table with plain JDBC, one name/value row per
 * EPropertyKey. readAllProperties wraps the stored rows into JProperties. readByName scans that
 * result for one key, so it rereads the whole table on every call. save inserts or replaces the
 * row named by the key.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.enums.EPropertyKey;
import com.obroro.todohotelcommons.model.property.JProperties;
import com.obroro.todohotelcommons.model.property.JProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuracoes do sistema, uma linha por chave gravada (tabela property); a chave sem linha tem o valor padrao.
 */
public class JPropertyService {

    public JProperties readAllProperties() {
        List<JProperty> stored = new ArrayList<>();
        try (Connection conn = ABaseService.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT name, value FROM property");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // valueOf throws for a name that is not in EPropertyKey; that becomes the
                // IllegalStateException below and fails the whole read.
                stored.add(JProperty.of(EPropertyKey.valueOf(rs.getString(1)), rs.getString(2)));
            }
        } catch (Exception e) {
            // Checked SQL errors are turned into an unchecked one, which is why readAllProperties
            // and readByName declare no exceptions.
            throw new IllegalStateException("Não foi possível ler as configurações", e);
        }
        return new JProperties(stored);
    }

    public JProperty readByName(EPropertyKey key) {
        for (JProperty property : readAllProperties().getSettings()) {
            if (property.getProperty() == key) {
                return property;
            }
        }
        // Returned when no setting with that key is in the list.
        return null;
    }

    public void save(JProperty property) throws Exception {
        try (Connection conn = ABaseService.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "INSERT INTO property (name, value) VALUES (?, ?) ON CONFLICT (name) DO UPDATE SET value = EXCLUDED.value")) {
            // The key is stored by its enum name, the same form that valueOf reads back.
            ps.setString(1, property.getProperty().name());
            ps.setString(2, property.getValue());
            ps.executeUpdate();
        }
    }
}
