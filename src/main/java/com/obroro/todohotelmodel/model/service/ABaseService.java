/*
 * Maps model objects to rows of one table through reflection, building INSERT, SELECT, UPDATE,
 * DELETE and count statements from the fields that have a matching column. Every service registers
 * itself by model class in a shared registry, which fromRow uses to load a nested model from that
 * model's own table on the same connection. Every write goes through create or execute, and both
 * increment this table's row in table_version after the statement. getConnection runs schema.sql
 * once before handing out its first connection, and withConnection lets several steps share a
 * caller's connection or run on a short-lived one.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.config.JConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Servico generico de um modelo sobre uma tabela do PostgreSQL. Cada campo do modelo e a coluna de mesmo nome em
 * snake_case; um modelo aninhado e gravado como "&lt;campo&gt;_fk" e lido de volta inteiro pelo seu proprio
 * servico. Campos sem coluna na tabela nao sao gravados. Enums sao gravados pelo nome, conjuntos de ids como
 * bigint[].
 * <p>
 * Cada servico informa as condicoes SQL dos seus criterios: a chave do criterio e uma condicao com um ou mais "?",
 * todos ligados ao valor do criterio. Um valor null, 0 ou uma lista vazia quer dizer "sem filtro"; false filtra.
 */
public abstract class ABaseService<T> {

    /**
     * Filled by every constructor and keyed by model class; a later service for the same class
     * replaces the earlier one. Only readModel reads it, so a nested model whose service was never
     * constructed comes back holding only its id.
     */
    private static final Map<Class<?>, ABaseService<?>> SERVICES = new HashMap<>();
    /**
     * Guarded by the class lock in getConnection and set only after the script ran without error,
     * so a failed run is tried again on the next connection.
     */
    private static boolean schemaApplied;

    protected final Class<T> type;
    protected final String table;
    /**
     * Criteria key to SQL condition, fixed at construction; where() rejects any key missing here.
     */
    private final Map<Long, String> conditions;
    /**
     * Built lazily by columns() from the table's metadata and then kept for the life of the
     * service, so columns added to the table later are not seen.
     */
    private Map<String, Field> columns;

    /**
     * The varargs alternate key and condition text, for example (ID_IN, "id = ANY(?)",
     * DURATION_EQ, "duration = ?") gives two entries. A repeated key keeps its last condition, and
     * each element must cast to Long or String in its position.
     */
    protected ABaseService(Class<T> type, String table, Object... conditions) {
        this.type = type;
        this.table = table;
        this.conditions = new HashMap<>();
        for (int i = 0; i < conditions.length; i += 2) {
            this.conditions.put((Long) conditions[i], (String) conditions[i + 1]);
        }
        // A nested model is read in full only once its own service has been constructed and so
        // registered here.
        SERVICES.put(type, this);
    }

    /**
     * Abre uma conexao com o banco das configuracoes; na primeira, aplica o schema e o seed (idempotentes).
     */
    public static Connection getConnection() throws SQLException {
        JConfig config = JConfig.getInstance();
        // Each call opens a new connection from the db.url, db.user and db.password settings; the
        // caller owns it and must close it.
        Connection conn = DriverManager.getConnection(config.get("db.url"), config.get("db.user"), config.get("db.password"));
        // The flag test and the script run share the class lock, so concurrent first connections
        // run the script only once; the connection itself is opened before the lock is taken.
        synchronized (ABaseService.class) {
            if (!schemaApplied) {
                try (Statement st = conn.createStatement(); BufferedReader reader = new BufferedReader(new InputStreamReader(
                        ABaseService.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8))) {
                    // The script's lines are joined with newlines and sent in a single execute
                    // call on the new connection.
                    st.execute(reader.lines().collect(Collectors.joining("\n")));
                } catch (java.io.IOException e) {
                    // An IOException while reading the script is wrapped, so callers deal only
                    // with SQLException, and the flag stays false.
                    throw new SQLException(e);
                }
                schemaApplied = true;
            }
        }
        return conn;
    }

    /**
     * One unit of database work given the connection to use; any exception it throws passes
     * through withConnection unchanged.
     */
    protected interface SqlWork<R> {
        R run(Connection conn) throws Exception;
    }

