// Stand-in for the platform's SQL builder: SQL text with its parameters.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {

	private final StringBuilder sql = new StringBuilder();

	private final List<Object> params = new ArrayList<>();

	public SqlBuilder append(String sql, Object... params) {
		this.sql.append(sql);
		this.params.addAll(Arrays.asList(params));
		return this;
	}

	// column in (?,...); "in (null)" matches no row, so an empty list finds nothing.
	public SqlBuilder appendIn(String column, List<?> values) {
		String marks = values.isEmpty() ? "null" : String.join(",", Collections.nCopies(values.size(), "?"));
		return append(column + " in (" + marks + ")", values.toArray());
	}

	public String getSql() {
		return sql.toString();
	}

	public List<Object> getParams() {
		return params;
	}
}
