/*
 * Publishes web service operations that return attachment records as AccessoryVo copies. queryFj
 * runs a paged criteria query and strips file content from every row. view fetches one record and
 * keeps its content only in download mode. Any exception is printed and sets result code "3".
 */
package com.xt.gkoa.common.webservices;

import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.accessory.vo.AccessoryVo;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.WsResult;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.jws.WebService;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;

@WebService(targetNamespace = "http://webservices.common.gkoa.xt.com/",
		portName = "FjServicesPort",
		serviceName = "FjService")
public class FjWebService extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private AccessoryService accessoryService;
	
	/**
	 * 根据三个条件查询附件列表（文件内容为空）
	 */
	public WsResult queryFj(SimplePageRequest page,final String buskey,final String type){
		WsResult ws = new WsResult();
		try {
			// The three predicates are joined with AND: ssid equals buskey, sstype equals type,
			// and recordStatus is not 9.
			Specification<AccessoryEntity> spec = new Specification<AccessoryEntity>() {
				@Override
				public Predicate toPredicate(Root<AccessoryEntity> root,CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					list.add(cb.equal(root.get("ssid").as(String.class),buskey));
					list.add(cb.equal(root.get("sstype").as(String.class),type));
					list.add(cb.notEqual(root.get("recordStatus").as(Integer.class), 9));
					return cb.and(list.toArray(new Predicate[0]));
				}
			};
			ArrayList<AccessoryVo> voList=new ArrayList<AccessoryVo>();
			// This overwrites the caller's sort and order, so results always come by addDate
			// ascending.
			page.setSort("addDate");
			page.setOrder("asc");
			Page<AccessoryEntity> list = query.findAll(spec, this.toPageRequest(page), AccessoryEntity.class);
			com.xt.gkoa.accessory.vo.AccessoryVo vo;
			for (AccessoryEntity accessoryEntity : list) {
				vo=new AccessoryVo();
				BeanUtils.copyProperties(accessoryEntity, vo);
				// Integer division: a length of 3000 gives "2", while 500 gives 0 and shows "<1".
				vo.setWjdxKb(vo.getLength()/1024 <= 0 ? "<1":vo.getLength()/1024+"");
				// Replaces the file bytes with an empty array, so the list carries metadata only.
				vo.getContent().setValue("".getBytes());
				voList.add(vo);
			}
			ws.setAccList(voList);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	public WsResult view(String id,String type){
		WsResult ws = new WsResult();
		try {
			// Any type other than "download", null included, returns the record with its content
			// emptied.
			if("download".equals(type)){//下载附件
				AccessoryEntity accessoryEntity = this.accessoryService.findOne(id);
				com.xt.gkoa.accessory.vo.AccessoryVo vo=new AccessoryVo();
				// If the lookup result fails the isEmpty check, an empty vo is returned.
				if(!StringUtils.isEmpty(accessoryEntity)){
					BeanUtils.copyProperties(accessoryEntity, vo);
				}
				ws.setAccessoryVo(vo);
			}else{
				AccessoryEntity accessoryEntity = this.accessoryService.findOne(id);
				com.xt.gkoa.accessory.vo.AccessoryVo vo=new AccessoryVo();
				if(!StringUtils.isEmpty(accessoryEntity)){
					BeanUtils.copyProperties(accessoryEntity, vo);
				}
				vo.getContent().setValue("".getBytes());
				ws.setAccessoryVo(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
}
