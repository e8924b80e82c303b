package com.welmeria.docsafe.client.util;

import com.smartgwt.client.widgets.form.validator.RegExpValidator;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.welmeria.docsafe.client.I18nMsgUtil;

/**
 * Validators for IP and MAC address fields.
 */
public class RegExpValidatorUtil {

	/** An IPv4 address such as 192.168.0.1. */
	public static Validator getIPValidator() {
		RegExpValidator ipValidator = new RegExpValidator();
		ipValidator.setErrorMessage(I18nMsgUtil.getI18nMsg().RegExpValidatorUtil_1());
		ipValidator.setExpression("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
		return ipValidator;
	}

	/** A MAC address of six hex pairs joined by "-" or ":", such as 00-1A-2B-3C-4D-5E. */
	public static Validator getMacValidator() {
		RegExpValidator macValidator = new RegExpValidator();
		macValidator.setErrorMessage(I18nMsgUtil.getI18nMsg().RegExpValidatorUtil_2());
		macValidator.setExpression("^([0-9a-fA-F]{2}[-:]){5}[0-9a-fA-F]{2}$");
		return macValidator;
	}
}
