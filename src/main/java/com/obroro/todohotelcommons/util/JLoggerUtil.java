/*
 * Replaces the root log4j setup with a console appender and a daily-rolled file appender sharing
 * one layout, then sets the root level.
 */
package com.obroro.todohotelcommons.util;

import com.obroro.todohotelcommons.config.JConfig;
import com.obroro.todohotelcommons.model.enums.ELogLevel;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class JLoggerUtil {

    /**
     * Configura o log4j: console e um arquivo por dia na pasta de logs da API, no nivel informado.
     */
    public static void start(ELogLevel level) {
        Logger root = Logger.getRootLogger();
        // Clearing first lets start be called again without every line being written twice.
        root.removeAllAppenders();
        PatternLayout layout = new PatternLayout("%d{dd/MM/yyyy HH:mm:ss} %-5p [%c{1}] %m%n");
        root.addAppender(new ConsoleAppender(layout));
        try {
            // At each day change the current file is rolled to a name ending in .yyyy-MM-dd, and
            // api.log starts fresh.
            String file = JConfig.getApiLogsDir() + File.separator + "api.log";
            root.addAppender(new DailyRollingFileAppender(layout, file, "'.'yyyy-MM-dd"));
        } catch (IOException e) {
            // Console logging still works after this failure, and this error is written to the
            // console.
            root.error("Não foi possível abrir o arquivo de log", e);
        }
        // toLevel falls back to DEBUG when the enum name is not a log4j level name.
        root.setLevel(Level.toLevel(level.name()));
    }
}
