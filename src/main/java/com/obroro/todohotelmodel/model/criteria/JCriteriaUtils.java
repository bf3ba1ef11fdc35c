/*
 * Collects criteria into a map from a key of one A*Criteria class to the value used in that key's
 * SQL condition. put replaces the value of a repeated key, so the last value given for a key wins.
 */
package com.obroro.todohotelmodel.model.criteria;

import java.util.HashMap;
import java.util.Map;

public class JCriteriaUtils {

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Monta o mapa de criterios (chave de uma classe A*Criteria -> valor). Cada build devolve uma copia, entao o
     * builder pode seguir recebendo criterios depois.
     */
    public static class Builder {

        private final Map<Long, Object> criteria = new HashMap<>();

        public Builder put(Long key, Object value) {
            criteria.put(key, value);
            return this;
        }

        public Map<Long, Object> build() {
            return new HashMap<>(criteria);
        }
    }
}
