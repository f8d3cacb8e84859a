// Stand-in for the analytics and online-config service: analytics calls do nothing; config values come from online_config.properties beside this class.
package com.umeng.analytics;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class MobclickAgent {

    private static final String CONFIG_FILE = "online_config.properties";

    private static Properties config;

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onError(Context context) {
    }

    /** Fetches the online settings: here, reads the settings file again. */
    public static void updateOnlineConfig(Context context) {
        synchronized (MobclickAgent.class) {
            config = load();
        }
    }

    /**
     * The online setting {@code key}; a system property {@code online.<key>} overrides the file.
     * A key that is not set gives "".
     */
    public static String getConfigParams(Context context, String key) {
        String value = System.getProperty("online." + key);
        if (value != null) {
            return value;
        }
        synchronized (MobclickAgent.class) {
            if (config == null) {
                config = load();
            }
            return config.getProperty(key, "");
        }
    }

    private static Properties load() {
        Properties properties = new Properties();
        InputStream in = MobclickAgent.class.getResourceAsStream(CONFIG_FILE);
        if (in != null) {
            try {
                properties.load(new InputStreamReader(in, "UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return properties;
    }
}
