/*
 * Offers two SOAP operations over FwffEntity rows addressed to a user. queryYs pages the rows
 * whose receiveid is uid, optionally filtered by number, title and senddate range and excluding
 * recordStatus "9". For each row it loads the FwEntity named by the row's business key and returns
 * it as an FwVo carrying the row's send date. updateYs marks uid's rows for one business key with
 * recordStatus 2 and the current read time. A failure in either method returns a WsResult with
 * code "3".
 */
package com.xt.gkoa.common.webservices;

import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.WsResult;
import com.xt.gkoa.fwff.entity.FwffEntity;
import com.xt.gkoa.fwff.service.FwffService;
import com.xt.gkoa.fwff.vo.FwffVo;
import com.xt.gkoa.fwgl.entity.FwEntity;
import com.xt.gkoa.fwgl.service.FwService;
import com.xt.gkoa.fwgl.vo.FwVo;
import com.xt.gkoa.viewflag.service.ViewflagService;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;

@WebService(targetNamespace="http://webservices.common.gkoa.xt.com/",
portName = "YsfwServicesPort", serviceName = "YsfwService")
public class YsfwWebService extends BaseWebCtl implements IysfwService {
	@Autowired
	private QueryService query;
	@Autowired
	private FwService fwService;
	@Autowired
	private FwffService fwffService;
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private BltxService bltxService;
	@Autowired
	private ViewflagService viewflagService;
	@Override
	@WebMethod(operationName = "queryYs")
	public WsResult queryYs(SimplePageRequest page,final String no,final String title,final String start,final String stop,final String uid) {
		System.out.println("--------queryYs-------");
		WsResult ws=new WsResult();
		try {
			// No and title match as case-insensitive substrings; start and stop must be
			// yyyy-MM-dd, and appending 00:00:00 and 23:59:59 makes both end days inclusive, while
			// an unparsable date is rethrown as IllegalArgumentException.
			Specification<FwffEntity> spec = new Specification<FwffEntity>() {
				@Override
				public Predicate toPredicate(Root<FwffEntity> root,
						CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					if(!StringUtils.isEmpty(no)){
						list.add(cb.like(cb.upper(root.get("no").as(String.class)),"%"+no.toUpperCase()+"%"));
					}
					if(!StringUtils.isEmpty(title)){
						list.add(cb.like(cb.upper(root.get("title").as(String.class)),"%"+title.toUpperCase()+"%"));
					}
					SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
					if (!StringUtils.isEmpty(start)) {
						try {
							list.add(cb.greaterThanOrEqualTo(root.get("senddate").as(
									Date.class), formatter.parse(start+" 00:00:00 ")));
						} catch (Exception e) {
							throw new IllegalArgumentException(e);
						}
					}
					if (!StringUtils.isEmpty(stop)) {
						try {
							list.add(cb.lessThanOrEqualTo(root.get("senddate").as(
									Date.class), formatter.parse(stop+" 23:59:59 ")));
						} catch (Exception e) {
							throw new IllegalArgumentException(e);
						}
					}
					list.add(cb.equal(root.get("receiveid").as(String.class), uid));
					list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
					return cb.and(list.toArray(new Predicate[list.size()]));
				}
			};
			// Forces newest-first ordering on senddate regardless of the caller's page settings.
			page.setOrder("desc");
			page.setSort("senddate");
			Page<FwffEntity> list= query.findAll(spec, this.toPageRequest(page), FwffEntity.class);
			List<FwffVo> voList = new ArrayList<FwffVo>();
			ArrayList<FwVo> fwList=new ArrayList<FwVo>();
			for (FwffEntity entity : list) {
				FwffVo vo=new FwffVo();
				
				if(entity!=null){
				//复制源属性到目标属性 
				BeanUtils.copyProperties(entity, vo);
				voList.add(vo);
				FwVo fwvo=new FwVo();
				// Only rows whose business key finds an FwEntity reach fwList, and fwdate is taken
				// from the row's senddate, not from the FwEntity.
				FwEntity fw=fwService.findOne(entity.getBusinesskey());
				if(fw!=null){
					BeanUtils.copyProperties(fw, fwvo);
					fwvo.setFwdate(entity.getSenddate());
					fwList.add(fwvo);
				}
			}
				
			}
			ws.setFwList(fwList);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
			
		}
		return ws;
	}
	
	@Override
	@WebMethod(operationName = "updateYs")
	public WsResult updateYs( final String uid,final String id) {
		System.out.println("--------updateYs-------"+uid+"--"+id);
		WsResult ws=new WsResult();
		try {
			// Loads every row for the business key id and updates only those whose receiver equals
			// uid, saving each one separately.
			List<FwffEntity> list=fwffService.findByBuskey(id);
			if(list!=null && list.size()>0){
				for(FwffEntity fwff:list){
					if(fwff.getReceiveid().equals(uid)){
						fwff.setRecordStatus(2);
						fwff.setReaddate(new Date());
						fwffService.save(fwff);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
			
		}
		return ws;
	}
	
	
}
