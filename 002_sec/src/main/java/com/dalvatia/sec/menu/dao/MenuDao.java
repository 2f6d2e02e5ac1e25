package com.dalvatia.sec.menu.dao;

import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.sec.common.SecRepository;
import com.dalvatia.sec.menu.entity.MenuEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

/**
 * 菜单持久层接口。
 * 
 * @ClassName: MenuDao
 */
public interface MenuDao extends SecRepository<MenuEntity, String> {
    /**
     * 根据ID列表查找菜单，按序号升序排序。
     * 
     * @param ids
     * @return 菜单列表。
     */
    public List<Menu> findByIdInOrderBySortnoAsc(String... ids);

    /**
     * 根据父ID按序号升序排序返回菜单列表。
     * 
     * @param pid
     *            父ID
     * @return 菜单列表。
     */
    public List<Menu> findByPidOrderBySortnoAsc(String pid);

    /**
     * 根据父节点ID，分页查找菜单实体
     * 
     * @param pid
     * @param pageable
     * @return 菜单分页结果。
     */
    @Query("select m from MenuEntity m where m.pid =?1")
    public Page<Menu> findByPid(String pid, Pageable pageable);

    /**
     * 根据父ID按序号升序查找有效菜单列表。valid为"Y"。
     * 
     * @param pid
     *            父ID
     * @return 菜单列表。
     */
    @Query("SELECT m from MenuEntity m  where m.pid =?1 and m.valid='Y' order by m.sortno asc")
    public List<Menu> findValidMenusByPid(String pid);

}
