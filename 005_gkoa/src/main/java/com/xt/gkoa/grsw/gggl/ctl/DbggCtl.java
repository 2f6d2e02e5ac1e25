/*
 * Serves the pages and JSON actions for announcements that move through the "gggl" workflow: paged
 * lists, detail and edit forms, saving with attachments, logical deletion, and the submit, return
 * and end steps of the approval flow. Whether an announcement shows in a user's to-do list depends
 * on data-permission rows keyed by announcement id, user id, data type "gggl", oper "1" and text2
 * "ready". save creates the first such row, and submit, back and isLastStep rewrite these rows as
 * the task moves on. Workflow state is read and advanced through WorkFlowEngineClient, with work
 * items looked up by the announcement id as business key. Attachments are stored with type "gggl"
 * and tied to an announcement through their ssid.
 */
package com.xt.gkoa.grsw.gggl.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.bltx.service.BltxService;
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
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.core.wf.SubmitInfo;
import com.dalvatia.core.wf.TaskNode;
import com.dalvatia.core.wf.WFStartInfo;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.data.entity.DataPermEntity;
import com.dalvatia.sec.support.DefaultSecurityMgr;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.sec.wf.entity.WfConfigEntity;
import com.dalvatia.util.StringUtils;
import com.dalvatia.web.support.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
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
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/dbgg")
public class DbggCtl extends BaseWebCtl {

    /**
     * Besides reading the current user and permission rows, isLastStep casts this to
     * DefaultSecurityMgr to reach the workflow configuration service, so that method depends on
     * this concrete type.
     */
    @Autowired
    private SecurityMgr securityMgr;
    @Autowired
    private GgglService ggglService;
    /**
     * Runs the paged Specification queries of the two list pages; inside each toPredicate the
     * CriteriaQuery parameter of the same name hides this field.
     */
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
    @Autowired
    private BltxService bltxService;

