/*
 * Runs the server in a daemon thread on a free port and acts as a device, writing each frame of a
 * report separately, then checks the reply and the rows found through DBUtils. Each test first
 * drops its table or deletes its rows, so reruns start clean. An accepted report gets the reply
 * SUCCESS; a refused one gets an empty reply before the server closes the connection.
 */
package gprs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

import util.DBUtils;

// 以设备身份连接Server.main启动的服务器，每帧单独发送
public class ServerTest {
	static int port;

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 makes the OS pick a free port, which is closed again so the server can bind it.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		// Server.main loops on accept forever, so it needs its own thread; daemon status lets the
		// JVM exit after the tests.
		Thread server = new Thread(() -> {
			try {
				Server.main(new String[] { String.valueOf(port) });
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		server.setDaemon(true);
		server.start();
	}

	@Test
	public void storesMultiFrameReportInNewLineTable() throws Exception {
		sql("DROP TABLE IF EXISTS endline_TESTLINE0001");
		assertEquals("SUCCESS", send("GP1000000TESTLINE000100018613800138000",
				"GP2000000,s1,000001,s2,000001,s3,00001", "GP3000000,s4,1,rs,1,bt,226#"));
		assertEquals("0001|8613800138000|000001|000001|00001|1|1|226|1", sql(
				"SELECT track,phone,sensor1,sensor2,sensor3,sensor4,radio_station,battery,FLAG FROM endline_TESTLINE0001"));
	}

	@Test
	public void flagsFaultReportAndCopiesItToBreakdown() throws Exception {
		sql("DROP TABLE IF EXISTS endline_TESTLINE0002");
		sql("DELETE FROM endline_breakdown WHERE track=?", "TESTLINE00020002");
		assertEquals("SUCCESS", send("GP1000000TESTLINE000200028613800138000",
				"GP2000000,s1,000001,s2,000001,s3,00001", "GP3000000,s4,1,rs,1,bt,225#"));
		assertEquals("0002|0", sql("SELECT track,FLAG FROM endline_TESTLINE0002"));
		assertEquals("8613800138000|225|0",
				sql("SELECT phone,battery,FLAG FROM endline_breakdown WHERE track=?", "TESTLINE00020002"));
	}

	@Test
	public void storesSingleFrameReportInOneTable() throws Exception {
		// Frames starting with ID go to the fixed table endline_HEBJHEBDYQZ0 with the track taken
		// from the tr field.
		sql("DELETE FROM endline_HEBJHEBDYQZ0 WHERE track IN ('T41','TH')");
		// 41个字符的一帧
		assertEquals("SUCCESS", send("ID,0,tr,T41,s1,1,s2,1,s3,1,s4,1,rs,1,bt,9"));
		assertEquals("1|1|1|1|1|9", sql(
				"SELECT sensor1,sensor2,sensor3,sensor4,radio_station,battery FROM endline_HEBJHEBDYQZ0 WHERE track='T41'"));
		// 以#结尾的一帧
		assertEquals("SUCCESS", send("ID,0,tr,TH,s1,1,s2,1,s3,1,s4,0,rs,1,bt,300#"));
		assertEquals("0|300", sql("SELECT sensor4,battery FROM endline_HEBJHEBDYQZ0 WHERE track='TH'"));
	}

	@Test
	public void refusesBadReport() throws Exception {
		// 第二帧37个字符
		sql("DROP TABLE IF EXISTS endline_TESTLINE0003");
		assertEquals("", send("GP1000000TESTLINE000300038613800138000",
				"GP2000000,s1,000001,s2,000001,s3,0001", "GP3000000,s4,1,rs,1,bt,300#"));
		// A null from SHOW TABLES means no table was created.
		assertNull(sql("SHOW TABLES LIKE ?", "endline_TESTLINE0003"));
		// 线路编码含空格
		sql("DROP TABLE IF EXISTS `endline_TESTLINE 003`");
		// The space inside the 12-character line code yields a table name that needs backticks.
		assertEquals("", send("GP1000000TESTLINE 00300038613800138000",
				"GP2000000,s1,000001,s2,000001,s3,00001", "GP3000000,s4,1,rs,1,bt,300#"));
		assertNull(sql("SHOW TABLES LIKE ?", "endline_TESTLINE 003"));
	}

	// 逐帧发送，返回服务器关闭连接前的回复，服务器未关闭连接则为"timeout"
	private static String send(String... frames) throws Exception {
		Socket socket = null;
		// Up to 51 attempts 100 ms apart, since the server thread may not be listening yet; the
		// 51st failure is rethrown.
		for (int i = 0; socket == null; i++) {
			try {
				socket = new Socket("localhost", port);
			} catch (IOException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
		try {
			// No Nagle delay and a 200 ms pause after each write aim to have each frame arrive as
			// a separate read.
			socket.setTcpNoDelay(true);
			// A read blocking over 2 s throws SocketTimeoutException, which becomes "timeout".
			socket.setSoTimeout(2000);
			for (String frame : frames) {
				socket.getOutputStream().write(frame.getBytes());
				Thread.sleep(200);
			}
			byte[] buffer = new byte[16];
			String reply = "";
			// Reads in 16-byte chunks until the server closes the stream.
			for (int len; (len = socket.getInputStream().read(buffer)) != -1;)
				reply += new String(buffer, 0, len);
			return reply;
		} catch (SocketTimeoutException e) {
			return "timeout";
		} finally {
			socket.close();
		}
	}

	// 执行sql，返回第一行各列以|连接，无结果则为null
	private static String sql(String sql, String... args) throws SQLException {
		Connection conn = DBUtils.getConnection();
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = null;
		try {
			for (int i = 0; i < args.length; i++)
				ps.setString(i + 1, args[i]);
			// execute returns false for statements with no result set, such as DROP or DELETE,
			// giving null.
			if (!ps.execute())
				return null;
			rs = ps.getResultSet();
			if (!rs.next())
				return null;
			StringBuilder row = new StringBuilder(rs.getString(1));
			// Columns join from index 2, so a three-column row gives "a|b|c".
			for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
				row.append("|").append(rs.getString(i));
			return row.toString();
		} finally {
			DBUtils.closeAll(conn, ps, rs);
		}
	}
}
