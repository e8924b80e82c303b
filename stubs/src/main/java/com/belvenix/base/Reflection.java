/*
 * Stand-in (not the original framework): loading classes by name with the web app's class loader,
 * and the field list of a bean class.
 */
package com.belvenix.base;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Reflection {

	public static Class classForName(String className) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return Class.forName(className, true, loader != null ? loader : Reflection.class.getClassLoader());
	}

	public static Object instantiateClass(String className) throws Exception {
		return classForName(className).getDeclaredConstructor().newInstance();
	}

	/** One field ({name, type}) per bean property with a simple value type. */
	public static List getBeanFields(String className) throws Exception {
		List fields = new ArrayList();
		for (PropertyDescriptor p : Introspector.getBeanInfo(classForName(className), Object.class).getPropertyDescriptors()) {
			String type = fieldType(p.getPropertyType());
			if (type != null) {
				Map field = new LinkedHashMap();
				field.put("name", p.getName());
				field.put("type", type);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String fieldType(Class c) {
		if (c == null) {
			return null;
		}
		if (c == String.class || c == Character.class || c == char.class) {
			return "text";
		}
		if (c == Long.class || c == long.class || c == Integer.class || c == int.class || c == Short.class || c == short.class) {
			return "integer";
		}
		if (Number.class.isAssignableFrom(c) || c == double.class || c == float.class) {
			return "float";
		}
		if (c == Boolean.class || c == boolean.class) {
			return "boolean";
		}
		return Date.class.isAssignableFrom(c) ? "datetime" : null;
	}
}
