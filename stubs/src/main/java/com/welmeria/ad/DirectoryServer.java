package com.welmeria.ad;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldif.LDIFReader;

/**
 * Stand-in for the Active Directory server that the console's LDAP code (LdapUtil: 2_7's connection test,
 * 2_1's sync, the nightly sync) talks to; a program of its own, not part of the web app. UnboundID's
 * in-memory directory server listens on the port given as the argument and holds directory.ldif (beside
 * this class). As Active Directory does, it takes the bind name "domain\account": the domain is the first
 * DC of the directory's base, the account the sAMAccountName of an entry, the password its userPassword.
 */
public class DirectoryServer {

	public static void main(String[] args) throws Exception {
		final String base = "DC=example,DC=com";
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base);
		// uSNCreated, userPrincipalName, sAMAccountName are Active Directory's, not in the standard schema
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", Integer.parseInt(args[0])));
		final InMemoryDirectoryServer[] server = new InMemoryDirectoryServer[1];
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				SimpleBindRequest bind = request.getRequest();
				String[] name = bind.getBindDN().split("\\\\", 2);
				if (name.length < 2 || !name[0].equalsIgnoreCase("example"))
					return;
				SearchResultEntry account = server[0].searchForEntry(base, SearchScope.SUB, Filter.createEqualityFilter("sAMAccountName", name[1]));
				if (account != null)
					request.setRequest(new SimpleBindRequest(account.getDN(), bind.getPassword().getValue()));
			}
		});
		server[0] = new InMemoryDirectoryServer(config);
		server[0].importFromLDIF(true, new LDIFReader(DirectoryServer.class.getResourceAsStream("directory.ldif")));
		server[0].startListening();
		System.out.println("Directory " + base + " (" + server[0].countEntries() + " entries) on ldap://localhost:" + server[0].getListenPort());
		Thread.currentThread().join();
	}
}
