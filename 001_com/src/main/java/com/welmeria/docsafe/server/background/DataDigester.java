/*
 * Turns XML record documents into Java objects through Commons Digester: the root element's name,
 * such as t_s_command or t_r_apply, selects a class whose instance is created when that element
 * opens, and the child elements feed setter calls on that instance. The rules are registered
 * lazily by configure, which each public parse overload runs before it delegates to the inherited
 * Digester parse. The configured flag keeps that registration to a single pass per instance. The
 * patterns have no wildcard, so they match only when the record element is the document root.
 * parse then returns that root object, or null when no pattern matched the root.
 */
package com.welmeria.docsafe.server.background;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.commons.digester.Digester;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 一个Digester类负责XML文档到Java对象的转化
 * 
 */

public class DataDigester extends Digester {
	
	/**
	 * Set once configure has registered the rules. Without it, a second parse on the same instance
	 * would append every rule again, and each setter would then fire twice per element.
	 */
	protected boolean configured = false;

	/**
	 * Class names in these fields are loaded by reflection only when a matching element opens, so
	 * a misspelt name fails during parsing, not at construction. configure copies the values into
	 * its rules, so changing a field after the first parse has no effect.
	 */
	protected String T_S_COMMANDClass = "com.welmeria.docsafe.server.background.recordtime.T_S_COMMAND";
	
	protected String T_S_MACHINEINFOClass = "com.welmeria.docsafe.server.background.recordtime.T_S_MACHINEINFO";
	
	protected String T_R_RUNClass = "com.welmeria.docsafe.server.background.recordtime.T_R_RUN";

	protected String T_R_REMOTEBACKClass = "com.welmeria.docsafe.server.background.recordtime.T_R_REMOTEBACK";

	protected String T_R_DOCUMENTClass = "com.welmeria.docsafe.server.background.recordtime.T_R_DOCUMENT";

	protected String T_R_DOCMAILClass = "com.welmeria.docsafe.server.background.recordtime.T_R_DOCMAIL";

	protected String T_R_DESTORYClass = "com.welmeria.docsafe.server.background.recordtime.T_R_DESTORY";

	protected String T_R_APPLYClass = "com.welmeria.docsafe.server.background.recordtime.T_R_APPLY";

	protected String T_R_AUTHORIZEAClass = "com.welmeria.docsafe.server.background.recordtime.T_R_AUTHORIZEA";

	protected String T_S_BINDUSERClass = "com.welmeria.docsafe.server.background.recordtime.T_S_BINDUSER";

	protected String T_S_USERClass = "com.welmeria.docsafe.server.background.recordtime.T_S_USER";
	
	protected String T_S_ISAUTHClass = "com.welmeria.docsafe.server.background.recordtime.T_S_ISAUTH";
	
	protected String T_R_PRINTClass = "com.welmeria.docsafe.server.background.recordtime.T_R_PRINT";
	
	protected String T_S_MACClass = "com.welmeria.docsafe.server.background.recordtime.T_S_MAC";
	
	protected String T_R_MOVEINFOClass = "com.welmeria.docsafe.server.background.recordtime.T_R_MOVEINFO";
	
	protected String T_R_PROCESSClass = "com.welmeria.docsafe.server.background.recordtime.T_R_PROCESS";
	
	protected String T_R_ALLENCRYPTClass = "com.welmeria.docsafe.server.background.recordtime.T_R_ALLENCRYPT";

	protected String T_S_DEPARTMENTClass = "com.welmeria.docsafe.server.background.recordtime.T_S_DEPARTMENT";
	
	protected String T_S_WINDOWSUSERClass = "com.welmeria.docsafe.server.background.recordtime.T_S_WINDOWSUSER";
	
	/**
	 * Each overload configures first because the inherited parse methods apply whatever rules are
	 * registered at that moment, and a fresh instance has none.
	 */
	public Object parse(File file) throws IOException, SAXException {
		this.configure();
		return super.parse(file);
	}

	public Object parse(InputSource input) throws IOException, SAXException {
		this.configure();
		return super.parse(input);
	}

