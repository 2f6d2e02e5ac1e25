package com.dalvatia.core.code.service;

import com.dalvatia.core.code.entity.Code;

import java.util.List;

/**
 * CodeService Manager
 */
public interface CodeService {

	/**
	 * 通过pcode获取codes
	 * 
	 * @return List code
	 */
	List<Code> findByPcode(String pcode);

	/**
	 * 通过pid获取codes
	 * 
	 * @return List code
	 */
	List<Code> findByPid(String pid);

	/**
	 * 通过pid获取有效codes
	 * 
	 * @return List code
	 */
	List<Code> findValidCodesByPid(String pid);

	/**
	 * 通过主键获取code
	 * 
	 * @return code
	 */
	Code findOne(String id);

	/**
	 * 通过key获取code
	 * 
	 * @param code
	 * @return code
	 */
	Code findByCode(String code);

	/**
	 * 保存
	 * 
	 * @param t
	 * @return t
	 */
	Code save(Code t);

	/**
	 * 删除
	 * 
	 * @param ids
	 * @return result
	 */
	String delete(String... ids);
}
