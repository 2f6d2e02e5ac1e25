/*
 * Handles announcement work for the current user: a paged list, pinning, and sending to
 * recipients. main picks announcements not in record status "9" that have a data-permission row
 * for this user with text2 "ready", dataType "gggl" and oper "2". It then adds to each one a done
 * flag, a workflow status, and the comma-joined ids and names of its active recipients. top marks
 * announcements as pinned with the current time. send replaces an announcement's recipient rows
 * with one row per resolved user id and marks it as sent, which is the state GgglCtl's list
 * filters on.
 */
package com.xt.gkoa.grsw.gggl.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.grsw.gggl.entity.GgfwEntity;
import com.xt.gkoa.grsw.gggl.entity.GgglEntity;
import com.xt.gkoa.grsw.gggl.service.GgfwService;
import com.xt.gkoa.grsw.gggl.service.GgglService;
import com.xt.gkoa.grsw.gggl.vo.GgglVo;
import com.xt.gkoa.qlgk.jggk.service.JggkService;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.data.entity.DataPermEntity;
import com.dalvatia.sec.utils.SecUtils;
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
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/ybgg")
public class YbggCtl extends BaseWebCtl {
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
    @Autowired
    private GgfwService ggfwService;

    @RequestMapping("/main")
    public String main(SimplePageRequest page, Model model, GgglEntity entity,
            @RequestParam(value = "title", required = false) String title,
            @RequestParam(value = "sendtimeStart", required = false) String sendtimeStart,
            @RequestParam(value = "sendtimeEnd", required = false) String sendtimeEnd,
            @RequestParam(value = "menuId", required = false) String menuId, HttpServletRequest request) {
        // This uid comes from SecurityMgr and is used by the per-row lookups below. The predicate
        // uses its own uid, taken from SecUtils.
        String uid = securityMgr.getCurrUser().getId();

        Specification<GgglEntity> spec = new Specification<GgglEntity>() {

            @Override
            public Predicate toPredicate(Root<GgglEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);

                List<Predicate> list = new ArrayList<Predicate>();

                // This shadows the outer uid inside the specification, and the subquery filters on
                // this value.
                String uid = SecUtils.getCurrUser().getId();
                if (!StringUtils.isEmpty(title)) {
                    list.add(cb.like(cb.upper(root.get("title").as(String.class)),
                            "%" + (title.toUpperCase()) + "%"));
                }
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                if (!StringUtils.isEmpty(sendtimeStart)) {
                    try {
                        list.add(cb.greaterThanOrEqualTo(root.get("sendDate").as(Date.class),
                                formatter.parse(sendtimeStart + " 00:00:00 ")));
                    } catch (Exception e) {
                        // A malformed start date aborts the request with IllegalArgumentException,
                        // where GgglCtl would return an empty page instead.
                        throw new IllegalArgumentException("开始日期格式不正确：" + sendtimeStart, e);
                    }
                }
                if (!StringUtils.isEmpty(sendtimeEnd)) {
                    try {
                        list.add(cb.lessThanOrEqualTo(root.get("sendDate").as(Date.class),
                                formatter.parse(sendtimeEnd + " 23:59:59 ")));
                    } catch (Exception e) {
                        throw new IllegalArgumentException("结束日期格式不正确：" + sendtimeEnd, e);
                    }
                }
                list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));

                Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
                subquery.select(dpRoot);

