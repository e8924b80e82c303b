/*
 * Form validator for a date field that passes without checking while the dateLimit radio group
 * holds 0, and otherwise requires the value to parse with the yyyy-MM-dd pattern.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.smartgwt.client.widgets.form.fields.RadioGroupItem;
import com.smartgwt.client.widgets.form.validator.CustomValidator;

class StrategyDispense$16$1 extends CustomValidator {
	DateTimeFormat dateTimeFormat = DateTimeFormat.getFormat("yyyy-MM-dd");
	final StrategyDispense$16 owner;
	private final RadioGroupItem dateLimit;

	StrategyDispense$16$1(StrategyDispense$16 owner, RadioGroupItem dateLimit) {
		this.owner = owner;
		this.dateLimit = dateLimit;
	}

	protected boolean condition(Object value) {
		// When the value is 0 the check is skipped entirely, so an empty field is accepted.
		if (this.dateLimit.getValue().equals("0")) {
			return true;
		}
		setErrorMessage("格式错误");
		try {
			// Any exception from parsing, such as one for text that does not match the pattern,
			// makes the value invalid.
			this.dateTimeFormat.parse((String) value);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
