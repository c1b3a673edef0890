/*
 * Reads one key from a classpath properties file, reloading the file on every call; a read error
 * is printed and leaves the result null.
 */
package util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {
	// 读取classpath上属性文件中key的值
	public static String getValue(String key, String fileName) {
		Properties props = new Properties();
		try (InputStream in = PropertiesUtils.class.getClassLoader().getResourceAsStream(fileName)) {
			props.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return props.getProperty(key);
	}
}
