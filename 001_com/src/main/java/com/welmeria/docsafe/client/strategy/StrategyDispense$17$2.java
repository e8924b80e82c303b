/*
 * Validator for a time-of-day field in HH:mm:ss form; any exception while parsing marks the value
 * invalid, with the format error message.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.smartgwt.client.widgets.form.validator.CustomValidator;

class StrategyDispense$17$2 extends CustomValidator {
	DateTimeFormat dateTimeFormat = DateTimeFormat
			.getFormat("yyyy-MM-dd HH:mm:ss");
	final StrategyDispense$17 owner;

	StrategyDispense$17$2(StrategyDispense$17 owner) {
		this.owner = owner;
	}

	protected boolean condition(Object value) {
		setErrorMessage("格式错误");
		// For example, 08:30:00 becomes a full timestamp that parses, while 8h30 throws and
		// returns false.
		try {
			// only the time part is checked, so a fixed date is prepended
			this.dateTimeFormat.parse("2010-10-12 "
					+ (String) value);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
