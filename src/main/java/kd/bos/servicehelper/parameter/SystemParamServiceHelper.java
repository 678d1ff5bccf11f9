/*
 * Reads an app's parameters, each fkey with its fvalue, from t_bas_appparam on the sys route for
 * one app id, org id and view type, keeping each result in a static map so later calls with the
 * same three values get the same map without a query.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.param.AppParam;

/**
 * Loads app parameters (key to value) from t_bas_appparam, cached per app, org and view type.
 */
public class SystemParamServiceHelper {

	private static final Map<String, Map<String, Object>> cache = new ConcurrentHashMap<>();

	public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
		String cacheKey = param.getAppId() + "_" + param.getOrgId() + "_" + param.getViewType();
		// A load that throws stores nothing, so the next call with that key queries again.
		return cache.computeIfAbsent(cacheKey, k -> loadAppParameter(param));
	}

	private static Map<String, Object> loadAppParameter(AppParam param) {
		SqlBuilder sql = new SqlBuilder().append(
				"select fkey, fvalue from t_bas_appparam where fappid = ? and forgid = ? and fviewtype = ?",
				param.getAppId(), param.getOrgId(), param.getViewType());
		return DB.query(DBRoute.of("sys"), sql, rs -> {
			Map<String, Object> result = new HashMap<>();
			while (rs.next()) {
				result.put(rs.getString("fkey"), rs.getObject("fvalue"));
			}
			return result;
		});
	}
}
