/*
 * Maintenance tickets in the database and their photos on disk. Database writes go through the
 * base service: a list of tickets is created on one connection, and a ticket is deleted by both
 * its id and its room. Every photo method finds its file through photoDir and photoFile, which
 * build a per-ticket folder from the room id and the ticket id. delete ties the two sides
 * together: photos and folder are removed only when a row was actually deleted.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.config.JConfig;
import com.obroro.todohotelcommons.model.JMaintenanceTicket;
import com.obroro.todohotelmodel.model.criteria.AMaintenanceTicketCriteria;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Tickets de manutencao. As fotos de um ticket ficam na pasta de fotos das configuracoes, em
 * "maintenance-tickets/&lt;id do quarto&gt;/&lt;id do ticket&gt;", com o nome do arquivo enviado.
 */
public class JMaintenanceTicketService extends ABaseService<JMaintenanceTicket> {

    public JMaintenanceTicketService() {
        super(JMaintenanceTicket.class, "maintenance_ticket",
                AMaintenanceTicketCriteria.ROOM_FK_EQ, "room_fk = ?",
                AMaintenanceTicketCriteria.STATUS_NOT_EQ, "status <> ?");
    }

    /**
     * Cria todos os tickets numa transacao: ou todos, ou nenhum.
     *
     * @return os ids criados, na ordem da lista.
     */
    public List<Long> createMulti(List<JMaintenanceTicket> tickets) throws Exception {
        return withConnection(null, conn -> {
            // With auto-commit off, each create in the loop joins one transaction, and the commit
            // comes after the last ticket.
            conn.setAutoCommit(false);
            List<Long> ids = new ArrayList<>();
            for (JMaintenanceTicket ticket : tickets) {
                ids.add(create(ticket, conn));
            }
            conn.commit();
            return ids;
        });
    }

    /**
     * Exclui o ticket so quando ele e do quarto informado, e as suas fotos junto.
     */
    public void delete(long id, long roomFk) throws Exception {
        // Both the id and the room must match, so a ticket of another room is neither deleted nor
        // touched on disk.
        int count = withConnection(null, conn -> execute(conn,
                "DELETE FROM maintenance_ticket WHERE id = ? AND room_fk = ?", id, roomFk));
        if (count > 0) {
            // The files are deleted first because File.delete on a directory succeeds only when
            // the directory is empty.
            for (String name : listPhotos(id, roomFk)) {
                deletePhoto(id, roomFk, name);
            }
            photoDir(id, roomFk).delete();
        }
    }

    public void savePhoto(long id, long roomFk, InputStream photo, String name) throws Exception {
        File file = photoFile(id, roomFk, name);
        // Creates the room folder and the ticket folder on the first save. mkdirs returns false
        // when they already exist, and that result is ignored.
        file.getParentFile().mkdirs();
        // REPLACE_EXISTING makes a second photo with the same name overwrite the first.
        Files.copy(photo, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * @return o arquivo da foto, ou null quando o ticket nao tem foto com esse nome.
     */
    public File getPhoto(long id, long roomFk, String name) {
        File file = photoFile(id, roomFk, name);
        // isFile is false for a missing path and for a directory, and both give null.
        return file.isFile() ? file : null;
    }

    /**
     * @return os nomes das fotos do ticket, em ordem alfabetica.
     */
    public List<String> listPhotos(long id, long roomFk) throws Exception {
        // File.list returns null when the folder does not exist (no photo saved yet); that case
        // becomes an empty list.
        String[] names = photoDir(id, roomFk).list();
        // The names are copied into an ArrayList, so the caller gets a list it can modify.
        List<String> list = names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    public void deletePhoto(long id, long roomFk, String name) {
        photoFile(id, roomFk, name).delete();
    }

    private static File photoDir(long id, long roomFk) {
        // The base folder comes from the "dir.photos" configuration entry. Room 12 with ticket
        // 345, for example, gives <dir.photos>/maintenance-tickets/12/345.
        return Paths.get(JConfig.getInstance().getDir("dir.photos"), "maintenance-tickets",
                String.valueOf(roomFk), String.valueOf(id)).toFile();
    }

    /**
     * O nome vale so como nome de arquivo: um caminho no nome nao sai da pasta do ticket.
     */
    private static File photoFile(long id, long roomFk, String name) {
        // For example, the name "../../x.jpg" becomes "x.jpg" inside the ticket folder.
        return new File(photoDir(id, roomFk), new File(name).getName());
    }
}
