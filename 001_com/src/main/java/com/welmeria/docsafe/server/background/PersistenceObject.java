package com.welmeria.docsafe.server.background;

/**
 * 持久化对象的基类，它持久化自己到数据库中
 * 
 */
public abstract class PersistenceObject {
    /**
     * 插入对象到数据库中
     * @param machineno client的机器id
     */
    public abstract void insertIntoDB(String machineno);
}
