/*
 * Loads a classpath properties resource as UTF-8 and looks up single keys in it, falling back to a
 * default value. Each getValue call reads the resource anew, and nothing is cached.
 */
package com.elsavan.qxb.uap.client.properties;

import java.io.InputStreamReader;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName PropertiesUtil
 * @Description 配置类工具
 */
public class PropertiesUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(PropertiesUtil.class);

    public static Properties readProperties(String propName) {
        Properties properties = null;
        try {
            properties = new Properties();
            // The name resolves relative to this class's package unless it starts with a slash.
            // Any failure while opening or loading is logged and leaves the properties empty.
            InputStreamReader inStream = new InputStreamReader(PropertiesUtil.class.getResourceAsStream(propName),
                    "UTF-8");
            if (inStream != null) {
                properties.load(inStream);
                inStream.close();
            }
        } catch (Exception e) {
            LOGGER.error("readProperties", "读取配置文件失败", e);
        }
        return properties;
    }

    public static String getValue(String key, String propName) {
        return getValue(key, propName, null);
    }

    public static String getValue(String key, String propName, String defaultValue) {
        Properties properties = readProperties(propName);
        if (properties != null) {
            return properties.getProperty(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

}
