/*
 * Stand-in (not the original framework): the DataSource built from a .ds.xml configuration: its
 * fields, primary keys, operationBindings, validation of the values to store, and the dispatch of
 * an operation to executeFetch/executeAdd/executeUpdate/executeRemove, which a subclass provides.
 */
package com.belvenix.datasource;

import com.belvenix.base.Config;
import com.belvenix.util.ErrorReport;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BasicDataSource extends DataSource {

	protected static Config config = Config.getGlobal();

	protected Map dsConfig;
	protected Map dsFields = new LinkedHashMap();
	protected String dsName;
	protected DataSource autoDeriveDS;

	public void init(Map theConfig, DSRequest dsRequest) throws Exception {
		dsConfig = theConfig;
		dsName = (String) theConfig.get("ID");
		if (autoDeriveDS instanceof BasicDataSource) {
			dsFields.putAll(((BasicDataSource) autoDeriveDS).dsFields);
		}
		List fields = (List) theConfig.get("fields");
		for (int i = 0; fields != null && i < fields.size(); i++) {
			Map field = (Map) fields.get(i);
			dsFields.put(field.get("name"), new DSField(field));
		}
	}

	public String getName() {
		return dsName;
	}

	public DSField getField(String name) {
		return (DSField) dsFields.get(name);
	}

	public List getPrimaryKeys() {
		List keys = new ArrayList();
		for (Iterator i = dsFields.values().iterator(); i.hasNext();) {
			DSField field = (DSField) i.next();
			if ("true".equals(field.get("primaryKey"))) {
				keys.add(field.get("name"));
			}
		}
		return keys;
	}

	/** "text", "integer", "float", "date" or "boolean" for a field type; null for an unknown type. */
	public String getSimpleBaseType(String type) {
		if (type == null) {
			return null;
		}
		switch (type) {
		case "text": case "string": case "enum": case "intEnum": case "password": case "link": case "image": case "binary":
			return "text";
		case "integer": case "int": case "sequence": case "long":
			return "integer";
		case "float": case "decimal": case "double":
			return "float";
		case "date": case "datetime": case "time":
			return "date";
		case "boolean":
			return "boolean";
		default:
			return null;
		}
	}

	public Map getOperationBinding(String operationType, String operationId) {
		List bindings = (List) dsConfig.get("operationBindings");
		Map withoutId = null;
		for (int i = 0; bindings != null && i < bindings.size(); i++) {
			Map binding = (Map) bindings.get(i);
			if (operationType != null && operationType.equals(binding.get("operationType"))) {
				Object id = binding.get("operationId");
				if (id == null ? operationId == null : id.equals(operationId)) {
					return binding;
				}
				if (id == null) {
					withoutId = binding;
				}
			}
		}
		return withoutId;
	}

	public boolean isFetch(String operationType) {
		return "fetch".equals(operationType);
	}

	public boolean isAdd(String operationType) {
		return "add".equals(operationType);
	}

	public boolean isUpdate(String operationType) {
		return "update".equals(operationType);
	}

	public boolean isRemove(String operationType) {
		return "remove".equals(operationType);
	}

	public boolean isCustom(String operationType) {
		return "custom".equals(operationType);
	}

	public DSResponse execute(DSRequest req) throws Exception {
		String type = req.getOperationType();
		if (isFetch(type)) {
			return executeFetch(req);
		} else if (isAdd(type)) {
			return executeAdd(req);
		} else if (isUpdate(type)) {
			return executeUpdate(req);
		} else if (isRemove(type)) {
			return executeRemove(req);
		}
		throw unsupported(type);
	}

	public DSResponse executeFetch(DSRequest req) throws Exception {
		throw unsupported("fetch");
	}

	public DSResponse executeAdd(DSRequest req) throws Exception {
		throw unsupported("add");
	}

	public DSResponse executeUpdate(DSRequest req) throws Exception {
		throw unsupported("update");
	}

	public DSResponse executeRemove(DSRequest req) throws Exception {
		throw unsupported("remove");
	}

	private Exception unsupported(String operationType) {
		return new Exception("DataSource " + dsName + " has no " + operationType + " operation");
	}

	/**
	 * Checks the values of an add or update against the fields: a required field must have a value
	 * (on an update, when the update names it), an integer or float field a number. Answers the
	 * failure to send, or null when the values are valid.
	 */
	public DSResponse validateDSRequest(DSRequest req) {
		String type = req.getOperationType();
		if (!isAdd(type) && !isUpdate(type)) {
			return null;
		}
		Map values = req.getValues();
		ErrorReport errors = new ErrorReport();
		for (Iterator i = dsFields.values().iterator(); i.hasNext();) {
			DSField field = (DSField) i.next();
			String name = (String) field.get("name");
			Object value = values.get(name);
			boolean empty = value == null || "".equals(value);
			String baseType = getSimpleBaseType(field.getType());
			if (empty && "true".equals(field.get("required")) && (isAdd(type) || values.containsKey(name))) {
				errors.addError(name, "不能为空");
			} else if (!empty && value instanceof String && ("integer".equals(baseType) || "float".equals(baseType))) {
				try {
					new BigDecimal(((String) value).trim());
				} catch (NumberFormatException e) {
					errors.addError(name, "必须是数字");
				}
			}
		}
		if (errors.isEmpty()) {
			return null;
		}
		DSResponse failure = new DSResponse(this);
		failure.setErrorReport(errors);
		return failure;
	}

	/** Sets each bean property named in values, converted to the property's type. */
	public void setProperties(Map values, Object bean) throws Exception {
		for (PropertyDescriptor p : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
			Method setter = p.getWriteMethod();
			if (setter == null || !values.containsKey(p.getName())) {
				continue;
			}
			Class type = setter.getParameterTypes()[0];
			Object value = values.get(p.getName());
			if (value == null && type.isPrimitive()) {
				continue;
			}
			setter.invoke(bean, convert(value, MethodType.methodType(type).wrap().returnType()));
		}
	}

	private static Object convert(Object value, Class type) throws Exception {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		String text = value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) : value.toString().trim();
		if (type == String.class) {
			return text;
		}
		if (Number.class.isAssignableFrom(type)) {
			if (text.isEmpty()) {
				return null;
			}
			BigDecimal number = value instanceof Boolean ? (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO : new BigDecimal(text);
			return type == Long.class ? (Object) number.longValue() : type == Integer.class ? (Object) number.intValue()
					: type == Short.class ? (Object) number.shortValue() : type == Byte.class ? (Object) number.byteValue()
					: type == Double.class ? (Object) number.doubleValue() : type == Float.class ? (Object) number.floatValue()
					: type == BigInteger.class ? (Object) number.toBigInteger() : number;
		}
		if (type == Boolean.class) {
			return "true".equalsIgnoreCase(text) || "1".equals(text);
		}
		if (Date.class.isAssignableFrom(type)) {
			if (text.isEmpty()) {
				return null;
			}
			long time = value instanceof Date ? ((Date) value).getTime()
					: new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text).getTime();
			return type.getConstructor(long.class).newInstance(time);
		}
		throw new IllegalArgumentException("cannot set " + value + " as " + type.getName());
	}

	/** The configuration as a .ds.xml document: its plain attributes and its fields. */
	public String toXML(Map theConfig) {
		StringBuilder xml = new StringBuilder("<DataSource");
		attributes(theConfig, xml);
		xml.append("><fields>");
		List fields = (List) theConfig.get("fields");
		for (int i = 0; fields != null && i < fields.size(); i++) {
			xml.append("<field");
			attributes((Map) fields.get(i), xml);
			xml.append("/>");
		}
		return xml.append("</fields></DataSource>").toString();
	}

	private static void attributes(Map map, StringBuilder xml) {
		for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			if (e.getValue() instanceof String || e.getValue() instanceof Number || e.getValue() instanceof Boolean) {
				xml.append(' ').append(e.getKey()).append("=\"").append(e.getValue().toString().replace("&", "&amp;")
						.replace("\"", "&quot;").replace("<", "&lt;")).append('"');
			}
		}
	}
}
