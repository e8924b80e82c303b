/*
 * Stand-in (not the original framework): validation errors of one record, field name -> message
 * (a list when a field has several). A DSResponse carrying one is sent with status -4
 * (STATUS_VALIDATION_ERROR) as "errors", which the client's forms show at their fields.
 */
package com.belvenix.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ErrorReport extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public void addError(String fieldName, String message) {
		Object before = get(fieldName);
		if (before == null) {
			put(fieldName, message);
		} else {
			List messages = before instanceof List ? (List) before : new ArrayList();
			if (messages != before) {
				messages.add(before);
			}
			messages.add(message);
			put(fieldName, messages);
		}
	}
}
