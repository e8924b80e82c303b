/*
 * Declares the client's localized text as a GWT Messages interface: each method's name is a lookup
 * key, and GWT generates an implementation at compile time that returns the matching entry from
 * the properties file of the active locale. A method with parameters returns its pattern with {0},
 * {1} and so on filled from the arguments, in the order they are declared. Calls need no
 * particular order and do nothing but build a string. Keys are grouped by the prefix of the
 * screen, dialog or helper they belong to, plus a common_ group for general labels.
 */
package com.welmeria.docsafe.client;

import com.google.gwt.i18n.client.Messages;

/**
 * Extending Messages rather than Constants means every entry is parsed as a MessageFormat pattern,
 * even in methods without parameters. A literal apostrophe must therefore be written as two
 * apostrophes, and a literal brace must be quoted, in every properties file.
 */
public interface I18nMsg extends Messages {
	// 术语

	String yes();

	/**
	 * Keys are the exact, case-sensitive method names, so renaming this method or any other means
	 * renaming the same key in every locale's properties file as well.
	 */
	String no();
	
	/**
	 * A locale file may leave a key out. GWT then falls back from a language-and-region file to
	 * the language-only file, and finally to the default file, so a partly translated locale still
	 * builds.
	 */
	String department();
	
	String user();
	
	//策略类别
	String strategy_type_process();
	
	String strategy_type_system();
	
	String strategy_type_level();
	
	String strategy_type_parameter();
	
	/**
	 * The mixed case inside decryptProcess is part of the key, so the properties entry must match
	 * it letter for letter.
	 */
	String strategy_type_decryptProcess();
	
	String strategy_type_group();

	//策略类别
	String strategysort_UnEncryptFolder();
	
	String strategysort_Gateway();
	
	String strategysort_DocBackup();
	
	String strategysort_OLE();
	
	String strategysort_WhiteAnti();
	
	String strategysort_ServerBackup();
	
	String strategysort_FileGuard();
	
	String strategysort_MDVpn();
	
	/**
	 * The digit in Hook2 and ProcessStart2 is part of the key name, not an argument, so these are
	 * fixed labels with nothing substituted.
	 */
	String strategysort_Hook2();
	
	String strategysort_ProcessStart2();

	String strategysort_Auth();

	String strategysort_UsbCopy();

	String strategysort_DirCopy();
	
	//进程信任类别
	String process_type_1();
	
	String process_type_2();
	
	String process_type_3();
	
	String process_type_4();
	
	String process_type_5();
	
	String process_type_6();
	
	
	//邮件
	String StrategyMail_white_list();
	
	String StrategyMail_white_desc();
	
	//部门用户导入
	String UserDeptDMI_dept_upload_cell_0();
	
	String UserDeptDMI_dept_upload_cell_1();
	
	String UserDeptDMI_user_upload_cell_0();

	String UserDeptDMI_user_upload_cell_1();

	String UserDeptDMI_user_upload_cell_2();

	
	// 部件

	String common_remind();

	String common_error();

	String common_save();

	String common_save_success();

	String common_cancel();

	String common_confirm();

	String common_add();

	String common_modify();

	String common_modify_choose();
	
	String common_modify_multi();

	String common_delete();

	String common_delete_success();
	
	String common_delete_no_data();
	
	/**
	 * A confirmation prompt with no parameter cannot name the items it refers to. Any count or
	 * name the caller wants to show has to be composed outside this message.
	 */
	String common_delete_confirm();

	String common_delete_choose();

	String common_export();

	String common_export_nodata();

	String common_upload();

	String common_choose_strategy();

	String common_choose_strategy_group();

	String common_directory();

	String common_existed();

	String common_apply();

	String common_apply_to();

	/**
	 * Success and failure texts are separate keys, so a caller picks between them on the result
	 * itself. The interface does no branching of its own.
	 */
	String common_excute_success();

	String common_excute_failed();
	
	String common_select_user();

	String common_current_object();

	String common_suff_name();

	String common_file_suff_name();

	String common_file_suff_action();

	String common_field_time();

	String common_field_machineid();

	String common_field_machinename();

	String common_field_ip();

	String common_field_username();

	String common_field_deptname();

	String common_field_userdesc();

	String common_field_dense();

	String common_section_deptname();

	String common_section_contain_child_dept();

	
	// 页面

	String DocSafe_password_outof_date();

	String HeaderPanel_current_menu();

	String HeaderPanel_loginout();

	String HeaderPanel_hello();
	
	/**
	 * GuanLiShenPiLiuChenPanel keys follow the prefix-plus-number scheme. Only the text in the
	 * properties files tells which label each number shows.
	 */
	String GuanLiShenPiLiuChenPanel_1();
	
	String GuanLiShenPiLiuChenPanel_2();
	
	String GuanLiShenPiLiuChenPanel_3();
	
	String GuanLiShenPiLiuChenPanel_4();
	
	String GuanLiShenPiLiuChenPanel_5();
	
	String GuanLiShenPiLiuChenPanel_6();
	
	String GuanLiShenPiLiuChenPanel_7();
	
	String GuanLiShenPiLiuChenPanel_8();
	
	String GuanLiShenPiLiuChenPanel_9();
	
	String GuanLiShenPiLiuChenPanel_10();
	
	String GuanLiShenPiLiuChenPanel_11();
	
	String GuanLiShenPiLiuChenPanel_12();
	
	String GuanLiShenPiLiuChenPanel_13();
	
	String GuanLiShenPiLiuChenPanel_14();
	
	String GuanLiShenPiLiuChenPanel_15();
	
	String GuanLiShenPiLiuChenPanel_16();
	
	String GuanLiShenPiLiuChenPanel_17();
	
	String GuanLiShenPiLiuChenPanel_18();
	
	/**
	 * The single String argument fills placeholder {0}. If the pattern puts {0} mid-sentence, a
	 * translation may move it to wherever that language needs it without touching the call.
	 */
	String GuanLiShenPiLiuChenPanel_19(String type);
	
	String GuanLiShenPiLiuChenPanel_20();
	
	String GuanLiShenPiLiuChenPanel_21();
	
	String GuanLiShenPiLiuChenPanel_22();
	
	String GuanLiShenPiLiuChenPanel_23();
	
	String GuanLiShenPiLiuChenPanel_24();

	/**
	 * Login screen texts are plain keys without parameters, so they can be read before any session
	 * data is available.
	 */
	String LoginPanel_1();

	String LoginPanel_2();

	String LoginPanel_3();

	String LoginPanel_4();

	String LoginPanel_5();

	/**
	 * The LogAuthorizeaPanel prefix, including its spelling, is the key prefix, so entries spelled
	 * differently in a properties file will not be found.
	 */
	String LogAuthorizeaPanel_1();

	String LogAuthorizeaPanel_2();

	String LogAuthorizeaPanel_3();

	String LogAuthorizeaPanel_4();

