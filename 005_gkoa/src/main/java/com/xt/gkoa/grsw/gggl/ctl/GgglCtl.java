/*
 * Shows a paged list of announcements that have been sent to the signed-in user, filtered by title
 * and by a range of send days. showmain builds a JPA Specification whose key predicate is an
 * EXISTS subquery over the recipient rows (GgfwEntity). A match needs a row for the announcement
 * whose recipient equals the current user id, ignoring case, and whose own record status is not
 * "9". Each entity on the page is copied into a GgglVo, and the list, the echoed filters, the
 * paging info and the menu path go to the grsw/gggl/showmain view.
 */
package com.xt.gkoa.grsw.gggl.ctl;

import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.grsw.gggl.entity.GgfwEntity;
import com.xt.gkoa.grsw.gggl.entity.GgglEntity;
import com.xt.gkoa.grsw.gggl.service.GgglService;
import com.xt.gkoa.grsw.gggl.vo.GgglVo;
import com.xt.gkoa.qlgk.jggk.service.JggkService;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/gggl")
public class GgglCtl extends BaseWebCtl {
    @Autowired
    private SecurityMgr securityMgr;
    @Autowired
    private GgglService ggglService;
    @Autowired
    private QueryService query;
    @Autowired
    private WorkFlowEngineClient wfClient;
    @Autowired
    private AccessoryService accessoryService;
    @Autowired
    private JggkService jggkService;

    /**
     * Every filter parameter is optional, and a missing or empty one adds no predicate. With none
     * given, the page holds every sent, non-"9" announcement the user received.
     */
    @RequestMapping("/main")
    public String showmain(SimplePageRequest page, Model model, GgglEntity entity,
            @RequestParam(value = "title", required = false) String title,
            @RequestParam(value = "sendtimeStart", required = false) String sendtimeStart,
            @RequestParam(value = "sendtimeEnd", required = false) String sendtimeEnd,
            @RequestParam(value = "menuId", required = false) String menuId, HttpServletRequest request) {
        // 只显示已发送给当前用户的公告
        Specification<GgglEntity> spec = new Specification<GgglEntity>() {

            @Override
            public Predicate toPredicate(Root<GgglEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // The subquery is created here but filled later, because it needs the outer root
                // to correlate on the announcement id.
                Subquery<GgfwEntity> subquery = query.subquery(GgfwEntity.class);

                List<Predicate> list = new ArrayList<Predicate>();

                if (!StringUtils.isEmpty(title)) {
                    // Case-insensitive substring match: both the column and the input are
                    // upper-cased and wrapped in %…%, so "ab" matches a title "xABy".
                    list.add(cb.like(cb.upper(root.get("title").as(String.class)),
                            "%" + (title.toUpperCase()) + "%"));
                }
                // The day string gets a time appended, so the start bound covers the whole first
                // day and the end bound covers the whole last day. The trailing space does no harm
                // because parse reads only from the start of the text.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                if (!StringUtils.isEmpty(sendtimeStart)) {
                    try {
                        list.add(cb.greaterThanOrEqualTo(root.get("sendDate").as(Date.class),
                                formatter.parse(sendtimeStart + " 00:00:00 ")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unparseable start date adds an always-false disjunction, so the query
                        // returns an empty page instead of ignoring the filter. The stack trace is
                        // only printed.
                        list.add(cb.disjunction());
                    }
                }
                if (!StringUtils.isEmpty(sendtimeEnd)) {
                    try {
                        list.add(cb.lessThanOrEqualTo(root.get("sendDate").as(Date.class),
                                formatter.parse(sendtimeEnd + " 23:59:59 ")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unparseable end date is handled the same way, with an always-false
                        // predicate that empties the result.
                        list.add(cb.disjunction());
                    }
                }
                list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
                // sendStatus "1" is the value YbggCtl.send writes, so announcements that were
                // never sent do not appear here.
                list.add(cb.equal(root.get("sendStatus").as(String.class), "1"));

                Root<GgfwEntity> dpRoot = subquery.from(GgfwEntity.class);
                subquery.select(dpRoot);

                List<Predicate> subQueryPredicates = new ArrayList<>();
                // This is read inside toPredicate, so the current user is looked up each time the
                // specification is turned into a query.
                String userid = securityMgr.getCurrUser().getId();
                // Correlates the subquery to the outer row. Without it, EXISTS would be true for
                // every announcement whenever the user had any recipient row at all.
                subQueryPredicates.add(cb.equal(dpRoot.get("ggid").as(String.class), root.get("id").as(String.class)));
                subQueryPredicates.add(cb.equal(cb.upper(dpRoot.get("ggr").as(String.class)), userid.toUpperCase()));
                subQueryPredicates.add(cb.notEqual(dpRoot.get("recordStatus").as(String.class), "9"));

                subquery.where(subQueryPredicates.toArray(new Predicate[0]));
                list.add(cb.exists(subquery));

                return cb.and(list.toArray(new Predicate[0]));
            }
        };

        // Overrides any sort the client sent, so the list is always ordered by addDate, oldest
        // first.
        page.setOrder("asc");
        page.setSort("addDate");
        Page<GgglEntity> list = query.findAll(spec, toPageRequest(page), GgglEntity.class);

        List<GgglVo> voList = new ArrayList<GgglVo>();

        for (GgglEntity ggglEntity : list) {
            GgglVo vo = new GgglVo();
            // Null entries are skipped, so voList can be shorter than the page content.
            if (ggglEntity != null) {
                BeanUtils.copyProperties(ggglEntity, vo);
                voList.add(vo);
            }
        }
        model.addAttribute("list", voList);
        model.addAttribute("title", title);
        model.addAttribute("sendtimeStart", sendtimeStart);
        model.addAttribute("sendtimeEnd", sendtimeEnd);

        // putPageInfo receives the query Page, so totals and page counts come from the database
        // count, not from voList.
        putPageInfo(model, page, list);
        getMenuPath(request, model, menuId);

        return "grsw/gggl/showmain";

    }

}
