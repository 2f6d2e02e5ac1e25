/*
 * Provides a SOAP address-book service. Contacts (TxlEntity through TxlService) can be listed,
 * saved, logically deleted and fetched by id, and contact groups (ZmEntity through ZmService) can
 * be listed and saved for each user. Listing builds a JPA Specification that keeps the caller's
 * records whose recordStatus is not "9", optionally filtered by name, and pages them through
 * QueryService sorted by sortno. Each operation wraps its work in a try block and reports any
 * exception as result code "3".
 */
package com.xt.gkoa.common.webservices;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.WsResult;
import com.xt.gkoa.grsw.zm.entity.ZmEntity;
import com.xt.gkoa.grsw.zm.service.ZmService;
import com.xt.gkoa.grsw.zm.vo.ZmVo;
import com.xt.gkoa.txl.entity.TxlEntity;
import com.xt.gkoa.txl.service.TxlService;
import com.xt.gkoa.txl.vo.TxlVo;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.jws.WebService;
import javax.xml.ws.RequestWrapper;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;

@WebService(targetNamespace = "http://webservices.common.gkoa.xt.com/", portName = "TxlServicesPort", serviceName = "TxlService")
public class TxlWebService extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;

	@Autowired
	private TxlService txlService;

	@Autowired
	private QueryService query;

	@Autowired
	private ZmService zmService;

	/**
	 * 根据名字和用户查询通讯录信息
	 * @param page
	 * @param lxrname
	 * @param uid
	 * @return
	 */
	public WsResult queryAll(SimplePageRequest page,final String lxrname, final String uid) {

		WsResult ws = new WsResult();
		try {
			// Name matching is case-insensitive and matches anywhere in the name. Both the column
			// and the search text are upper-cased, and the text is wrapped in %, so "li" matches
			// "OLIVER". An empty name adds no filter.
			Specification<TxlEntity> spec = new Specification<TxlEntity>() {
				@Override
				public Predicate toPredicate(Root<TxlEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					if (!StringUtils.isEmpty(lxrname)) {
						list.add(cb.like(cb.upper(root.get("name").as(String.class)),
								"%" + lxrname.toUpperCase() + "%"));
					}
					// Records with status "9" are excluded, and only rows owned by uid are
					// returned.
					list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
					list.add(cb.equal(root.get("userid").as(String.class), uid));

					return cb.and(list.toArray(new Predicate[0]));
				}
			};
			// The caller's sort settings are overwritten, so results always come back ascending by
			// sortno.
			page.setOrder("asc");
			page.setSort("sortno");
			Page<TxlEntity> list = query.findAll(spec, toPageRequest(page), TxlEntity.class);
			ArrayList<TxlVo> voList = new ArrayList<TxlVo>();
			// Each non-null entity is copied into a TxlVo with BeanUtils.copyProperties, which
			// copies properties whose names and types match.
			for (TxlEntity txlEntity : list) {
				TxlVo vo = new TxlVo();
				if (txlEntity != null) {
					BeanUtils.copyProperties(txlEntity, vo);
					voList.add(vo);
				}
			}
			ws.setTxlList(voList);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 保存
	 * 
	 * @param txlEntity
	 * @return
	 */
	// 与其他服务的同名操作参数不同：请求包装类按服务命名，全部服务在同一JVM中发布时不冲突
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.txl.SaveEntity")
	public WsResult saveEntity(TxlEntity txlEntity, String uid) {
		WsResult ws = new WsResult();
		try {
			// When an id is given, the stored record is loaded and only the listed fields are
			// copied from the request, so other stored fields keep their values. When no id is
			// given, the request object itself is saved as a new record.
			if (!StringUtils.isEmpty(txlEntity.getId())) {

				TxlEntity txlEntity2 = txlService.findOne(txlEntity.getId());
				txlEntity2.setId(txlEntity.getId());
				txlEntity2.setName(txlEntity.getName());
				txlEntity2.setOrgid(txlEntity.getOrgid());
				txlEntity2.setOrgname(txlEntity.getOrgname());
				txlEntity2.setTel(txlEntity.getTel());
				txlEntity2.setMobile(txlEntity.getMobile());
				txlEntity2.setEmail(txlEntity.getEmail());
				txlEntity2.setZmid(txlEntity.getZmid());
				// In both branches, ownership is set to the caller's uid, whatever userid the
				// request carried.
				txlEntity2.setUserid(uid);
				txlEntity2.setSortno(txlEntity.getSortno());
				txlEntity = txlService.save(txlEntity2);

			} else {
				txlEntity.setUserid(uid);
				txlEntity = txlService.save(txlEntity);
			}
			ws.setTxlEntity(txlEntity);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 通讯录 分组查询
	 * 
	 */
	public WsResult queryZm(String uid) {
		WsResult ws = new WsResult();
		try {
			List<ZmEntity> list = zmService.findByUid(uid);
			ws.setZmList((ArrayList<ZmEntity>) list);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 通讯录 分组保存操作
	 * 
	 */
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.txl.Save")
	public WsResult save(String uid, ZmVo vo) {
		WsResult ws = new WsResult();
		try {
			ZmEntity entity = new ZmEntity();
			// When the id is empty, a new group is built from the name and reason. Otherwise the
			// stored group is loaded and only those two fields are overwritten. In both cases the
			// owner becomes uid before saving.
			if (StringUtils.isEmpty(vo.getId())) {
				entity.setName(vo.getName());
				entity.setReason(vo.getReason());

			} else {
				entity = zmService.findOne(vo.getId());
				entity.setName(vo.getName());
				entity.setReason(vo.getReason());

			}
			entity.setUserid(uid);
			entity = zmService.save(entity);
			// The saved entity returned by the service is sent back, so the client receives
			// whatever the save produced.
			ws.setZmEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 通讯录 删除操作
	 * 
	 */
	public WsResult delete(String[] ids, String uid) {
		WsResult ws = new WsResult();
		try {
			// A null array does nothing, and ids with no stored record are skipped. Each remaining
			// id is logically deleted together with the caller's uid.
			if (ids != null) {
				for (String str : ids) {
					TxlEntity txl = txlService.findOne(str);
					if (txl != null && !StringUtils.isEmpty(txl.getId())) {
						txlService.logicDelete(txl.getId(), uid);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 查看
	 * 
	 */
	public WsResult queryById(String id) {
		WsResult ws = new WsResult();
		try {
			// The record is looked up by id alone and placed in the result exactly as findOne
			// returns it.
			TxlEntity txlEntity = txlService.findOne(id);
			ws.setTxlEntity(txlEntity);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

}
