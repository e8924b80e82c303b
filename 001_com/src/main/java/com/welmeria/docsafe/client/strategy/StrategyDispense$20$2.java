/*
 * Reacts to a change of the watched item. A value of 0 makes both validity date fields optional,
 * disabled and blank. Any other value makes them required and enabled, with a 30-day default range
 * that starts today.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;

import java.util.Date;

class StrategyDispense$20$2 implements ChangedHandler {
	final StrategyDispense$20 owner;
	private final TextItem dateBegin;
	private final TextItem dateEnd;
	private final DynamicForm form;

	StrategyDispense$20$2(StrategyDispense$20 owner, TextItem dateBegin, TextItem dateEnd, DynamicForm form) {
		this.owner = owner;
		this.dateBegin = dateBegin;
		this.dateEnd = dateEnd;
		this.form = form;
	}

	public void onChanged(ChangedEvent event) {
		// Only the exact string 0 takes the first branch; every other value enables the date
		// fields.
		if (event.getValue().equals("0")) {
			this.dateBegin.setRequired(false);
			this.dateEnd.setRequired(false);
			this.dateBegin.setDisabled(true);
			this.dateEnd.setDisabled(true);

			// Blanking both values means the disabled fields leave no earlier dates in the form
			// values.
			this.form.setValue("validdateb", "");
			this.form.setValue("validdatee", "");
		} else {
			this.dateBegin.setRequired(true);
			this.dateEnd.setRequired(true);
			this.dateBegin.setDisabled(false);
			this.dateEnd.setDisabled(false);

			DateTimeFormat dateTimeFormat = DateTimeFormat
					.getFormat("yyyy-MM-dd");
			Date date = new Date();
			this.form.setValue("validdateb", dateTimeFormat.format(date));

			// Two 15-day terms of 1,296,000,000 ms sum to 2,592,000,000 ms, which is 30 days. That
			// sum exceeds the int maximum of 2,147,483,647, hence the long literals. For example,
			// a begin on day 1 of a 31-day month yields an end on day 31.
			date.setTime(date.getTime() + 24L * 3600L * 1000L * 15L
					+ 24L * 3600L * 1000L * 15L);
			this.form.setValue("validdatee", dateTimeFormat.format(date));
		}
	}
}
