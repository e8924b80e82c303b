/*
 * Stand-in (not the original framework): a DataSource on a table of the web app's database (the
 * connections of its Spring bean "dataSource"). The .ds.xml names the table (tableName) and its
 * columns (the fields; primaryKey="true" on the key). A fetch reads the table, or the query of the
 * fetch operationBinding's <customSQL> (as "select * from (customSQL) t"), with the criteria as
 * the client sends them (simple: field = value, or like for text with textMatchStyle substring /
 * startsWith; AdvancedCriteria: and/or/not and the field operators), sortBy and paging (startRow,
 * endRow, totalRows). add, update and remove work on the table by the primary key. Criteria and
 * sorting use declared fields only (a field with customSQL="true" is neither filtered nor stored);
 * all values go as parameters.
 */
package com.belvenix.sql;

import com.belvenix.datasource.BasicDataSource;
import com.belvenix.datasource.DSField;
import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.datasource.DataSource;
import com.belvenix.store.DataStructCache;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.context.support.WebApplicationContextUtils;

public class SQLDataSource extends BasicDataSource {

	public DSResponse execute(DSRequest req) throws Exception {
		return processRequest(req);
	}

	protected DSResponse processRequest(DSRequest req) throws Exception {
		DSResponse invalid = validateDSRequest(req);
		if (invalid != null) {
			return invalid;
		}
		String type = req.getOperationType();
		// Here only fetch works without a tableName; the framework's SQLDataSource instead takes
		// the DataSource ID as the table name when tableName is unset.
		if (!isFetch(type) && dsConfig.get("tableName") == null) {
			throw new Exception("DataSource " + dsName + " has no tableName to " + type);
		}
		Connection connection = WebApplicationContextUtils.getRequiredWebApplicationContext(
				req.getHttpServletRequest().getSession().getServletContext())
				.getBean("dataSource", javax.sql.DataSource.class).getConnection();
		try {
			DSResponse response = new DSResponse(this);
			if (isFetch(type)) {
				fetch(connection, req, response);
			} else if (isAdd(type) || isUpdate(type)) {
				response.setData(store(connection, req));
			} else if (isRemove(type)) {
				// Removes by the first primaryKey field alone; the framework's SQLDataSource
				// builds the where clause from every primaryKey field, so records with composite
				// keys can be removed there.
				String key = (String) getPrimaryKeys().get(0);
				List params = new ArrayList();
				params.add(req.getFieldValue(key));
				update(connection, "delete from " + dsConfig.get("tableName") + " where " + key + " = ?", params, false);
				Map removed = new LinkedHashMap();
				removed.put(key, req.getFieldValue(key));
				response.setData(removed);
			} else {
				throw new Exception("DataSource " + dsName + " has no " + type + " operation");
			}
			return response;
		} finally {
			connection.close();
		}
	}

	private void fetch(Connection connection, DSRequest req, DSResponse response) throws SQLException {
		Map binding = getOperationBinding("fetch", req.getOperationId());
		String from = binding != null && binding.get("customSQL") instanceof String
				? "(" + binding.get("customSQL") + ") t" : (String) dsConfig.get("tableName");
		List params = new ArrayList();
		String where = where(req, params);
		StringBuilder order = new StringBuilder();
		for (Iterator i = req.getSortByFields().iterator(); i.hasNext();) {
			String sortBy = (String) i.next();
			String name = sortBy.startsWith("-") ? sortBy.substring(1) : sortBy;
			if (column(name) != null) {
				order.append(order.length() == 0 ? " order by " : ", ").append(name).append(sortBy.startsWith("-") ? " desc" : "");
			}
		}
		long total = -1;
		String limit = "";
		List rowParams = new ArrayList(params);
		if (req.isPaged()) {
			total = ((Number) query(connection, "select count(*) c from " + from + where, params).get(0).values().iterator().next()).longValue();
			// Paging uses the "limit offset, count" form for every database; for example, startRow
			// 20 and endRow 40 bind 20 and 20. The framework's SQLDataSource writes the paging
			// clause for the configured database type.
			limit = " limit ?, ?";
			rowParams.add(req.getStartRow());
			rowParams.add(Math.max(0, req.getEndRow() - req.getStartRow()));
		}
		List rows = query(connection, "select * from " + from + where + order + limit, rowParams);
		response.setTotalRows(total < 0 ? rows.size() : total);
		response.setStartRow(req.getStartRow());
		response.setEndRow(req.getStartRow() + rows.size());
		response.setData(rows);
	}

