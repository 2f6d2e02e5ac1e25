/*
 * Serves the pending-item screens for records of data type "xfjbl": it lists the records assigned
 * to the current user, opens them for editing, saves them, and moves them through the workflow
 * engine. A new record is saved first. Then an "xfjbl" process is started with the record id as
 * business key, and the creator gets a data-permission row with oper "1" and text2 "ready"; the
 * list page shows only records that have such a row for the current user. submit, back and
 * isLastStep first rewrite data-permission rows and then complete the caller's workflow task;
 * submit and isLastStep also append a signed opinion to the field chosen by the step name. delete,
 * yedit, saveFile and print handle removal, attachments and a print view by record id.
 */
package com.xt.gkoa.xfjbl.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.accessory.vo.AccessoryVo;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.GlobalData;
import com.xt.gkoa.grsw.dw.service.DwService;
import com.xt.gkoa.grsw.opinion.entity.OpinionEntity;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.xt.gkoa.xfjbl.entity.XfjEntity;
import com.xt.gkoa.xfjbl.service.XfjService;
import com.xt.gkoa.xfjbl.vo.XfjVo;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.anon.auth.RequiresPermissions;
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
import javax.persistence.criteria.Expression;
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
import org.springframework.web.util.HtmlUtils;

/**
 * Mapped under /dbxfj; within this class only main carries a RequiresPermissions annotation.
 */
@Controller
@RequestMapping(value = "/dbxfj")
public class DbXfjCtl extends BaseWebCtl {

    @Autowired
    private SecurityMgr securityMgr;
    @Autowired
    private QueryService query;
    /**
     * queryWorkItemInfo is called with null as the user in main, edit and the first check of
     * delete, and with the current user's id wherever the caller's own task is needed.
     */
    @Autowired
    private WorkFlowEngineClient wfClient;
    @Autowired
    private XfjService xfjService;
    @Autowired
    private AccessoryService accessoryService;
    @Autowired
    private OpinionService opinionService;
    @Autowired
    private DwService dwService;
    @Autowired
    private BltxService bltxService;

