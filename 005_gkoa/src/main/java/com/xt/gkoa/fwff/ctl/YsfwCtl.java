/*
 * Lists and shows sent documents (FwffEntity). The main handler pages them newest first by
 * senddate, filtered by optional number, title and date range. Unless the user is an admin or one
 * of two fixed user ids, it restricts results to rows received by the current user, and it
 * excludes recordStatus 9 in every case. Each row becomes a FwffVo with a 是/否 read flag and an
 * HTML string of attachment download links, whose text goes through the two escape helpers. zwview
 * passes ids and a re-decoded step name to the body view, and detail lists every record that
 * shares a business key.
 */
package com.xt.gkoa.fwff.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.fwff.entity.FwffEntity;
import com.xt.gkoa.fwff.service.FwffService;
import com.xt.gkoa.fwff.vo.FwffVo;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.util.HtmlUtils;
import org.springframework.web.util.JavaScriptUtils;

@Controller
@RequestMapping("/ysfw")
public class YsfwCtl extends BaseWebCtl{
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;
	@Autowired
	private FwffService fwffService;
	@Autowired
	private AccessoryService accessoryService;
	@Autowired
	private OpinionService opinionService;
	@RequestMapping("/main")
	@RequiresPermissions("ysfw:main")
	public String main(SimplePageRequest page,Model model,
			@RequestParam(value = "menuId", required = false) String menuId,
			final @RequestParam(value="no",required=false) String no,
			final @RequestParam(value="title",required=false) String title,
			final @RequestParam(value="start",required=false) String start,
			final @RequestParam(value="stop",required=false) String stop,
			HttpServletRequest req) throws JsonProcessingException {
		Specification<FwffEntity> spec = new Specification<FwffEntity>() {
			// The current user's id is read once, when the specification object is created, and
			// toPredicate later uses that stored value.
			final String uid = SecUtils.getCurrUser().getId();
			@Override
			public Predicate toPredicate(Root<FwffEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				if(!StringUtils.isEmpty(no)){
					// This is a case-insensitive contains match on the document number; the title
					// filter below works the same way.
					list.add(cb.like(cb.upper(root.get("no").as(String.class)), new StringBuilder("%").append(no.toUpperCase()).append("%").toString()));
				}
				if(!StringUtils.isEmpty(title)){
					list.add(cb.like(cb.upper(root.get("title").as(String.class)), new StringBuilder("%").append(title.toUpperCase()).append("%").toString()));
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if(!StringUtils.isEmpty(start)){
					try {
						// The start date is widened to 00:00:00 and the stop date to 23:59:59, so
						// both end days are inclusive. If a date cannot be parsed, an always-false
						// disjunction is added, which makes the whole AND match nothing and
						// returns an empty page instead of dropping the filter.
						list.add(cb.greaterThanOrEqualTo(root.get("senddate").as(Date.class), formatter.parse(new StringBuilder(start).append(" 00:00:00 ").toString())));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				if(!StringUtils.isEmpty(stop)){
					try {
						list.add(cb.lessThanOrEqualTo(root.get("senddate").as(Date.class), formatter.parse(new StringBuilder(stop).append(" 23:59:59 ").toString())));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				// A non-admin user whose id is neither of the two fixed ids sees only rows whose
				// receiveid equals their own id.
				User user = securityMgr.userService().findById(uid);
				if(!isAdmin(user)){
					if(!"402881e44e8a0bfe014e8a19b63e000c".equals(uid)){
						if(!"402881e44e86c26d014e86c9e6400009".equals(uid)){
							list.add(cb.equal(root.get("receiveid").as(String.class), uid));
						}
					}
				}
				// Rows with recordStatus "9" are excluded for every user.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		// The order and sort are forced here, so results are always sorted by senddate descending,
		// whatever the request asked for.
		page.setOrder("desc");
		page.setSort("senddate");
		Page<FwffEntity> list = query.findAll(spec, this.toPageRequest(page), FwffEntity.class);
		List<FwffVo> voList = new ArrayList<FwffVo>();
		for (FwffEntity entity : list) {
			FwffVo vo = new FwffVo();
			if(entity != null){
				BeanUtils.copyProperties(entity, vo);
				// A recordStatus of 2 marks the row 是; any other status marks it 否.
				if(entity.getRecordStatus() == 2){
					vo.setSfyd("是");
				}else{
					vo.setSfyd("否");
				}
				// Attachments are looked up by the record's business key with type "fw", which
				// means one query per row.
				List<AccessoryEntity> fjlist = accessoryService.queryBySsidAndSstype(entity.getBusinesskey(), "fw");
				String str = "";
				if(fjlist!=null && fjlist.size()>0){
					for (AccessoryEntity ac : fjlist) {
						if(ac != null){
							// Each attachment adds one link followed by <br/>, and a row with no
							// attachments gets an empty string. The name and suffix sit inside a
							// JS string in an onclick attribute, so they use escapeJs, while the
							// visible link text uses escapeHtml.
							str += "<a href='#' onclick=\"fwgl.ysfw.main.download('"+ac.getId()+"','"+escapeJs(ac.getName())+"','"+escapeJs(ac.getSuffix())+"')\">"+escapeHtml(ac.getName())+"</a><br/>";
						}
					}
				}
				vo.setFjstr(str);
				voList.add(vo);
			}
		}
		model.addAttribute("list", voList);
		model.addAttribute("no", no);
		model.addAttribute("title", title);
		model.addAttribute("startdate", start);
		model.addAttribute("enddate", stop);
		this.putPageInfo(model, page, list);
		if(page.getOrder().equals("desc")){
			model.addAttribute("flag", 0);
		}else{
			model.addAttribute("flag", 1);
		}
		this.getMenuPath(req, model, menuId);
		return "fwgl/ysfw/main";
	}

	// HTML-escapes text placed into the generated markup; null stays null
	private static String escapeHtml(String s) {
		return s == null ? null : HtmlUtils.htmlEscape(s);
	}

	// escapes text used as a JS string literal inside an HTML attribute; null stays null
	private static String escapeJs(String s) {
		// JS escaping runs first and HTML escaping second, because the browser HTML-decodes an
		// attribute value before the script sees it.
		return s == null ? null : HtmlUtils.htmlEscape(JavaScriptUtils.javaScriptEscape(s));
	}
	
	@RequestMapping("/zwview")
	public String zwview(Model model, String id,
			@RequestParam(value = "flag", required = false) String flag,
			@RequestParam(value = "stepname", required = false) String stepname,
			HttpServletRequest req) throws JsonProcessingException {
		model.addAttribute("issy", flag);
		model.addAttribute("fwid", id);
		
		if(!StringUtils.isEmpty(stepname)){
			try {
				// The bytes are taken as ISO-8859-1 and re-read as UTF-8, which restores a UTF-8
				// value that had been decoded as ISO-8859-1. A missing step name becomes "".
				stepname = new String(stepname.getBytes("ISO-8859-1"),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			stepname = "";
		}
		model.addAttribute("stepname", stepname);
		
		this.getMenuPath(req, model, null);
		return "fwgl/dbfw/zw";
	}
	
	@RequestMapping("/detail")
	public String detail(Model model,String id){
		// Every record carrying this business key is shown, each with the same 是/否 read flag that
		// main uses.
		List<FwffEntity> list = fwffService.findByBuskey(id);
		List<FwffVo> volist = new ArrayList<FwffVo>();
		if(list != null && list.size()>0){
			for (FwffEntity entity : list) {
				FwffVo vo = new FwffVo();
				if(entity != null){
					BeanUtils.copyProperties(entity, vo);
					if(entity.getRecordStatus() == 2){
						vo.setSfyd("是");
					}else{
						vo.setSfyd("否");
					}
					volist.add(vo);
				}
			}
		}
		model.addAttribute("list", volist);
		return "fwgl/ysfw/detail";
	}
}