	/** Inserts or updates the record of the request and answers it as stored. */
	private Map store(Connection connection, DSRequest req) throws SQLException {
		// As in remove, only the first primaryKey field picks the record to update and read back,
		// unlike the framework's class, which matches on all of them.
		String key = (String) getPrimaryKeys().get(0);
		boolean add = isAdd(req.getOperationType());
		List names = new ArrayList();
		List params = new ArrayList();
		for (Iterator i = req.getValues().keySet().iterator(); i.hasNext();) {
			Object name = i.next();
			if (column(name) != null && !(name.equals(key) && !add)) {
				names.add(name);
				params.add(req.getValues().get(name));
			}
		}
		Object id = req.getFieldValue(key);
		String table = (String) dsConfig.get("tableName");
		if (add) {
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < names.size(); i++) {
				marks.append(i == 0 ? "?" : ", ?");
			}
			Object generated = update(connection, "insert into " + table + " (" + join(names, ", ") + ") values (" + marks + ")", params, true);
			id = id != null ? id : generated;
		} else if (!names.isEmpty()) {
			params.add(id);
			update(connection, "update " + table + " set " + join(names, " = ?, ") + " = ? where " + key + " = ?", params, false);
		}
		List keyParam = new ArrayList();
		keyParam.add(id);
		List rows = query(connection, "select * from " + table + " where " + key + " = ?", keyParam);
		return rows.isEmpty() ? req.getValues() : (Map) rows.get(0);
	}

	/** A declared field that is a column, or null. */
	private DSField column(Object name) {
		DSField field = getField(name instanceof String ? (String) name : null);
		return field == null || "true".equals(field.get("customSQL")) ? null : field;
	}

	private String where(DSRequest req, List params) {
		Map criteria = req.getCriteria();
		String clause;
		if ("AdvancedCriteria".equals(criteria.get("_constructor"))) {
			clause = criterion(criteria, params);
		} else {
			Object style = req.getOperationProperty("textMatchStyle");
			List parts = new ArrayList();
			for (Iterator i = criteria.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				DSField field = column(e.getKey());
				if (field == null || e.getValue() == null) {
					continue;
				}
				if (e.getValue() instanceof List) {
					parts.add(inSet(e.getKey(), (List) e.getValue(), params));
				} else if ("text".equals(getSimpleBaseType(field.getType())) && ("substring".equals(style) || "startsWith".equals(style))) {
					parts.add(e.getKey() + " like ?");
					params.add(("substring".equals(style) ? "%" : "") + escapeLike(e.getValue().toString()) + "%");
				} else {
					parts.add(e.getKey() + " = ?");
					params.add(e.getValue());
				}
			}
			clause = parts.isEmpty() ? null : join(parts, " and ");
		}
		return clause == null ? "" : " where " + clause;
	}

	/** One AdvancedCriteria node as SQL, or null when it does not restrict (unknown field or operator). */
	private String criterion(Map c, List params) {
		String operator = (String) c.get("operator");
		if ("and".equals(operator) || "or".equals(operator) || "not".equals(operator)) {
			List parts = new ArrayList();
			List children = c.get("criteria") instanceof List ? (List) c.get("criteria") : new ArrayList();
			for (Iterator i = children.iterator(); i.hasNext();) {
				Object child = i.next();
				String part = child instanceof Map ? criterion((Map) child, params) : null;
				if (part != null) {
					parts.add(part);
				}
			}
			if (parts.isEmpty()) {
				return null;
			}
			String joined = "(" + join(parts, "and".equals(operator) ? " and " : " or ") + ")";
			return "not".equals(operator) ? "not " + joined : joined;
		}
		Object name = c.get("fieldName");
		if (operator == null || column(name) == null) {
			return null;
		}
		Object value = c.get("value");
		switch (operator) {
		case "isNull":
			return name + " is null";
		case "notNull":
			return name + " is not null";
		case "inSet":
		case "notInSet":
			List set = value instanceof List ? (List) value : new ArrayList();
			if (!(value instanceof List) && value != null) {
				set.add(value);
			}
			return set.isEmpty() ? ("inSet".equals(operator) ? "1 = 0" : null)
					: ("notInSet".equals(operator) ? "not " : "") + inSet(name, set, params);
		case "between":
		case "betweenInclusive":
			boolean inclusive = "betweenInclusive".equals(operator);
			List parts = new ArrayList();
			if (c.get("start") != null) {
				parts.add(name + (inclusive ? " >= ?" : " > ?"));
				params.add(param(c.get("start")));
			}
			if (c.get("end") != null) {
				parts.add(name + (inclusive ? " <= ?" : " < ?"));
				params.add(param(c.get("end")));
			}
			return parts.isEmpty() ? null : "(" + join(parts, " and ") + ")";
		}
		if (value == null) {
			return "equals".equals(operator) ? name + " is null" : "notEqual".equals(operator) ? name + " is not null" : null;
		}
		String lower = "lower(" + name + ")";
		switch (operator) {
		case "equals": return bind(name + " = ?", value, params);
		case "notEqual": return bind("(" + name + " <> ? or " + name + " is null)", value, params);
		case "iEquals": return bind(lower + " = lower(?)", value, params);
		case "iNotEqual": return bind("(" + lower + " <> lower(?) or " + name + " is null)", value, params);
		case "greaterThan": return bind(name + " > ?", value, params);
		case "greaterOrEqual": return bind(name + " >= ?", value, params);
		case "lessThan": return bind(name + " < ?", value, params);
		case "lessOrEqual": return bind(name + " <= ?", value, params);
		}
		String text = escapeLike(value.toString());
		String pattern = operator.endsWith("ontains") ? "%" + text + "%" : operator.endsWith("tartsWith") ? text + "%"
				: operator.endsWith("ndsWith") ? "%" + text : null;
		if (pattern == null) {
			return null;
		}
		String like = bind(operator.startsWith("i") ? lower + " like lower(?)" : name + " like ?", pattern, params);
		return operator.startsWith("not") || operator.startsWith("iNot") ? "(not " + like + " or " + name + " is null)" : like;
	}

	private static String bind(String sql, Object value, List params) {
		params.add(param(value));
		return sql;
	}

	private static String inSet(Object name, List values, List params) {
		StringBuilder marks = new StringBuilder();
		for (Iterator i = values.iterator(); i.hasNext();) {
			marks.append(marks.length() == 0 ? "?" : ", ?");
			params.add(param(i.next()));
		}
		return name + " in (" + marks + ")";
	}

	private static String escapeLike(String text) {
		return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	private static Object param(Object value) {
		return value instanceof Date && !(value instanceof Timestamp) ? new Timestamp(((Date) value).getTime()) : value;
	}

	private static String join(List parts, String separator) {
		StringBuilder joined = new StringBuilder();
		for (Iterator i = parts.iterator(); i.hasNext();) {
			joined.append(joined.length() == 0 ? "" : separator).append(i.next());
		}
		return joined.toString();
	}

	private static List<Map> query(Connection connection, String sql, List params) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		try {
			for (int i = 0; i < params.size(); i++) {
				statement.setObject(i + 1, param(params.get(i)));
			}
			ResultSet rs = statement.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			List<Map> rows = new ArrayList<Map>();
			while (rs.next()) {
				Map row = new LinkedHashMap();
				for (int c = 1; c <= meta.getColumnCount(); c++) {
					row.put(meta.getColumnLabel(c), meta.getColumnType(c) == Types.TIMESTAMP ? rs.getTimestamp(c) : rs.getObject(c));
				}
				rows.add(row);
			}
			return rows;
		} finally {
			statement.close();
		}
	}

	/** Runs an insert, update or delete; answers the generated key of an insert when asked for. */
	private static Object update(Connection connection, String sql, List params, boolean generatedKey) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql, generatedKey ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
		try {
			for (int i = 0; i < params.size(); i++) {
				statement.setObject(i + 1, param(params.get(i)));
			}
			statement.executeUpdate();
			if (!generatedKey) {
				return null;
			}
			ResultSet keys = statement.getGeneratedKeys();
			return keys.next() ? keys.getObject(1) : null;
		} finally {
			statement.close();
		}
	}

	/**
	 * The configuration of a DataSource on a table, from the database's description of it: one
	 * field per column (typed), primaryKey on the key columns.
	 */
	public static Map getConfigFromTable(Connection connection, String tableName, String schema, String id, String serverType,
			Object unused1, Object unused2, Object unused3) throws Exception {
		DatabaseMetaData meta = connection.getMetaData();
		List keys = new ArrayList();
		ResultSet rs = meta.getPrimaryKeys(connection.getCatalog(), schema, tableName);
		while (rs.next()) {
			keys.add(rs.getString("COLUMN_NAME"));
		}
		rs.close();
		List fields = new ArrayList();
		rs = meta.getColumns(connection.getCatalog(), schema, tableName, "%");
		while (rs.next()) {
			Map field = new LinkedHashMap();
			field.put("name", rs.getString("COLUMN_NAME"));
			field.put("type", fieldType(rs.getInt("DATA_TYPE")));
			if (keys.contains(field.get("name"))) {
				field.put("primaryKey", "true");
			}
			fields.add(field);
		}
		rs.close();
		if (fields.isEmpty()) {
			return null;
		}
		Map config = new LinkedHashMap();
		config.put("ID", id);
		config.put("serverType", serverType);
		config.put("tableName", tableName);
		config.put("fields", fields);
		return config;
	}

	private static String fieldType(int sqlType) {
		switch (sqlType) {
		case Types.BIGINT: case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
			return "integer";
		case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
			return "float";
		case Types.DATE:
			return "date";
		case Types.TIME:
			return "time";
		case Types.TIMESTAMP:
			return "datetime";
		case Types.BIT: case Types.BOOLEAN:
			return "boolean";
		default:
			return "text";
		}
	}

	/**
	 * A DataSource on a table (getConfigFromTable); overriddenFields (name -> field attributes)
	 * change the derived fields; cacheDS keeps it by its ID (DataStructCache). Null when the table
	 * has no columns (does not exist).
	 */
	public static DataSource fromTable(Connection connection, String tableName, String schema, String id, String serverType,
			Object unused1, Object unused2, boolean cacheDS, Map overriddenFields) throws Exception {
		Map config = getConfigFromTable(connection, tableName, schema, id, serverType, null, null, null);
		if (config == null) {
			return null;
		}
		for (Iterator i = ((List) config.get("fields")).iterator(); overriddenFields != null && i.hasNext();) {
			Map field = (Map) i.next();
			if (overriddenFields.get(field.get("name")) instanceof Map) {
				field.putAll((Map) overriddenFields.get(field.get("name")));
			}
		}
		DataSource ds = DataSource.fromConfig(config, null);
		if (cacheDS) {
			DataStructCache.addCachedObjectWithNoConfigFile(id, ds);
		}
		return ds;
	}
}
