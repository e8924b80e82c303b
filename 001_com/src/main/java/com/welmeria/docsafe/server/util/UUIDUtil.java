/*
 * Produces a random UUID string in upper case, wrapped in curly braces.
 */
package com.welmeria.docsafe.server.util;

import java.util.UUID;

public class UUIDUtil
    {
	public static String getUUID()
	    {
	    String uuid=java.util.UUID.randomUUID().toString();
            uuid="{"+uuid+"}";
	    return uuid.toUpperCase();
	    }
    }
