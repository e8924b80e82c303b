/*
 * Stand-in (not the original framework): writes Java values as JavaScript literals, as the
 * client evaluates them: Strings, numbers, booleans, Dates (new Date(ms)), Maps as objects,
 * Collections and arrays as arrays, and any other object (an entity) as an object of its bean
 * properties that hold such simple values (associations and collections of entities are left out,
 * so no lazy Hibernate association is loaded and no cycle is followed).
 */
package com.belvenix.js;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSTranslater {

	private boolean prettyPrinting;

	public static JSTranslater instance() {
		return new JSTranslater();
	}

	public JSTranslater enablePrettyPrinting(boolean prettyPrinting) {
		this.prettyPrinting = prettyPrinting;
		return this;
	}

	public String toJS(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out, "");
		return out.toString();
	}

	private void write(Object value, StringBuilder out, String indent) {
		if (value == null) {
			out.append("null");
		} else if (isSimple(value)) {
			writeSimple(value, out);
		} else if (value instanceof Map) {
			writeObject(((Map) value).entrySet().iterator(), out, indent);
		} else if (value instanceof Collection || value.getClass().isArray()) {
			Iterator items = value instanceof Collection ? ((Collection) value).iterator() : arrayIterator(value);
			out.append('[');
			for (boolean first = true; items.hasNext(); first = false) {
				out.append(first ? "" : ",");
				newLine(out, indent + "\t");
				write(items.next(), out, indent + "\t");
			}
			newLine(out, indent);
			out.append(']');
		} else {
			writeObject(beanProperties(value).entrySet().iterator(), out, indent);
		}
	}

	private void writeObject(Iterator entries, StringBuilder out, String indent) {
		out.append('{');
		for (boolean first = true; entries.hasNext(); first = false) {
			Map.Entry entry = (Map.Entry) entries.next();
			out.append(first ? "" : ",");
			newLine(out, indent + "\t");
			quote(String.valueOf(entry.getKey()), out);
			out.append(':');
			write(entry.getValue(), out, indent + "\t");
		}
		newLine(out, indent);
		out.append('}');
	}

	private void newLine(StringBuilder out, String indent) {
		if (prettyPrinting) {
			out.append('\n').append(indent);
		}
	}

	private static boolean isSimple(Object value) {
		return value instanceof CharSequence || value instanceof Number || value instanceof Boolean
				|| value instanceof Date || value instanceof Character || value instanceof Enum;
	}

	private static void writeSimple(Object value, StringBuilder out) {
		if (value instanceof Date) {
			out.append("new Date(").append(((Date) value).getTime()).append(')');
		} else if (value instanceof Boolean) {
			out.append(value);
		} else if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			out.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : value.toString());
		} else {
			quote(value.toString(), out);
		}
	}

	private static void quote(String s, StringBuilder out) {
		out.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default:
				if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		out.append('"');
	}

	/** The bean properties of an object that hold simple values; a getter that fails is left out. */
	private static Map beanProperties(Object bean) {
		Map properties = new LinkedHashMap();
		try {
			for (PropertyDescriptor p : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
				if (p.getReadMethod() == null) {
					continue;
				}
				try {
					Object value = p.getReadMethod().invoke(bean);
					if (value == null || isSimple(value)) {
						properties.put(p.getName(), value);
					}
				} catch (Exception e) {
					// a property that cannot be read is not sent
				}
			}
		} catch (java.beans.IntrospectionException e) {
			throw new IllegalArgumentException(e);
		}
		return properties;
	}

	private static Iterator arrayIterator(final Object array) {
		return new Iterator() {
			private int next;

			public boolean hasNext() {
				return next < Array.getLength(array);
			}

			public Object next() {
				return Array.get(array, next++);
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
}
