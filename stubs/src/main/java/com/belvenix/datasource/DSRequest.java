/*
 * Stand-in (not the original framework): one DataSource operation of a transaction posted to
 * IDACall (see RPCManager): dataSource, operationType, operationId, textMatchStyle, data (the
 * criteria of a fetch or remove, simple or AdvancedCriteria; the values of an add or update, a list
 * of records for several adds), oldValues, startRow/endRow, sortBy, parameters (export settings)
 * and the uploaded files of a multipart post.
 *
 * execute() makes the DataSource from its .ds.xml and runs the DMI of the matching operationBinding
 * (<serverObject className methodName>, a new object per request, arguments matched by type: this
 * request, its DataSource, HttpServletRequest, HttpServletResponse, HttpSession), else the
 * DataSource's own execute. A DMI may call execute() itself to run the DataSource's own operation.
 */
package com.belvenix.datasource;

import com.belvenix.base.Reflection;
import com.belvenix.base.UpdateWithoutPKException;
import com.belvenix.rpc.RPCManager;
import com.belvenix.store.DataStructCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DSRequest {

	private final Map operation;
	private final RPCManager rpc;
	private final List uploadedFiles;
	private final Map values;
	private final List valueSets;
	private final Map criteria;
	private final Map parameters;
	private long startRow;
	private long batchSize;
	private DataSource dataSource;
	private boolean dmiInvoked;

	public DSRequest(Map operation, RPCManager rpc, List uploadedFiles) {
		this.operation = operation;
		this.rpc = rpc;
		this.uploadedFiles = uploadedFiles;
		Object data = operation.get("data");
		if (data instanceof List) {
			valueSets = (List) data;
			values = valueSets.isEmpty() ? new HashMap() : (Map) valueSets.get(0);
		} else {
			values = data instanceof Map ? (Map) data : new HashMap();
			valueSets = Collections.singletonList(values);
		}
		criteria = "add".equals(getOperationType()) ? new HashMap() : values;
		parameters = operation.get("parameters") instanceof Map ? (Map) operation.get("parameters") : new HashMap();
		startRow = number(operation.get("startRow"), 0);
		batchSize = isPaged() ? getEndRow() - startRow : 0;
	}

	private static long number(Object value, long absent) {
		return value instanceof Number ? ((Number) value).longValue() : absent;
	}

	public DSResponse execute() throws Exception {
		if (dataSource == null) {
			Map config = DataStructCache.getDataSourceConfig(getDataSourceName());
			if (config == null) {
				throw new Exception("DataSource " + getDataSourceName() + " has no definition");
			}
			dataSource = DataSource.fromConfig(config, this);
		}
		if (!dmiInvoked) {
			dmiInvoked = true;
			Map binding = dataSource.getOperationBinding(getOperationType(), getOperationId());
			if (binding != null && binding.get("serverObject") instanceof Map) {
				return invokeDMI((Map) binding.get("serverObject"));
			}
		}
		List keys = dataSource.getPrimaryKeys();
		if (("update".equals(getOperationType()) || "remove".equals(getOperationType())) && !keys.isEmpty()
				&& getFieldValue(keys.get(0)) == null) {
			throw new UpdateWithoutPKException(getOperationType() + " on " + getDataSourceName() + " without a value for "
					+ keys.get(0));
		}
		return dataSource.execute(this);
	}

	private DSResponse invokeDMI(Map serverObject) throws Exception {
		String methodName = (String) serverObject.get("methodName");
		Object target = Reflection.instantiateClass((String) serverObject.get("className"));
		for (Method method : target.getClass().getMethods()) {
			if (!method.getName().equals(methodName != null ? methodName : getOperationType())) {
				continue;
			}
			Class[] types = method.getParameterTypes();
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				args[i] = types[i].isInstance(this) ? this : types[i].isInstance(dataSource) ? dataSource
						: types[i] == HttpServletRequest.class ? getHttpServletRequest()
						: types[i] == HttpServletResponse.class ? rpc.getHttpServletResponse()
						: types[i] == HttpSession.class ? getHttpServletRequest().getSession() : null;
			}
			try {
				return (DSResponse) method.invoke(target, args);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Exception) {
					throw (Exception) e.getCause();
				}
				throw e;
			}
		}
		throw new NoSuchMethodException(serverObject.get("className") + "." + methodName);
	}

	public String getDataSourceName() {
		return (String) operation.get("dataSource");
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public String getOperationType() {
		return (String) operation.get("operationType");
	}

	public String getOperationId() {
		return (String) operation.get("operationId");
	}

	/** A property of the operation as the client sent it, e.g. "textMatchStyle". */
	public Object getOperationProperty(String name) {
		return operation.get(name);
	}

	/** A request parameter (the client's dsRequest.parameters, e.g. the export settings). */
	public Object getParameter(String name) {
		return parameters.get(name);
	}

	public Map getCriteria() {
		return criteria;
	}

	public Object getRawCriteria() {
		return criteria;
	}

	public Map getValues() {
		return values;
	}

	public List getValueSets() {
		return valueSets;
	}

	public Map getOldValues() {
		return operation.get("oldValues") instanceof Map ? (Map) operation.get("oldValues") : new HashMap();
	}

	/** The value of a field in the values, else in the old values. */
	public Object getFieldValue(Object fieldName) {
		Object value = values.get(fieldName);
		return value != null ? value : getOldValues().get(fieldName);
	}

	public Object constraints() {
		return operation.get("constraints");
	}

	public Object outputs() {
		return operation.get("outputs");
	}

	public List getSortByFields() {
		Object sortBy = operation.get("sortBy");
		return sortBy instanceof List ? (List) sortBy : sortBy == null ? new ArrayList() : Collections.singletonList(sortBy);
	}

	/** A paged fetch names the rows it wants (endRow). */
	public boolean isPaged() {
		return operation.get("endRow") instanceof Number;
	}

	public long getStartRow() {
		return startRow;
	}

	public void setStartRow(long startRow) {
		this.startRow = startRow;
	}

	/** -1 when the request names no end. */
	public long getEndRow() {
		return number(operation.get("endRow"), -1);
	}

	public long getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(long batchSize) {
		this.batchSize = batchSize;
	}

	/** The uploaded files (ISCFileItem) of a multipart post. */
	public List getUploadedFiles() {
		return uploadedFiles;
	}

	public HttpServletRequest getHttpServletRequest() {
		return rpc.getHttpServletRequest();
	}
}
