/*
 * Accepts a form value only when it parses as an HH:mm:ss time.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.smartgwt.client.widgets.form.validator.CustomValidator;

class DateTimeValidator extends CustomValidator {
	DateTimeValidator(ApplyStrategyResultCallback applyStrategyResultCallback) {
		dateTimeFormat = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");
	}

	protected boolean condition(Object value) {
		setErrorMessage("格式错误");
		try {
			// A fixed date prefix lets the full date-time pattern read a bare time; a null value
			// becomes the text "null" and fails.
			dateTimeFormat.parse("2010-10-12 "+(String) value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	DateTimeFormat dateTimeFormat;
}
