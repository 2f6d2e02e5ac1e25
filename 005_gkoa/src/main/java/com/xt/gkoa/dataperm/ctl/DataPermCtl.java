/*
 * Serves the dataPerm pages. The main and add handlers only return view names, and edit loads one
 * record into the model both as an object and as a JSON string. Delete and save call the
 * data-permission service and answer with a success result. List pages DataPermEntity rows, copies
 * each into a DataPermVo and fills in the owning user's name, so each row on a page costs one
 * extra user lookup. Save creates a record when the posted id is empty and otherwise merges
 * selected fields into the stored one.
 */
package com.xt.gkoa.dataperm.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.dataperm.vo.DataPermVo;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.data.entity.DataPermEntity;
import com.dalvatia.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dataPerm")
public class DataPermCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService queryService;
	@RequestMapping("/main")
	public String main(Model model) {
		// The TY_SF code list goes on the model so the main view can fill its combo box.
		model.addAttribute("ty_sf", getComboxCodes("TY_SF"));
		return "dataPerm/main";
	}
	
	@RequestMapping("/add")
	public String add(Model model) {
		return "dataPerm/detail";
	}

	@RequestMapping("delete")
	@ResponseBody
	public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException {
		securityMgr.dataPermService().delete(ids);
		return success();
	}

	@RequestMapping("/edit")
	public String edit(
			@RequestParam(value = "id", required = false) String id, Model model) {
		// The id is optional at binding time, so a missing or blank id arrives as null or blank
		// and is rejected here with this message.
		Assert.notBlank(id, "角色主键不能为空！");
		DataPerm dataPerm = securityMgr.dataPermService().findOne(id);
		model.addAttribute("record", dataPerm);
		// The same record is also put on the model as a JSON string, so the detail view can use it
		// as data as well as through the record attribute.
		model.addAttribute("data", Object2JsonStr(dataPerm));
		return "dataPerm/detail";
	}
	
	@RequestMapping("/list")
	@ResponseBody
	public Page<DataPermVo> list(SimplePageRequest page) {
		// A null specification applies no filter, so every data-permission row is paged.
		Page<DataPermEntity> userPage =  queryService.findAll(null, toPageRequest(page), DataPermEntity.class);
		List<DataPermVo> vo = new ArrayList<DataPermVo>();
		for (DataPermEntity dp : userPage.getContent()) {
			// One user lookup runs per row; when it returns null, userName stays unset on the view
			// object.
			User u = securityMgr.userService().findById(dp.getUserId());
			DataPermVo dpv = new DataPermVo();
			try {
				// Commons BeanUtils takes the target first and the source second, the reverse of
				// Spring's BeanUtils. A copy failure is only printed, and the row is still added
				// with whatever was copied.
				BeanUtils.copyProperties(dpv, dp);
			} catch (IllegalAccessException | InvocationTargetException e) {
				e.printStackTrace();
			}
			if (u != null) {
				dpv.setUserName(u.getName());
			}
			vo.add(dpv);
			
		}
		// The total comes from the entity page, so the pager counts every stored row and not just
		// the converted list.
		Page<DataPermVo> voPage = new PageImpl(vo,toPageRequest(page),userPage.getTotalElements());
		return voPage;
	}
	
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(DataPermEntity vo) {
		DataPermEntity dataPerm = null;
		// An empty id means a new record, which is saved exactly as posted.
		if(StringUtils.isEmpty(vo.getId())){
			dataPerm = vo;
		}else{
			// An existing record is loaded and only the ten fields below are overwritten, so any
			// other stored field keeps its saved value.
			dataPerm = (DataPermEntity) securityMgr.dataPermService().findOne(vo.getId());
			dataPerm.setBusskey(vo.getBusskey());
			dataPerm.setUserId(vo.getUserId());
			dataPerm.setDataType(vo.getDataType());
			dataPerm.setOper(vo.getOper());
			dataPerm.setRoleCode(vo.getRoleCode());
			dataPerm.setText1(vo.getText1());
			dataPerm.setText2(vo.getText2());
			dataPerm.setText3(vo.getText3());
			dataPerm.setText4(vo.getText4());
			dataPerm.setText5(vo.getText5());
		}
		securityMgr.dataPermService().save(dataPerm);
		return success();
	}
	

}
