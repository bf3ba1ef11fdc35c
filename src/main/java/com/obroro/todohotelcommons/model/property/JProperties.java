/*
 * Builds a complete snapshot of the settings. Every EPropertyKey starts with its default value,
 * stored rows then override theirs, and the typed getters parse the text on each call. The map is
 * never altered after construction, so a later change to stored settings needs a new instance.
 */
package com.obroro.todohotelcommons.model.property;

import com.obroro.todohotelcommons.model.enums.ELogLevel;
import com.obroro.todohotelcommons.model.enums.EPms;
import com.obroro.todohotelcommons.model.enums.EPropertyKey;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Todas as configuracoes lidas de uma vez; a chave que nao foi gravada tem o seu valor padrao.
 */
public class JProperties {

    /**
     * EnumMap keyed by the enum, so each key holds exactly one entry and iteration follows the
     * enum's declaration order.
     */
    private final Map<EPropertyKey, JProperty> settings = new EnumMap<>(EPropertyKey.class);

    public JProperties(List<JProperty> stored) {
        // Defaults go in first so that get always finds an entry for any key.
        for (EPropertyKey key : EPropertyKey.values()) {
            settings.put(key, JProperty.withDefaultValue(key));
        }
        // Stored rows override the defaults. When two rows share a key the later one wins, and a
        // row with a null key makes EnumMap throw NullPointerException.
        for (JProperty property : stored) {
            settings.put(property.getProperty(), property);
        }
    }

    private String get(EPropertyKey key) {
        return settings.get(key).getValue();
    }

    public List<JProperty> getSettings() {
        // Returns a fresh list on each call, in enum order, holding every key whether stored or
        // defaulted. Changing the list leaves the map as it is, but the JProperty objects inside
        // are shared.
        return new ArrayList<>(settings.values());
    }

    public ELogLevel getLogLevel() {
        // valueOf throws IllegalArgumentException when the text is not an exact constant name.
        return ELogLevel.valueOf(get(EPropertyKey.LOG_LEVEL));
    }

    public int getServerPort() {
        // Throws NumberFormatException for text that is not a plain integer.
        return Integer.parseInt(get(EPropertyKey.SERVER_PORT));
    }

    public boolean hasGuestCenterIntegration() {
        // parseBoolean is true only for "true" in any letter case; any other text, including null,
        // gives false.
        return Boolean.parseBoolean(get(EPropertyKey.GUEST_CENTER_INTEGRATION));
    }

    public boolean isGuestCenterConnectionSecure() {
        return Boolean.parseBoolean(get(EPropertyKey.GUEST_CENTER_SECURE));
    }

    public String getGuestCenterHost() {
        return get(EPropertyKey.GUEST_CENTER_HOST);
    }

    public boolean isTodoBotActive() {
        return Boolean.parseBoolean(get(EPropertyKey.TODO_BOT_ACTIVE));
    }

    public String getTodoBotHost() {
        return get(EPropertyKey.TODO_BOT_HOST);
    }

    public EPms getPms() {
        return EPms.valueOf(get(EPropertyKey.PMS));
    }

    public boolean isDoingDistribution() {
        return Boolean.parseBoolean(get(EPropertyKey.DOING_DISTRIBUTION));
    }

    /**
     * @return 0 sem inspecao; 1 inspeciona o apontamento 2; 2 o apontamento 1; 3 ambos.
     */
    public int getInspectionModule() {
        return Integer.parseInt(get(EPropertyKey.INSPECTION_MODULE));
    }

    public String getWebUrl() {
        return get(EPropertyKey.WEB_URL);
    }
}
