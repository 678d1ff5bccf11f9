// Stand-in for the platform's database access: plain JDBC. A route's URL comes from the system
// property db.url.<route>; unset, it is an in-memory H2 database that runs schema.sql when it opens.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DB {

	public static Connection getConnection(DBRoute route) throws SQLException {
		String key = route.getRouteKey();
		return DriverManager.getConnection(System.getProperty("db.url." + key,
				"jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'"));
	}

	public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
		try (Connection conn = getConnection(route);
				PreparedStatement stmt = conn.prepareStatement(sql.getSql())) {
			List<Object> params = sql.getParams();
			for (int i = 0; i < params.size(); i++) {
				stmt.setObject(i + 1, params.get(i));
			}
			try (ResultSet rs = stmt.executeQuery()) {
				return handler.handle(rs);
			}
		} catch (Exception e) {
			throw new IllegalStateException("query failed: " + sql.getSql(), e);
		}
	}
}
