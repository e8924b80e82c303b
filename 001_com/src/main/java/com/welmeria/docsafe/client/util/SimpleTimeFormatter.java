/*
 * Supplies two form value formatters: one turns a number of seconds into zero-padded hh:mm:ss, the
 * other turns a Date into yyyy-MM-dd.
 */
package com.welmeria.docsafe.client.util;

import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FormItemValueFormatter;
import com.smartgwt.client.widgets.form.fields.FormItem;

import java.util.Date;

public class SimpleTimeFormatter {

	public static FormItemValueFormatter getTimeFormatter() {
		return new FormItemValueFormatter() {

			
			public String formatValue(Object value, Record record,
					DynamicForm form, FormItem item) {

				// The value must be an Integer or null; null is shown as an empty string.
				Integer v = (Integer)value;
				if (v == null) {
					return "";
				}
				// For example, 3725 gives hour 1 and a remainder of 125, then minute 2 and sec 5,
				// so it shows as "01:02:05". Hours are not limited to 24.
				int hour = v.intValue() / 3600;
				v = v.intValue() - hour * 3600;
				int minute = v.intValue() / 60;
				int sec = v.intValue() % 60;
				
				return (hour < 10 ? "0" + hour: hour) + ":"
						+ (minute < 10 ? "0" + minute: minute) + ":"
						+ (sec < 10 ? "0" + sec: sec);
			}

		};
	}
	
	public static FormItemValueFormatter getDateFormatter(){
		return new FormItemValueFormatter() {
			
			
			public String formatValue(Object value, Record record,
					DynamicForm form, FormItem item) {
				if(value instanceof Date){
					// Date.getYear counts years from 1900 and getMonth counts from 0, which is why
					// 1900 and 1 are added. Any value that is not a Date is shown as an empty
					// string.
					int year = ((Date) value).getYear() + 1900;
					int month = ((Date) value).getMonth() + 1;
					int day = ((Date) value).getDate();
					return year + "-" + (month < 10? ("0" + month): month) + "-" + (day < 10? ("0" + day): day);
				}
				return "";	
			}
		};
	}
}
