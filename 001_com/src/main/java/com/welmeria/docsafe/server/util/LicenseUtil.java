/*
 * Maps license module codes to localized display names and decides whether a module is licensed by
 * looking it up in the selected-module map held by GlobalPara. isHasModule is the one check used
 * by the other methods. getMenuItemStatus copies menu status entries into a list, and validMenu
 * strips entries for menus whose module is unlicensed. getStrategysortMap builds the strategy
 * options, adding three of them only when their module is licensed. The display names in moduleMap
 * are resolved once, in the static initializer, when the class loads.
 */
package com.welmeria.docsafe.server.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LicenseUtil {
	/**
	 * Module codes are the keys of moduleMap and also the keys looked up in the selected-module
	 * map by isHasModule.
	 */
	public static String MODULE_DOCSAFE = "DOCSAFE";
	public static String MODULE_PC = "PC";
	public static String MODULE_MU = "MU";
	public static String MODULE_DOCSAFE_DMail = "DMail";
	public static String MODULE_DOCSAFE_DPrint = "DPrint";
	public static String MODULE_DOCSAFE_DGateway = "DGateway";
	public static String MODULE_DOCSAFE_DSendout = "DSendout";
	public static String MODULE_DOCSAFE_DBackup = "DBackup";
	public static String MODULE_DOCSAFE_DAuthorize = "DAuthorize";
	public static String MODULE_DOCSAFE_DSeclevel = "DSeclevel";
	public static String MODULE_DOCSAFE_DDecryptprocess = "DDecryptprocess";
	public static String MODULE_DOCSAFE_DMovemed = "DMovemed";
	public static String MODULE_DOCSAFE_DVPN = "DVPN";
	public static String MODULE_DOCSAFE_DSIMPLE_INTERNET = "DSimpleInternet";
	public static String MODULE_DOCSAFE_DSESITIVE = "DSensitive";

	/**
	 * Filled once by the static block below; keys are module codes and values are localized names.
	 */
	public static Map<String, String> moduleMap = new HashMap<String, String>();
	static {
		moduleMap.put(MODULE_DOCSAFE, I18nUtil.getI18NString("MODULE_DOCSAFE"));
		moduleMap.put(MODULE_PC, I18nUtil.getI18NString("MODULE_PC"));
		moduleMap.put(MODULE_MU, I18nUtil.getI18NString("MODULE_MU"));
		moduleMap.put(MODULE_DOCSAFE_DMail, I18nUtil.getI18NString("MODULE_DOCSAFE_DMail"));
		moduleMap.put(MODULE_DOCSAFE_DPrint, I18nUtil.getI18NString("MODULE_DOCSAFE_DPrint"));
		moduleMap.put(MODULE_DOCSAFE_DGateway, I18nUtil.getI18NString("MODULE_DOCSAFE_DGateway"));
		moduleMap.put(MODULE_DOCSAFE_DSendout, I18nUtil.getI18NString("MODULE_DOCSAFE_DSendout"));
		moduleMap.put(MODULE_DOCSAFE_DBackup, I18nUtil.getI18NString("MODULE_DOCSAFE_DBackup"));
		moduleMap.put(MODULE_DOCSAFE_DAuthorize, I18nUtil.getI18NString("MODULE_DOCSAFE_DAuthorize"));
		moduleMap.put(MODULE_DOCSAFE_DSeclevel, I18nUtil.getI18NString("MODULE_DOCSAFE_DSeclevel"));
		moduleMap.put(MODULE_DOCSAFE_DDecryptprocess, I18nUtil.getI18NString("MODULE_DOCSAFE_DDecryptprocess"));
		moduleMap.put(MODULE_DOCSAFE_DMovemed, I18nUtil.getI18NString("MODULE_DOCSAFE_DMovemed"));
		moduleMap.put(MODULE_DOCSAFE_DVPN, I18nUtil.getI18NString("MODULE_DOCSAFE_DVPN"));
		moduleMap.put(MODULE_DOCSAFE_DSIMPLE_INTERNET, I18nUtil.getI18NString("MODULE_DOCSAFE_DSIMPLE_INTERNET"));
		moduleMap.put(MODULE_DOCSAFE_DSESITIVE, I18nUtil.getI18NString("MODULE_DOCSAFE_DSESITIVE"));
	}

	/**
	 * 是否授权了某模块
	 * 
	 * @param module
	 * @return
	 */
	public static boolean isHasModule(String module) {
		// Licensing depends only on whether the key is present; any value stored under the module
		// is ignored.
		if (GlobalPara.getInstance().getSelectedModules().containsKey(module)) {
			return true;
		}
		return false;
	}

	public static String getModuleName(String module) {
		// Codes not in moduleMap give an empty string instead of null.
		if (moduleMap.containsKey(module)) {
			return moduleMap.get(module);
		}
		return "";
	}

	/**
	 * 格式化menu选中状态
	 * 
	 * @param menuItemStatus
	 * @return 成功过滤出没有模块权限的功能
	 */
	public static String[] getMenuItemStatus(String[] menuItemStatus) {
		//将string[]转换成list
		List newMenuList = new ArrayList();
		// A null array throws NullPointerException here; entries that validMenu does not match
		// pass through unchanged.
		for (String menuId : menuItemStatus) {
			newMenuList.add(menuId);
		}

		// Each call removes a menu's status variants when its module is unlicensed; e.g. input
		// {"4_9,01", "1_1,00"} without DMail licensed yields {"1_1,00"}.
		validMenu(newMenuList, "4_9", MODULE_DOCSAFE_DMail);
		validMenu(newMenuList, "4_8", MODULE_DOCSAFE_DPrint);
		validMenu(newMenuList, "6_4", MODULE_DOCSAFE_DAuthorize);
		validMenu(newMenuList, "2_11_1", MODULE_DOCSAFE_DMovemed);
		// Surviving entries keep their original order.
		return (String[]) newMenuList.toArray(new String[newMenuList.size()]);
	}

	/**
	 * Works on the list in place and matches the menu id followed by ",00", ",01", ",10" or ",11".
	 * List.remove drops only the first occurrence, so if "4_9,01" appears twice, one copy remains.
	 */
	private static void validMenu(List newMenuList, String menuId, String moduleName) {
		//判断菜单是否存在，如果存在并且没有模块时，删除该菜单
		if ((newMenuList.contains(menuId + ",00")) || newMenuList.contains(menuId + ",01") || newMenuList.contains(menuId + ",10")
				|| newMenuList.contains(menuId + ",11")) {

			// The license is checked only when at least one status variant of the menu is present.
			if (!isHasModule(moduleName)) {
				newMenuList.remove(menuId + ",00");
				newMenuList.remove(menuId + ",01");
				newMenuList.remove(menuId + ",10");
				newMenuList.remove(menuId + ",11");
			}
		}

	}

	/**
	 * 根据授权来返回可用的防护策略
	 * 
	 * @return
	 */
	public static LinkedHashMap getStrategysortMap() {
		// LinkedHashMap keeps insertion order, so options are listed in the order added, and each
		// key equals its value, the localized label.
		LinkedHashMap<String, String> strategysortMap = new LinkedHashMap<String, String>();
		strategysortMap.put(I18nUtil.getI18NString("strategysort_UnEncryptFolder"), I18nUtil.getI18NString("strategysort_UnEncryptFolder"));
		//如果没有安全网关授权，则过滤掉该选项
		if (LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DGateway)) {
			// Optional entries sit between UnEncryptFolder and OLE in the resulting order.
			strategysortMap.put(I18nUtil.getI18NString("strategysort_Gateway"), I18nUtil.getI18NString("strategysort_Gateway"));
		}
		//如果没有文档备份授权，则过滤掉该选项
		if (LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DBackup)) {
			strategysortMap.put(I18nUtil.getI18NString("strategysort_DocBackup"), I18nUtil.getI18NString("strategysort_DocBackup"));
		}
		//如果没有移动数据虚拟网授权，则过滤掉该选项
		if (LicenseUtil.isHasModule(LicenseUtil.MODULE_DOCSAFE_DVPN)) {
			strategysortMap.put(I18nUtil.getI18NString("strategysort_MDVpn"), I18nUtil.getI18NString("strategysort_MDVpn"));
		}

		// The remaining options are added whatever the license.
		strategysortMap.put(I18nUtil.getI18NString("strategysort_OLE"), I18nUtil.getI18NString("strategysort_OLE"));
		strategysortMap.put(I18nUtil.getI18NString("strategysort_WhiteAnti"), I18nUtil.getI18NString("strategysort_WhiteAnti"));
		strategysortMap.put(I18nUtil.getI18NString("strategysort_ServerBackup"), I18nUtil.getI18NString("strategysort_ServerBackup"));
		strategysortMap.put(I18nUtil.getI18NString("strategysort_FileGuard"), I18nUtil.getI18NString("strategysort_FileGuard"));
		strategysortMap.put(I18nUtil.getI18NString("strategysort_Hook2"), I18nUtil.getI18NString("strategysort_Hook2"));
		strategysortMap.put(I18nUtil.getI18NString("strategysort_ProcessStart2"), I18nUtil.getI18NString("strategysort_ProcessStart2"));
		strategysortMap.put(I18nUtil.getI18NString("strategysort_Auth"), I18nUtil.getI18NString("strategysort_Auth"));
		strategysortMap.put(I18nUtil.getI18NString("strategysort_UsbCopy"), I18nUtil.getI18NString("strategysort_UsbCopy"));
		strategysortMap.put(I18nUtil.getI18NString("strategysort_DirCopy"), I18nUtil.getI18NString("strategysort_DirCopy"));

		return strategysortMap;
	}

}
