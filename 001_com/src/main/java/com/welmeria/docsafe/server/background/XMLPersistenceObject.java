package com.welmeria.docsafe.server.background;

/**
 * 持久化XML对象的基类
 * 
 */
public abstract class XMLPersistenceObject{

	/**
     * 将XML内容插入数据库
     */
    public abstract void insertIntoDB();

}