	public Object parse(InputStream input) throws IOException, SAXException {
		this.configure();
		return super.parse(input);
	}

	public Object parse(String uri) throws IOException, SAXException {
		this.configure();
		return super.parse(uri);
	}

	public Object parse(Reader reader) throws IOException, SAXException {
		this.configure();
		return super.parse(reader);
	}

	/**
	 * A setter registered with zero parameters receives the element's body text as one String when
	 * that element closes. A setter with N parameters takes its arguments from addCallParam rules
	 * on child elements, indexed 0 to N-1, and is invoked when the enclosing element closes, with
	 * null in any slot whose child element was absent.
	 */
	protected void configure() {
		if (configured) {
			return;
		}

		// Set up rules for command records
		addObjectCreate("t_s_command", T_S_COMMANDClass);
		// Each setter runs once per matching child element. If an element is missing, its setter
		// is simply not called, and the object keeps whatever default its class gives.
		addCallMethod("t_s_command/c_time", "setC_time", 0);
		addCallMethod("t_s_command/c_commandid", "setC_commandid", 0);
		addCallMethod("t_s_command/c_module", "setC_module", 0);
		addCallMethod("t_s_command/c_desc", "setC_desc", 0);
		addCallMethod("t_s_command/c_status", "setC_status", 0);

		// Only a document whose root is t_s_machineinfo matches these rules; the same element
		// nested under a wrapper root matches none of them.
		addObjectCreate("t_s_machineinfo", T_S_MACHINEINFOClass);
		addCallMethod("t_s_machineinfo/c_time", "setC_time", 0);
		addCallMethod("t_s_machineinfo/c_name", "setC_name", 0);
		addCallMethod("t_s_machineinfo/c_oper", "setC_oper", 0);
		addCallMethod("t_s_machineinfo/c_cpu", "setC_cpu", 0);
		addCallMethod("t_s_machineinfo/c_mem", "setC_mem", 0);
		// Called once per c_ls entry, so a machine listing two interfaces produces two setC_ipmac
		// calls, each with that entry's ip and mac text as arguments 0 and 1.
		addCallMethod("t_s_machineinfo/c_ipmac/c_ls", "setC_ipmac", 2);
		addCallParam("t_s_machineinfo/c_ipmac/c_ls/c_ip", 0);
		addCallParam("t_s_machineinfo/c_ipmac/c_ls/c_mac", 1);
		addCallMethod("t_s_machineinfo/c_clientver", "setC_clientver", 0);
		addCallMethod("t_s_machineinfo/c_serial", "setC_serial", 0);
	
		addObjectCreate("t_r_run", T_R_RUNClass);
		addCallMethod("t_r_run/c_time", "setC_time", 0);
		addCallMethod("t_r_run/c_desc", "setC_desc", 0);
		addCallMethod("t_r_run/c_type", "setC_type", 0);
		addCallMethod("t_r_run/c_level", "setC_level", 0);

		addObjectCreate("t_r_remoteback", T_R_REMOTEBACKClass);
		addCallMethod("t_r_remoteback/c_time", "setC_time", 0);
		addCallMethod("t_r_remoteback/c_ownuserid", "setC_ownuserid", 0);
		addCallMethod("t_r_remoteback/c_modifyid", "setC_modifyid", 0);
		addCallMethod("t_r_remoteback/c_filepath", "setC_filepath", 0);
		addCallMethod("t_r_remoteback/c_dense", "setC_dense", 0);
		addCallMethod("t_r_remoteback/c_windowsuser", "setC_windowsuser", 0);
		
		// A document record takes the widest set of single-value setters; any subset of these
		// children may appear, in any order.
		addObjectCreate("t_r_document", T_R_DOCUMENTClass);
		addCallMethod("t_r_document/c_time", "setC_time", 0);
		addCallMethod("t_r_document/c_userid", "setC_userid", 0);
		addCallMethod("t_r_document/c_ownuserid", "setC_ownuserid", 0);
		addCallMethod("t_r_document/c_modifyid", "setC_modifyid", 0);
		addCallMethod("t_r_document/c_filepath", "setC_filepath", 0);
		addCallMethod("t_r_document/c_dense", "setC_dense", 0);
		addCallMethod("t_r_document/c_doctype", "setC_doctype", 0);
		addCallMethod("t_r_document/c_windowsuser", "setC_windowsuser", 0);
		addCallMethod("t_r_document/c_status", "setC_status", 0);
		addCallMethod("t_r_document/c_desc", "setC_desc", 0);
		addCallMethod("t_r_document/c_oper", "setC_oper", 0);
		addCallMethod("t_r_document/c_procpath", "setC_procpath", 0);
		addCallMethod("t_r_document/c_renamepath", "setC_renamepath", 0);
		addCallMethod("t_r_document/c_docid", "setC_docid", 0);
		
		addObjectCreate("t_r_docmail", T_R_DOCMAILClass);
		addCallMethod("t_r_docmail/c_time", "setC_time", 0);
		addCallMethod("t_r_docmail/c_userid", "setC_userid", 0);
		addCallMethod("t_r_docmail/c_ownuserid", "setC_ownuserid", 0);
		addCallMethod("t_r_docmail/c_modifyid", "setC_modifyid", 0);
		addCallMethod("t_r_docmail/c_filepath", "setC_filepath", 0);
		addCallMethod("t_r_docmail/c_dense", "setC_dense", 0);
		addCallMethod("t_r_docmail/c_doctype", "setC_doctype", 0);
		addCallMethod("t_r_docmail/c_windowsuser", "setC_windowsuser", 0);
		addCallMethod("t_r_docmail/c_mode", "setC_mode", 0);
		
		// The element is t_r_destroy while the class field is T_R_DESTORYClass; input must use the
		// XML name given here, not the field's spelling.
		addObjectCreate("t_r_destroy", T_R_DESTORYClass);
		addCallMethod("t_r_destroy/c_time", "setC_time", 0);
		addCallMethod("t_r_destroy/c_userid", "setC_userid", 0);
		addCallMethod("t_r_destroy/c_ownuserid", "setC_ownuserid", 0);
		addCallMethod("t_r_destroy/c_modifyid", "setC_modifyid", 0);
		addCallMethod("t_r_destroy/c_filepath", "setC_filepath", 0);
		addCallMethod("t_r_destroy/c_dense", "setC_dense", 0);
		addCallMethod("t_r_destroy/c_doctype", "setC_doctype", 0);
		addCallMethod("t_r_destroy/c_windowsuser", "setC_windowsuser", 0);
		addCallMethod("t_r_destroy/c_status", "setC_status", 0);
		
		addObjectCreate("t_r_apply", T_R_APPLYClass);
		addCallMethod("t_r_apply/c_applyid", "setC_applyid", 0);
		addCallMethod("t_r_apply/c_time", "setC_time", 0);
		addCallMethod("t_r_apply/c_status", "setC_status", 0);
		addCallMethod("t_r_apply/c_userid", "setC_userid", 0);
		addCallMethod("t_r_apply/c_type", "setC_type", 0);
		addCallMethod("t_r_apply/c_reason", "setC_reason", 0);
		// approvalname and approvalid are read from children of c_approval and passed together as
		// (name, id) when c_approval closes.
		addCallMethod("t_r_apply/c_approval", "setC_approval", 2);
		addCallParam("t_r_apply/c_approval/approvalname", 0);
		addCallParam("t_r_apply/c_approval/approvalid", 1);
		addCallMethod("t_r_apply/c_curnode", "setC_curnode", 0);
		
		addCallMethod("t_r_apply/applydecrypt", "setApplydecrypt", 0);
		
		// One setC_node call per node entry under c_nodels, with eight String arguments in the
		// order of the param rules below.
		addCallMethod("t_r_apply/c_nodels/ls", "setC_node", 8);
		addCallParam("t_r_apply/c_nodels/ls/nodename", 0);
		addCallParam("t_r_apply/c_nodels/ls/nodeid", 1);
		addCallParam("t_r_apply/c_nodels/ls/nodeno", 2);
		addCallParam("t_r_apply/c_nodels/ls/usernum", 3);
		addCallParam("t_r_apply/c_nodels/ls/selectuser", 4);
		addCallParam("t_r_apply/c_nodels/ls/rules", 5);
		addCallParam("t_r_apply/c_nodels/ls/termapproval", 6);
		addCallParam("t_r_apply/c_nodels/ls/approvaldecrypt", 7);
		// The user rule sits inside a node entry, so each user entry fires setC_node_user as it
		// closes, before the enclosing node's setC_node. Example: a node with users A and B yields
		// setC_node_user(A…), setC_node_user(B…), then setC_node(node…), all on the same apply
		// object.
		addCallMethod("t_r_apply/c_nodels/ls/userls/ls", "setC_node_user", 7);
		addCallParam("t_r_apply/c_nodels/ls/userls/ls/username", 0);
		addCallParam("t_r_apply/c_nodels/ls/userls/ls/userid", 1);
		addCallParam("t_r_apply/c_nodels/ls/userls/ls/status", 2);
		addCallParam("t_r_apply/c_nodels/ls/userls/ls/approvaltime", 3);
		addCallParam("t_r_apply/c_nodels/ls/userls/ls/approvalreason", 4);
		addCallParam("t_r_apply/c_nodels/ls/userls/ls/isselectuser", 5);
		// termapproval occurs at both node and user level; the full paths differ, so each value
		// lands only in slot 6 of its own call.
		addCallParam("t_r_apply/c_nodels/ls/userls/ls/termapproval", 6);
		
		// One setC_filels call per file entry, with nine arguments in the order listed below.
		addCallMethod("t_r_apply/c_filels/ls", "setC_filels", 9);
		addCallParam("t_r_apply/c_filels/ls/ownuserid", 0);
		addCallParam("t_r_apply/c_filels/ls/modifyid", 1);
		addCallParam("t_r_apply/c_filels/ls/filepath", 2);
		addCallParam("t_r_apply/c_filels/ls/dense", 3);
		addCallParam("t_r_apply/c_filels/ls/doctype", 4);
		addCallParam("t_r_apply/c_filels/ls/hash", 5);
		addCallParam("t_r_apply/c_filels/ls/docid", 6);
		addCallParam("t_r_apply/c_filels/ls/filesize", 7);
		addCallParam("t_r_apply/c_filels/ls/modifytime", 8);
		
		// setC_offline fires once, when c_offline closes. begin and end occur under both date and
		// time, and their distinct paths map them to slots 4,5 and 6,7 respectively.
		addCallMethod("t_r_apply/c_offline", "setC_offline", 8);
		addCallParam("t_r_apply/c_offline/offlinepermiss/enown", 0);
		addCallParam("t_r_apply/c_offline/offlinepermiss/enshare", 1);
		addCallParam("t_r_apply/c_offline/offlinepermiss/enauth", 2);
		addCallParam("t_r_apply/c_offline/offlinetime", 3);
		addCallParam("t_r_apply/c_offline/date/begin", 4);
		addCallParam("t_r_apply/c_offline/date/end", 5);
		addCallParam("t_r_apply/c_offline/time/begin", 6);
		addCallParam("t_r_apply/c_offline/time/end", 7);
		
		// setC_outward fires at the close of c_outward, after every lstodmauth entry inside it has
		// already produced its own calls.
		addCallMethod("t_r_apply/c_outward", "setC_outward", 9);
		addCallParam("t_r_apply/c_outward/print", 0);
		addCallParam("t_r_apply/c_outward/onlyread", 1);
		addCallParam("t_r_apply/c_outward/usecount", 2);
		addCallParam("t_r_apply/c_outward/useminute", 3);
		addCallParam("t_r_apply/c_outward/displayperm", 4);
		addCallParam("t_r_apply/c_outward/validdateb", 5);
		addCallParam("t_r_apply/c_outward/validdatee", 6);
		addCallParam("t_r_apply/c_outward/internettime", 7);
		addCallParam("t_r_apply/c_outward/keytype", 8);
		
		// For each authorization entry, its lstdesc entries trigger setC_outward_odmauth_desc
		// first. setC_outward_odmauth then runs with authtype and psd when the entry itself
		// closes.
		addCallMethod("t_r_apply/c_outward/lstodmauth/ls", "setC_outward_odmauth", 2);		
		addCallParam("t_r_apply/c_outward/lstodmauth/ls/authtype", 0);
		addCallParam("t_r_apply/c_outward/lstodmauth/ls/psd", 1);
		addCallMethod("t_r_apply/c_outward/lstodmauth/ls/lstdesc/ls", "setC_outward_odmauth_desc", 1);
		addCallParam("t_r_apply/c_outward/lstodmauth/ls/lstdesc/ls/desc", 0);
		
		addObjectCreate("t_r_authorizea", T_R_AUTHORIZEAClass);
		addCallMethod("t_r_authorizea/c_time", "setC_time", 0);
		addCallMethod("t_r_authorizea/c_authid", "setC_authid", 0);
		addCallMethod("t_r_authorizea/c_ownuserid", "setC_ownuserid", 0);
		addCallMethod("t_r_authorizea/c_modifyid", "setC_modifyid", 0);
		addCallMethod("t_r_authorizea/c_filepath", "setC_filepath", 0);
		addCallMethod("t_r_authorizea/c_docid", "setC_docid", 0);
		addCallMethod("t_r_authorizea/c_filesize", "setC_filesize", 0);
		addCallMethod("t_r_authorizea/c_modifytime", "setC_modifytime", 0);
		addCallMethod("t_r_authorizea/c_dense", "setC_dense", 0);
		addCallMethod("t_r_authorizea/c_doctype", "setC_doctype", 0);
		// One setC_authtar call per ls under c_authtar, with the co and ty text as the two
		// arguments.
		addCallMethod("t_r_authorizea/c_authtar/ls", "setC_authtar", 2);
		addCallParam("t_r_authorizea/c_authtar/ls/co", 0);
		addCallParam("t_r_authorizea/c_authtar/ls/ty", 1);
		// docperm is a single element, so setC_docperm runs once per record with all nine
		// permission values; any absent child arrives as null.
		addCallMethod("t_r_authorizea/docperm", "setC_docperm", 9);
		addCallParam("t_r_authorizea/docperm/perm", 0);
		addCallParam("t_r_authorizea/docperm/opencount", 1);
		addCallParam("t_r_authorizea/docperm/printcount", 2);
		addCallParam("t_r_authorizea/docperm/printcopies", 3);
		addCallParam("t_r_authorizea/docperm/validdateb", 4);
		addCallParam("t_r_authorizea/docperm/validdatee", 5);
		addCallParam("t_r_authorizea/docperm/validtimeb", 6);
		addCallParam("t_r_authorizea/docperm/validtimee", 7);
		addCallParam("t_r_authorizea/docperm/dense", 8);
		addCallMethod("t_r_authorizea/c_windowsuser", "setC_windowsuser", 0);
		addCallMethod("t_r_authorizea/c_isupload", "setC_isupload", 0);
		
		addObjectCreate("t_s_binduser", T_S_BINDUSERClass);
		addCallMethod("t_s_binduser/c_username", "setC_username", 0);
		addCallMethod("t_s_binduser/c_pwd", "setC_pwd", 0);
		addCallMethod("t_s_binduser/c_depid", "setC_depid", 0);
		
		addObjectCreate("t_s_user", T_S_USERClass);
		addCallMethod("t_s_user/c_username", "setC_username", 0);
		addCallMethod("t_s_user/c_userid", "setC_userid", 0);
		addCallMethod("t_s_user/c_pwd", "setC_pwd", 0);
		addCallMethod("t_s_user/c_type", "setC_type", 0);
		
		addObjectCreate("t_s_isauth", T_S_ISAUTHClass);
		addCallMethod("t_s_isauth/c_docid", "setC_docid", 0);
		addCallMethod("t_s_isauth/c_userid", "setC_userid", 0);
		
		addObjectCreate("t_r_print", T_R_PRINTClass);
		addCallMethod("t_r_print/c_time", "setC_time", 0);
		addCallMethod("t_r_print/c_documentname", "setC_documentname", 0);
		addCallMethod("t_r_print/c_printername", "setC_printername", 0);
		addCallMethod("t_r_print/c_machinename", "setC_machinename", 0);
		addCallMethod("t_r_print/c_username", "setC_username", 0);
		addCallMethod("t_r_print/c_status", "setC_status", 0);
		addCallMethod("t_r_print/c_totalpages", "setC_totalpages", 0);
		addCallMethod("t_r_print/c_pagesprinted", "setC_pagesprinted", 0);
		addCallMethod("t_r_print/c_filesize", "setC_filesize", 0);
		addCallMethod("t_r_print/c_sharename", "setC_sharename", 0);
		addCallMethod("t_r_print/c_portname", "setC_portname", 0);
		addCallMethod("t_r_print/c_windowsuser", "setC_windowsuser", 0);
		
		addObjectCreate("t_s_mac", T_S_MACClass);
		// Digester skips a one-parameter call whose parameter never received a value, so a c_ls
		// entry without c_mac produces no setC_mac call.
		addCallMethod("t_s_mac/c_ls", "setC_mac", 1);
		addCallParam("t_s_mac/c_ls/c_mac", 0);
		addCallMethod("t_s_mac/c_serial", "setC_serial", 0);
		
		addObjectCreate("t_r_moveinfo", T_R_MOVEINFOClass);
		addCallMethod("t_r_moveinfo/c_time", "setC_time", 0);
		addCallMethod("t_r_moveinfo/c_label", "setC_label", 0);
		addCallMethod("t_r_moveinfo/c_serialno", "setC_serialno", 0);
		addCallMethod("t_r_moveinfo/c_size", "setC_size", 0);
		addCallMethod("t_r_moveinfo/c_keeper", "setC_keeper", 0);
		addCallMethod("t_r_moveinfo/c_dense", "setC_dense", 0);
		addCallMethod("t_r_moveinfo/c_type", "setC_type", 0);
		addCallMethod("t_r_moveinfo/c_password", "setC_password", 0);
		addCallMethod("t_r_moveinfo/c_uuid", "setC_uuid", 0);
		addCallMethod("t_r_moveinfo/c_depid", "setC_depid", 0);
		
		addObjectCreate("t_r_process", T_R_PROCESSClass);
		addCallMethod("t_r_process/c_time", "setC_time", 0);
		addCallMethod("t_r_process/c_name", "setC_name", 0);
		addCallMethod("t_r_process/c_path", "setC_path", 0);
		addCallMethod("t_r_process/c_filesize", "setC_filesize", 0);
		addCallMethod("t_r_process/c_fileversion", "setC_fileversion", 0);
		addCallMethod("t_r_process/c_hash", "setC_hash", 0);
		
		// These three setters take raw body text; the String values are passed as is, and any
		// conversion is left to the record class.
		addObjectCreate("t_r_allencrypt", T_R_ALLENCRYPTClass);
		addCallMethod("t_r_allencrypt/c_time", "setC_time", 0);
		addCallMethod("t_r_allencrypt/c_userid", "setC_userid", 0);
		addCallMethod("t_r_allencrypt/c_status", "setC_status", 0);
		
		// The root element t_dazzle yields the class named by T_S_DEPARTMENTClass, and each ls
		// child calls setDeptList with its na, par and ty text.
		addObjectCreate("t_dazzle", T_S_DEPARTMENTClass);
		addCallMethod("t_dazzle/ls", "setDeptList", 3);
		addCallParam("t_dazzle/ls/na", 0);
		addCallParam("t_dazzle/ls/par", 1);
		addCallParam("t_dazzle/ls/ty", 2);
		
		addObjectCreate("t_s_windowsuser", T_S_WINDOWSUSERClass);
		addCallMethod("t_s_windowsuser/windowsusername", "setWindowsusername", 0);
		addCallMethod("t_s_windowsuser/ssid", "setSsid", 0);
		
		// Set only after every rule is registered.
		configured = true;
	}
	
}
