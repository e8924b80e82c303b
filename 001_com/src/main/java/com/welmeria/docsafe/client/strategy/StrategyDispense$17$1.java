/*
 * Validator that accepts a value only if it parses with the yyyy-MM-dd pattern, and sets the
 * format error message before each check.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.smartgwt.client.widgets.form.validator.CustomValidator;

import java.util.Date;

class StrategyDispense$17$1 extends CustomValidator {
	DateTimeFormat dateTimeFormat = DateTimeFormat.getFormat("yyyy-MM-dd");
	final StrategyDispense$17 owner;

	StrategyDispense$17$1(StrategyDispense$17 owner) {
		this.owner = owner;
	}

	protected boolean condition(Object value) {
		setErrorMessage("格式错误");
		try {
			Date date = this.dateTimeFormat.parse((String) value);
			// The parsed date is only printed; validity depends solely on whether the parse threw.
			System.out.println(date);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