	String LogAuthorizeaPanel_5();

	String LogAuthorizeaPanel_6();

	String LogAuthorizeaPanel_7();

	String LogAuthorizeaPanel_8();

	String LogAuthorizeaPanel_9();

	String LogAuthorizeaPanel_10();

	String LogAuthorizeaPanel_11();

	String LogAuthorizeaPanel_12();

	String LogAuthorizeaPanel_13();

	String LogAuthorizeaPanel_14();

	String LogAuthorizeaPanel_15();

	String LogAuthorizeaPanel_16();

	String LogAuthorizeaPanel_17();

	String LogAuthorizeaPanel_18();

	String LogAuthorizeaPanel_19();

	String LogAuthorizeaPanel_20();

	String LogAuthorizeaPanel_21();

	String LogAuthorizeaPanel_22();

	/**
	 * Each log panel keeps its own numbered series. LogDocumentPanel_1 and LogPrintPanel_1 are
	 * unrelated keys that may hold different text.
	 */
	String LogDocumentPanel_1();

	String LogDocumentPanel_2();

	String LogDocumentPanel_3();

	String LogDocumentPanel_4();

	String LogDocumentPanel_5();

	String LogDocumentPanel_6();

	String LogDocumentPanel_7();

	String LogDocumentPanel_8();

	String LogDocumentPanel_9();

	String LogDocumentPanel_10();

	String LogDocumentPanel_11();

	String LogDocumentPanel_12();

	String LogDocumentPanel_13();

	String LogDocumentPanel_14();

	String LogDocumentPanel_15();

	String LogPrintPanel_1();

	String LogPrintPanel_2();

	String LogPrintPanel_3();

	String LogPrintPanel_4();

	String LogPrintPanel_5();

	String LogPrintPanel_6();

	String LogPrintPanel_7();

	String LogPrintPanel_8();

	String LogPrintPanel_9();

	String LogPrintPanel_10();

	String LogPrintPanel_11();

	String LogPrintPanel_12();

	/**
	 * Short series such as LogRunPanel and LogSysOperPanel are looked up the same way as long
	 * ones. A series' size has no effect on lookup cost, because the generated implementation
	 * returns the text directly.
	 */
	String LogRunPanel_1();

	String LogRunPanel_2();

	String LogRunPanel_3();

	String LogRunPanel_4();

	String LogSysOperPanel_1();

	String LogSysOperPanel_2();

	String LogSysOperPanel_3();

	String LogSysOperPanel_4();

	String LogSysOperPanel_5();

	/**
	 * The upload dialog mixes fixed labels with one counted message below.
	 */
	String UploadLogDialog_1();

	String UploadLogDialog_2();

	String UploadLogDialog_3(int i);

	/**
	 * PolicyModuleMU keys form a short fixed-label series, read like every other entry from the
	 * active locale's file.
	 */
	String PolicyModuleMU_1();

	String PolicyModuleMU_2();

	String PolicyModuleMU_3();

	String PolicyModuleMU_4();

	/**
	 * AllEncrypt labels have no parameters. Any file name or count a screen wants beside them is
	 * joined by the caller.
	 */
	String AllEncrypt_1();

	String AllEncrypt_2();

	String AllEncrypt_3();

	String AllEncrypt_4();

	String AllEncrypt_5();

	String AllEncrypt_6();

	String AllEncrypt_7();

	String AllEncrypt_8();

	String AllEncrypt_9();

	String AllEncrypt_10();

	String AllEncrypt_11();

	String AllEncrypt_12();

	String AllEncrypt_13();

	String AllEncrypt_14();

	String AllEncrypt_15();

	String AllEncrypt_16();

	String AllEncrypt_17();

	/**
	 * Dialog-level keys such as this one stand alone with a single entry, so one properties line
	 * each.
	 */
	String DeptUserSelectDialog_1();

	/**
	 * The MailSetup numbers are the literal key suffixes. Adding an entry means choosing a suffix
	 * not yet declared here and adding the same key to the default properties file.
	 */
	String MailSetup_1();

	String MailSetup_2();

	String MailSetup_3();

	String MailSetup_4();

	String MailSetup_5();

	String MailSetup_6();

	String MailSetup_7();

	String MailSetup_8();

	String MailSetup_9();

	String MailSetup_11();

	String MailSetup_12();

	String MailSetup_13();

	String MailSetup_14();

	/**
	 * PrintSetup keys hold print-configuration texts. Like the rest, they return the same string
	 * for the life of the loaded locale, because GWT fixes the locale when the page loads.
	 */
	String PrintSetup_1();

	String PrintSetup_3();

	String PrintSetup_4();

	String PrintSetup_5();

	String PrintSetup_6();

	String PrintSetup_7();

	String PrintSetup_8();

	String PrintSetup_9();

	String PrintSetup_10();

	/**
	 * StrategyDetail and the StrategyDispense series that follows are independent prefixes. A
	 * matching number in both does not mean matching text.
	 */
	String StrategyDetail_1();

	String StrategyDetail_2();

	String StrategyDetail_3();

	String StrategyDetail_4();

	String StrategyDetail_5();

	String StrategyDetail_6();

	String StrategyDetail_7();

	String StrategyDetail_8();

	String StrategyDetail_9();

	String StrategyDetail_10();

	String StrategyDetail_11();

	String StrategyDispense_1();

	String StrategyDispense_2();

	String StrategyDispense_3();

	String StrategyDispense_4();

	String StrategyDispense_5();

	String StrategyDispense_6();

	String StrategyDispense_7();

	String StrategyDispense_8();

	String StrategyDispense_9();

	String StrategyDispense_10();

	String StrategyDispense_11();

	String StrategyDispense_12();

	String StrategyDispense_13();

	String StrategyDispense_14();

	String StrategyDispense_15();

	String StrategyDispense_16();

	String StrategyDispense_17();

	String StrategyDispense_18();

	String StrategyDispense_19();

	String StrategyDispense_20();

	String StrategyDispense_21();

	String StrategyDispense_22();

	String StrategyDispense_23();

	String StrategyDispense_24();

	String StrategyDispense_25();

	String StrategyDispense_26();

	String StrategyDispense_27();

	String StrategyDispense_28();

	String StrategyDispense_29();

	String StrategyDispense_30();

	String StrategyDispense_31();

	String StrategyDispense_32();

	String StrategyDispense_33();

	String StrategyDispense_34();

	String StrategyDispense_35();

	String StrategyDispense_36();

	/**
	 * StrategyEncrypt, StrategyEncryptEditDialog, StrategyEncryptEditPanel and
	 * StrategyEncryptModifyDialog each need their own entries, since the prefix is a whole part of
	 * every key.
	 */
	String StrategyEncrypt_1();

	String StrategyEncrypt_2();

	String StrategyEncrypt_3();

	String StrategyEncrypt_4();

	String StrategyEncrypt_5();

	String StrategyEncrypt_6();

