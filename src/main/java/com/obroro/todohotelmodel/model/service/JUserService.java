/*
 * Reads and updates rows of the user table through the base service, and keeps one photo file per
 * user id in a users folder under the configured photo directory. Login fetches the row by login
 * and checks the typed password against the stored hash. Every photo method locates its file
 * through photoFile, which also creates the folder.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.config.JConfig;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.util.JDigestUtils;
import com.obroro.todohotelmodel.model.criteria.AUserCriteria;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class JUserService extends ABaseService<JUser> {

    /** Id do administrador do seed, que so aparece nas listas quando pedido. */
    private static final long ADMIN_ID = 0L;

    public JUserService() {
        super(JUser.class, "user",
                AUserCriteria.ROLE_FK_EQ, "role_fk = ?");
    }

    public List<JUser> readByCriteriaWithAdmin(Map<Long, Object> criteria, boolean withAdmin) throws Exception {
        // Every row from the base query is kept, except the one with id 0 when withAdmin is false.
        return readByCriteria(criteria).stream()
                .filter(user -> withAdmin || user.getId() != ADMIN_ID)
                .collect(Collectors.toList());
    }

    /**
     * @param password a senha digitada; e conferida com o hash gravado no cadastro.
     * @return o usuario, ou null quando login ou senha nao conferem.
     */
    public JUser login(String login, String password) throws Exception {
        // The table name is quoted because user is a reserved word in SQL. An unknown login gives
        // null here and so null overall.
        JUser user = withConnection(null, conn -> first(conn, "SELECT * FROM \"user\" WHERE login = ?", login));
        return user != null && JDigestUtils.passwordMatches(password, user.getPassword()) ? user : null;
    }

    public void updateDeviceToken(long id, String token) throws Exception {
        withConnection(null, conn -> execute(conn, "UPDATE \"user\" SET device_token = ? WHERE id = ?", token, id));
    }

    public void savePhoto(InputStream photo, long id) throws Exception {
        // Overwrites any earlier photo of the same id.
        Files.copy(photo, photoFile(id).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * @return o arquivo da foto do usuario, ou null quando ele nao tem foto.
     */
    public File getPhoto(long id) {
        File file = photoFile(id);
        return file.exists() ? file : null;
    }

    public void deletePhoto(long id) throws Exception {
        Files.deleteIfExists(photoFile(id).toPath());
    }

    private static File photoFile(long id) {
        File dir = new File(JConfig.getInstance().getDir("dir.photos"), "users");
        // Runs on every lookup, reads included, so the folder exists before savePhoto copies into
        // it. The file name is the bare id with no extension.
        dir.mkdirs();
        return new File(dir, String.valueOf(id));
    }
}
