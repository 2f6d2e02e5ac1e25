/*
 * Web controller under /zm for the logged-in user's personal certificate (证明) records. main pages
 * through the user's undeleted records with an optional name filter; list turns the records from
 * ZmService.findByUid into tree nodes returned as JSON; add renders the detail form with that same
 * record list, edit with one owned record; save creates or updates a record and returns it; delete
 * logically removes owned records.
 */
package com.xt.gkoa.grsw.zm.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.grsw.zm.entity.ZmEntity;
import com.xt.gkoa.grsw.zm.service.ZmService;
import com.xt.gkoa.grsw.zm.vo.ZmVo;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/**
 * 个人证明
 */
@Controller
@RequestMapping("/zm")
public class ZmCtl extends BaseWebCtl {

    @Autowired
    private SecurityMgr securityMgr;
    @Autowired
    private ZmService zmService;
    @Autowired
    private QueryService query;

    @RequestMapping("/main")
    public String main(final SimplePageRequest page, final String name, Model model,
                       @RequestParam(value = "menuId", required = false) String menuId,HttpServletRequest request){
        // name and page are final so the anonymous Specification may use them; uid is read once
        // when the spec is created.
        Specification<ZmEntity> spec=new Specification<ZmEntity>() {
            String uid=securityMgr.getCurrUser().getId();
            @Override
            public Predicate toPredicate(Root<ZmEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                List<Predicate> list=new ArrayList<Predicate>();
                // 按证明名称进行模糊搜索
                if (!StringUtils.isEmpty(name)){
                    // Case-insensitive contains match: name "ab" becomes the pattern %AB% and is
                    // compared with the upper-cased stored name.
                    list.add(cb.like(cb.upper(root.get("name").as(String.class)),"%"+name.toUpperCase()+"%"));
                }
                list.add(cb.equal(root.get("userid").as(String.class), uid));//登录用户Id
                list.add(cb.notEqual(root.get("recordStatus").as(Integer.class),new Integer(9)));//记录未删除的data
                // ANDing keeps only the current user's records with recordStatus other than 9,
                // narrowed by name only when one was given.
                return cb.and(list.toArray(new Predicate[0]));
            }
        };
        Page<ZmEntity> list=query.findAll(spec,toPageRequest(page),ZmEntity.class);
        List<ZmVo> voList = new ArrayList<ZmVo>();
        // Only the current page is converted; null entries are dropped and the rest copied into
        // ZmVo by matching property names.
        for(ZmEntity entity : list){
            ZmVo vo = new ZmVo();
            if (entity!=null) {
                BeanUtils.copyProperties(entity, vo);
                voList.add(vo);
            }
        }
        if (voList.size()>0 && voList.size()==1){
            model.addAttribute("list", voList);
            putPageInfo(model,page,list);
            getMenuPath(request,model,menuId);
            model.addAttribute("name",name);
            return "grsw/zm/main";
        }
        model.addAttribute("list", voList);
        putPageInfo(model,page,list);
        getMenuPath(request,model,menuId);
        model.addAttribute("name",name);
        return "grsw/zm/main";
    }
    @RequestMapping("/list")
    @ResponseBody
    public List<NodeVo> getList(Model model){
        User user=securityMgr.getCurrUser();
        List<NodeVo> nodelist = new ArrayList<NodeVo>();
        // Records come from findByUid with the current user's id; an empty result yields an empty
        // node list rather than null.
        List<ZmEntity> list=zmService.findByUid(user.getId());
        if (list.size()>0){
            for (int i=0;i<list.size();i++){
                // Each record becomes one open node: text is the name, id is the record id, and
                // the attributes map sets leaf to "true".
                NodeVo node = new NodeVo();
                node.setText(list.get(i).getName());
                node.setId(list.get(i).getId());
                node.setState("open");
                Map<String, String> attr = new HashMap<String, String>();
                attr.put("leaf", "true");
                node.setAttributes(attr);
                nodelist.add(node);
            }
            return nodelist;
        }
        return nodelist;
    }
    /**
     * 创建一条证明记录
     * @param model
     * @return
     */
    @BizLog(BizLog.LogType.ADD)
    @RequestMapping("/add")
    public String add(Model model){
        User user=securityMgr.getCurrUser();
        // The detail form receives the user's record list as zmlist, and no zm attribute is set,
        // unlike edit.
        List<ZmEntity> list=zmService.findByUid(user.getId());
        model.addAttribute("zmlist",list);
        return "grsw/zm/detail";
    }
    /**
     * 修改某一条证明信息
     * @param model
     * @param id
     * @return
     */
    @BizLog(BizLog.LogType.ADD)
    @RequestMapping("/edit")
    public String edit(Model model, @RequestParam(value = "id", required = false)String id){
        ZmEntity zm = zmService.findOne(id);
        // A record owned by another user is replaced by null so its contents never reach the form.
        if (zm != null && !securityMgr.getCurrUser().getId().equals(zm.getUserid())) {
            zm = null;
        }
        model.addAttribute("zm",zm);
        return "grsw/zm/detail";
    }
    /**
     * 保存一条证明信息
     * @param model
     * @param vo
     * @return
     */
    @RequestMapping("/save")
    @ResponseBody
    public WebJsonResult save(Model model,ZmVo vo){
        ZmEntity entity = new ZmEntity();
        // An empty id creates a new record from name and reason; otherwise the stored record is
        // reloaded and only those two fields are overwritten.
        if (StringUtils.isEmpty(vo.getId())) {
            entity.setName(vo.getName());
            entity.setReason(vo.getReason());

        } else {
            entity = zmService.findOne(vo.getId());
            if (entity == null || !SecUtils.getCurrUser().getId().equals(entity.getUserid())) {
                // Unlike the opinion controller, a missing or foreign record throws instead of
                // returning an error result, so nothing is saved.
                throw new IllegalArgumentException("未找到证明：" + vo.getId());
            }
            entity.setName(vo.getName());
            entity.setReason(vo.getReason());
        }
        // Set in both branches: new records get their owner here, and for existing ones it repeats
        // the value the check above already confirmed.
        entity.setUserid(SecUtils.getCurrUser().getId());
        entity=zmService.save(entity);
        WebJsonResult su=success();
        // The entity returned by save, not the one built here, is sent back under the zm
        // attribute.
        su.setAttr("zm",entity);
        return su;
    }
    /**
     * 删除证明
     * @param ids
     * @return
     * @throws JsonProcessingException
     */
    @RequestMapping(value = "delete")
    @ResponseBody
    @BizLog(BizLog.LogType.DELETE)
    public WebJsonResult delete(@RequestParam("ids")String[] ids)throws JsonProcessingException{
        String uid = securityMgr.getCurrUser().getId();
        for(String id:ids){
            ZmEntity zm = zmService.findOne(id);
            // Missing ids and records of other users are skipped; success is returned regardless
            // of how many were deleted.
            if (zm == null || !uid.equals(zm.getUserid())) {
                continue;
            }
            zmService.logicDelete(id);
        }
        return success();
    }
}
