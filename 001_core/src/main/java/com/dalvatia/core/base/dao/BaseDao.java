package com.dalvatia.core.base.dao;

/**
 * The Class BaseDao <br>
 * 抽象类
 */
public abstract class BaseDao {

}