                List<Predicate> subQueryPredicates = new ArrayList<>();
                // Correlation: the permission row's busskey must equal the announcement id, so
                // each announcement is checked only against its own permission rows.
                subQueryPredicates
                        .add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
                subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
                subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
                subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "gggl"));
                subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "2"));

                subquery.where(subQueryPredicates.toArray(new Predicate[0]));
                list.add(cb.exists(subquery));

                return cb.and(list.toArray(new Predicate[0]));
            }
        };

        // The sort is forced to addDate ascending, whatever the request asked for.
        page.setOrder("asc");
        page.setSort("addDate");
        Page<GgglEntity> list = query.findAll(spec, toPageRequest(page), GgglEntity.class);

        List<GgglVo> voList = new ArrayList<GgglVo>();

        for (GgglEntity ggglEntity : list) {
            GgglVo vo = new GgglVo();
            if (ggglEntity != null) {
                BeanUtils.copyProperties(ggglEntity, vo);
                // The work items are fetched before the done flag is worked out, and only the
                // first element is used below.
                List<WorkItem> wlist = wfClient.queryWorkItemInfo(ggglEntity.getId(), null);

                if (ggglEntity != null) {
                    List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(ggglEntity.getId(),
                            uid);

                    // isDone follows the last permission row in the list: "1" if its oper is "1",
                    // otherwise "2". With no rows, isDone stays unset.
                    if (alist != null && alist.size() > 0) {
                        for (DataPerm dataPerm : alist) {
                            if (dataPerm.getOper().equals("1")) {
                                vo.setIsDone("1");
                            } else {
                                vo.setIsDone("2");
                            }
                        }
                    }

                    // A non-empty work item list means the workflow is still running, so the
                    // status shows the first item's step name. If that item is assigned to this
                    // user, isDone becomes "1", overriding the permission result. With no work
                    // items, the status reads 完成.
                    if (wlist != null && wlist.size() > 0) {
                        vo.setStatus(wlist.get(0).getStepName());
                        if (wlist.get(0).getAssignee().equals(uid)) {
                            vo.setIsDone("1");
                        }
                    } else {
                        vo.setStatus("完成");
                    }
                    // 设置收文人名和id
                    StringBuffer namesbReceive = new StringBuffer();
                    StringBuffer ggrsbReceive = new StringBuffer();
                    // Only recipients with record status 0 are listed, and each one costs a user
                    // lookup to get its name.
                    for (int i = 0; i < ggglEntity.getGgfw().size(); i++) {
                        GgfwEntity ggfw = ggglEntity.getGgfw().get(i);
                        if (ggfw.getRecordStatus() == 0) {
                            String ggrs = ggfw.getGgr();
                            String ggrnames = securityMgr.userService().findById(ggfw.getGgr()).getName();
                            // The separator is chosen by the list index i, not by how many entries
                            // were already appended. So if entry 0 is skipped, the first kept
                            // entry starts with a comma: statuses [1, 0, 0] with users A and B
                            // build ",A,B".
                            if (i > 0) {
                                namesbReceive.append(",").append(ggrnames);
                                ggrsbReceive.append(",").append(ggrs);
                            } else {
                                namesbReceive.append(ggrnames);
                                ggrsbReceive.append(ggrs);
                            }
                        }
                    }
                    // Strips that single leading comma from both buffers together, turning ",A,B"
                    // into "A,B". Both buffers get identical separators, so the ids and names stay
                    // aligned.
                    if (namesbReceive.indexOf(",") == 0) {
                        namesbReceive.deleteCharAt(0);
                        ggrsbReceive.deleteCharAt(0);
                    }
                    vo.setGgrs(ggrsbReceive.toString());// 收文人id
                    vo.setGgrnames(namesbReceive.toString());// 收文人名

                    voList.add(vo);
                }
            }
        }
        // 获取用户角色，判断是否综合科科长或副科长
        String roleperm = "0";
        // roleperm ends as "1" if any of the user's roles has either of the two codes, otherwise
        // "0". The view receives it as a string flag.
        List<Role> rolelist = securityMgr.roleService().findByUserId(securityMgr.getCurrUser().getId());
        for (Role role : rolelist) {
            if ("综合科科长".equals(role.getCode()) || "综合科副科长".equals(role.getCode())) {
                roleperm = "1";
            }
        }

        model.addAttribute("list", voList);
        model.addAttribute("title", title);
        model.addAttribute("sendtimeStart", sendtimeStart);
        model.addAttribute("sendtimeEnd", sendtimeEnd);
        model.addAttribute("roleperm", roleperm);

        // Paging totals come from the query Page, not from voList.
        putPageInfo(model, page, list);
        getMenuPath(request, model, menuId);

        return "grsw/gggl/ybgg/main";

    }

    // 置顶
    @RequestMapping("/top")
    @ResponseBody
    @BizLog(BizLog.LogType.OTHER)
    public WebJsonResult top(@RequestParam("ids") String[] ids) throws JsonProcessingException {
        // Each id is loaded, flagged istop "1", stamped with the current time as topDate, and
        // saved with its own save call.
        for (String str : ids) {
            GgglEntity op = ggglService.findOne(str);
            op.setIstop("1");// 是否置顶（0：否 1：是）
            op.setTopDate(new Date());// 置顶日期
            ggglService.save(op);
        }
        return success();
    }

    // 发送
    @RequestMapping("/send")
    @ResponseBody
    public WebJsonResult send(@RequestParam("id") String id,
            @RequestParam(value = "userto", required = false) String userto) throws JsonProcessingException {
        // The result starts as success and is switched to a failure with a message on each
        // rejecting branch.
        WebJsonResult wr = success();
        // An empty id skips the assertion and ends in the 该公告不存在 failure at the bottom.
        if (!StringUtils.isEmpty(id)) {
            Assert.notBlank(id, "公告主键不能为空！");
            GgglEntity op = ggglService.findOne(id);
            if (!StringUtils.isEmpty(op)) {
                // The recipient check runs only after the announcement is found, so an unknown id
                // reports 该公告不存在 first. Only a null userto is rejected here.
                if (userto == null) {
                    wr.setSuccess(false);
                    wr.setMessage("接收人不能为空！");
                    return wr;
                }
                // Existing recipient rows are logically deleted before new ones are written, so a
                // send replaces the recipient list instead of adding to it.
                List<GgfwEntity> list = ggfwService.queryGgfw(op.getId());
                for (GgfwEntity ggfwEntity : list) {
                    ggfwService.logicDelete(ggfwEntity.getId());
                }
                // userto is a comma-separated list of user ids. Each id whose user lookup passes
                // the emptiness check gets a new recipient row holding the announcement id, the
                // recipient, and the current user as sender; other ids are skipped without an
                // error.
                String[] usertos = userto.split(",");
                for (String userid : usertos) {
                    if (!StringUtils.isEmpty(securityMgr.userService().findById(userid))) {
                        GgfwEntity ggfwEntity = new GgfwEntity();
                        ggfwEntity.setGgid(id);
                        ggfwEntity.setGgr(userid);
                        ggfwEntity.setSenduser(securityMgr.getCurrUser().getId());
                        ggfwService.save(ggfwEntity);
                    }
                }
                // The announcement is stamped only after its recipients are written. Setting
                // sendStatus "1" is what makes it appear in the GgglCtl list.
                op.setSendDate(new Date());// 发送日期
                op.setSendStatus("1");// 是否已发送（0：否 1：是）
                ggglService.save(op);
            } else {
                wr.setSuccess(false);
                wr.setMessage("该公告不存在！");
                return wr;
            }
        } else {
            wr.setSuccess(false);
            wr.setMessage("该公告不存在！");
        }
        return wr;

    }

}
