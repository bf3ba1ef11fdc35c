package com.obroro.todohotelmodel.model.service.file;

import java.nio.file.Path;
import java.util.List;

/**
 * Backups do banco na pasta de backups das configuracoes.
 */
public class JBackupService extends JFileService {

    public List<LogFile> getFiles() {
        throw new UnsupportedOperationException("JBackupService.getFiles: issue 4");
    }

    public LogFile getFileByName(String name) {
        throw new UnsupportedOperationException("JBackupService.getFileByName: issue 4");
    }

    public Path getFile(String name) {
        throw new UnsupportedOperationException("JBackupService.getFile: issue 4");
    }

    public void createBackup() {
        throw new UnsupportedOperationException("JBackupService.createBackup: issue 4");
    }
}
