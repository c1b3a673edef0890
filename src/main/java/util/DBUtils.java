/*
 * Opens JDBC connections using the url, user and password keys read from db.properties, and closes
 * a connection, statement and result set together; the test pairs each getConnection with closeAll
 * in a finally block.
 */
package util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBUtils {
	// 连接参数在db.properties中
	public static Connection getConnection() {
		try {
			return DriverManager.getConnection(PropertiesUtils.getValue("url", "db.properties"),
					PropertiesUtils.getValue("user", "db.properties"),
					PropertiesUtils.getValue("password", "db.properties"));
		} catch (SQLException e) {
			e.printStackTrace();
			// A failed connect is printed and reported as null rather than thrown.
			return null;
		}
	}

	/**
	 * Closes in reverse order of opening; any argument may be null and is then skipped.
	 */
	public static void closeAll(Connection conn, Statement ps, ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
