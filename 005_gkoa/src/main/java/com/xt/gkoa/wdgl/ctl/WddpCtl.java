/*
 * Serves the document pages under /sqwd: a filtered, paged file list, a single-file detail page,
 * remark and label actions, a download, and a lock, unlock and commit cycle that edits a file
 * through a temporary copy. A stored file sits on disk at Constants.ROOT_DIR plus the entity's
 * file_route plus fileid, a dot and filetype. Locking copies that file into Constants.TMPFILE_DIR
 * under a timestamped name kept in reserve2. Committing copies the current file into
 * Constants.HIS_DIR, records a version row and overwrites the file with the temporary copy. Status
 * "0" marks a locked file and "1" a normal one, and each lock change writes an operation remark
 * whose new count is returned.
 */
package com.xt.gkoa.wdgl.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.wdgl.entity.DirEntity;
import com.xt.gkoa.wdgl.entity.FileEntity;
import com.xt.gkoa.wdgl.entity.FileLableEntity;
import com.xt.gkoa.wdgl.entity.FileOpRemarkEntity;
import com.xt.gkoa.wdgl.entity.FileVerEntity;
import com.xt.gkoa.wdgl.entity.FileremarkEntity;
import com.xt.gkoa.wdgl.service.DirService;
import com.xt.gkoa.wdgl.service.FileLableService;
import com.xt.gkoa.wdgl.service.FileOpRemarkService;
import com.xt.gkoa.wdgl.service.FileService;
import com.xt.gkoa.wdgl.service.FileVerService;
import com.xt.gkoa.wdgl.service.FilefunService;
import com.xt.gkoa.wdgl.service.FileremarkService;
import com.xt.gkoa.wdgl.vo.FileOpRemarkVo;
import com.xt.gkoa.wdgl.vo.FileVerVo;
import com.xt.gkoa.wdgl.vo.FileVo;
import com.xt.gkoa.wdgl.vo.FileremarkVo;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
@RequestMapping("/sqwd")
public class WddpCtl extends BaseWebCtl {
    
	/**
	 * Supplies the current user and, through userService(), the user lookups that turn addUser ids
	 * into display names.
	 */
	@Autowired
	private SecurityMgr securityMgr;
	
	/**
	 * Runs the paged Specification queries for the list pages.
	 */
	@Autowired
	private QueryService query;

	@Autowired
	private FileService fileService;
	
	@Autowired
	private FileremarkService fileremarkService;

	@Autowired
	private FileOpRemarkService fileOpRemarkService;
	
	@Autowired
	private FileLableService fileLableService;
	
	@Autowired
	private FileVerService fileVerService;
	@Autowired
	private DirService dirService;
	@Autowired
	private FilefunService filefunService;
	