    // 跳转主页面
    @RequestMapping(value = "/main")
    @RequiresPermissions("dbxfj:main")
    public String main(SimplePageRequest page, Model model, @RequestParam(value = "menuId", required = false) final String menuId,
            @RequestParam(value = "bjNo", required = false) final String bjNo, @RequestParam(value = "title", required = false) final String title,
            @RequestParam(value = "addTimeStart", required = false) final String addTimeStart, @RequestParam(value = "addTimeEnd", required = false) final String addTimeEnd,
            HttpServletRequest request) throws JsonProcessingException {
        // Builds the filter for the pending list; uid is read once when the specification is
        // created, so the subquery compares against the user making this request.
        Specification<XfjEntity> spec = new Specification<XfjEntity>() {
            final String uid = SecUtils.getCurrUser().getId();

            @Override
            public Predicate toPredicate(Root<XfjEntity> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder cb) {
                List<Predicate> list = new ArrayList<Predicate>();
                // bjNo and title match as case-insensitive substrings: the column and the input
                // are both upper-cased and the input is wrapped in % wildcards, so "ab" matches a
                // stored "xABy".
                if (!StringUtils.isEmpty(bjNo)) {
                    Expression<String> exp = root.get("bjNo").as(String.class);
                    list.add(cb.like(cb.upper(exp), new StringBuilder("%").append(bjNo.toUpperCase()).append("%").toString()));
                }
                if (!StringUtils.isEmpty(title)) {
                    Expression<String> exp = root.get("title").as(String.class);
                    list.add(cb.like(cb.upper(exp), new StringBuilder("%").append(title.toUpperCase()).append("%").toString()));
                }

                // Only a day is expected from the request: a start value gets " 00:00:00 "
                // appended and an end value " 23:59:59 ", so the range covers both whole days. The
                // trailing space is harmless because SimpleDateFormat.parse stops at the end of
                // the pattern.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Any parse failure becomes an IllegalArgumentException that names the rejected
                // value.
                if (!StringUtils.isEmpty(addTimeStart)) {
                    try {
                        list.add(cb.greaterThanOrEqualTo(root.get("addDate").as(Date.class), formatter.parse(new StringBuilder(addTimeStart).append(" 00:00:00 ").toString())));
                    } catch (Exception e) {
                        throw new IllegalArgumentException("开始日期格式不正确：" + addTimeStart, e);
                    }
                }
                if (!StringUtils.isEmpty(addTimeEnd)) {
                    try {
                        list.add(cb.lessThanOrEqualTo(root.get("addDate").as(Date.class), formatter.parse(new StringBuilder(addTimeEnd).append(" 23:59:59 ").toString())));
                    } catch (Exception e) {
                        throw new IllegalArgumentException("结束日期格式不正确：" + addTimeEnd, e);
                    }
                }

                // The EXISTS subquery keeps a record only if a permission row ties its id
                // (busskey) to the current user with text2 "ready", dataType "xfjbl" and oper "1".
                // The save handler writes exactly these values for the creator.
                Subquery<DataPermEntity> subquery = criteriaQuery.subquery(DataPermEntity.class);
                Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
                subquery.select(dpRoot);
                List<Predicate> subQueryPredicates = new ArrayList<>();
                // 主键
                subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
                // 当前操作人
                subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
                subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
                subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "xfjbl"));

                subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "1"));
                subquery.where(subQueryPredicates.toArray(new Predicate[0]));
                list.add(cb.exists(subquery));

                // All collected predicates are ANDed, so with no filter parameters only the
                // permission check remains.
                return cb.and(list.toArray(new Predicate[0]));
            }
        };

        // Sort is forced to descending addDate, which overrides whatever the request carried.
        page.setOrder("desc");
        page.setSort("addDate");
        Page<XfjEntity> list = query.findAll(spec, toPageRequest(page), XfjEntity.class);
        // 把需要展现给用户的字段保存在VO中
        List<XfjVo> voList = new ArrayList<XfjVo>();

        for (XfjEntity entity : list) {
            XfjVo vo = new XfjVo();

            // Each row costs one workflow lookup. The first work item's step name becomes the
            // displayed status; a row with no work item keeps the status copied from the entity.
            List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
            if (entity != null) {
                BeanUtils.copyProperties(entity, vo);
                if (wlist != null && wlist.size() > 0) {
                    vo.setStatus(wlist.get(0).getStepName());
                }
                voList.add(vo);
            }
        }

        // Filter inputs are echoed back so the form keeps its values across pages.
        model.addAttribute("list", voList);
        model.addAttribute("bjNo", bjNo);
        model.addAttribute("title", title);
        model.addAttribute("addTimeStart", addTimeStart);
        model.addAttribute("addTimeEnd", addTimeEnd);
        // 分页传值用的
        putPageInfo(model, page, list);
        // flag tells the view the sort direction: 0 for descending, 1 otherwise.
        if (page.getOrder().equals("desc")) {
            model.addAttribute("flag", 0);
        } else {
            model.addAttribute("flag", 1);
        }

        getMenuPath(request, model, menuId);
        return "xfjbl/dbxfj/main";
    }

    // 跳转编辑页面
    @RequestMapping(value = "/edit")
    public String edit(Model model, HttpServletRequest request, String method, @RequestParam(value = "menuId", required = false) String menuId,
            @RequestParam(value = "id", required = false) String id) {

        getMenuPath(request, model, menuId);
        // opflag stays 0 for "add", for plain viewing and for any step name outside the eight
        // listed below.
        int opflag = 0;// 控制意见编辑
        String stepname = "";// 当前流程环节名称

        // Any method other than "add", including null, loads the record, so an id is then
        // required. An "add" request renders the form with opflag 0 and an empty stepname.
        if (!"add".equals(method)) {

            Assert.notBlank(id, "信访件办理主键不能为空！");
            User user = securityMgr.getCurrUser();

            XfjEntity xfj = xfjService.findOne(id);
            model.addAttribute("xfj", xfj);
            // The user's stored opinion phrases feed a pick list. qm is a signature line: the
            // user's name, a <br/>, then the current time formatted by the inherited sdf2.
            List<OpinionEntity> codes = opinionService.findOpinionByuserid(user.getId());
            model.addAttribute("codeList", codes);
            model.addAttribute("qm", securityMgr.getCurrUser().getName() + "<br/>" + sdf2.format(new Date()));
            if ("workflow".equals(method)) {

                // Takes the first work item for the record regardless of handler; if the record
                // has none, get(0) throws IndexOutOfBoundsException.
                WorkItem wt = wfClient.queryWorkItemInfo(xfj.getId(), null).get(0);
                String taskid = wt.getTaskId();

                model.addAttribute("taskId", taskid);
                // Step names are trimmed before matching, so surrounding spaces from the engine do
                // not defeat the comparisons.
                stepname = wt.getStepName().trim();
                if ("拟稿".equals(stepname)) {
                    opflag = 1;
                } else if ("部门核稿".equals(stepname)) {
                    opflag = 1;
                } else if ("会签".equals(stepname)) {
                    opflag = 1;
                } else if ("综合科核稿".equals(stepname)) {
                    opflag = 1;
                } else if ("分管领导审签".equals(stepname)) {
                    opflag = 1;
                } else if ("签发".equals(stepname)) {
                    opflag = 1;
                } else if ("清稿校对".equals(stepname)) {
                    opflag = 1;
                } else if ("印制".equals(stepname)) {
                    opflag = 1;
                }
            }

        }
        // method, opflag and stepname are set in every mode so the detail view always receives
        // them.
        model.addAttribute("method", method);
        model.addAttribute("opflag", opflag);
        model.addAttribute("stepname", stepname);
        return "xfjbl/dbxfj/detail";
    }

    @RequestMapping(value = "/save")
    @ResponseBody
    @BizLog(BizLog.LogType.ADD)
    public WebJsonResult save(XfjEntity vo, @RequestParam(value = "dfDate1", required = false) String dfDate, @RequestParam(value = "commitDate1", required = false) String commitDate,
            @RequestParam(value = "age1", required = false) String age, @RequestParam(value = "sex1", required = false) String sex, @RequestParam(value = "isGk1", required = false) String isGk)
            throws ParseException {

        // A non-empty id means an update of an existing record and is gated by hasDataPermOrTask;
        // an empty id creates a record and starts its workflow.
        if (!StringUtils.isEmpty(vo.getId())) {
            if (!hasDataPermOrTask(wfClient, vo.getId())) {
                return error("无权修改该信访件办理记录");
            }
            // 先从持久层获取实体
            XfjEntity xfj = xfjService.findOne(vo.getId());
            // 设置实体属性
            xfj.setAddr(vo.getAddr());
            // age, sex and isGk arrive as separate strings (age1, sex1, isGk1) and are applied
            // only when non-empty, so a blank keeps the stored value; a non-numeric value throws
            // NumberFormatException.
            if (!StringUtils.isEmpty(age)) {
                xfj.setAge(Integer.parseInt(age)); // int
            }
            // These fields are copied unconditionally, so each one takes whatever the bound vo
            // holds, even when the form did not send it.
            xfj.setBjNo(vo.getBjNo());
            xfj.setBjType(vo.getBjType());
            xfj.setCardNo(vo.getCardNo());
            xfj.setCardType(vo.getCardType());
            // Dates come in as "yyyy-MM-dd HH:mm:ss" text under separate parameter names; a value
            // that does not match throws ParseException out of the handler.
            if (!StringUtils.isEmpty(commitDate)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date data = sdf.parse(commitDate);
                xfj.setCommitDate(data);
            }
            xfj.setContent(vo.getContent());
            xfj.setDfContent(vo.getDfContent());
            if (!StringUtils.isEmpty(dfDate)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date data = sdf.parse(dfDate);
                xfj.setDfDate(data);
            }
            xfj.setDfjg(vo.getDfjg());
            xfj.setEmail(vo.getEmail());
            xfj.setFjIp(vo.getFjIp());
            if (!StringUtils.isEmpty(isGk)) {
                xfj.setIsGk(Integer.parseInt(isGk)); // int
            }
            xfj.setMobile(vo.getMobile());
            xfj.setName(vo.getName());
            xfj.setPostcode(vo.getPostcode());
            if (!StringUtils.isEmpty(sex)) {
                xfj.setSex(Integer.parseInt(sex)); // int
            }
            xfj.setTel(vo.getTel());
            xfj.setTitle(vo.getTitle());
            // 调用持久层保存到数据库。说明：以上代码不改动xfj实体的 状态、状态时间、删除标记、创建时间、创建人。这部分就直接从数据库读取进行保存。
            xfj = xfjService.save(xfj);

        } else {

            // On creation the numeric and date fields are converted the same way as on update, but
            // are set directly on the bound object before it is saved.
            if (!StringUtils.isEmpty(age)) {
                vo.setAge(Integer.parseInt(age)); // int
            }
            if (!StringUtils.isEmpty(sex)) {
                vo.setSex(Integer.parseInt(sex)); // int
            }
            if (!StringUtils.isEmpty(isGk)) {
                vo.setIsGk(Integer.parseInt(isGk)); // int
            }
            if (!StringUtils.isEmpty(dfDate)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date data = sdf.parse(dfDate);
                vo.setDfDate(data);
            }
            if (!StringUtils.isEmpty(commitDate)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date data = sdf.parse(commitDate);
                vo.setCommitDate(data);
            }
            // The saved entity is reassigned so its id is available for the workflow business key
            // and the permission row.
            vo = xfjService.save(vo);


            // Starts process "xfjbl" keyed by the record id; bizName is the title followed by a
            // fixed suffix.
            WFStartInfo info = WebUtils.createWfStartInfo();
            info.setProcessDefinitionKey("xfjbl"); // 流程代码
            info.setBusinessKey(vo.getId());
            info.setBizName(vo.getTitle() + "-信访件办理发起");
            wfClient.create(info);

            // 自动分配给申请人权限
            DataPerm dp = new DataPermEntity();
            // The creator's row uses the same oper "1", dataType "xfjbl" and text2 "ready" values
            // that main's subquery filters on, so the new record appears in the creator's pending
            // list.
            dp.setBusskey(vo.getId());
            dp.setUserId(SecUtils.getCurrUser().getId());
            dp.setOper("1");
            dp.setDataType("xfjbl");
            dp.setText1("ng");
            dp.setText2("ready");
            securityMgr.dataPermService().save(dp);

        }
        // Both branches return the record id; in the update branch it is the id that was posted.
        WebJsonResult wr = success();
        wr.setAttr("id", vo.getId());
        return wr;
    }

    @RequestMapping("/isLastStep")
    @ResponseBody
    public WebJsonResult isLastStep(@RequestParam(value = "taskId", required = false) String taskId, @RequestParam(value = "wfid", required = false) String wfid,
            @RequestParam(value = "id", required = false) String id, @RequestParam(value = "yj", required = false) String yj, Model model) {

        WebJsonResult wrs = success();
        // The opinion text arrives URL-encoded; if decoding fails, the raw value is kept.
        if (!StringUtils.isEmpty(yj)) {
            try {
                yj = URLDecoder.decode(yj, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        try {
        	
			// The task's process key and task key select a workflow configuration. Type "2" ends
			// the process at once. Otherwise nothing happens on a last task, and any other task is
			// completed with the opinion recorded.
			TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
            DefaultSecurityMgr dsm = (DefaultSecurityMgr)securityMgr;
			WfConfigEntity config = dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(),node.getTaskKey());
			if ("2".equals(config.getType())){
				
				// Completing with next step "_end" closes the process. After that the record
				// status is updated, saveDataPerm is called for the caller, and each row returned
				// by getList for this task key is deleted one by one.
				SubmitInfo info = WebUtils.createWfSubmitInfo();
				info.setTaskId(taskId);
				info.setBizName("结束的信访件办理记录");
                info.setHandleRemark(yj);
                info.setHandleResult("通过");
                info.setNextStep("_end");
                wfClient.complete(info);
                wrs.setSuccess(false);
                wrs.setMessage("审核成功");
                // 修改实体状态
                updateStatus(id, false, SecUtils.getCurrUser().getId());
                saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "xfjbl", null, null);
                // 查询当前处理人然后把该步骤之前相应人员的权限删除。
                List<DataPermEntity> list = getList(id, "xfjbl", config.getTaskKey(), false);
                if (list != null) {
                    for (DataPermEntity dataPermEntity : list) {
                        securityMgr.dataPermService().delete(new String[] { dataPermEntity.getId() });
                    }
                }
				return wrs;
			}
			
			// On a last task the initial success result is returned and nothing is written.
			if (node.getLastTask()) {
                return wrs;
            }

            // For other steps the opinion is stored on the record first, and then the task is
            // completed with an empty next step and a null handler list.
            SubmitInfo info = WebUtils.createWfSubmitInfo();
            // Uses the current user's first work item; an empty list throws and is handled by the
            // catch below.
            WorkItem wr = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId()).get(0);
            XfjEntity xfj = xfjService.findOne(id);
            // The date pattern has a trailing space and no time, so the signature shows the name,
            // a line break, then the day.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
            info.setHandleRemark(yj == null ? "" : yj);
            info.setHandleResult("通过");
            // note is one HTML fragment: the opinion escaped by HtmlUtils.htmlEscape in a
            // left-aligned div, then the user's name and date in a right-aligned div. A null
            // opinion gives an empty note, while an empty non-null opinion still produces the
            // signature block.
            String note = yj == null ? ""
                    : "<div style = 'float:left;width:100%;text-align: left;'>" + HtmlUtils.htmlEscape(yj) + "</div><div style = 'float:left;width:100%;text-align: right;'>"
                            + SecUtils.getCurrUser().getName() + "<br/>" + formatter.format(new Date()) + "</div>";
            // Opinions accumulate: the field for the current step gets the note appended, or set
            // when the field is null, so two submissions at "拟稿" leave two signed blocks in ng. A
            // step name outside the eight listed leaves the fields unchanged.
            if ("拟稿".equals(wr.getStepName().trim())) {
                xfj.setNg(xfj.getNg() == null ? note + "" : xfj.getNg() + note);

            } else if ("部门核稿".equals(wr.getStepName().trim())) {
                xfj.setBmhg(xfj.getBmhg() == null ? note + "" : xfj.getBmhg() + note);

            } else if ("会签".equals(wr.getStepName().trim())) {
                xfj.setHq(xfj.getHq() == null ? note + "" : xfj.getHq() + note);
            } else if ("签发".equals(wr.getStepName().trim())) {
                xfj.setQf(xfj.getQf() == null ? note + "" : xfj.getQf() + note);

            } else if ("清稿校对".equals(wr.getStepName().trim())) {
                xfj.setJd(xfj.getJd() == null ? note + "" : xfj.getJd() + note);

            } else if ("综合科核稿".equals(wr.getStepName().trim())) {
                xfj.setBgshg(xfj.getBgshg() == null ? note + "" : xfj.getBgshg() + note);

            } else if ("印制".equals(wr.getStepName().trim())) {
                xfj.setJy(xfj.getJy() == null ? note + "" : xfj.getJy() + note);
            } else if ("分管领导审签".equals(wr.getStepName().trim())) {
                xfj.setFgldsq(xfj.getFgldsq() == null ? note + "" : xfj.getFgldsq() + note);
            }
			
            xfjService.save(xfj);

            
            // 先修改实体
            saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "xfjbl", null, "ready");
            // The permission row and the status are written before the engine call below.
            updateStatus(id, false, SecUtils.getCurrUser().getId());
            // 提交给下一步处理人
            info.setNextStep("");
            List<String> users =null;
            info.setHandlers(users);
            info.setTaskId(wr.getTaskId());
            info.setBizName("审核过的信访件办理记录");
            wfClient.complete(info);
            
            wrs.setSuccess(false);
            wrs.setMessage("审核成功");
		} catch (Exception e) {
			e.printStackTrace();
			wrs.setSuccess(false);
			wrs.setMessage(isTaskGone(wfClient, id, taskId) ? "流程已退回！" : "操作失败！");
		}
		return wrs;
    }

    @RequestMapping("/submit")
    @ResponseBody
    public WebJsonResult submit(String id, String yj, @RequestParam(value = "step", required = true) String step, @RequestParam(value = "usersStr", required = true) String usersStr,
            @RequestParam(value = "days", required = false) String days) throws UnsupportedEncodingException {

        SubmitInfo info = WebUtils.createWfSubmitInfo();
        // Only a user holding a work item on the record may submit; the first item supplies the
        // task id and step name.
        List<WorkItem> wlist = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
        if (wlist == null || wlist.isEmpty()) {
            return error("当前用户没有该记录的待办事项");
        }
        WorkItem wr = wlist.get(0);
        XfjEntity xfj = xfjService.findOne(id);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
        if (!StringUtils.isEmpty(yj)) {
            yj = URLDecoder.decode(yj, "utf-8");
        }
        info.setHandleRemark(yj == null ? "" : yj);
        info.setHandleResult("通过");
        // Builds the same signed HTML note as isLastStep and appends it to the field for the
        // current step, with the same rules for null fields and unlisted steps.
        String note = yj == null ? ""
                : "<div style = 'float:left;width:100%;text-align: left;'>" + HtmlUtils.htmlEscape(yj) + "</div><div style = 'float:left;width:100%;text-align: right;'>"
                        + SecUtils.getCurrUser().getName() + "<br/>" + formatter.format(new Date()) + "</div>";
        if ("拟稿".equals(wr.getStepName().trim())) {
            xfj.setNg(xfj.getNg() == null ? note + "" : xfj.getNg() + note);

        } else if ("部门核稿".equals(wr.getStepName().trim())) {
            xfj.setBmhg(xfj.getBmhg() == null ? note + "" : xfj.getBmhg() + note);

        } else if ("会签".equals(wr.getStepName().trim())) {
            xfj.setHq(xfj.getHq() == null ? note + "" : xfj.getHq() + note);
        } else if ("签发".equals(wr.getStepName().trim())) {
            xfj.setQf(xfj.getQf() == null ? note + "" : xfj.getQf() + note);

        } else if ("清稿校对".equals(wr.getStepName().trim())) {
            xfj.setJd(xfj.getJd() == null ? note + "" : xfj.getJd() + note);

        } else if ("综合科核稿".equals(wr.getStepName().trim())) {
            xfj.setBgshg(xfj.getBgshg() == null ? note + "" : xfj.getBgshg() + note);

        } else if ("印制".equals(wr.getStepName().trim())) {
            xfj.setJy(xfj.getJy() == null ? note + "" : xfj.getJy() + note);
        } else if ("分管领导审签".equals(wr.getStepName().trim())) {
            xfj.setFgldsq(xfj.getFgldsq() == null ? note + "" : xfj.getFgldsq() + note);
        }
        xfjService.save(xfj);

        // Permission bookkeeping happens before the engine call: a row is written for the caller
        // with the chosen step, every row getList returns for that step is deleted, and the status
        // is updated.
        saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "xfjbl", step, "ready");
        List<DataPermEntity> list = getList(id, "xfjbl", step, true);
        if (list != null) {
            for (DataPermEntity dataPermEntity : list) {
                securityMgr.dataPermService().delete(new String[] { dataPermEntity.getId() });
            }
        }
        updateStatus(id, true, SecUtils.getCurrUser().getId());
        List<String> users = new ArrayList<String>();
        // usersStr is a URL-encoded, comma-separated list of user ids: for "u1,u2" both become
        // handlers and each gets a permission row for the next step. An empty usersStr splits into
        // a single empty string, which is still added.
        String[] items = URLDecoder.decode(usersStr, "utf-8").split(",");
        for (String string : items) {
            users.add(string);
            // 为下一环节处理人授权
            saveDataPerm(id, string, false, "xfjbl", step, "ready");
        }
        // The chosen step and the handlers go to the engine, which completes the caller's task.
        info.setNextStep(step);
        info.setHandlers(users);
        info.setTaskId(wr.getTaskId());
        info.setBizName("审核过的信访件办理记录");
        wfClient.complete(info);
        WebJsonResult wrs = success();
        return wrs;
    }

    @RequestMapping("/back")
    @ResponseBody
    public WebJsonResult back(String id, String yj, @RequestParam(value = "step", required = true) String step, @RequestParam(value = "usersStr", required = true) String usersStr,
            @RequestParam(value = "days", required = false) String days) throws UnsupportedEncodingException {

        SubmitInfo info = WebUtils.createWfSubmitInfo();
        // Same gate as submit: the caller must hold a work item on the record.
        List<WorkItem> wlist = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
        if (wlist == null || wlist.isEmpty()) {
            return error("当前用户没有该记录的待办事项");
        }
        WorkItem wr = wlist.get(0);
        XfjEntity xfj = xfjService.findOne(id);
        if (!StringUtils.isEmpty(yj)) {
            yj = URLDecoder.decode(yj, "utf-8");
        }
        info.setHandleRemark(yj == null ? "" : yj);
        // The result is marked "退回". Unlike submit, no opinion is appended to the record; the
        // remark goes only to the engine.
        info.setHandleResult("退回");

        // The loaded entity is saved again without changes before the permission updates.
        xfj = xfjService.save(xfj);
        saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "xfjbl", step, "ready");
        updateStatus(id, true, SecUtils.getCurrUser().getId());
        // 去掉当前处理人的权限
        List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "xfjbl");
        if (list != null && list.size() > 0) {
            for (DataPerm dataPerm : list) {
                if (dataPerm.getOper().equals("1")) {// 只删除处理人
                    securityMgr.dataPermService().delete(new String[] { dataPerm.getId() });
                }
            }
        }
        // The listed users then get fresh rows for the target step and become its handlers.
        String[] items = URLDecoder.decode(usersStr, "utf-8").split(",");
        List<String> users = new ArrayList<String>();
        for (String string : items) {
            users.add(string);
            // 为下一环节处理人授权
            saveDataPerm(id, string, false, "xfjbl", step, "ready");
        }

        info.setNextStep(step);
        info.setTaskId(wr.getTaskId());
        info.setHandlers(users);
        info.setBizName("打回的信访件办理记录");
        wfClient.complete(info);
        WebJsonResult wrs = success();
        return wrs;
    }

    @RequestMapping(value = "delete")
    @ResponseBody
    @BizLog(BizLog.LogType.DELETE)
    public WebJsonResult delete(@RequestParam(value = "ids") String[] ids) throws JsonProcessingException {
        WebJsonResult wr = success();
        // The first pass only validates. A record whose workflow sits at a step other than "拟稿",
        // or on which the caller holds no work item, turns the result into a failure; records with
        // no work item at all pass. The message keeps the last failure seen.
        for (String id : ids) {
            List<WorkItem> wlist = wfClient.queryWorkItemInfo(id, null);
            if (wlist != null && wlist.size() > 0) {
                if (!"拟稿".equals(wlist.get(0).getStepName())) {
                    wr.setSuccess(false);
                    wr.setMessage("流程中非拟稿环节不能删除");
                }
                List<WorkItem> ulist = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
                if (ulist == null || ulist.isEmpty()) {
                    wr.setSuccess(false);
                    wr.setMessage("非当前处理人不能删除");
                }
            }
        }
        // Nothing is deleted unless every id passed, so a mixed batch is rejected as a whole.
        if (!wr.isSuccess()) {
            return wr;
        }
        for (String id : ids) {
            // 逻辑删除主表，同时删除附件
            xfjService.logicDelete(id);

            // Attachments are removed by owner id and type "xfjbl", the pair that yedit and
            // saveFile use.
            accessoryService.deleteBySsid(id, "xfjbl");

            // An open task held by the caller is closed with next step "_end", which ends the
            // process.
            List<WorkItem> wlist1 = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
            if (wlist1 != null && wlist1.size() > 0) {
                SubmitInfo info1 = WebUtils.createWfSubmitInfo();
                WorkItem wr1 = wlist1.get(0);
                info1.setTaskId(wr1.getTaskId());
                info1.setBizName("删除的信访件办理记录");
                info1.setNextStep("_end");
                wfClient.complete(info1);
            }

            // Last, every permission row of the record is removed regardless of oper, so it drops
            // out of all users' lists.
            List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "xfjbl");
            if (list != null && list.size() > 0) {
                for (DataPerm dataPerm : list) {
                    securityMgr.dataPermService().delete(new String[] { dataPerm.getId() });
                }
            }
        }
        return wr;
    }

    @RequestMapping("/yedit")
    public String yedit(SimplePageRequest page, Model model, HttpServletRequest request, @RequestParam(value = "id", required = false) final String id,
            @RequestParam(value = "method", required = false) String method) {
        Assert.notBlank(id, "信访件办理主键不能为空！");

        // Selects attachments stored under this record id with sstype "xfjbl", excluding any with
        // recordStatus 9, and orders them oldest first.
        Specification<AccessoryEntity> spec = new Specification<AccessoryEntity>() {
            @Override
            public Predicate toPredicate(Root<AccessoryEntity> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder cb) {
                List<Predicate> list = new ArrayList<Predicate>();
                list.add(cb.equal(root.get("ssid").as(String.class), id));
                list.add(cb.equal(root.get("sstype").as(String.class), "xfjbl"));
                list.add(cb.notEqual(root.get("recordStatus").as(Integer.class), 9));
                return cb.and(list.toArray(new Predicate[0]));
            }
        };
        page.setSort("addDate");
        page.setOrder("asc");
        Page<AccessoryEntity> list = query.findAll(spec, toPageRequest(page), AccessoryEntity.class);
        // 把需要展现给用户的字段保存在VO中
        List<AccessoryVo> voList = new ArrayList<AccessoryVo>();
        for (AccessoryEntity ac : list) {
            AccessoryVo vo = new AccessoryVo();
            if (ac != null) {
                BeanUtils.copyProperties(ac, vo);
                // Sizes whose quotient of length by 1024 is not above zero are shown as "<1"; all
                // others show that quotient.
                vo.setWjdxKb(vo.getLength() / 1024 <= 0 ? "<1" : vo.getLength() / 1024 + "");
                voList.add(vo);
            }
        }
        model.addAttribute("method", method);
        model.addAttribute("filelist", voList); // 附件
        model.addAttribute("ssid", id);
        putPageInfo(model, page, list); // 分页传值用的

        getMenuPath(request, model, null);
        return "xfjbl/dbxfj/yuanwen";
    }

    @RequestMapping("/saveFile")
    @ResponseBody
    public WebJsonResult saveFile(@RequestParam(value = "ssid", required = false) String ssid, @RequestParam(value = "method", required = false) String method,
            @RequestParam("file") MultipartFile file, Model model) {
        WebJsonResult wr = success();
        // The limit is GlobalData.UPLOAD_FILE_SIZE in megabytes. With a value of 10 the cap is 10
        // × 1,048,576 = 10,485,760 bytes, and a file of exactly that size is accepted.
        if (file.getSize() > (1024 * 1024) * GlobalData.UPLOAD_FILE_SIZE) {
            wr.setSuccess(false);
            wr.setMessage("附件大小不能超过" + GlobalData.UPLOAD_FILE_SIZE + "M!");
        } else {

            // The file is stored under the given ssid and type "xfjbl", the pair that yedit later
            // queries on.
            accessoryService.saveFile(ssid, file, "xfjbl");
            wr.setAttr("ssid", ssid);
        }
        model.addAttribute("ssid", ssid);
        model.addAttribute("method", method);
        return wr;
    }

    @RequestMapping("/print")
    public String print(Model model, HttpServletRequest request, @RequestParam(value = "id", required = false) String id, @RequestParam(value = "method", required = false) String method,
            @RequestParam(value = "menuId", required = false) String menuId) {

        Assert.notBlank(id, "信访件办理主键不能为空！");

        // Loads the record for the print view by id only; no workflow state is read here.
        XfjEntity xfj = xfjService.findOne(id);

        model.addAttribute("xfj", xfj);
        model.addAttribute("method", method);

        getMenuPath(request, model, menuId);
        return "xfjbl/dbxfj/print";
    }

}
