/*
 * Turns received text frames into SQL inserts. insertLine parses a header from the first frame and
 * creates a per-line table with endline_test's layout if it is missing. It then inserts one row
 * built from the later frames' key/value pairs plus FLAG and time, and when FLAG is 0 it also
 * copies the newest row to endline_breakdown. analysis1 sets the headLength and params fields that
 * analysis2 and insertLine then read, so it must run first. insertLine2 instead writes one frame
 * to a fixed table.
 */
package dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.StringTokenizer;

import util.DBUtils;
import util.PropertiesUtils;

public class Dao implements IDao {
	int headLength;
	private ArrayList<String> params = new ArrayList<String>(); // 插入语句的参数值

	@Override
	public boolean insertLine(ArrayList<String> texts) {
		Connection conn = DBUtils.getConnection();
		PreparedStatement ps = null;
		/** 第一部分 **/
		StringBuilder sKey = new StringBuilder(); // 存key第一部分，全用，
													// tracking_code,phone
		StringBuilder sValue = new StringBuilder(); // 存value第一部分，全用，
													// value1,value2,value3
		StringBuilder sql = new StringBuilder(); // sql语句
		ResultSet rs = null;
		try {
			// Returns the 16-character code: its first 12 characters name the table, and
			// characters 12 to 16 are the stored track.
			String code = analysis1(sKey, sValue, texts); // texts中包含code以及前两个数据参数
			// A space rejects the frame before any table is touched.
			if (code.contains(" "))
				return false;
			String line_table = new StringBuilder("endline_").append(
					code.substring(0, 12)).toString(); // 每条线路的表
			String sExist = "SHOW TABLES LIKE ?"; // 表存在sql语句
			// WHERE 1=2 copies endline_test's columns without any rows; the table name is quoted
			// because identifiers cannot be bound parameters.
			String sCreate = new StringBuilder("CREATE TABLE ").append(quoteIdentifier(line_table))
					.append(" SELECT * FROM endline_test WHERE 1=2").toString(); // 建表语句

			ps = conn.prepareStatement(sExist);
			ps.setString(1, line_table);
			rs = ps.executeQuery();
			if (!rs.next()) { // 若线路表不存在则新建
				System.out.println("wocaole");
				ps.close();
				ps = conn.prepareStatement(sCreate);
				ps.execute();
			}
			ps.close();
			/** 除了第一部分以前的部分 **/
			int ok = analysis2(sKey, sValue, texts); // LCSE上用，其它用
			// 如果LCSE版的
			ps = conn.prepareStatement(sql.append(sKey)
					.append(",time) VALUES").append("(").append(sValue)
					.append(")").toString());
			// Binds track, phone, then each pair's value in order; FLAG sits inline in sValue, so
			// time takes the next index, e.g. 2 header values plus 3 pairs put time at 6.
			for (int p = 0; p < params.size(); p++) {
				ps.setString(p + 1, params.get(p));
			}
			ps.setTimestamp(params.size() + 1, new Timestamp(System.currentTimeMillis()));
			int i = ps.executeUpdate();
			if(ok==1){
				if(i==1)
					return true;
				else
					return false;
			}
			/** 如果不是LCSE版 **/
			ps.close();
			rs.close();
			// select * relies on endline_breakdown matching the line table's column order.
			String copy_sql = new StringBuilder("insert into endline_breakdown select  * from ").append(quoteIdentifier(line_table)).append(" order by time desc limit 1").toString();
			ps = conn.prepareStatement(copy_sql);
			i += ps.executeUpdate();
			String copy2_sql = "update endline_breakdown set track=?  where track=? order by time desc limit 1";
			ps.close();
			ps = conn.prepareStatement(copy2_sql);
			ps.setString(1, code);
			// Matches the 4-character track stored by analysis1 and replaces it with the full
			// 16-character code.
			ps.setString(2, code.substring(12,16));
			i += ps.executeUpdate();
			// The total reaches 3 only when the insert, the copy and the update each affect one
			// row.
			if(i!=3){
				conn.rollback();
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			DBUtils.closeAll(conn, ps, rs);
		}
		return true;
	}

	private int analysis2(StringBuilder sKey, StringBuilder sValue,
			ArrayList<String> texts) throws Exception {
		StringTokenizer st = null;// 处理第二部分去空格分割
		int flag = 1;// 第二部分，LCSE版可能要标记FLAG
		for (int i = 1; i < texts.size(); i++) {
			// Skips the prefix length measured on the first frame plus one separator character.
			String s = texts.get(i).substring(headLength + 1);
			// 分割key以及value
			st = new StringTokenizer(s, ",");
			// Tokens alternate key,value; an odd trailing token is ignored.
			int len = st.countTokens() / 2;
			for (int j = 0; j < len; j++) {
				String key = PropertiesUtils.getValue(st.nextToken(),
						"endline.properties");
				String value = st.nextToken();
				// 如果是LCSE版的
				if (flag == 1) {
					// After any 0, detect is no longer called, so FLAG stays 0.
					flag = detect(key, value);
				}
				sKey.append(",").append(key);
				sValue.append(",?");
				params.add(value);
			}
		}
		System.out.println(flag);
		// FLAG is inlined as a literal and the last placeholder is time, matching the ',FLAG' then
		// ',time' column order.
		sValue.append(",").append(flag).append(",?");
		sKey.append(",FLAG");

		if (flag == 0)
			return 0;
		return 1;
	}

	/**
	 * A zero on sensor1 to sensor4 or radio_station, or a battery value at or below 225, gives 0;
	 * otherwise 1. A non-numeric battery value throws, and insertLine then returns false.
	 */
	private int detect(String key, String value) {
		// 传感器或电台值为0、电量过低时返回0，其余返回1

		switch (key) {
		case "sensor1":
			if (value.equals("0"))
				return 0;
			break;
		case "sensor2":
			if (value.equals("0"))
				return 0;
			break;
		case "sensor3":
			if (value.equals("0"))
				return 0;
			break;
		case "sensor4":
			if (value.equals("0"))
				return 0;
			break;
		case "radio_station":
			if (value.equals("0"))
				return 0;
			break;
		case "battery":
			if (Integer.parseInt(value) <= 225)
				return 0;
			break;
		default:
			return 1;
		}

		return 1;
	}

	private String analysis1(StringBuilder sKey, StringBuilder sValue,
			ArrayList<String> texts) throws SQLException {
		String text = texts.get(0);

		// The last 29 characters are a 16-character code and a 13-character phone; a 40-character
		// frame gives headLength 11.
		headLength = text.length() - 29;
		String s = text.substring(headLength, text.length());
		String code = s.substring(0, 16);
		sKey.append("insert into ").append(quoteIdentifier("endline_" + code.substring(0, 12)))
				.append(" (track,phone");
		// params outlives each call, so values from a previous call are cleared here.
		params.clear();
		params.add(s.substring(12, 16));
		params.add(s.substring(16, 29));
		sValue.append("?,?");
		return code;
	}

	private static String quoteIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	@Override
	public boolean insertLine2(String text) {
		// 统一插入一个表，不建立线路表
		Connection conn = DBUtils.getConnection();
		String sql = "insert endline_HEBJHEBDYQZ0 values(?,?,?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			StringTokenizer st = new StringTokenizer(text, ",");
			// Keys are discarded; pair 0 is skipped and pair i binds placeholder i, so pairs 1 to
			// 7 fill placeholders 1 to 7 and time takes 8.
			int len = st.countTokens() / 2;
			for (int i = 0; i < len; i++) {
				st.nextToken();
				String value = st.nextToken();
				if (i != 0)
					ps.setString(i, value);// 你要是第一个参数要存表名的话，别忘记修改这里
			}
			ps.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
			int i = ps.executeUpdate();
			if (i == 1)
				return true;
			else
				return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			DBUtils.closeAll(conn, ps, null);
		}

	}
}
