/*
 * Repository for announcements, adding the home-page query of announcements a given user can see.
 */
package com.xt.gkoa.grsw.gggl.dao;

import com.xt.gkoa.grsw.gggl.entity.GgglEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * queryGggl keeps sent (send_status '1'), undeleted rows that have an undeleted range row for the
 * user, sorts by top date descending with undated rows last, then returns at most six.
 */
public  interface GgglDao extends SecRepository<GgglEntity,String> {

    /**
     * 个人事务中主页获取关注的公告信息
     * @param userid
     * @return
     */
    @Query(value = "select * from (" +
            "select * from T_OA_GGGL t where t.send_status='1' and t.record_status='0' and exists( " +
            "select 1 from t_oa_ggfw b where t.id = b.ggid and b.record_status = 0 and b.ggr = ?1) " +
            " order by nvl(to_char(top_Date,'yyyymmdd hh24:mi:ss'),0) desc) where rownum<7 ",
            nativeQuery = true)
    List<GgglEntity> queryGggl(String userid);

}