	String StrategyEncrypt_7();

	String StrategyEncrypt_8();

	String StrategyEncrypt_9();

	String StrategyEncrypt_10();

	String StrategyEncryptEditDialog_1();

	String StrategyEncryptEditDialog_2();

	String StrategyEncryptEditDialog_3();

	String StrategyEncryptEditDialog_4();

	String StrategyEncryptEditDialog_5();

	String StrategyEncryptEditDialog_6();

	String StrategyEncryptEditPanel_1();

	String StrategyEncryptEditPanel_2();

	String StrategyEncryptEditPanel_3();

	String StrategyEncryptEditPanel_4();

	String StrategyEncryptEditPanel_5();

	String StrategyEncryptEditPanel_6();

	String StrategyEncryptEditPanel_7();

	String StrategyEncryptEditPanel_8();

	String StrategyEncryptEditPanel_9();

	String StrategyEncryptEditPanel_10();

	String StrategyEncryptEditPanel_11();

	String StrategyEncryptEditPanel_12();

	String StrategyEncryptEditPanel_13();

	String StrategyEncryptEditPanel_14();

	String StrategyEncryptEditPanel_15();

	String StrategyEncryptEditPanel_16();

	String StrategyEncryptEditPanel_17();

	String StrategyEncryptEditPanel_18();

	String StrategyEncryptEditPanel_19();

	String StrategyEncryptEditPanel_20();

	String StrategyEncryptModifyDialog_1();

	String StrategyEncryptModifyDialog_2();

	String StrategyEncryptModifyDialog_3();

	/**
	 * StrategyGroup labels are plain text. The group name, where shown, comes from outside this
	 * interface.
	 */
	String StrategyGroup_1();

	String StrategyGroup_2();

	String StrategyGroup_3();

	String StrategyGroup_4();

	String StrategyGroup_5();

	String StrategyGroup_6();

	String StrategyGroup_7();

	String StrategyGroup_8();

	String StrategyGroup_9();

	String StrategyGroupEditDialog_1();

	String StrategyGroupEditDialog_2();

	String StrategyGroupEditDialog_3();

	String StrategyGroupEditDialog_4();

	String StrategyGroupEditDialog_5();

	String StrategyGroupEditDialog_6();

	String StrategyGroupEditPanel_1();

	String StrategyGroupEditPanel_2();

	String StrategyGroupEditPanel_3();

	String StrategyGroupEditPanel_4();

	String StrategyGroupEditPanel_5();

	/**
	 * The type argument is substituted at {0}. It is the only dynamic part of this message in the
	 * panel's series.
	 */
	String StrategyGroupEditPanel_6(String type);

	String StrategyGroupEditPanel_9();

	/**
	 * StrategyMailListDialog mixes fixed labels with parameterized ones, so translators must keep
	 * the {0} placeholders in the entries that declare an argument.
	 */
	String StrategyMailListDialog_1();

	String StrategyMailListDialog_3();

	String StrategyMailListDialog_4();

	String StrategyMailListDialog_5();

	String StrategyMailListDialog_6();

	/**
	 * The String argument fills {0}, and the rest of the pattern comes from the locale file
	 * unchanged.
	 */
	String StrategyMailListDialog_7(String type);

	String StrategyMailListDialog_9();

	/**
	 * Like its neighbour with a String parameter, this call substitutes one value at {0}. Any
	 * quote characters inside the supplied value are not parsed as pattern syntax, because only
	 * the pattern itself is parsed.
	 */
	String StrategyMailListDialog_10(String type);

	String StrategyMailListDialog_11();

	String StrategyMailListDialog_12();

	String StrategyMailListDialog_13();

	String StrategyMailListDialog_14();

	String StrategyMailListDialog_15();

	String StrategyMailListDialog_16(int i);

	/**
	 * The StrategyPara prefixes are followed by the kind of setting (Auth, DirCopy, DocBackup and
	 * so on). Each kind, and each dialog for it, has a separate key family.
	 */
	String StrategyParaAuth_1();

	String StrategyParaAuth_2();

	String StrategyParaAuth_3();

	String StrategyParaAuth_4();

	String StrategyParaAuth_5();

	String StrategyParaAuth_6();

	String StrategyParaAuth_7();

	String StrategyParaDirCopy_1();

	String StrategyParaDirCopy_2();

	String StrategyParaDirCopy_3();

	String StrategyParaDirCopyDirEditDialog_1();

	String StrategyParaDocBackup_1();

	String StrategyParaDocBackup_2();

	String StrategyParaDocBackup_3();

	String StrategyParaDocBackup_4();

	String StrategyParaDocBackup_5();

	String StrategyParaDocBackup_6();

	String StrategyParaEditDialog_1();

	String StrategyParaEditDialog_2();

	String StrategyParaEditDialog_3();

	String StrategyParaEditDialog_4();

	String StrategyParaEditDialog_5();

	String StrategyParaFileGuard_1();

	String StrategyParaFileGuard_2();

	String StrategyParaFileGuard_3();

	String StrategyParaFileGuard_4();

	/**
	 * Dialog keys repeat the parent prefix with EditDialog appended, for example
	 * StrategyParaFileGuardEditDialog, so they never collide with the parent panel's numbered
	 * keys.
	 */
	String StrategyParaFileGuardEditDialog_1();

	String StrategyParaFileGuardEditDialog_2();

	String StrategyParaFileGuardEditDialog_3();

	String StrategyParaGateway_1();

	String StrategyParaGateway_2();

	String StrategyParaGateway_3();

	String StrategyParaGateway_4();

	String StrategyParaGateway_5();

	String StrategyParaGateway_6();

	String StrategyParaGateway_7();

	String StrategyParaGateway_8();

	String StrategyParaGateway_9();

	String StrategyParaGateway_10();

	/**
	 * The gateway policy and gateway process dialogs each hold their own numbered labels, looked
	 * up independently of StrategyParaGateway above.
	 */
	String StrategyParaGatewayPolicyEditDialog_1();

	String StrategyParaGatewayPolicyEditDialog_2();

	String StrategyParaGatewayPolicyEditDialog_3();

	String StrategyParaGatewayPolicyEditDialog_4();

	String StrategyParaGatewayPolicyEditDialog_5();

	String StrategyParaGatewayPolicyEditDialog_6();

	String StrategyParaGatewayProcessEditDialog_1();

	String StrategyParaGatewayProcessListDialog_1();

	String StrategyParaGatewayProcessListDialog_2();

	String StrategyParaHook2_1();

	String StrategyParaHook2ProcessEditDialog_1();

	/**
	 * StrategyParaMDVpn and StrategyParaMDVpnEditDialog both run up to two-digit numbers. The
	 * suffix is compared as text, so _1 and _10 are distinct keys.
	 */
	String StrategyParaMDVpn_1();

	String StrategyParaMDVpn_2();

	String StrategyParaMDVpn_3();

	String StrategyParaMDVpn_4();