	/**
	 * 跳转至文档列表界面
	 */
	@RequestMapping("/main")
	public String main(SimplePageRequest page, Model model, 
			final FileVo filevo,
			@RequestParam(value="menuId",required=false) String menuId,
			HttpServletRequest request
			) {
		// The criteria are built per request from filevo, and all collected predicates are ANDed
		// together, so every filter given narrows the result.
		Specification<FileEntity> spec = new Specification<FileEntity>() {
			// Captured once when the Specification is created, so the user is the one making this
			// request.
			User user = securityMgr.getCurrUser();
			@Override
			public Predicate toPredicate(Root<FileEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<>();
				// Rows whose recordStatus is "9" are always excluded, whatever other filters
				// apply.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
				// Non-admins see only files they added, while admins see every file.
				if(!isAdmin(user)){
					list.add(cb.equal(root.get("addUser").as(String.class), user.getId()));
				}
				// Case-insensitive substring match: both the column and the search text are
				// upper-cased and the text is wrapped in % wildcards.
				if(!StringUtils.isEmpty(filevo.getName())){
					list.add(cb.like(cb.upper(root.get("name").as(String.class)),new StringBuilder("%").append(filevo.getName().toUpperCase()).append("%").toString()));
				}
				// Only the values "1" and "0" filter by status; any other non-empty value adds no
				// predicate.
				if(!StringUtils.isEmpty(filevo.getStatus())){
					if("1".equals(filevo.getStatus())){
						list.add(cb.equal(root.get("status").as(String.class),"1"));
					}else if("0".equals(filevo.getStatus())){
						list.add(cb.equal(root.get("status").as(String.class),"0"));
					}
				}
				//组装日期条件
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// A bare day such as "2024-03-05" becomes "2024-03-05 00:00:00 ".
				// SimpleDateFormat.parse reads from the start and ignores the trailing space, so
				// the whole start day is included.
				if (!StringUtils.isEmpty(filevo.getAddTimeStart())) {
					String start = new StringBuilder(filevo.getAddTimeStart()).append(" 00:00:00 ").toString();
					Date data;
					try {
						data = formatter.parse(start);
						list.add(cb.greaterThanOrEqualTo(root.get("addDate").as(Date.class), data));
					} catch (ParseException e) {
						// An unparseable date adds an always-false disjunction, so the query
						// returns no rows rather than ignoring the bad filter.
						list.add(cb.disjunction());
					}
				}
				if (!StringUtils.isEmpty(filevo.getAddTimeEnd())) {
					String end = new StringBuilder(filevo.getAddTimeEnd()).append(" 23:59:59 ").toString();
					Date data;
					try {
						data = formatter.parse(end);
						list.add(cb.lessThanOrEqualTo(root.get("addDate").as(Date.class), data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}
				}
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		// Paging and sort come from the SimplePageRequest through the base class's toPageRequest.
		Page<FileEntity> list = query.findAll(spec, toPageRequest(page), FileEntity.class);
		List<FileVo> voList = new ArrayList<>();
		for (FileEntity fileEntity : list) {
			FileVo vo = new FileVo();
			if (fileEntity != null) {
				BeanUtils.copyProperties(fileEntity, vo);
				String size = "";
				// A stored size ending in "kb" (any case) is taken as kilobytes and scaled to
				// bytes; otherwise it is parsed as bytes. A value that is not a number throws
				// NumberFormatException.
				String filesize1 = vo.getFilesize().toLowerCase();
				float filesizef = 0f;
				if(filesize1.contains("kb")){
					filesize1 = filesize1.replace("kb", "");
					filesizef = Float.parseFloat(filesize1) * 1024;
				}else{
					filesizef = Float.parseFloat(filesize1);
				}
				// Math.round of a float returns an int, so dividing by 10 gives the whole
				// kilobytes and the remainder gives one decimal. For example, 1536 bytes gives 15,
				// so the text is "1.5", and 2048 bytes gives 20, so the text is "2.0".
				size = new StringBuilder(String.valueOf(Math.round((filesizef / 1024) * 10) / 10)).append(".").append(Math.round((filesizef / 1024) * 10) % 10).toString();
				// Anything under one kilobyte is shown as 1. For example, 300 bytes gives
				// round(2.93) = 3 and the text "0.3", which is replaced by "1", so the page shows
				// "1KB".
				if(Float.parseFloat(size) < 1){
					size = "1";
				}
				vo.setFilesize(new StringBuilder(size).append("KB").toString());
				voList.add(vo);
			}
		}
		model.addAttribute("list", voList);
		model.addAttribute("filevo", filevo);
		putPageInfo(model, page, list);
		// The view gets flag 0 for a descending sort and 1 for anything else.
		if(page.getOrder().equals("desc")){
			model.addAttribute("flag", 0);
		}else{
			model.addAttribute("flag", 1);
		}
		// Adds the menu breadcrumb for menuId to the model.
		getMenuPath(request, model, menuId);
		return "wdgl/wddp/main";
	}
	
	@RequestMapping("/singleFile")
	public String  singleFile(HttpServletRequest request, SimplePageRequest page, Model model,				
			@RequestParam(value = "id", required = true) String id,
			@RequestParam(value = "path", required = true) String path,
			@RequestParam(value = "parentId", required = false) String parentId,
			@RequestParam(value = "root",required =false) String root) throws ParseException {
		FileEntity fileEntity = new FileEntity();
		FileVo fVo = new FileVo();
		// If no file has this id, fVo stays empty and the page still renders with the remark,
		// label and version lists below.
		fileEntity = fileService.findOne(id);
		if (fileEntity != null) {
			BeanUtils.copyProperties(fileEntity, fVo);
			// The user named by addUser and updateUser must exist, since getName is called
			// directly on the lookup result.
			fVo.setAddUsername(securityMgr.userService().findById(fileEntity.getAddUser()).getName().toString());
			fVo.setUpdateUsername(securityMgr.userService().findById(fileEntity.getUpdateUser()).getName().toString());
			String size = "";
			String filesize1 = fVo.getFilesize().toLowerCase();
			float filesizef = 0f;
			if(filesize1.contains("kb")){
				filesize1 = filesize1.replace("kb", "");
				filesizef = Float.parseFloat(filesize1) * 1024;
			}else{
				filesizef = Float.parseFloat(filesize1);
			}
			size = new StringBuilder(String.valueOf(Math.round((filesizef / 1024) * 10) / 10)).append(".").append(Math.round((filesizef / 1024) * 10) % 10).toString();
			if(Float.parseFloat(size) < 1){
				size = "1";
			}
			fVo.setFilesize(new StringBuilder(size).append("KB").toString());
			//设置文件夹名
			if(StringUtils.isEmpty(fVo.getWjj_id())){
				fVo.setWjjName("");
			}else{
				DirEntity dirEntity= dirService.queryByDirID(fVo.getWjj_id());
				fVo.setWjjName(dirEntity.getName());
			}
			//设置文件路径名
			String[] routenames = fVo.getFile_route().replace("//", "/").split("/");
			String routename = "//";
			for(int i = 0 ; i<routenames.length;i++){
				if(!StringUtils.isEmpty(routenames[i])){
					// Ids are swapped for directory names under a "//" prefix. For example, route
					// "/d1/d2/" with names A and B becomes "//A/B/".
					routename=new StringBuilder(routename).append(dirService.queryByDirID(routenames[i]).getName()).append("/").toString();
				}
			}
			fVo.setFilerouteName(routename);
		}
		// Remarks, operation records and versions are each copied into VOs carrying the adding
		// user's name, for the page's three history tabs.
		List<FileremarkEntity> list = fileremarkService.queryByFileid(id);
		List<FileremarkVo>frList=new ArrayList<FileremarkVo>();
		for (FileremarkEntity fileremarkEntity : list) {
			FileremarkVo frVo = new FileremarkVo();
			if (fileremarkEntity != null) {
				BeanUtils.copyProperties(fileremarkEntity, frVo);
				frVo.setAddUsername(securityMgr.userService().findById(fileremarkEntity.getAddUser()).getName().toString());
				frList.add(frVo);
			}
		}
		List<FileOpRemarkEntity> fileOpRemarkList = fileOpRemarkService.queryByFileid(id);
		List<FileOpRemarkVo> forVoList = new ArrayList<FileOpRemarkVo>();
		for (FileOpRemarkEntity forEntity : fileOpRemarkList) {
			FileOpRemarkVo forVo = new FileOpRemarkVo();
			if (forEntity != null) {
				BeanUtils.copyProperties(forEntity, forVo);
				forVo.setAddUsername(securityMgr.userService().findById(forEntity.getAddUser()).getName());
				forVoList.add(forVo);
			}
		}
		//查询当前用户对该文件的标记
		FileLableEntity fileLableEntity = fileLableService.queryFLByFUid(id,securityMgr.getCurrUser().getId().toString());
		String fileLableStatus="";
		String fileLableId="";
		// With no label row, status and id stay empty strings; fileLable then treats an empty id
		// as "create".
		if(!StringUtils.isEmpty(fileLableEntity)){
			fileLableStatus=fileLableEntity.getOpstatus();
			fileLableId=fileLableEntity.getId();
		}
		List<FileVerEntity> fileVerEntityList = fileVerService.queryByFileid(id);
		List<FileVerVo> fverVoList = new ArrayList<FileVerVo>();
		for (FileVerEntity fileVerEntity : fileVerEntityList) {
			FileVerVo fVerVo = new FileVerVo();
			if (fileVerEntity != null) {
				BeanUtils.copyProperties(fileVerEntity, fVerVo);
				fVerVo.setAddUsername(securityMgr.userService().findById(fileVerEntity.getAddUser()).getName());
				fverVoList.add(fVerVo);
			}
		}
		// queryPerm's result is passed to the page as flag. The unlock and commit handlers accept
		// only "1" from the same call.
		String flag=fileService.queryPerm(securityMgr.getCurrUser().getId(), id).toString();  
		model.addAttribute("flag",flag);
		model.addAttribute("id",id);
		model.addAttribute("fileLableStatus", fileLableStatus);
		model.addAttribute("fileLableId", fileLableId);
		model.addAttribute("fVo",fVo);
		model.addAttribute("frList",frList);
		model.addAttribute("frListSize", frList.size());
		model.addAttribute("forVoList",forVoList);
		model.addAttribute("forVoListSize",forVoList.size());
		model.addAttribute("fverVoList",fverVoList);
		model.addAttribute("verListSize",fverVoList.size());
		// c gives the view nine slots per tab. Each defaultlength is the number of rows left to
		// pad: with 3 remarks, defaultlength2 is 6, and past nine entries it is negative.
		int[] c ={1,2,3,4,5,6,7,8,9};
		model.addAttribute("c",c);
		model.addAttribute("defaultlength1",c.length-forVoList.size());
		model.addAttribute("defaultlength2",c.length-frList.size());
		model.addAttribute("defaultlength3",c.length-fverVoList.size());
		model.addAttribute("path",path);
		model.addAttribute("parentId", parentId);
		model.addAttribute("root", root);
		getMenuPath(request, model, null);
		return "wdgl/wddp/singleFile";
	}
	
	/**
	 * Paged list of the remarks for one file. Unlike singleFile, it adds no user names to the VOs.
	 */
	@RequestMapping("/fileremark")
	public String  fileremark(SimplePageRequest page, Model model,
			@RequestParam(value = "fileid", required = false) final String fileid) {
		Specification<FileremarkEntity> spec = new Specification<FileremarkEntity>() {
			@Override
			public Predicate toPredicate(Root<FileremarkEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<>();
				// A null fileid compares the column with null, which matches no rows under SQL
				// semantics.
				list.add(cb.equal(root.get("fileid").as(String.class), fileid));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		Page<FileremarkEntity> list = query.findAll(spec, toPageRequest(page), FileremarkEntity.class);
		List<FileremarkVo> voList = new ArrayList<FileremarkVo>();
		for (FileremarkEntity fileremarkEntity : list) {
			FileremarkVo vo = new FileremarkVo();
			if (fileremarkEntity != null) {
				BeanUtils.copyProperties(fileremarkEntity, vo);
				voList.add(vo);
			}
		}
		model.addAttribute("fileremarklist", voList);
		model.addAttribute("fileid", fileid);
		putPageInfo(model, page, list);
		return "wdgl/wddp/fileremark";
	}
	
	/**
	 * Writes the file bytes straight to the response and returns null, so no view is rendered.
	 */
	@RequestMapping("/download")
	public WebJsonResult download(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String id = request.getParameter("fileid");
		FileEntity fileEntity = fileService.findOne(id);
		User user = securityMgr.getCurrUser();
		// Download is allowed to admins, to the user who added the file, and to users for whom
		// filefunService.query with code "2" returns something; anyone else gets 403.
		if (!isAdmin(user) && !user.getId().equals(fileEntity.getAddUser())
				&& filefunService.query(id, user.getId(), "2").isEmpty()) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return null;
		}
		String file_route = fileEntity.getFile_route();
		String fileid = fileEntity.getFileid();
		// Re-decodes the stored id by reading its ISO-8859-1 bytes as UTF-8 before it is used in
		// the disk path.
		fileid = new String(fileid.getBytes("ISO-8859-1"),"UTF-8");// 转码
		String filetype = fileEntity.getFiletype();
		// Backslashes in the root and route are made forward slashes before fileid and the
		// extension are appended.
		File docFile = new File(new StringBuilder(Constants.ROOT_DIR).append(file_route).toString().replace("\\", "/") + fileid + "." + filetype);
		// 下载文件
		byte[] data = null;
		// The whole file is buffered in memory in 1 KB reads before anything is written to the
		// response.
		if (docFile.exists()) {
			FileInputStream stream = new FileInputStream(docFile);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			try {
				byte[] b = new byte[1024];
				int n;
				while ((n = stream.read(b)) != -1) {
					out.write(b, 0, n);
				}
				data = out.toByteArray();
			} finally {
				stream.close();
			}
			out.close();
		} else {
			// A file missing on disk still produces a download, with an empty body.
			data = "".getBytes();
		}
		// The download name is the entity's name plus extension, URL-encoded as UTF-8 so non-ASCII
		// names fit in the header.
		String fileName = URLEncoder.encode(new StringBuilder(String.valueOf(fileEntity.getName())).append(".").append(filetype).toString(), "UTF-8");
		response.setCharacterEncoding("utf-8");
		response.setContentType("multipart/form-data");
		response.setHeader("Content-Disposition", new StringBuilder("attachment;fileName=").append(fileName).toString());
		response.getOutputStream().write(data);
		return null;
	}
	
	/**
	 * Locks a file for editing: it records the lock, marks the file locked and copies the stored
	 * file into the temporary directory under a new timestamped name.
	 */
	@RequestMapping("/jcFile")
	@ResponseBody
	public WebJsonResult  jcFile(
			@RequestParam("id") String id,
			@RequestParam("fileopremark") String fileopremark)
			throws JsonProcessingException {
		FileEntity fileEntity = fileService.findOne(id);
		WebJsonResult test = new WebJsonResult();
		// A file already at status "0" is refused with no change.
		if("0".equals(fileEntity.getStatus())){
			 test = error("锁定失败,该文件已处于锁定状态!");
			return test;
		}else{
			// The operation remark is saved before the copy, so it stays even if the copy below
			// fails.
			FileOpRemarkEntity fileOpRemarkEntity = new FileOpRemarkEntity();
			fileOpRemarkEntity.setFileid(id);
			fileOpRemarkEntity.setRemarks(fileopremark);
			fileOpRemarkEntity.setOper_type("锁定");
			fileOpRemarkEntity.setStatus("0");
			fileOpRemarkEntity = fileOpRemarkService.save(fileOpRemarkEntity);
			// The lock is persisted first; the catch block below resets status and reserve2 if the
			// copy fails.
			fileEntity.setStatus("0");
			fileEntity = fileService.save(fileEntity);
			test = success();
			FileOpRemarkVo forVo = new FileOpRemarkVo();
			if (fileOpRemarkEntity != null) {
				BeanUtils.copyProperties(fileOpRemarkEntity, forVo);
				forVo.setAddUsername(securityMgr.userService().findById(fileOpRemarkEntity.getAddUser()).getName());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Keeps only the yyyy-MM-dd part of the record's add date for display.
				forVo.setReserve1(formatter.format(forVo.getAddDate()).toString().substring(0, 10));
			}
			//复制文件到临时目录下并保存新版本号
			FileInputStream input = null;
			FileOutputStream output = null;
			try {
				input = new FileInputStream(new StringBuilder(Constants.ROOT_DIR).append(fileEntity.getFile_route()).append(fileEntity.getFileid()).append(".").append(fileEntity.getFiletype()).toString());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				String newfilename = new StringBuilder(formatter.format(new Date())).append(fileEntity.getFileid()).toString();
				// reserve2 holds the temporary copy's name, a yyyyMMddHHmmss stamp followed by
				// fileid. It is saved before copying, and unlock and commit rebuild the temporary
				// path from it.
				fileEntity.setReserve2(newfilename);
				fileService.save(fileEntity);   //保存新版本号
				test.setAttr("newfilename", newfilename);
				File file = null;
				// The temporary tree mirrors file_route, and it is created when missing.
				file = new File(new StringBuilder(Constants.TMPFILE_DIR).append(fileEntity.getFile_route()).toString());
				if (!file.exists() && !file.isDirectory()) {// 判断文件目录是否存在,没有则新建
					file.mkdirs();	
				} 
				newfilename = new StringBuilder(Constants.TMPFILE_DIR).append(fileEntity.getFile_route()).append(newfilename).append(".").append(fileEntity.getFiletype()).toString();
				output = new FileOutputStream(newfilename);
				// Copies one byte per read and write call until end of stream.
				for (int in = input.read(); in != -1; in = input.read()) {
					output.write(in);
				}
				input.close();
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println(e.toString());
				fileEntity.setStatus("1");
				fileEntity.setReserve2("");
				fileService.save(fileEntity);
				test = error("锁定失败,复制文件到临时目录异常!");
				return test;
			} finally {
				closeQuietly(input);
				closeQuietly(output);
			}
			test.setAttr("forVo",forVo);
			test.setAttr("oprcount",Integer.parseInt(fileOpRemarkService.findORCount(id).toString()));
		}		
		return test;
	}
	
	/**
	 * Unlocks a file without applying edits: it records the unlock, sets status "1" and removes
	 * the temporary copy.
	 */
	@RequestMapping("/qxjcFile")
	@ResponseBody
	public WebJsonResult  qxjcFile(
			@RequestParam("id") String id)
			throws JsonProcessingException {
		FileEntity fileEntity = fileService.findOne(id);
		WebJsonResult test = new WebJsonResult();
		if("1".equals(fileEntity.getStatus())){
			test = error("取消锁定失败,该文件已处于正常状态!");
			return test;
		}else if(!"1".equals(fileService.queryPerm(securityMgr.getCurrUser().getId(), id).toString())){
			return error("取消锁定失败,该文件由他人锁定!");
		}else{
			FileOpRemarkEntity fileOpRemarkEntity = new FileOpRemarkEntity();
			fileOpRemarkEntity.setFileid(id);
			fileOpRemarkEntity.setOper_type("取消锁定");
			fileOpRemarkEntity.setStatus("1");
			fileOpRemarkEntity = fileOpRemarkService.save(fileOpRemarkEntity);
			fileEntity.setStatus("1");
			fileEntity = fileService.save(fileEntity);
			//删除临时目录下的文件
			File file = new File(new StringBuilder(Constants.TMPFILE_DIR).append(fileEntity.getFile_route()).append(fileEntity.getReserve2()).append(".").append(fileEntity.getFiletype()).toString());
			if (!file.isDirectory()) {
				// reserve2 is cleared only if the delete succeeds. If the temporary file is
				// already gone, delete returns false and the old name stays, though the status is
				// already "1".
				if (file.delete()) {
					fileEntity.setReserve2("");
					fileService.save(fileEntity);
				}
			} 
			test = success();
			FileOpRemarkVo forVo = new FileOpRemarkVo();
			if (fileOpRemarkEntity != null) {
				BeanUtils.copyProperties(fileOpRemarkEntity, forVo);
				forVo.setAddUsername(securityMgr.userService().findById(fileOpRemarkEntity.getAddUser()).getName());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				forVo.setReserve1(formatter.format(forVo.getAddDate()).toString().substring(0, 10));
			}
			test.setAttr("forVo",forVo);
			test.setAttr("oprcount",Integer.parseInt(fileOpRemarkService.findORCount(id).toString()));
		}		
		return test;
	}
	
	/**
	 * Toggles the current user's label on a file and returns its new status and id.
	 */
	@RequestMapping("/fileLable")
	@ResponseBody	
	public WebJsonResult  fileLable(
			@RequestParam("lableid") String lableid,
			@RequestParam("id") String id) throws JsonProcessingException {
		FileLableEntity fileLableEntity =new FileLableEntity();
		FileLableEntity fileLableEntity2=null;
		User user = securityMgr.getCurrUser();   
		// With no label id, a label row is created for this user with opstatus "1".
		if(StringUtils.isEmpty(lableid)){
			fileLableEntity.setFileid(id);
			fileLableEntity.setOpstatus("1");
			fileLableEntity.setUserid(user.getId());	
			fileLableEntity2 = fileLableService.save(fileLableEntity);
			}
		else{
				// An existing label flips between "0" and "1"; any other stored value becomes "0".
				fileLableEntity = fileLableService.findOne(lableid);
				if("0".equals(fileLableEntity.getOpstatus())){
					fileLableService.fileLable("1", lableid);
				}else{
					fileLableService.fileLable("0", lableid);
				}
				// Reloads the row so the reply carries the status as stored after the update
				// through the service.
				fileLableEntity2 = fileLableService.findOne(fileLableEntity.getId());
				}
		WebJsonResult test = new WebJsonResult();
		test = success();
		test.setAttr("fileLableStatus",fileLableEntity2.getOpstatus());
		test.setAttr("fileLableId",fileLableEntity2.getId());		
		return test;
	}
	
	/**
	 * Saves a remark on a file and returns it with display fields and the file's new remark count.
	 */
	@RequestMapping("/addRemark")
	@ResponseBody	
	public WebJsonResult  addRemark(
			@RequestParam("id") String id,
			@RequestParam("remarks") String remarks,HttpServletRequest request)
			throws JsonProcessingException {
		FileremarkEntity fileremarkEntity =new FileremarkEntity();
		fileremarkEntity.setFileid(id);
		fileremarkEntity.setRemarks(remarks);	
		fileremarkEntity = fileremarkService.save(fileremarkEntity);
		WebJsonResult test = new WebJsonResult();
		test = success();
		FileremarkVo fileremarkVo = new FileremarkVo();	
		if (fileremarkEntity != null) {
			BeanUtils.copyProperties(fileremarkEntity, fileremarkVo);
			fileremarkVo.setAddUsername(securityMgr.userService().findById(fileremarkVo.getAddUser()).getName());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fileremarkVo.setReserve1(formatter.format(fileremarkVo.getAddDate()).toString().substring(0, 10));
			MaxLengthStr maxLengthStr = new MaxLengthStr();
			// reserve2 carries MaxLengthStr's result for the remark text with argument "8",
			// alongside the full text.
			fileremarkVo.setReserve2(maxLengthStr.maxLengthStr(fileremarkVo.getRemarks(), "8"));
		}
		test.setAttr("fileremarkVo", fileremarkVo);
		test.setAttr("remarkscount", Integer.parseInt(fileremarkService.findRemarkCount(id).toString()));	
		request.setAttribute("remarkss", fileremarkVo.getRemarks());
		return test;
	}
	
	/**
	 * Commits the edits: the stored file is archived as a version, then replaced by the temporary
	 * copy made at lock time.
	 */
	@RequestMapping("/jrFile")
	@ResponseBody
	public WebJsonResult  jrFile(
			@RequestParam("id") String id)
			throws JsonProcessingException {
		FileEntity fileEntity = fileService.findOne(id);
		WebJsonResult test = new WebJsonResult();
		//判断临时目录下是否存在该相应文件，如果存在执行提交更新操作
		if("1".equals(fileEntity.getStatus())){
			// Refuses unless the file is locked and queryPerm gives "1" for the current user.
			test = error("提交更新失败,该文件未处于锁定状态!");
			return test;
		}else if(!"1".equals(fileService.queryPerm(securityMgr.getCurrUser().getId(), id).toString())){
			return error("提交更新失败,该文件由他人锁定!");
		}else{
			// The temporary file must exist and not be a directory; otherwise the commit is
			// refused as a damaged temporary file.
			File tempfile = new File(new StringBuilder(Constants.TMPFILE_DIR).append(fileEntity.getFile_route()).append(fileEntity.getReserve2()).append(".").append(fileEntity.getFiletype()).toString());
			if (!tempfile.isDirectory() && tempfile.exists()) {
				FileOpRemarkEntity fileOpRemarkEntity = new FileOpRemarkEntity();
				fileOpRemarkEntity.setFileid(id);
				fileOpRemarkEntity.setOper_type("提交更新");
				fileOpRemarkEntity.setStatus("1");
				// The commit is recorded before any file work, so the record remains even if a
				// later step returns an error.
				fileOpRemarkEntity = fileOpRemarkService.save(fileOpRemarkEntity);
				/* 老版本 生成的历史文件名 */
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				// The history copy's name is a yyyyMMddHHmmss stamp followed by fileid, and the
				// version row stores this name.
				String newfilename = new StringBuilder(formatter.format(new Date())).append(fileEntity.getFileid()).toString();
				FileInputStream input = null;
				FileOutputStream output = null;
				try {
					// 生成老版本到历史目录
					input = new FileInputStream(new StringBuilder(Constants.ROOT_DIR).append(fileEntity.getFile_route()).append(fileEntity.getFileid()).append(".").append(fileEntity.getFiletype()).toString());
					File file = null;
					String tmphisDir = new StringBuilder(Constants.HIS_DIR).append(fileEntity.getFile_route()).toString();
					// Drops the last character of the directory path. The file path is route plus
					// name with no separator added, so file_route is expected to end in one.
					tmphisDir = tmphisDir.substring(0, tmphisDir.length()-1);
					file = new File(tmphisDir);
					if (!file.exists()) {// 判断文件目录是否存在,没有则新建
						file.mkdirs();
					}
					// The old file is archived before anything is deleted, so an IO failure here
					// leaves the stored file untouched.
					output = new FileOutputStream(new StringBuilder(Constants.HIS_DIR).append(fileEntity.getFile_route()).append(newfilename).append(".").append(fileEntity.getFiletype()).toString());
					for (int in = input.read(); in != -1; in = input.read()) {
						output.write(in);
					}
					input.close();
					output.close();
					// 版本号生成、版本过程管理记录生成
					FileVerEntity fileVerEntity = new FileVerEntity();
					// The version row keeps the id of the version being replaced, not the new one.
					fileVerEntity.setVername(fileEntity.getVerid()); // 原来的版本号
					fileVerEntity.setWjurl(fileEntity.getFile_route());
					fileVerEntity.setFiletype(fileEntity.getFiletype());
					fileVerEntity.setFileid(id);
					fileVerEntity.setFilename(newfilename);
					fileVerService.save(fileVerEntity);
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println(e.toString());
					test = error("提交更新时生成版本异常!");
					return test;
				} finally {
					closeQuietly(input);
					closeQuietly(output);
				}
				/* 新版本 */
				FileInputStream input1 = null;
				FileOutputStream output1 = null;
				try {
					input1 = new FileInputStream(new StringBuilder(Constants.TMPFILE_DIR).append(fileEntity.getFile_route()).append(fileEntity.getReserve2()).append(".").append(fileEntity.getFiletype()).toString());
					// The stored file must be deleted before the temporary copy is written in its
					// place. If the delete fails, the history copy and version row already exist
					// but the stored file is unchanged.
					File oldFile = new File(new StringBuilder(Constants.ROOT_DIR).append(fileEntity.getFile_route()).append(fileEntity.getFileid()).append(".").append(fileEntity.getFiletype()).toString());
					// 删除老版后更新
					if (oldFile.delete()) {
						output1 = new FileOutputStream(new StringBuilder(Constants.ROOT_DIR).append(fileEntity.getFile_route()).append(fileEntity.getFileid()).append(".").append(fileEntity.getFiletype()).toString());
						for (int in = input1.read(); in != -1; in = input1.read()) {
							output1.write(in);
						}
						input1.close();
						output1.close();
						// 更新数据库文件基本信息记录
						fileEntity.setReserve2(""); // 保留字段赋空
						fileEntity.setStatus("1");// 文件状态改为正常
						// Size is recorded in bytes without a "kb" suffix, which the list and
						// detail pages read as bytes.
						fileEntity.setFilesize(new StringBuilder(String.valueOf(tempfile.length())).toString());
						// The first two characters of verid are kept and the rest is parsed and
						// incremented. For example, "AB7" becomes "AB8" and "AB09" becomes "AB10";
						// the rest must be numeric, or parseInt throws.
						fileEntity.setVerid(new StringBuilder(fileEntity.getVerid().substring(0, 2)).append((Integer.parseInt(fileEntity.getVerid().substring(2)) + 1)).toString());
						fileService.save(fileEntity);	
					} else {
						test = error("提交更新失败,原文件无法删除!");
						return test;
					}
					// The temporary copy is removed only after the database record is saved, and
					// its delete result is not checked.
					tempfile.delete();   //删除生成的临时文件
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println(e.toString());
					test = error("提交更新时保存文件异常!");
					return test;
				} finally {
					closeQuietly(input1);
					closeQuietly(output1);
				}
				/* 逐个保存路径上的文件夹 */
				String wjjsString = fileEntity.getFile_route();
				wjjsString = wjjsString.replace("//", "/").replace("\\", "/");  //兼容 //&\\
				String[] wjjs = wjjsString.split("/");
				for (int i=0;i<wjjs.length;i++){
					if (!StringUtils.isEmpty(wjjs[i])){
						// Every non-empty segment must be a known directory id, since the loaded
						// entity is saved without a check.
						DirEntity dirEntity = dirService.queryByDirID(wjjs[i]);
						dirService.save(dirEntity);
					}
				}
				test = success();
				FileOpRemarkVo forVo = new FileOpRemarkVo();
				if (fileOpRemarkEntity != null) {
					BeanUtils.copyProperties(fileOpRemarkEntity, forVo);
					forVo.setAddUsername(securityMgr.userService().findById(fileOpRemarkEntity.getAddUser()).getName());
					formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					forVo.setReserve1(formatter.format(forVo.getAddDate()).toString().substring(0, 10));
				}
				test.setAttr("forVo",forVo);
				test.setAttr("oprcount",Integer.parseInt(fileOpRemarkService.findORCount(id).toString()));
			}else{
				test = error("临时文件被损坏,提交更新失败!");
				return test;
			}
		}		
		return test;
	}

	/**
	 * Closes a stream when one was opened and swallows any IOException. The handlers call it in
	 * finally blocks so a stream is closed even when the copy throws.
	 */
	private void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