    /**
     * 公告管理主页面
     * @param page   页面
     * @param model  页面
     * @param entity 公告管理实体类
     * @return java.lang.String
     */
    @RequestMapping("/main")
    public String main(
            SimplePageRequest page, Model model, GgglEntity entity,
            @RequestParam(value = "title", required = false) final String title,
            @RequestParam(value = "sendtimeStart", required = false) final String sendtimeStart,
            @RequestParam(value = "sendtimeEnd", required = false) final String sendtimeEnd,
            @RequestParam(value = "menuId", required = false) final String menuId,
            HttpServletRequest request) {
        // Captured outside the query so the row loop below can compare permission rows and
        // workflow assignees against the current user.
        final String uid = securityMgr.getCurrUser().getId();
        Specification<GgglEntity> spec = new Specification<GgglEntity>() {
            @Override
            public Predicate toPredicate(Root<GgglEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // Subquery over permission rows that limits the list to announcements where the
                // current user holds a "gggl" row with oper "1" and text2 "ready"; it is attached
                // through cb.exists at the end.
                Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
                List<Predicate> list = new ArrayList<Predicate>();
                // Shadows the outer uid for use inside the predicate; both read the current user's
                // id.
                String uid = SecUtils.getCurrUser().getId();
                if (!StringUtils.isEmpty(title)) {
                    // Case-insensitive contains match: the column and the search text are both
                    // upper-cased, and the text is wrapped in % wildcards.
                    list.add(cb.like(cb.upper(root.get("title").as(String.class)), "%" + title.toUpperCase() + "%"));
                }
                // Both bounds append a clock time to a day string. DateFormat.parse reads from the
                // start and ignores trailing text, so a yyyy-MM-dd value becomes midnight for the
                // start bound and 23:59:59 for the end bound, and both days are included. An
                // unparsable value surfaces as an IllegalArgumentException that quotes the bad
                // input.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (!StringUtils.isEmpty(sendtimeStart)) {
                    try {
                        list.add(cb.greaterThanOrEqualTo(root.get("sendDate").as(Date.class),
                                formatter.parse(sendtimeStart + " 00:00:00 ")));
                    } catch (Exception e) {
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
                // Rows whose record status is "9" are always excluded, whatever filters are given.
                list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
                Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
                subquery.select(dpRoot);
                List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
                // Correlates the subquery with the outer row: a permission row counts only when
                // its busskey equals this announcement's id.
                subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
                subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
                subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
                subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "gggl"));
                subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "1"));
                subquery.where(subQueryPredicates.toArray(new Predicate[0]));
                // All conditions are ANDed. With no filters given, the list still holds only
                // non-"9" announcements that have a matching permission row.
                list.add(cb.exists(subquery));
                return cb.and(list.toArray(new Predicate[0]));
            }
        };
        // Sort and order are overwritten here, so any sort sent by the client is ignored and
        // results come oldest addDate first.
        page.setOrder("asc");
        page.setSort("addDate");
        Page<GgglEntity> list = query.findAll(spec, toPageRequest(page), GgglEntity.class);
        List<GgglVo> voList = new ArrayList<GgglVo>();
        for (GgglEntity ggglEntity : list) {
            GgglVo vo = new GgglVo();
            if (ggglEntity != null) {
                BeanUtils.copyProperties(ggglEntity, vo);
                // Work items for this announcement across all assignees (null user); the first one
                // supplies the step name shown as status.
                List<WorkItem> wlist = wfClient.queryWorkItemInfo(ggglEntity.getId(), null);
                if (ggglEntity != null) {
                    // Sets isDone from the user's permission rows for this announcement. With
                    // several rows, the last one in the returned list decides: "1" when its oper
                    // is "1", "2" otherwise. With no rows, isDone stays unset.
                    List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(ggglEntity.getId(), uid);
                    if (alist != null && alist.size() > 0) {
                        for (DataPerm dataPerm : alist) {
                            if (dataPerm.getOper().equals("1")) {
                                vo.setIsDone("1");
                            } else {
                                vo.setIsDone("2");
                            }
                        }
                    }
                    if (wlist != null && wlist.size() > 0) {
                        vo.setStatus(wlist.get(0).getStepName());
                        // Being the assignee of the first work item overrides the permission
                        // result and sets isDone to "1".
                        if (wlist.get(0).getAssignee().equals(uid)) {
                            vo.setIsDone("1");
                        }
                    } else {
                        // With no open work item the row shows 完成 (done) as its status.
                        vo.setStatus("完成");
                    }
                    voList.add(vo);
                }
            }
        }
        model.addAttribute("list", voList);
        model.addAttribute("title", title);
        model.addAttribute("sendtimeStart", sendtimeStart);
        model.addAttribute("sendtimeEnd", sendtimeEnd);
        // Pagination details come from the Page the query returned; the filter values are echoed
        // back so the search form keeps them.
        putPageInfo(model, page, list);
        getMenuPath(request, model, menuId);
        return "grsw/gggl/dbgg/main";
    }

    @RequestMapping("/showmain")
    public String showmain(
            SimplePageRequest page, Model model, GgglEntity entity,
            @RequestParam(value = "title", required = false) final String title,
            @RequestParam(value = "sendtimeStart", required = false) final String sendtimeStart,
            @RequestParam(value = "sendtimeEnd", required = false) final String sendtimeEnd,
            @RequestParam(value = "menuId", required = false) final String menuId,
            HttpServletRequest request) {
        // Same title and date filters as main, but without the permission subquery. Every non-"9"
        // announcement whose sendStatus is "1" is listed, which is the status save sets when rflag
        // is "1".
        Specification<GgglEntity> spec = new Specification<GgglEntity>() {
            @Override
            public Predicate toPredicate(Root<GgglEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                List<Predicate> list = new ArrayList<Predicate>();
                if (!StringUtils.isEmpty(title)) {
                    list.add(cb.like(cb.upper(root.get("title").as(String.class)), "%" + title.toUpperCase() + "%"));
                }
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (!StringUtils.isEmpty(sendtimeStart)) {
                    try {
                        list.add(cb.greaterThanOrEqualTo(root.get("sendDate").as(Date.class),
                                formatter.parse(sendtimeStart + " 00:00:00 ")));
                    } catch (Exception e) {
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
                list.add(cb.equal(root.get("sendStatus").as(String.class), "1"));
                return cb.and(list.toArray(new Predicate[0]));
            }
        };
        // As in main, the client's sort is replaced by ascending addDate.
        page.setOrder("asc");
        page.setSort("addDate");
        Page<GgglEntity> list = query.findAll(spec, toPageRequest(page), GgglEntity.class);
        List<GgglVo> voList = new ArrayList<GgglVo>();
        // Rows are copied to view objects without any workflow or permission lookup, so status and
        // isDone stay unset on this page.
        for (GgglEntity ggglEntity : list) {
            GgglVo vo = new GgglVo();
            if (ggglEntity != null) {
                BeanUtils.copyProperties(ggglEntity, vo);
                voList.add(vo);
            }
        }
        model.addAttribute("list", voList);
        model.addAttribute("title", title);
        model.addAttribute("sendtimeStart", sendtimeStart);
        model.addAttribute("sendtimeEnd", sendtimeEnd);
        putPageInfo(model, page, list);
        getMenuPath(request, model, menuId);
        return "grsw/gggl/showmain";
    }

    /**
     * 新增公告管理
     * @param model， backurl添加完返回的地址
     * @return java.lang.String
     */
    @RequestMapping("/add")
    @BizLog(BizLog.LogType.ADD)
    public String add(Model model,
                      @RequestParam(value = "backurl", required = false) String backurl) {
        model.addAttribute("backurl", backurl);//记录回退地址
        // New announcements use the same detail template as edit, but without an op attribute, so
        // the form opens empty.
        return "grsw/gggl/detail";

    }

    /**
     * 查看公告管理
     * @param id  id
     * @param flag 状态
     * @param rflag 状态
     * @param backurl 返回的地址
     * @param model 要转发的数据
     * @return java.lang.String
     */
    @RequestMapping("/view")
    public String view(@RequestParam(value = "id", required = false) String id,
                       @RequestParam(value = "flag", required = false) String flag,
                       @RequestParam(value = "rflag", required = false) String rflag,
                       @RequestParam(value = "backurl", required = false) String backurl,
                       Model model, HttpServletRequest request) {
        // A blank id fails here, before any lookup or workflow query runs.
        Assert.notBlank(id, "预算执行主键不能为空！");
        GgglEntity op = ggglService.findOne(id);
        List<AccessoryEntity> list = new ArrayList<AccessoryEntity>();
        // Attachments are loaded only when the lookup result passes the non-empty check; otherwise
        // fjList is an empty list.
        if (!StringUtils.isEmpty(op)) {
            list = accessoryService.queryBySsidAndSstype(op.getId(), "gggl");
        }
        model.addAttribute("op", op);
        model.addAttribute("fjList", list);
        User user = securityMgr.getCurrUser();
        // Work items for every assignee of this announcement; only the first is inspected, and its
        // taskId is handed to the page.
        List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, null);
        int opflag = 0;
        if (wfList.size() > 0) {
            WorkItem wr = wfList.get(0);
            model.addAttribute("taskId", wr.getTaskId());
            // Past the drafting step (拟稿), flag is forced to "2" when rflag is "0" or the current
            // user is the first item's assignee. Example: rflag "0" at a review step gives flag
            // "2" for any user. Otherwise the flag from the request passes through unchanged.
            if (!"拟稿".equals(wr.getStepName())) {
                if ("0".equals(rflag)) {
                    flag = "2";
                } else if (user.getId().equals(wfList.get(0).getAssignee())) {
                    flag = "2";
                }
            }
            // opflag becomes 1 only at the 综合科审核 step. With no work items, flag keeps its request
            // value and opflag stays 0.
            if ("综合科审核".equals(wr.getStepName())) {
                opflag = 1;
            }
        }
        model.addAttribute("flag", flag);
        model.addAttribute("rflag", rflag);
        model.addAttribute("backurl", backurl);
        model.addAttribute("opflag", opflag);
        getMenuPath(request, model, null);
        return "grsw/gggl/view";
    }

    /**
     * 公告管理编辑
     */
    @RequestMapping("/edit")
    public String edit(@RequestParam(value = "id", required = false) String id,
                       @RequestParam(value = "flag", required = false) String flag,
                       @RequestParam(value = "rflag", required = false) String rflag,
                       @RequestParam(value = "backurl", required = false) String backurl,
                       Model model, HttpServletRequest request) {

        // Loads the announcement and its "gggl" attachments for the shared detail form; flag,
        // rflag and backurl are passed through for the template.
        GgglEntity op = ggglService.findOne(id);
        List<AccessoryEntity> list = new ArrayList<AccessoryEntity>();
        if (!StringUtils.isEmpty(op)) {
            list = accessoryService.queryBySsidAndSstype(op.getId(), "gggl");
        }
        model.addAttribute("op", op);
        model.addAttribute("flag", flag);
        model.addAttribute("fjList", list);
        model.addAttribute("rflag", rflag);
        model.addAttribute("backurl", backurl);
        getMenuPath(request, model, null);
        return "grsw/gggl/detail";
    }

    @RequestMapping("/save")
    @ResponseBody
    public WebJsonResult save(Model model, String rflag, GgglEntity vo, String accid) throws ParseException {
        GgglEntity entity = null;
        // With an id, only title and content from the request are copied onto the stored entity,
        // so other submitted fields are not applied. Without an id, the bound request object
        // itself becomes the new entity, and its sender is set to the current user's name.
        if (!StringUtils.isEmpty(vo.getId())) {
            entity = ggglService.findOne(vo.getId());
            entity.setTitle(vo.getTitle());
            entity.setContent(vo.getContent());
        } else {
            entity = vo;
            entity.setSenduser(SecUtils.getCurrUser().getName());
        }
        // rflag "1" publishes: the send date is stamped with the current time, and sendStatus "1"
        // makes the record appear in showmain.
        if ("1".equals(rflag)) {
            entity.setSendDate(new Date());
            entity.setSendStatus("1");
        }
        entity = ggglService.save(entity);
        // Runs only for a request that carried no id. The "gggl" process is started with the saved
        // id as business key. The creator gets a permission row (oper "1", text1 "ng", text2
        // "ready") that matches main's subquery, so the draft appears in their to-do list.
        if (StringUtils.isEmpty(vo.getId())) {
            WFStartInfo info = WebUtils.createWfStartInfo();
            info.setProcessDefinitionKey("gggl");
            info.setBusinessKey(entity.getId());
            info.setBizName(entity.getTitle() + "-公告发起");
            wfClient.create(info);

            DataPerm dp = new DataPermEntity();
            dp.setBusskey(entity.getId());
            dp.setUserId(SecUtils.getCurrUser().getId());
            dp.setOper("1");
            dp.setDataType("gggl");
            dp.setText1("ng");
            dp.setText2("ready");
            securityMgr.dataPermService().save(dp);
        }
        // accid lists attachment ids already uploaded through saveFile, possibly before the
        // announcement had an id; each one is re-pointed to the saved id. Empty pieces and unknown
        // ids are skipped, so "a1,,zz" links only a1 when no attachment zz exists.
        if (accid != null) {//附件id，逗号分隔
            String[] ssids = accid.split(",");
            for (String ssid : ssids) {
                if (StringUtils.isEmpty(ssid)) {
                    continue;
                }
                AccessoryEntity acc = accessoryService.findOne(ssid);
                if (acc == null) {
                    continue;
                }
                acc.setSsid(entity.getId());
                accessoryService.save(acc);
            }
        }
        // The saved id and rflag are returned so the page can continue with the stored record.
        WebJsonResult wr = success();
        wr.setAttr("id", entity.getId());
        wr.setAttr("rflag", rflag);
        return wr;
    }

    /**
     * 删除公告管理
     * @param ids
     * @return com.dalvatia.core.base.ctl.WebJsonResult
     */
    @RequestMapping("/delete")
    @ResponseBody
    @BizLog(BizLog.LogType.DELETE)
    public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException {
        // Each id is handled in request order: the announcement is logically deleted, its "gggl"
        // attachments are removed, and every related record that GgfwService returns for it is
        // logically deleted as well.
        for (String itemId : ids) {
            ggglService.logicDelete(itemId);
            //删除所有附件
            accessoryService.deleteBySsid(itemId, "gggl");
            List<GgfwEntity> fwList = ggfwService.queryGgfw(itemId);
            for (GgfwEntity ggfwEntity : fwList) {
                ggfwService.logicDelete(ggfwEntity.getId());
            }
        }
        return success();
    }

    @RequestMapping("/saveFile")
    @ResponseBody
    public WebJsonResult saveFile(@RequestParam(value = "gggl", required = false) String ssid, @RequestParam("file") MultipartFile file, Model model) {
        // The ssid arrives in a request parameter named "gggl" and may be absent before the
        // announcement is first saved; save later re-links such attachments through accid.
        AccessoryEntity acc = accessoryService.saveFile(ssid, file, "gggl");
        WebJsonResult wr = success();
        wr.setAttr("acc", acc);
        return wr;
    }

    @RequestMapping("/delFile")
    @ResponseBody
    public WebJsonResult delFile(@RequestParam(value = "id", required = false) String id, Model model) {
        // Logically deletes a single attachment by id; the response carries no further data.
        accessoryService.logicDelete(id);
        WebJsonResult wr = success();
        return wr;
    }


    /**
     * 公告管理流程提交
     * @param id      ID
     * @param opStr   意见及备注
     * @param step    下一步
     * @param usersStr 下一步提的人
     * @return com.dalvatia.core.base.ctl.WebJsonResult
     */
    @RequestMapping("/submit")
    @ResponseBody
    public WebJsonResult submit(
            @RequestParam(value = "id", required = true) String id,
            @RequestParam(value = "opStr", required = true) String opStr,
            @RequestParam(value = "step", required = true) String step,
            @RequestParam(value = "usersStr", required = true) String usersStr,
            @RequestParam(value = "days", required = false) String days) throws UnsupportedEncodingException {
        SubmitInfo info = WebUtils.createWfSubmitInfo();
        // Only work items assigned to the current user count. A user without a pending task for
        // this announcement gets an error, and no permission or workflow change is made.
        List<WorkItem> items = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
        if (items == null || items.isEmpty()) {
            return error("当前没有待办的流程任务！");
        }
        WorkItem wr = items.get(0);
        info.setHandleRemark("");

        info.setHandleResult("通过");
        // Records the current user's handling of this step. The permission rows that getList
        // returns for the target step are then deleted one by one.
        saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "gggl", step, "ready");
        List<DataPermEntity> list = getList(id, "gggl", step, true);
        if (list != null) {
            for (DataPermEntity dataPermEntity : list) {
                securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
            }
        }
        List<String> users = new ArrayList<String>();
        // usersStr is URL-decoded as UTF-8 and split on commas. For example, "u1%2Cu2" yields
        // handlers u1 and u2, and each of them also gets a "ready" permission row for the next
        // step.
        String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
        for (String userId : strs) {
            users.add(userId);
            saveDataPerm(id, userId, false, "gggl", step, "ready");
        }
        info.setNextStep(step);
        info.setHandlers(users);

        // Completes the first of the user's work items toward step, with the decoded handlers and
        // the result always set to 通过 (passed).
        info.setTaskId(wr.getTaskId());
        info.setBizName("审核过的公告管理记录");
        wfClient.complete(info);
        return success();
    }

    /**
     * 公告管理退回
     * @param id      ID
     * @param opStr   意见及备注
     * @param step    下一步
     * @param usersStr 指定的人
     * @return com.dalvatia.core.base.ctl.WebJsonResult
     */
    @RequestMapping("/back")
    @ResponseBody
    public WebJsonResult back(String id,
                              @RequestParam(value = "opStr", required = true) String opStr,
                              @RequestParam(value = "step", required = true) String step, String yj,
                              @RequestParam(value = "usersStr", required = true) String usersStr) throws UnsupportedEncodingException {
        SubmitInfo info = WebUtils.createWfSubmitInfo();
        // As in submit, nothing changes unless the current user holds a pending work item for this
        // announcement.
        List<WorkItem> items = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
        if (items == null || items.isEmpty()) {
            return error("当前没有待办的流程任务！");
        }
        WorkItem wr = items.get(0);
        //退回
        info.setHandleRemark("");

        info.setHandleResult("退回");

        // The current user's handling is recorded first, in the same call as submit. Unlike
        // submit, the clean-up below is not limited to rows for the target step.
        saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "gggl", step, "ready");
        // 删除该记录所有 oper 为 1 的数据权限
        List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "gggl");
        if (list != null && list.size() > 0) {
            for (DataPerm dataPerm : list) {
                if (dataPerm.getOper().equals("1")) {
                    securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});
                }
            }
        }
        // Decoding and splitting of usersStr work as in submit. The named users get new "ready"
        // rows, and the task is completed toward step with the result 退回 (returned).
        String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
        List<String> users = new ArrayList<String>();
        for (String userId : strs) {

            users.add(userId);
            saveDataPerm(id, userId, false, "gggl", step, "ready");

        }
        info.setNextStep(step);
        info.setHandlers(users);
        info.setTaskId(wr.getTaskId());
        info.setBizName("打回的公告管理记录");
        wfClient.complete(info);
        return success();
    }

    @SuppressWarnings("unused")
    @RequestMapping("/isLastStep")
    @ResponseBody
    public WebJsonResult isLastStep(
            @RequestParam(value = "taskId", required = false) String taskId,
            @RequestParam(value = "wfid", required = false) String wfid,
            @RequestParam(value = "id", required = false) String id, Model model) {
        WebJsonResult wr = success();
        try {
            // The node and its workflow configuration are resolved from taskId. Any exception in
            // the steps below, such as the current user having no work item, is turned into a
            // failure message by the catch block.
            TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
            DefaultSecurityMgr dsm = (DefaultSecurityMgr) securityMgr;
            WfConfigEntity config = dsm.getWfConfigService()
                    .findByProcessKeyAndTaskKey(node.getProcessKey(),
                            node.getTaskKey());

            // Config type "2" ends the process: the task is completed to the "_end" step, and the
            // current user's handling is recorded with null step and status. The permission rows
            // that getList returns for this task key are then deleted.
            if ("2".equals(config.getType())) {
                SubmitInfo info = WebUtils.createWfSubmitInfo();
                info.setTaskId(taskId);
                info.setBizName("结束的公告管理记录");

                info.setHandleRemark("");
                info.setHandleResult("通过");

                info.setNextStep("_end");//流程走到最后节点结束流程"_end"
                wfClient.complete(info);
                // In this branch the response reports success=false and carries no message.
                wr.setSuccess(false);
                //通过
                saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "gggl", null, null);

                List<DataPermEntity> list = getList(id, "gggl", config.getTaskKey(), false);
                if (list != null) {
                    for (DataPermEntity dataPermEntity : list) {
                        securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
                    }
                }

                return wr;
            } else {
                // At a node flagged as the last task nothing is changed, and the success=true
                // result created above is returned.
                if (node.getLastTask()) {
                    return wr;
                }
            }
            // Any other node is completed automatically. The current user's first work item for
            // this announcement goes to an empty next step with no handlers, and the response
            // carries success=false with the message 审核成功 (review succeeded).
            SubmitInfo info = WebUtils.createWfSubmitInfo();
            WorkItem wrs = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId()).get(0);
            info.setHandleRemark("");
            info.setHandleResult("通过");
            saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "gggl", null, "ready");
            info.setNextStep("");
            List<String> users = null;
            info.setHandlers(users);
            info.setTaskId(wrs.getTaskId());
            info.setBizName("审核过的公告记录");

            wfClient.complete(info);

            wr.setSuccess(false);
            wr.setMessage("审核成功");
        } catch (Exception e) {
            wr.setSuccess(false);
            // On failure, the result of isTaskGone picks the message: 流程已退回！ (the process was
            // returned) or 操作失败！ (operation failed).
            wr.setMessage(isTaskGone(wfClient, id, taskId) ? "流程已退回！" : "操作失败！");
        }
        return wr;
    }

}
