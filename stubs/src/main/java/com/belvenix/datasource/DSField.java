/*
 * Stand-in (not the original framework): one <field> of a DataSource definition, its attributes by
 * name (name, type, primaryKey, customSQL, ...).
 */
package com.belvenix.datasource;

import java.util.Map;

public class DSField {

	private final Map properties;

	public DSField(Map properties) {
		this.properties = properties;
	}

	public Object get(String property) {
		return properties.get(property);
	}

	public String getType() {
		return (String) properties.get("type");
	}
}
