/*
 * Stand-in (not the original framework): the answer to one DataSource operation, sent to the
 * client as an object {status, data, startRow, endRow, totalRows, errors, invalidateCache,
 * affectedRows, <properties>}; the client's DSResponse reads each of them as an attribute.
 */
package com.belvenix.datasource;

import com.belvenix.util.ErrorReport;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DSResponse {

	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAILURE = -1;
	public static final int STATUS_VALIDATION_ERROR = -4;

	private DataSource dataSource;
	private int status = STATUS_SUCCESS;
	private Object data;
	private Long startRow;
	private Long endRow;
	private Long totalRows;
	private Integer affectedRows;
	private boolean invalidateCache;
	private ErrorReport errorReport;
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public DSResponse() {
	}

	public DSResponse(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSuccess() {
		status = STATUS_SUCCESS;
	}

	public void setFailure() {
		status = STATUS_FAILURE;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setStartRow(long startRow) {
		this.startRow = startRow;
	}

	public void setEndRow(long endRow) {
		this.endRow = endRow;
	}

	public void setTotalRows(long totalRows) {
		this.totalRows = totalRows;
	}

	public void setAffectedRows(int affectedRows) {
		this.affectedRows = affectedRows;
	}

	public void setInvalidateCache(boolean invalidateCache) {
		this.invalidateCache = invalidateCache;
	}

	/** Validation errors: the response becomes a validation failure. */
	public void setErrorReport(ErrorReport errorReport) {
		this.errorReport = errorReport;
		status = STATUS_VALIDATION_ERROR;
	}

	/** An extra attribute of the response, e.g. "upload". */
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	/** What the client receives. */
	public Map<String, Object> toClientObject() {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("status", status);
		out.put("startRow", startRow);
		out.put("endRow", endRow);
		out.put("totalRows", totalRows);
		if (errorReport != null) {
			out.put("errors", errorReport);
		}
		if (invalidateCache) {
			out.put("invalidateCache", true);
		}
		out.put("affectedRows", affectedRows);
		out.putAll(properties);
		out.values().removeAll(Collections.singleton(null));
		out.put("data", data);
		return out;
	}
}