    /**
     * Executa na conexao informada ou, quando ela e null, numa conexao propria.
     */
    protected static <R> R withConnection(Connection conn, SqlWork<R> work) throws Exception {
        // A caller's connection is not closed here, which lets several calls share it.
        if (conn != null) {
            return work.run(conn);
        }
        // The service's own connection is closed when the work returns or throws.
        try (Connection own = getConnection()) {
            return work.run(own);
        }
    }

    /**
     * Double quotes keep the table name exactly as written, case included, and let it be a
     * reserved word.
     */
    protected String quotedTable() {
        return "\"" + table + "\"";
    }

    public Long create(T entity) throws Exception {
        return withConnection(null, conn -> create(entity, conn));
    }

    public Long create(T entity, Connection conn) throws Exception {
        // toColumns returns a LinkedHashMap, so the column list and the bound values below stay in
        // the same order.
        Map<String, Object> values = toColumns(entity, conn);
        // A null id is dropped so the database assigns one, while a set id is inserted as given.
        // Example: id null and columns id, name give INSERT INTO "t" (name) VALUES (?) RETURNING
        // id.
        if (values.get("id") == null) {
            values.remove("id");
        }
        String sql = "INSERT INTO " + quotedTable() + " (" + String.join(", ", values.keySet()) + ") VALUES ("
                + String.join(", ", java.util.Collections.nCopies(values.size(), "?")) + ") RETURNING id";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            bind(ps, new ArrayList<>(values.values()));
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                Long id = rs.getLong(1);
                // The generated id is written back into the entity, so the caller's object holds
                // it too. This needs an id field mapped to an id column; otherwise get returns
                // null.
                columns(conn).get("id").set(entity, id);
                bumpVersion(conn);
                return id;
            }
        }
    }

    /**
     * @return a linha do id, ou null quando nao ha (ou o id e null).
     */
    public T readById(Long id) throws Exception {
        if (id == null) {
            return null;
        }
        // first gives the only matching row, or null when there is none.
        return withConnection(null, conn -> first(conn, "SELECT * FROM " + quotedTable() + " WHERE id = ?", id));
    }

    public List<T> readByCriteria(Map<Long, Object> criteria) throws Exception {
        // ORDER BY 1 sorts by the first column of SELECT *, which is whichever column the table
        // lists first.
        return readByCriteria(criteria, "ORDER BY 1");
    }

    /**
     * @param tail o fim do SELECT depois das condicoes (ordem, limite), com os seus parametros.
     */
    protected List<T> readByCriteria(Map<Long, Object> criteria, String tail, Object... tailParams) throws Exception {
        return withConnection(null, conn -> {
            List<Object> params = new ArrayList<>();
            // where() adds the criteria parameters before the tail's are appended, matching the
            // SQL, where the conditions come before the tail. Example: {DURATION_EQ: 30} with tail
            // "ORDER BY id LIMIT ?" and 10 gives WHERE (duration = ?) ORDER BY id LIMIT ? with
            // [30, 10].
            String where = where(criteria, params);
            params.addAll(Arrays.asList(tailParams));
            return list(conn, "SELECT * FROM " + quotedTable() + where + " " + tail, params.toArray());
        });
    }

    public long countByCriteria(Map<Long, Object> criteria) throws Exception {
        return withConnection(null, conn -> {
            List<Object> params = new ArrayList<>();
            // Uses the same where() as readByCriteria, so the count matches the rows
            // readByCriteria would return for the same criteria.
            String where = where(criteria, params);
            try (PreparedStatement ps = conn.prepareStatement("SELECT count(*) FROM " + quotedTable() + where)) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    return rs.getLong(1);
                }
            }
        });
    }

    public void update(T entity) throws Exception {
        withConnection(null, conn -> {
            update(entity, conn);
            return null;
        });
    }

    public void update(T entity, Connection conn) throws Exception {
        Map<String, Object> values = toColumns(entity, conn);
        // The id leaves the SET list and is bound last, for the WHERE. Every other mapped column
        // is written, so a null field stores NULL. When no row has that id, zero rows change and
        // no error is raised.
        Object id = values.remove("id");
        String sql = "UPDATE " + quotedTable() + " SET "
                + values.keySet().stream().map(c -> c + " = ?").collect(Collectors.joining(", ")) + " WHERE id = ?";
        List<Object> params = new ArrayList<>(values.values());
        params.add(id);
        execute(conn, sql, params.toArray());
    }

    /**
     * Removes one row by id here; ACleaningTicketItemService overrides it to remove every item of
     * a ticket instead.
     */
    public void delete(long id) throws Exception {
        withConnection(null, conn -> execute(conn, "DELETE FROM " + quotedTable() + " WHERE id = ?", id));
    }

    /**
     * Executa um comando com parametros e sobe a versao da tabela.
     *
     * @return o numero de linhas alteradas.
     */
    protected int execute(Connection conn, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            bind(ps, Arrays.asList(params));
            int count = ps.executeUpdate();
            // The version is bumped on the same connection even when no row changed.
            bumpVersion(conn);
            return count;
        }
    }

    /**
     * Increments this table's counter in table_version; when the table has no row for this name,
     * nothing changes and no error is raised.
     */
    private void bumpVersion(Connection conn) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "UPDATE table_version SET version = version + 1 WHERE table_name = ?")) {
            ps.setString(1, table);
            ps.executeUpdate();
        }
    }

    protected List<T> list(Connection conn, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            bind(ps, Arrays.asList(params));
            List<T> list = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Each row becomes an entity while the result set is still open, and its
                    // nested models are read on the same connection inside this loop.
                    list.add(fromRow(rs, conn));
                }
            }
            return list;
        }
    }

    protected T first(Connection conn, String sql, Object... params) throws Exception {
        // Reads every matching row and keeps the first; callers narrow the match to one row, as
        // with WHERE id = ?.
        List<T> list = list(conn, sql, params);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Appends one parameter for each ? in a condition, all holding that criterion's value, in the
     * map's iteration order, so the SQL text and the parameters stay aligned. An unknown key
     * throws even when its value would mean no filter. Example: {ID_IN: [3, 5], DURATION_EQ: 0}
     * gives " WHERE (id = ANY(?))" with one parameter, [3, 5]; the zero duration is skipped.
     */
    private String where(Map<Long, Object> criteria, List<Object> params) {
        List<String> parts = new ArrayList<>();
        if (criteria != null) {
            for (Map.Entry<Long, Object> entry : criteria.entrySet()) {
                String condition = conditions.get(entry.getKey());
                if (condition == null) {
                    throw new IllegalArgumentException("Critério " + entry.getKey() + " não existe para " + table);
                }
                Object value = entry.getValue();
                if (isNoFilter(value)) {
                    continue;
                }
                // The parentheses keep an OR inside one condition from mixing with the AND between
                // conditions.
                parts.add("(" + condition + ")");
                // Every ? character counts, so a condition must use ? only for parameters.
                for (char c : condition.toCharArray()) {
                    if (c == '?') {
                        params.add(value);
                    }
                }
            }
        }
        // With no active criteria this returns an empty string, and every row is selected.
        return parts.isEmpty() ? "" : " WHERE " + String.join(" AND ", parts);
    }

    private static boolean isNoFilter(Object value) {
        // Zero of any Number type, 0.0 included, counts as no filter, so an equality test against
        // 0 cannot be built this way; Boolean false is not a Number and still filters.
        return value == null
                || (value instanceof Number && ((Number) value).doubleValue() == 0)
                || (value instanceof Object[] && ((Object[]) value).length == 0)
                || (value instanceof Collection && ((Collection<?>) value).isEmpty());
    }

    protected static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            // JDBC parameters start at 1, and each value first passes through toSql.
            ps.setObject(i + 1, toSql(ps.getConnection(), params.get(i)));
        }
    }

    private static Object toSql(Connection conn, Object value) throws SQLException {
        // An enum is bound as its name; a collection is turned into an array and then into a SQL
        // array created on the statement's connection.
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Collection) {
            value = ((Collection<?>) value).toArray();
        }
        if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            Object[] items = new Object[array.length];
            // The element type comes from the elements themselves: bigint by default, text for a
            // String or enum element, integer for an Integer, with a later matching element
            // overriding an earlier choice. Example: [1L, 2L] gives bigint[], and two enum
            // constants give text[] of their names. An empty array stays bigint.
            String sqlType = "bigint";
            for (int i = 0; i < array.length; i++) {
                items[i] = array[i] instanceof Enum ? ((Enum<?>) array[i]).name() : array[i];
                if (array[i] instanceof Enum || array[i] instanceof String) {
                    sqlType = "text";
                } else if (array[i] instanceof Integer) {
                    sqlType = "integer";
                }
            }
            return conn.createArrayOf(sqlType, items);
        }
        // Any other value reaches setObject unchanged.
        return value;
    }

    /**
     * @return os campos do modelo que tem coluna na tabela, pela coluna.
     */
    private synchronized Map<String, Field> columns(Connection conn) throws SQLException {
        if (columns == null) {
            Set<String> names = new HashSet<>();
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + quotedTable() + " WHERE false")) {
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    names.add(meta.getColumnName(i));
                }
            }
            Map<String, Field> map = new LinkedHashMap<>();
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String column = snakeCase(field.getName()) + (isModel(field.getType()) ? "_fk" : "");
                if (names.contains(column)) {
                    field.setAccessible(true);
                    map.put(column, field);
                }
            }
            columns = map;
        }
        return columns;
    }

    private static boolean isModel(Class<?> c) {
        // A model is any non-enum class in the commons model package; every other type is stored
        // as a plain value.
        return c.getName().startsWith("com.obroro.todohotelcommons.model.") && !c.isEnum();
    }

    private static String snakeCase(String name) {
        // Puts an underscore before every capital letter and then lowercases the result:
        // nextCleaningType becomes next_cleaning_type, and roomID becomes room_i_d.
        return name.replaceAll("([A-Z])", "_$1").toLowerCase();
    }

    private Map<String, Object> toColumns(T entity, Connection conn) throws Exception {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Field> entry : columns(conn).entrySet()) {
            Object value = entry.getValue().get(entity);
            // A nested model is stored as the value of its id field; a null model stays null.
            if (value != null && isModel(value.getClass())) {
                Field id = value.getClass().getDeclaredField("id");
                id.setAccessible(true);
                value = id.get(value);
            }
            values.put(entry.getKey(), value);
        }
        return values;
    }

    private T fromRow(ResultSet rs, Connection conn) throws Exception {
        // The model needs a no-argument constructor, which may be private. Columns the row has but
        // no field maps are ignored.
        java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T entity = constructor.newInstance();
        for (Map.Entry<String, Field> entry : columns(conn).entrySet()) {
            Field field = entry.getValue();
            Object value = rs.getObject(entry.getKey());
            if (value == null) {
                // NULL leaves a primitive field at its default and clears any other field.
                if (!field.getType().isPrimitive()) {
                    field.set(entity, null);
                }
                continue;
            }
            Class<?> fieldType = field.getType();
            // A model is loaded from its id, an enum from its stored name, and an array column
            // becomes a HashSet for a Set field or else an ArrayList, with the elements kept as
            // the driver returns them. Numbers are narrowed to a Long or Integer field, and
            // anything else is set as returned.
            if (isModel(fieldType)) {
                value = readModel(fieldType, ((Number) value).longValue(), conn);
            } else if (fieldType.isEnum()) {
                value = enumValue(fieldType, (String) value);
            } else if (Collection.class.isAssignableFrom(fieldType)) {
                Object[] items = (Object[]) ((Array) value).getArray();
                value = Set.class.isAssignableFrom(fieldType) ? new HashSet<>(Arrays.asList(items)) : new ArrayList<>(Arrays.asList(items));
            } else if ((fieldType == Long.class || fieldType == long.class) && value instanceof Number) {
                value = ((Number) value).longValue();
            } else if ((fieldType == Integer.class || fieldType == int.class) && value instanceof Number) {
                value = ((Number) value).intValue();
            }
            field.set(entity, value);
        }
        return entity;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        // Throws IllegalArgumentException when the stored name is not a constant of the enum.
        return Enum.valueOf((Class<Enum>) type, name);
    }

    /**
     * Le um modelo aninhado pelo seu servico; sem servico, devolve um modelo so com o id.
     */
    private static Object readModel(Class<?> type, long id, Connection conn) throws Exception {
        // The nested read uses the same connection and in turn reads that model's own nested
        // models.
        ABaseService<?> service = SERVICES.get(type);
        if (service != null) {
            return service.first(conn, "SELECT * FROM " + service.quotedTable() + " WHERE id = ?", id);
        }
        // Without a registered service, the class needs a no-argument constructor and an id field
        // that accepts a Long.
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object model = constructor.newInstance();
        Field field = type.getDeclaredField("id");
        field.setAccessible(true);
        field.set(model, id);
        return model;
    }
}
