/*
 * Maps menu identifiers such as "2_1" or "4_91" to the Layout panels shown for them, and builds
 * every mapped panel once when the class is first initialised. getPanelByName is the one lookup
 * path. It returns the shared cached instance for a known key, a new welcome panel for "1", and a
 * new BlankLayout carrying the requested name for anything else. Mapped panels are created eagerly
 * and reused, so every caller asking for the same key gets the same widget object, and state left
 * in it persists between displays.
 */
package com.welmeria.docsafe.client;

import com.smartgwt.client.widgets.layout.Layout;
import com.welmeria.docsafe.client.log.LogAuthorizeaPanel;
import com.welmeria.docsafe.client.log.LogDocumentPanel;
import com.welmeria.docsafe.client.log.LogPrintPanel;
import com.welmeria.docsafe.client.log.LogRunPanel;
import com.welmeria.docsafe.client.log.LogSysOperPanel;
import com.welmeria.docsafe.client.strategy.AllEncrypt;
import com.welmeria.docsafe.client.strategy.MailSetup;
import com.welmeria.docsafe.client.strategy.MovemedSetup;
import com.welmeria.docsafe.client.strategy.PrintSetup;
import com.welmeria.docsafe.client.strategy.StrategyDetail;
import com.welmeria.docsafe.client.strategy.StrategyDispense;
import com.welmeria.docsafe.client.strategy.StrategyEncrypt;
import com.welmeria.docsafe.client.strategy.StrategyGroup;
import com.welmeria.docsafe.client.strategy.StrategyParameter;
import com.welmeria.docsafe.client.systemmaintenance.BackupPanel;
import com.welmeria.docsafe.client.systemmaintenance.ClientDownLoadPanel;
import com.welmeria.docsafe.client.systemmaintenance.ClientUpLoadPanel;
import com.welmeria.docsafe.client.systemmaintenance.LicenseManagerPanel;
import com.welmeria.docsafe.client.systemmgr.AccreditProcessManagePanel;
import com.welmeria.docsafe.client.systemmgr.ChaKanLiuChenPanel;
import com.welmeria.docsafe.client.systemmgr.ChaKanLiuChenYingYongPanel;
import com.welmeria.docsafe.client.systemmgr.ComputerManagePanel;
import com.welmeria.docsafe.client.systemmgr.ConfirmManagePanel;
import com.welmeria.docsafe.client.systemmgr.DepartmentManagePanel;
import com.welmeria.docsafe.client.systemmgr.IPLimitManagerPanel;
import com.welmeria.docsafe.client.systemmgr.PersonInfoManagerPanel;
import com.welmeria.docsafe.client.systemmgr.RemoteControlPanel;
import com.welmeria.docsafe.client.systemmgr.ResourceManagePanel;
import com.welmeria.docsafe.client.systemmgr.RoleManagePanel;
import com.welmeria.docsafe.client.systemmgr.ShareManagePanel;
import com.welmeria.docsafe.client.systemmgr.ShenQingShenHeJiLuPanel;
import com.welmeria.docsafe.client.systemmgr.SystemParaConfigPanel;
import com.welmeria.docsafe.client.systemmgr.WelcomeManagePanel;

import java.util.HashMap;
import java.util.Map;

public class PanelUtil {

	/**
	 * Keyed by menu identifier. It is filled only in the static initialiser and read only by
	 * getPanelByName, so it does not change after class initialisation.
	 */
	private static Map<String, Layout> panelMap;

	static { // 静态代码块只要有该类的class被调用就会被调用，且只要调用一次
		// Class initialisation runs this block once, before any static method can read the map, so
		// the map exists before the puts below.
		if (panelMap == null) {
			panelMap = new HashMap<String, Layout>();
		}
		// Each put constructs its panel here, at class load, rather than on first request. A
		// constructor that throws here makes initialisation of PanelUtil itself fail.
		panelMap.put("2_1", new DepartmentManagePanel());
		panelMap.put("2_3", new RoleManagePanel());
		panelMap.put("2_4", new ShareManagePanel());
		panelMap.put("2_7", new SystemParaConfigPanel());
		panelMap.put("2_71", new AccreditProcessManagePanel());
		panelMap.put("2_8", new IPLimitManagerPanel());
		panelMap.put("2_9", new PersonInfoManagerPanel());
		panelMap.put("2_11", new ResourceManagePanel());
		panelMap.put("3_1", new ComputerManagePanel());
		panelMap.put("3_2", new ConfirmManagePanel());
		panelMap.put("3_3", new RemoteControlPanel());
		panelMap.put("4_4", new StrategyDispense());
		panelMap.put("4_5", new StrategyDetail());
		panelMap.put("4_6", new StrategyParameter());
		panelMap.put("4_7", new StrategyGroup());
		panelMap.put("4_8", new PrintSetup());
		panelMap.put("4_9", new MailSetup());
		panelMap.put("4_91", new AllEncrypt());
		panelMap.put("4_92", new StrategyEncrypt());
		panelMap.put("4_93", new MovemedSetup());
		panelMap.put("5_1", new GuanLiShenPiLiuChenPanel());
		panelMap.put("5_2", new ChaKanLiuChenPanel());
		panelMap.put("5_3", new ChaKanLiuChenYingYongPanel());
		// Keys "5_4" and "5_5" hold two separate instances of the same panel class, differing only
		// in the boolean passed to its constructor.
		panelMap.put("5_4", new ShenQingShenHeJiLuPanel(false));
		panelMap.put("5_5", new ShenQingShenHeJiLuPanel(true));
		panelMap.put("6_2", new LogDocumentPanel());
		panelMap.put("6_4", new LogAuthorizeaPanel());
		panelMap.put("6_5", new LogSysOperPanel());
		panelMap.put("6_6", new LogPrintPanel());
		panelMap.put("6_8", new LogRunPanel());
		panelMap.put("7_1", new LicenseManagerPanel());
		panelMap.put("7_3", new BackupPanel());
		panelMap.put("7_4", new ClientUpLoadPanel());
		panelMap.put("7_5", new ClientDownLoadPanel());

	}

	/**
	 * name must not be null: the HashMap lookup accepts null, but name.equals below would then
	 * throw. Example: "4_5" returns the cached StrategyDetail, "1" returns a new
	 * WelcomeManagePanel, and "9_9" returns new BlankLayout("9_9").
	 */
	public static Layout getPanelByName(String name) {
		Layout panel = null;
		panel = panelMap.get(name);
		// Checked after the lookup and independent of its result, so "1" yields a fresh welcome
		// panel on every call, unlike the cached panels.
		if (name.equals("1")) {
			panel = new WelcomeManagePanel();
		} else if (panel == null) {
			// Unmapped keys are not cached; each call builds a new placeholder.
			panel = new BlankLayout(name);
		} 
		return panel;
	}

}
