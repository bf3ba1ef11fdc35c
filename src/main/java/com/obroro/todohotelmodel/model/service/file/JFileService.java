/*
 * Lists and looks up files in one server folder whose path comes from the configuration key given
 * at construction. The folder is resolved afresh on every call, as an absolute, normalized path.
 * Each file is reported as a LogFile holding its name and creation date.
 */
package com.obroro.todohotelmodel.model.service.file;

import com.obroro.todohotelcommons.config.JConfig;
import com.obroro.todohotelcommons.util.JFileUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Arquivos de uma pasta do servidor (a pasta da chave informada nas configuracoes).
 */
public class JFileService {

    private final String dirKey;

    protected JFileService(String dirKey) {
        this.dirKey = dirKey;
    }

    protected Path getDir() {
        return Paths.get(JConfig.getInstance().getDir(dirKey)).toAbsolutePath().normalize();
    }

    /**
     * @return os arquivos da pasta, do mais antigo para o mais novo (data de criacao).
     */
    public List<LogFile> getFiles() throws IOException {
        try (Stream<Path> files = Files.list(getDir())) {
            // Files.list is not recursive, and the try block closes the stream. Sorting is
            // ascending by creation date.
            return files.map(LogFile::new).sorted((file1, file2) -> file1.date.compareTo(file2.date)).collect(Collectors.toList());
        }
    }

    /**
     * @return o arquivo de nome informado, ou null quando ele nao existe ou o nome sai da pasta.
     */
    public LogFile getFileByName(String name) {
        Path file = getDir().resolve(name).normalize();
        // Example: with folder /d, the name ../x normalizes to /x and sub/x to /d/sub/x. Neither
        // has /d as its parent, so both give null.
        return getDir().equals(file.getParent()) && Files.exists(file) ? new LogFile(file) : null;
    }

    /**
     * @return o caminho do nome informado na pasta, sem normalizar.
     */
    public Path getFile(String name) {
        return getDir().resolve(name);
    }

    public static class LogFile {

        String name;
        Date date;

        LogFile(Path file) {
            this.name = file.getFileName().toString();
            this.date = JFileUtils.getCreationDate(file);
        }
    }
}
