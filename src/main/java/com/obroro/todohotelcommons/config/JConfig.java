package com.obroro.todohotelcommons.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Configuracoes da instalacao, lidas do arquivo todohotel.properties. O arquivo que acompanha o codigo traz os
 * valores padrao; um arquivo de mesmo nome na pasta de configuracao (propriedade de sistema todohotel.conf.dir ou
 * variavel TODOHOTEL_CONF_DIR; padrao ~/.todohotel) e as propriedades de sistema "todohotel.&lt;chave&gt;" os
 * substituem. "{conf.dir}" num valor vira a pasta de configuracao.
 */
public class JConfig {

    private static final String FILE_NAME = "todohotel.properties";
    /**
     * This field is set once by getInstance and read only under its lock.
     */
    private static JConfig instance;

    private final Properties properties = new Properties();
    private final String appConfDir;

    private JConfig() {
        // The system property wins over the environment variable, and the home-folder default is
        // used only when both are absent.
        String dir = System.getProperty("todohotel.conf.dir", System.getenv("TODOHOTEL_CONF_DIR"));
        appConfDir = dir != null ? dir : System.getProperty("user.home") + File.separator + ".todohotel";
        // The bundled defaults are loaded first, so a key missing from the folder's file keeps its
        // default value.
        try (InputStream in = JConfig.class.getResourceAsStream("/" + FILE_NAME)) {
            properties.load(in);
            File file = new File(appConfDir, FILE_NAME);
            // A missing file in the configuration folder is not an error, and then only the
            // defaults apply. A read failure in either file becomes an IllegalStateException.
            if (file.exists()) {
                try (InputStream own = new FileInputStream(file)) {
                    properties.load(own);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Não foi possível ler " + FILE_NAME, e);
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("todohotel.")) {
                properties.setProperty(name.substring("todohotel.".length()), System.getProperty(name));
            }
        }
    }

    /**
     * The method is synchronized so that concurrent first calls build one instance and read the
     * files only once.
     */
    public static synchronized JConfig getInstance() {
        if (instance == null) {
            instance = new JConfig();
        }
        return instance;
    }

    public String get(String key) {
        String value = properties.getProperty(key);
        // The placeholder is replaced on every read and not when the value is stored. With
        // appConfDir /etc/th, "{conf.dir}/logs" is returned as "/etc/th/logs", and an absent key
        // gives null.
        return value == null ? null : value.replace("{conf.dir}", appConfDir);
    }

    /**
     * @return a pasta da chave informada, criada se ainda nao existir.
     */
    public String getDir(String key) {
        // A key with no value passes null to new File, which throws NullPointerException. The
        // result of mkdirs is not checked, so the returned path may not exist.
        File dir = new File(get(key));
        dir.mkdirs();
        return dir.getPath();
    }

    public String getAppConfDir() {
        return appConfDir;
    }

    public String getProjectVersion() {
        return get("project.version");
    }

    public String getApiVersion() {
        return get("api.version");
    }

    /**
     * The logs folder comes from the dir.logs key and is created on first use.
     */
    public static String getApiLogsDir() {
        return getInstance().getDir("dir.logs");
    }
}