	String StrategyParaMDVpn_5();

	String StrategyParaMDVpn_6();

	String StrategyParaMDVpn_7();

	String StrategyParaMDVpn_8();

	String StrategyParaMDVpn_9();

	String StrategyParaMDVpn_10();

	String StrategyParaMDVpnEditDialog_1();

	String StrategyParaMDVpnEditDialog_2();

	String StrategyParaMDVpnEditDialog_3();

	String StrategyParaMDVpnEditDialog_4();

	String StrategyParaMDVpnEditDialog_5();

	String StrategyParaMDVpnEditDialog_6();

	String StrategyParaMDVpnEditDialog_7();

	String StrategyParaMDVpnEditDialog_8();

	String StrategyParaMDVpnEditDialog_9();

	String StrategyParaMDVpnEditDialog_10();

	String StrategyParaMDVpnEditDialog_11();

	String StrategyParaMDVpnEditDialog_12();

	/**
	 * StrategyParameter is a separate prefix from the StrategyPara families. The longer word is
	 * part of the key, so these entries are not shared with them.
	 */
	String StrategyParameter_1();

	String StrategyParameter_2();

	String StrategyParameter_3();

	String StrategyParameter_4();

	String StrategyParameter_5();

	String StrategyParameter_6();

	String StrategyParameter_7();

	String StrategyParameter_8();

	String StrategyParameter_9();

	String StrategyParameter_10();

	String StrategyParameter_11();

	String StrategyParameter_12();

	String StrategyParameter_13();

	String StrategyParameter_14();

	String StrategyParameter_15();

	String StrategyParameter_16();

	String StrategyParameter_17();

	String StrategyParameter_18();

	String StrategyParameter_19();

	String StrategyParameter_20();

	String StrategyParameter_21();

	String StrategyParameter_22();

	String StrategyParaModifyDialog_1();

	String StrategyParaOLE_1();

	String StrategyParaOleProcessEditDialog_1();

	String StrategyParaProcessStart2_1();

	String StrategyParaProcessStart2EditDialog_1();

	String StrategyParaServerBackup_1();

	String StrategyParaServerBackup_2();

	String StrategyParaServerBackup_3();

	String StrategyParaServerBackup_4();

	String StrategyParaUsbCopy_1();

	String StrategyParaUsbCopy_2();

	String StrategyParaUsbCopy_3();

	String StrategyParaUsbCopy_4();

	String StrategyParaWhiteAnti_1();

	String StrategyParaWhiteAntiProcessEditDialog_1();

	/**
	 * The print list add, list and edit dialogs each keep their own series, so the same wording
	 * may appear under several keys.
	 */
	String StrategyPrintListAddDialog_1();

	String StrategyPrintListAddDialog_2();

	String StrategyPrintListAddDialog_3();

	String StrategyPrintListAddDialog_4();

	String StrategyPrintListAddDialog_5();

	String StrategyPrintListAddDialog_6();

	String StrategyPrintListDialog_1();

	String StrategyPrintListDialog_2();

	String StrategyPrintListDialog_3();

	String StrategyPrintListDialog_4();

	String StrategyPrintListDialog_5();

	String StrategyPrintListDialog_6();

	String StrategyPrintListDialog_7();

	String StrategyPrintListDialog_8();

	String StrategyPrintListEditDialog_1();

	String StrategyPrintListEditDialog_2();

	/**
	 * BackupPanel labels are parameterless. Texts shown around a backup, such as names or sizes,
	 * are supplied by the caller.
	 */
	String BackupPanel_1();

	String BackupPanel_2();

	String BackupPanel_3();

	String BackupPanel_4();

	String BackupPanel_5();

	String BackupPanel_6();

	String BackupPanel_7();

	String BackupPanel_8();

	String BackupPanel_9();

	String BackupPanel_10();

	String BackupPanel_11();

	String BackupPanel_12();

	String BackupPanel_13();

	String BackupPanel_14();

	String BackupPanel_15();

	String BackupPanel_16();

	String BackupPanel_17();

	String BackupPanel_18();

	String BackupPanel_19();

	String BackupPanel_20();

	String BackupPanel_21();

	/**
	 * Client download and upload panels use separate prefixes, ClientDownLoadPanel and
	 * ClientUpLoadPanel, with the internal capital L kept exactly in the keys.
	 */
	String ClientDownLoadPanel_1();

	String ClientDownLoadPanel_2();

	String ClientDownLoadPanel_3();

	String ClientUpLoadPanel_1();

	String ClientUpLoadPanel_2();

	String ClientUpLoadPanel_3();

	String ClientUpLoadPanel_4();

	String ClientUpLoadPanel_5();

	String ClientUpLoadPanel_6();

	String ClientUpLoadPanel_7();

	/**
	 * LicenseManagerPanel holds fixed texts. Any licence figures shown with them are not formatted
	 * by this interface.
	 */
	String LicenseManagerPanel_1();

	String LicenseManagerPanel_2();

	String LicenseManagerPanel_3();

	String LicenseManagerPanel_4();

	String LicenseManagerPanel_5();

	String LicenseManagerPanel_6();

	String LicenseManagerPanel_7();

	String LicenseManagerPanel_8();

	String LicenseManagerPanel_9();

	String LicenseManagerPanel_10();

	String LicenseManagerPanel_11();

	String LicenseManagerPanel_12();

	String LicenseManagerPanel_13();

	String LicenseManagerPanel_14();

	String LicenseManagerPanel_15();

	String LicenseManagerPanel_16();

	String LicenseManagerPanel_17();

	String LicenseManagerPanel_18();

	String LicenseManagerPanel_19();

	/**
	 * AccreditProcessManagePanel and ApplyByComputerManagePanel are distinct key families, each
	 * numbered from 1.
	 */
	String AccreditProcessManagePanel_1();

	String AccreditProcessManagePanel_2();

	String AccreditProcessManagePanel_3();

	String AccreditProcessManagePanel_4();

	String AccreditProcessManagePanel_5();

	String AccreditProcessManagePanel_6();

	String AccreditProcessManagePanel_7();

	String AccreditProcessManagePanel_8();

	String AccreditProcessManagePanel_9();

	String AccreditProcessManagePanel_10();

	String AccreditProcessManagePanel_11();

	String AccreditProcessManagePanel_12();

	String AccreditProcessManagePanel_13();

	String AccreditProcessManagePanel_14();

	String ApplyByComputerManagePanel_1();

	String ApplyByComputerManagePanel_2();

	String ApplyByComputerManagePanel_3();

	String ApplyByComputerManagePanel_4();

	String ApplyByComputerManagePanel_5();

	String ApplyByComputerManagePanel_6();

	/**
	 * ChaKanLiuChenPanel and ChaKanLiuChenYingYongPanel share a leading part, but their keys
	 * differ by prefix, so their entries are not interchangeable.
	 */
	String ChaKanLiuChenPanel_1();

