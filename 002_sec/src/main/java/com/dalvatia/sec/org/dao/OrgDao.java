package com.dalvatia.sec.org.dao;

import com.dalvatia.core.org.entity.Org;
import com.dalvatia.sec.common.SecRepository;
import com.dalvatia.sec.org.entity.OrgEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

/**
 * 数据持化操作
 */
public interface OrgDao extends SecRepository<OrgEntity, String>{
	
	/**
	 * 根据机构编号查询机构
	 * @param code
	 * @return
	 */
	List<Org> findByCode(String code);
	
	/**
	 * 根据子机构编号查询上级机构
	 * @param code
	 * @return
	 */
	@Query("SELECT t FROM OrgEntity t  WHERE INSTR(?1,t.code)=1 and code<>?1 and t.valid='Y'")
	List<Org> findBySubCode(String code);
	
	/**
	 * 根据上级机构编码模糊查询子机构
	 * @param code
	 * @return
	 */
	List<Org> findByCodeLike(String code);
	
	/**
	 * 根据父机构id查询子机构
	 * @param pid
	 * @return
	 */
	List<Org> findByPid(String pid);
	
	/**
	 * 根据父机构查询下级机构数据,已分页
	 * @param pid
	 * @return
	 */
	Page<Org> findByPid(String pid,Pageable pagealbe);
	
	/**
	 *根据父机构ID查询有效的子机构
	 * @param pid
	 * @return
	 */
	@Query("SELECT m FROM OrgEntity m  WHERE m.pid =?1 and m.valid='Y' order by m.sortno asc")
	List<Org> findValidOrgsByPid(String pid);
	
}
