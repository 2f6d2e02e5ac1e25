/*
 * Web controller under /gryj for the logged-in user's personal opinion entries. main pages through
 * the user's undeleted entries, optionally filtered by name, into list view objects; add and edit
 * render the same detail form; save creates or renames an entry and answers with JSON; delete
 * logically removes entries. Paths that touch an existing record load it through OpinionService
 * and compare its userid with the current user before acting.
 */
package com.xt.gkoa.grsw.opinion.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.grsw.opinion.entity.OpinionEntity;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.xt.gkoa.grsw.opinion.vo.OpinionVo;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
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
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/gryj")
public class OpinionCtl extends BaseWebCtl{

    @Autowired
    private SecurityMgr securityMgr;
    @Autowired
    private OpinionService opinionService;
    @Autowired
    private QueryService query;

    @RequestMapping("/main")
    public String main(SimplePageRequest page, Model model, HttpServletRequest request,
                       @RequestParam(value = "menuId", required = false) String menuId,
                       @RequestParam(value = "yjname",required = false)final String  yjname){
        // yjname is final because the anonymous Specification reads it; uid is captured once when
        // the spec is built, not each time toPredicate runs.
        Specification<OpinionEntity> spec=new Specification<OpinionEntity>() {
            String uid=securityMgr.getCurrUser().getId();
            @Override
            public Predicate toPredicate(Root<OpinionEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                List<Predicate> list=new ArrayList<Predicate>();
                // 按意见名称进行模糊搜索
                if (!StringUtils.isEmpty(yjname)){
                    // Case-insensitive contains match: both sides are upper-cased and the term is
                    // wrapped in %, so yjname "ab" becomes the pattern %AB% and matches a name
                    // like "Labs".
                    list.add(cb.like(cb.upper(root.get("name").as(String.class)),"%"+yjname.toUpperCase()+"%"));
                }
                list.add(cb.equal(root.get("userid").as(String.class), uid));//登录用户Id
                list.add(cb.notEqual(root.get("recordStatus").as(Integer.class),new Integer(9)));//记录未删除的data
                // All collected predicates are ANDed, so results belong to the current user, have
                // recordStatus other than 9, and match the name filter only when one was given.
                return cb.and(list.toArray(new Predicate[0]));
            }
        };
        Page<OpinionEntity> list=query.findAll(spec,toPageRequest(page),OpinionEntity.class);
        List<OpinionVo> voList = new ArrayList<OpinionVo>();
        // Only the current page is converted; null entities are dropped and each other one is
        // copied into an OpinionVo by matching property names.
        for(OpinionEntity entity : list){
            OpinionVo vo = new OpinionVo();
            if (entity!=null) {
                BeanUtils.copyProperties(entity, vo);
                voList.add(vo);
            }
        }
        model.addAttribute("list", voList);
        model.addAttribute("name",yjname);
        putPageInfo(model,page,list);
        getMenuPath(request,model,menuId);
        return "grsw/gryj/main";
    }
    /**
     * 新建一条个人意见记录
     * @param model
     * @return
     */
    @BizLog(BizLog.LogType.ADD)
    @RequestMapping("/add")
    public String add(Model model){
        return "grsw/gryj/detail";
    }
    /**
     * 修改一条个人意见
     * @param model
     * @param id
     * @return
     */
    @BizLog(BizLog.LogType.ADD)
    @RequestMapping("/edit")
    public String edit(Model model,@RequestParam(value = "id", required = false)String id){
        OpinionEntity op=opinionService.findOne(id);
        // A record owned by someone else is replaced by null, so the form renders as if nothing
        // was found instead of showing it.
        if (op!=null && !SecUtils.getCurrUser().getId().equals(op.getUserid())){
            op=null;
        }
        model.addAttribute("op",op);
        return "grsw/gryj/detail";
    }
    /**
     * 保存一条个人意见
     * @param model
     * @param vo
     * @return
     */
    @RequestMapping("/save")
    @ResponseBody
    public WebJsonResult save(Model model,OpinionVo vo){
        OpinionEntity entity=new OpinionEntity();
        // An empty id means a new entry owned by the current user; otherwise the stored entity is
        // reloaded and only its name is overwritten, leaving userid and any other stored fields as
        // they were.
        if (StringUtils.isEmpty(vo.getId())){
            entity.setName(vo.getName());
            entity.setUserid(SecUtils.getCurrUser().getId());
        }else {
            entity=opinionService.findOne(vo.getId());
            if (entity==null || !SecUtils.getCurrUser().getId().equals(entity.getUserid())){
                // Missing or foreign records end the request with an error result and nothing is
                // saved.
                return error("未找到意见：" + vo.getId());
            }
            entity.setName(vo.getName());
        }
        opinionService.save(entity);
        return success();
    }
    /**
     * 删除意见
     * @param ids
     * @return
     * @throws JsonProcessingException
     */
    @RequestMapping(value = "delete")
    @ResponseBody
    @BizLog(BizLog.LogType.DELETE)
    public WebJsonResult delete(@RequestParam("ids")String[] ids)throws JsonProcessingException{
        String uid=SecUtils.getCurrUser().getId();
        for(String id:ids){
            OpinionEntity entity=opinionService.findOne(id);
            // Ids that do not exist or belong to another user are skipped silently, and success is
            // returned even if nothing was deleted.
            if (entity!=null && uid.equals(entity.getUserid())){
                opinionService.logicDelete(id);
            }
        }
        return success();
    }
}