	String ChaKanLiuChenPanel_2();

	String ChaKanLiuChenPanel_3();

	String ChaKanLiuChenPanel_4();

	String ChaKanLiuChenPanel_5();

	String ChaKanLiuChenPanel_6();

	String ChaKanLiuChenYingYongPanel_1();

	String ChaKanLiuChenYingYongPanel_2();

	String ComputerEditPanel_1();

	String ComputerEditPanel_2();

	String ComputerEditPanel_3();

	String ComputerEditPanel_4();

	String ComputerEditPanel_5();

	String ComputerEditPanel_6();

	String ComputerEditPanel_7();

	String ComputerEditPanel_8();

	String ComputerEditPanel_9();

	String ComputerEditPanel_10();

	String ComputerEditPanel_11();

	String ComputerEditPanel_12();

	String ComputerEditPanel_13();

	String ComputerEditPanel_14();

	String ComputerEditPanel_15();

	String ComputerEditPanel_16();

	String ComputerEditPanel_17();

	String ComputerManagePanel_1();

	String ComputerManagePanel_2();

	String ComputerManagePanel_3();

	String ComputerManagePanel_4();

	String ComputerManagePanel_5();

	String ComputerManagePanel_6();

	String ComputerManagePanel_7();

	String ComputerManagePanel_8();

	String ComputerManagePanel_9();

	String ComputerManagePanel_10();

	String ComputerManagePanel_11();

	String ComputerManagePanel_12();

	String ComputerManagePanel_13();

	String ComputerManagePanel_14();

	String ComputerManagePanel_15();

	/**
	 * The type argument is substituted at {0}. This is the only String-parameter message in the
	 * ComputerManagePanel series.
	 */
	String ComputerManagePanel_16(String type);

	String ComputerManagePanel_18();

	String ComputerManagePanel_19();

	String ComputerManagePanel_20();

	String ComputerManagePanel_21();

	String ComputerManagePanel_22();

	String ComputerManagePanel_23();

	String ComputerManagePanel_24();

	String ComputerManagePanel_25();

	String ComputerManagePanel_26();

	String ComputerManagePanel_27();

	String ComputerManagePanel_28();

	String ComputerManagePanel_29();

	String ComputerManagePanel_30();

	String ComputerManagePanel_31();

	/**
	 * The int argument fills {0}. A pattern may use number formatting on it, but it has only one
	 * plural form.
	 */
	String ComputerManagePanel_32(int i);

	String ComputerManagePanel_33();

	String ComputerManagePanel_34();

	String ConfirmComputerEditPanel_1();

	String ConfirmComputerEditPanel_2();

	String ConfirmComputerEditPanel_3();

	String ConfirmComputerEditPanel_4();

	String ConfirmComputerEditPanel_5();

	String ConfirmComputerEditPanel_6();

	/**
	 * ConfirmComputerEditPanel_7 takes one String placed at {0}. The neighbouring keys are fixed.
	 */
	String ConfirmComputerEditPanel_7(String type);

	String ConfirmComputerEditPanel_9();

	String DepartmentEditPanel_1();

	String DepartmentEditPanel_2();

	String DepartmentEditPanel_3();

	String DepartmentEditPanel_4();

	String DepartmentEditPanel_5();

	String DepartmentEditPanel_6();

	String DepartmentEditPanel_7();

	String DepartmentEditPanel_8();

	String DepartmentEditPanel_9();

	String DepartmentEditPanel_10();

	String DepartmentEditPanel_11();

	String DepartmentEditPanel_12();

	String DepartmentEditPanel_13();

	String DepartmentEditPanel_14();

	String DepartmentEditPanel_15();

	String DepartmentEditPanel_16();

	String DepartmentEditPanel_17();

	String DepartmentEditPanel_18();

	String DepartmentEditPanel_19();

	String DepartmentEditPanel_20();

	String DepartmentEditPanel_21();

	String DepartmentEditPanel_22();

	String DepartmentEditPanel_23();

	String DepartmentEditPanel_24();

	String DepartmentManagePanel_1();

	String DepartmentManagePanel_2();

	String DepartmentManagePanel_3();

	String DepartmentManagePanel_4();

	String DepartmentManagePanel_5();

	/**
	 * The type argument fills {0}. Translators must keep that placeholder or the value will not
	 * appear in the output.
	 */
	String DepartmentManagePanel_6(String type);

	String DepartmentManagePanel_8();

	String DepartmentManagePanel_9();

	String DepartmentManagePanel_10();

	String DepartmentManagePanel_11();

	String DepartmentManagePanel_12();

	String DepartmentManagePanel_13();

	String DepartmentManagePanel_14();

	String DepartmentManagePanel_15();

	String DepartmentManagePanel_16();

	String DepartmentManagePanel_17();

	String DepartmentManagePanel_18();

	String DepartmentManagePanel_19();

	String DepartmentManagePanel_20();

	String DepartmentManagePanel_21();

	String DepartmentManagePanel_22();

	String DepartmentManagePanel_23();

	String DepartmentManagePanel_24();

	String DepartmentManagePanel_25();

	String DepartmentManagePanel_26();

	String DepartmentManagePanel_27();

	String DepartmentManagePanel_28();

	String DepartmentManagePanel_29();

	/**
	 * The int argument fills {0}. This and DepartmentManagePanel_64 and _71 each take a single
	 * number.
	 */
	String DepartmentManagePanel_30(int i);

	String DepartmentManagePanel_32();

	String DepartmentManagePanel_33();

	String DepartmentManagePanel_34();

	String DepartmentManagePanel_35();

	String DepartmentManagePanel_36();

	String DepartmentManagePanel_37();

	String DepartmentManagePanel_38();

	String DepartmentManagePanel_39();

	String DepartmentManagePanel_40();

	String DepartmentManagePanel_41();

	String DepartmentManagePanel_42();

	String DepartmentManagePanel_43();

	String DepartmentManagePanel_44();

	String DepartmentManagePanel_45();

	String DepartmentManagePanel_46();

	String DepartmentManagePanel_47();

	String DepartmentManagePanel_48();

	String DepartmentManagePanel_49();

	String DepartmentManagePanel_50();

	String DepartmentManagePanel_51();

	String DepartmentManagePanel_52();

	String DepartmentManagePanel_53();

	String DepartmentManagePanel_54();

	String DepartmentManagePanel_55();

	String DepartmentManagePanel_56();

	String DepartmentManagePanel_57();

	String DepartmentManagePanel_58();

	String DepartmentManagePanel_59();

	String DepartmentManagePanel_60();

	String DepartmentManagePanel_61();

	String DepartmentManagePanel_62();

	/**
	 * The suffixes _63_1 and _63_2 are ordinary key text. The second underscore does not nest or
	 * group them in any way during lookup.
	 */
	String DepartmentManagePanel_63_1();
	
	String DepartmentManagePanel_63_2();

	String DepartmentManagePanel_64(int i);

