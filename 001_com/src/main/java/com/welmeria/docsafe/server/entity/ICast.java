/*
 * Interface pairing a raw-Map value setter with a parameterless cast method.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Map;

/**
 * 实体类名字转换
 */
public interface ICast {
	@SuppressWarnings("rawtypes")
	public void setValue(Map oValue);

	public void cast();
}