	String DepartmentManagePanel_66();

	String DepartmentManagePanel_67();

	String DepartmentManagePanel_68();

	String DepartmentManagePanel_69();

	String DepartmentManagePanel_70();

	String DepartmentManagePanel_71(int i);

	String DepartmentTreePanel_1();

	String DepartmentTreePanel_2();

	String DepartmentTreePanel_3();

	String DepartmentTreePanel_4();

	String DepartmentTreePanel_5();

	/**
	 * The String argument fills {0} in the DepartmentTreePanel pattern.
	 */
	String DepartmentTreePanel_6(String type);

	String DepartmentTreePanel_8();

	String DepartmentTreePanel_9();

	String EncryptTemplateDialog_1();

	String EncryptTemplateDialog_2();

	String EncryptTemplateDialog_3();

	String EncryptTemplateDialog_4();

	String EncryptTemplateDialog_5();

	String EncryptTemplateDialog_6();

	/**
	 * IPLimit, IPMac and the ListGrid editor keys are single-entry or short series, each a
	 * separate properties line.
	 */
	String IPLimitEditDialog_1();

	String IPLimitManagerPanel_1();

	String IPLimitManagerPanel_2();

	String IPLimitManagerPanel_3();

	String IPMacEditDialog_1();

	String ListGridEditorItem_1();

	String ListGridIPMacEditorItem_1();

	String MovemedPurviewPanel_1();

	String MovemedPurviewPanel_2();

	String MovemedPurviewPanel_3();

	String MovemedPurviewPanel_4();

	String MovemedPurviewPanel_5();

	String MovemedPurviewPanel_6();

	String MovemedPurviewPanel_7();

	String MovemedPurviewPanel_8();

	String MovemedPurviewPanel_9();

	String MultiDeptSelectDialog_1();

	String MultiUserSelectDialog_1();

	/**
	 * PasswordSetDialog texts are fixed. Password rules, where shown, live entirely in the pattern
	 * text.
	 */
	String PasswordSetDialog_1();

	String PasswordSetDialog_2();

	String PasswordSetDialog_3();

	String PasswordSetDialog_4();

	String PasswordSetDialog_5();

	String PasswordSetDialog_6();

	String PasswordSetDialog_7();

	String PasswordSetDialog_8();

	String PersonInfoManagerPanel_1();

	String PersonInfoManagerPanel_2();

	String PersonInfoManagerPanel_3();

	String PersonInfoManagerPanel_4();

	String PersonInfoManagerPanel_5();

	String PersonInfoManagerPanel_6();

	String PersonInfoManagerPanel_7();

	/**
	 * ProcessEditDialog runs from _1 to _17 with no parameters, so translators can reword each
	 * freely without placeholder constraints.
	 */
	String ProcessEditDialog_1();

	String ProcessEditDialog_2();

	String ProcessEditDialog_3();

	String ProcessEditDialog_4();

	String ProcessEditDialog_5();

	String ProcessEditDialog_6();

	String ProcessEditDialog_7();

	String ProcessEditDialog_8();

	String ProcessEditDialog_9();

	String ProcessEditDialog_10();

	String ProcessEditDialog_11();

	String ProcessEditDialog_12();

	String ProcessEditDialog_13();

	String ProcessEditDialog_14();

	String ProcessEditDialog_15();

	String ProcessEditDialog_16();

	String ProcessEditDialog_17();

	String RemoteControlPanel_1();

	String RemoteControlPanel_2();

	String RemoteControlPanel_3();

	String RemoteControlPanel_4();

	String RemoteControlPanel_5();

	String RemoteControlPanel_6();

	String RemoteControlPanel_7();

	String RemoteControlPanel_8();

	String RemoteControlPanel_9();

	String RemoteControlPanel_10();

	String RemoteControlPanel_11();

	String RemoteControlPanel_12();

	String RemoteControlPanel_13();

	String RemoteControlPanel_14();

	String RemoteControlPanel_15();

	String RemoteControlPanel_16();

	String RemoteControlPanel_17();

	String RemoteControlPanel_18();
	
	/**
	 * The RemoteControlDMI keys use words (all, online, offline) instead of numbers as suffixes.
	 * They are still plain keys looked up the same way.
	 */
	String RemoteControlDMI_all();
	
	String RemoteControlDMI_online();
	
	String RemoteControlDMI_offline();

	String ResourceManagePanel_1();

	String ResourceManagePanel_2();

	String ResourceManagePanel_3();

	String ResourceManagePanel_4();

	String ResourceManagePanel_5();

	String ResourceManagePanel_6();

	String ResourceManagePanel_7();

	String ResourceManagePanel_8();

	String ResourceManagePanel_9();

	String ResourceManagePanel_10();

	String ResourceManagePanel_11();

	String RoleManagePanel_1();

	String RoleManagePanel_2();

	String RoleManagePanel_3();

	String RoleManagePanel_4();

	String RoleManagePanel_5();

	String RoleManagePanel_6();

	String RoleManagePanel_7();

	String RoleManagePanel_8();

	/**
	 * As with _63_1 above, _9_1 and _9_2 are whole keys that only share text, not any structure
	 * used by lookup.
	 */
	String RoleManagePanel_9_1();

	String RoleManagePanel_9_2();

	String RoleManagePanel_10();

	String RoleManagePanel_11();

	String RoleManagePanel_12();

	String RoleManagePanel_13();

	String RoleManagePanel_14();

	/**
	 * The single String argument fills {0}. RoleManagePanel_19 and _21 take one String in the same
	 * way.
	 */
	String RoleManagePanel_15(String type);

	String RoleManagePanel_17();

	String RoleManagePanel_18();

	String RoleManagePanel_19(String type);

	String RoleManagePanel_21(String type);

	String RoleManagePanel_22();

	String RoleManagePanel_23();

	String SearchByComputerEditPanel_1();

	String SearchByComputerEditPanel_2();

	String SearchByComputerManagePanel_1();

	String SearchByComputerManagePanel_2();

	String SearchByComputerManagePanel_3();

	String SearchByPolicyEditPanel_1();

	String SearchByPolicyEditPanel_2();

	String SearchByPolicyEditPanel_3();

	String ShareEditPanel_1();

	String ShareEditPanel_2();

	String ShareEditPanel_3();

	String ShareEditPanel_4();

	String ShareEditPanel_5();

	String ShareEditPanel_6();

	String ShareEditPanel_7();

	String ShareEditPanel_8();

	String ShareEditPanel_9();

	String ShareManagePanel_1();

	String ShareManagePanel_2();

	String ShareManagePanel_3();

	String ShareManagePanel_4();

	String ShareManagePanel_5();

	String ShareManagePanel_6();

	String ShareManagePanel_7();

	String ShareManagePanel_8();

	String ShareManagePanel_9();

	String ShareManagePanel_10();

	String ShareManagePanel_11();

	String ShareManagePanel_12();

	/**
	 * ShenQingShenHeJiLuPanel is the longest numbered series here. Each of its entries must be
	 * present in the default file for compilation.
	 */
	String ShenQingShenHeJiLuPanel_1();

	String ShenQingShenHeJiLuPanel_2();

	String ShenQingShenHeJiLuPanel_3();

	String ShenQingShenHeJiLuPanel_4();

	String ShenQingShenHeJiLuPanel_5();

	String ShenQingShenHeJiLuPanel_6();

	String ShenQingShenHeJiLuPanel_7();

	String ShenQingShenHeJiLuPanel_8();

	String ShenQingShenHeJiLuPanel_9();

	String ShenQingShenHeJiLuPanel_10();

	String ShenQingShenHeJiLuPanel_11();

	String ShenQingShenHeJiLuPanel_12();

	String ShenQingShenHeJiLuPanel_13();

	String ShenQingShenHeJiLuPanel_14();

	String ShenQingShenHeJiLuPanel_15();

	String ShenQingShenHeJiLuPanel_16();

	String ShenQingShenHeJiLuPanel_17();

	String ShenQingShenHeJiLuPanel_18();

	String ShenQingShenHeJiLuPanel_19();

	String ShenQingShenHeJiLuPanel_20();

	String ShenQingShenHeJiLuPanel_21();

	String ShenQingShenHeJiLuPanel_22();

	String ShenQingShenHeJiLuPanel_23();

	String ShenQingShenHeJiLuPanel_24();

	String ShenQingShenHeJiLuPanel_25();

	String ShenQingShenHeJiLuPanel_26();

	String ShenQingShenHeJiLuPanel_27();

	String ShenQingShenHeJiLuPanel_28();

	String ShenQingShenHeJiLuPanel_29();

	String ShenQingShenHeJiLuPanel_30();

	String ShenQingShenHeJiLuPanel_31();

	String ShenQingShenHeJiLuPanel_32();

	String ShenQingShenHeJiLuPanel_33();

	String ShenQingShenHeJiLuPanel_34();

	String ShenQingShenHeJiLuPanel_35();

	String ShenQingShenHeJiLuPanel_36();

	String ShenQingShenHeJiLuPanel_37();

	String ShenQingShenHeJiLuPanel_38();

	String ShenQingShenHeJiLuPanel_39();

	String ShenQingShenHeJiLuPanel_40();

	String ShenQingShenHeJiLuPanel_41();

	String ShenQingShenHeJiLuPanel_42();

	String ShenQingShenHeJiLuPanel_43();

	String ShenQingShenHeJiLuPanel_44();

	String ShenQingShenHeJiLuPanel_45();

	String ShenQingShenHeJiLuPanel_46();

	String ShenQingShenHeJiLuPanel_47();

	String ShenQingShenHeJiLuPanel_48();

	String ShenQingShenHeJiLuPanel_49();

	String ShenQingShenHeJiLuPanel_50();

	String ShenQingShenHeJiLuPanel_51();

	String ShenQingShenHeJiLuPanel_52();

	String ShenQingShenHeJiLuPanel_53();

	String ShenQingShenHeJiLuPanel_54();

	/**
	 * The type argument is substituted at {0}. It is the only parameterized message in this
	 * series.
	 */
	String ShenQingShenHeJiLuPanel_55(String type);

	/**
	 * SystemParaConfigPanel keys run from _1 to _80 with no parameters. Each returns its locale
	 * text as is.
	 */
	String SystemParaConfigPanel_1();

	String SystemParaConfigPanel_2();

	String SystemParaConfigPanel_3();

	String SystemParaConfigPanel_4();

	String SystemParaConfigPanel_5();

	String SystemParaConfigPanel_6();

	String SystemParaConfigPanel_7();

	String SystemParaConfigPanel_8();

	String SystemParaConfigPanel_9();

	String SystemParaConfigPanel_10();

	String SystemParaConfigPanel_11();

	String SystemParaConfigPanel_12();

	String SystemParaConfigPanel_13();

	String SystemParaConfigPanel_14();

	String SystemParaConfigPanel_15();

	String SystemParaConfigPanel_16();

	String SystemParaConfigPanel_17();

	String SystemParaConfigPanel_18();

	String SystemParaConfigPanel_19();

	String SystemParaConfigPanel_20();

	String SystemParaConfigPanel_21();

	String SystemParaConfigPanel_22();

	String SystemParaConfigPanel_23();

	String SystemParaConfigPanel_24();

	String SystemParaConfigPanel_25();

	String SystemParaConfigPanel_26();

	String SystemParaConfigPanel_27();

	String SystemParaConfigPanel_28();

	String SystemParaConfigPanel_29();

	String SystemParaConfigPanel_30();

	String SystemParaConfigPanel_31();

	String SystemParaConfigPanel_32();

	String SystemParaConfigPanel_33();

	String SystemParaConfigPanel_34();

	String SystemParaConfigPanel_35();

	String SystemParaConfigPanel_36();

	String SystemParaConfigPanel_37();

	String SystemParaConfigPanel_38();

	String SystemParaConfigPanel_39();

	String SystemParaConfigPanel_40();

	String SystemParaConfigPanel_41();

	String SystemParaConfigPanel_42();

	String SystemParaConfigPanel_43();

	String SystemParaConfigPanel_44();

	String SystemParaConfigPanel_45();

	String SystemParaConfigPanel_46();

	String SystemParaConfigPanel_47();

	String SystemParaConfigPanel_48();

	String SystemParaConfigPanel_49();

	String SystemParaConfigPanel_50();

	String SystemParaConfigPanel_51();

	String SystemParaConfigPanel_52();

	String SystemParaConfigPanel_53();

	String SystemParaConfigPanel_54();

	String SystemParaConfigPanel_55();

	String SystemParaConfigPanel_56();

	String SystemParaConfigPanel_57();
	
	String SystemParaConfigPanel_58();
	
	String SystemParaConfigPanel_59();
	
	String SystemParaConfigPanel_60();
	
	String SystemParaConfigPanel_61();
	
	String SystemParaConfigPanel_62();
	
	String SystemParaConfigPanel_63();
	
	String SystemParaConfigPanel_64();
	
	String SystemParaConfigPanel_65();
	
	String SystemParaConfigPanel_66();
	
	String SystemParaConfigPanel_67();
	
	String SystemParaConfigPanel_68();
	
	String SystemParaConfigPanel_69();
	
	String SystemParaConfigPanel_70();
	
	String SystemParaConfigPanel_71();
	
	String SystemParaConfigPanel_72();
	
	String SystemParaConfigPanel_73();
	
	String SystemParaConfigPanel_74();
	
	String SystemParaConfigPanel_75();
	
	String SystemParaConfigPanel_76();
	
	String SystemParaConfigPanel_77();
	
	String SystemParaConfigPanel_78();
	
	String SystemParaConfigPanel_79();
	
	String SystemParaConfigPanel_80();

	/**
	 * UserEditDialog and UserTreePanel labels are fixed and looked up like the others.
	 */
	String UserEditDialog_1();

	String UserEditDialog_2();

	String UserEditDialog_3();

	String UserEditDialog_4();

	String UserEditDialog_5();

	String UserEditDialog_6();

	String UserEditDialog_7();

	String UserEditDialog_8();

	String UserEditDialog_9();

	String UserEditDialog_10();

	String UserTreePanel_1();

	String VpnChanelLayout_1();

	String VpnChanelLayout_2();

	String VpnChanelLayout_3();

	String VpnChanelLayout_4();

	String VpnChanelLayout_5();

	String VpnChanelLayout_6();

	String WindowEditorItem_1();

	String WindowsUserManagerDialog_1();

	String WindowsUserManagerDialog_2();

	String WindowsUserManagerDialog_3();

	String WindowsUserManagerDialog_4();

	String WindowsUserManagerDialog_5();

	String WindowsUserManagerDialog_6();

	String WindowsUserManagerDialog_7();

	String WindowsUserManagerDialog_8();

	String WindowsUserManagerDialog_9();

	String WindowsUserManagerDialog_10();

	/**
	 * Single keys for helper classes such as WorldXmlDS and DataSourceEditDialog are declared
	 * beside the screen keys and resolved in the same way.
	 */
	String WorldXmlDS_1();

	String DataSourceEditDialog_1();

	String DepartmentEditDialog_1();

	String DepartmentEditDialog_2();

	String DepartmentEditDialog_3();

	String DepartmentEditDialog_4();

	String DepartmentEditDialog_5();

	String DeptUserTree_1();

	String DeptUserTree_2();

	String DeptUserTree_3();

	String PolicyEditDialog_1();

	String PolicyEditDialog_2();

	String PolicyEditDialog_3();

	String PolicyEditDialog_4();

	String PolicyEditDialog_5();

	/**
	 * RegExpValidatorUtil and SessionValidUtil messages take no parameters. The caller adds no
	 * detail to them.
	 */
	String RegExpValidatorUtil_1();

	String RegExpValidatorUtil_2();

	String RegExpValidatorUtil_3();

	String SessionValidUtil_1();

	String SessionValidUtil_2();

	/**
	 * From here the SysLogUtil messages take arguments. The first declared parameter always maps
	 * to {0}, whatever its name, and the parameter names are not used in lookup.
	 */
	String SysLogUtil_1(String dn);

	/**
	 * Two arguments: dn fills {0} and oldConfig fills {1}. A translation may print {1} before {0}
	 * without any change to callers.
	 */
	String SysLogUtil_2(String dn, String oldConfig);

	String SysLogUtil_3(String dn);

	String SysLogUtil_6();

	String SysLogUtil_7();

	String SysLogUtil_8(String dn, String oldConfig);

	String SysLogUtil_10(String dn);

	String SysLogUtil_11(String dn);

	String SysLogUtil_12(String dn);

	/**
	 * Three arguments: dn at {0}, oldConfig at {1}, newConfig at {2}. Swapping the declared order
	 * would silently change which value appears where in every locale.
	 */
	String SysLogUtil_14(String dn, String oldConfig, String newConfig);

	/**
	 * dn fills {0}, and depts fills {1} as one string, so any joining of several departments
	 * happens before the call.
	 */
	String SysLogUtil_17(String dn, String depts);

	String SysLogUtil_19(String dn, String suffnames);

	String SysLogUtil_20();

	/**
	 * Here oldConfig is the only parameter, so it fills {0}, not {1} as in the two-argument
	 * messages. Placeholder indices follow each method's own parameter list.
	 */
	String SysLogUtil_21(String oldConfig);

	String SysLogUtil_22(String oldConfig);

	String SysLogUtil_23(String oldConfig);

	String SysLogUtil_24(String oldConfig);

	String SysLogUtil_25(String oldConfig);

	String SysLogUtil_26(String oldConfig);

	String SysLogUtil_27(String oldConfig);

	String SysLogUtil_28(String oldConfig);

	String SysLogUtil_29(String oldConfig);

	String SysLogUtil_30(String oldConfig);

	/**
	 * newConfig alone maps to {0}. The same name takes a different index depending on the
	 * signature it appears in.
	 */
	String SysLogUtil_31(String newConfig);

	String SysLogUtil_32(String newConfig);

	String SysLogUtil_34(String newConfig);

	String SysLogUtil_35(String dn, String oldConfig);

	String SysLogUtil_37(String dn, String oldConfig, String newConfig);

	String SysLogUtil_38(String dn);

	String SysLogUtil_40();

	String SysLogUtil_41(String dn);

	String SysLogUtil_42(String dn, String oldConfig, String newConfig);

	String SysLogUtil_43(String dn);

	String SysLogUtil_44(String dn, String oldConfig, String newConfig);

	String SysLogUtil_45(String dn);

	String SysLogUtil_46(String dn, String oldConfig, String newConfig);

	String SysLogUtil_49(String dn);

	String SysLogUtil_50(String dn, String oldConfig);

	String SysLogUtil_51(String oldConfig);

	String SysLogUtil_52(String oldConfig);

	String SysLogUtil_53(String oldConfig);

	String SysLogUtil_54(String oldConfig);

	/**
	 * department fills {0} and contain fills {1}. Both are plain strings, so any yes or no wording
	 * for contain is supplied by the caller.
	 */
	String SysLogUtil_55(String department, String contain);

	String SysLogUtil_57(String dn);

	String SysLogUtil_58(String dn, String oldConfig);

	String SysLogUtil_59(String dn, String oldConfig);

	String SysLogUtil_61(String dn, String oldConfig);

	String SysLogUtil_62(String dn, String description);

	String SysLogUtil_63(String description);

	/**
	 * name fills {0} and account fills {1}.
	 */
	String SysLogUtil_64(String name, String account);

	String SysLogUtil_65(String description);

	String SysLogUtil_66(String description);

	String SysLogUtil_67();

	String SysLogUtil_68();

	String SysLogUtil_69();

	String SysLogUtil_70();

	String SysLogUtil_71();

	String SysLogUtil_74();

	String SysLogUtil_75(String oldConfig);

	String SysLogUtil_76(String dn, String newConfig);

	String SysLogUtil_77(String oldConfig);

	String SysLogUtil_78();

	String SysLogUtil_79();

	/**
	 * dn fills {0} and policyDn fills {1}.
	 */
	String SysLogUtil_80(String dn, String policyDn);

	String SysLogUtil_82(String dn, String newConfig);

	String SysLogUtil_83(String oldConfig);

	String SysLogUtil_84(String dn, String newConfig);

	/**
	 * newConfig fills {0}. As with every entry here, this key must also be present in the default
	 * properties file for the module to compile.
	 */
	String SysLogUtil_86(String newConfig);
}
