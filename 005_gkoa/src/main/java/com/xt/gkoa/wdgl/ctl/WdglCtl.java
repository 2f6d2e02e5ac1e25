/*
 * Runs a web document store under /wdgl. Folders and files live on disk below Constants.ROOT_DIR,
 * and each one can also have a database record (DirEntity or FileEntity) matched to its disk name.
 * Handlers that touch disk build a path from request parameters and check it against the storage
 * root with isInside before acting; visibility and download rights come from the record's adding
 * user, an admin check, or grant rows in DirfunService and FilefunService. main keeps a breadcrumb
 * trail in the session attribute "rootjson" between calls. Folder downloads copy the permitted
 * contents into a temporary tree, zip it, stream the zip and then delete both.
 */
package com.xt.gkoa.wdgl.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.wdgl.entity.DirEntity;
import com.xt.gkoa.wdgl.entity.DirfunEntity;
import com.xt.gkoa.wdgl.entity.FileEntity;
import com.xt.gkoa.wdgl.entity.FilefunEntity;
import com.xt.gkoa.wdgl.service.DirService;
import com.xt.gkoa.wdgl.service.DirfunService;
import com.xt.gkoa.wdgl.service.FileService;
import com.xt.gkoa.wdgl.service.FilefunService;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.sec.org.entity.OrgEntity;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.activiti.engine.impl.util.json.JSONArray;
import org.activiti.engine.impl.util.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring MVC controller whose handlers return either view names or WebJsonResult JSON. It shares
 * no mutable per-request state in fields; the only per-user state is the "rootjson" session
 * attribute that main reads and rewrites.
 */
@Controller
@RequestMapping("/wdgl")
public class WdglCtl extends BaseWebCtl {
	

	/**
	 * 服务类
	 */
    @Autowired
	private DirService dirService;
    
    @Autowired
	private FileService fileService;
    
    /**
     * Folder grant rows, queried by folder record id, user id and a code: main lists a folder for
     * a non-owner only with code "1", and the download handlers require code "2".
     */
    @Autowired
    private DirfunService dirfunService;
    
    /**
     * File grant rows with the same codes as the folder grants: "1" is what main checks before
     * listing a file, "2" what downloadFile and proDownload check before allowing a download.
     */
    @Autowired
    private FilefunService filefunService;

	/**
	 * 组织服务树默认根节点
	 */
	public final static NodeVo ORGVO_ROOT = new NodeVo("00", "平台组织", false,
			null, "closed", null);
	/**
	 * 组织默认根节点
	 */
	public final static OrgEntity ORG_ROOT;

	static {
		// ORGVO_ROOT is one static instance shared by every request, so this leaf=false attribute
		// is set once here, and showOrgTree clones the node instead of attaching children to it
		// directly.
		Map<String, String> attr = new HashMap<String,String>();
		attr.put("leaf", "false");
		ORGVO_ROOT.setAttributes(attr);

		// Root organisation record using the same id "00" that getSubNodes falls back to when no
		// parent id is given.
		ORG_ROOT = new OrgEntity();
		ORG_ROOT.setId("00");
		ORG_ROOT.setName("平台组织");
	}
	
	/**
	 * 加载
	 * @param model
	 * @param request
	 * @return
	 */
    @RequestMapping("/main")
	public String main(Model model, HttpServletRequest request, 
			@RequestParam(value="root",required=false) String root, @RequestParam(value="parentId",required=false) String parentId,
			@RequestParam(value="id",required=false) String id,
			@RequestParam(value = "menuId", required = false) String menuId) {
    	
	    // The session carries the breadcrumb JSON from one main call to the next, so the trail
	    // survives page navigation.
	    HttpSession session = request.getSession();
	    String uid = SecUtils.getCurrUser().getId();
	    // parentId is a path relative to this storage root, so the directory listed is location +
	    // "/" + parentId.
	    String location = Constants.ROOT_DIR;
	    File file = null;
	    List<DirEntity> dirList = new ArrayList<DirEntity>();
	    List<DirEntity> dList = new ArrayList<DirEntity>();
	    List<FileEntity> fileList = new ArrayList<FileEntity>();
	    List<FileEntity> fList = new ArrayList<FileEntity>();
	    // Each breadcrumb row has "no" (its depth), "id", "name" and "url". On the first visit
	    // there is no attribute, so an empty rows array stands in.
	    JSONObject oldjson = (JSONObject) session.getAttribute("rootjson");
	    if(oldjson == null){
	    	oldjson = new JSONObject("{'rows':[]}");
	    }
	    // An empty parentId lists the storage root itself.
	    if(StringUtils.isEmpty(parentId) || parentId == null){
	    	file = new File(location);
	    	
	    }else{
	    	file = new File(location + "/" + parentId);
	    	// A parentId that resolves outside the root, for example one containing "..", silently
	    	// falls back to listing the root rather than failing the page.
	    	if(!isInside(location, file.getPath())){
	    		file = new File(location);
	    	}
	    }
	    // Creating the directory on first use lets a fresh install or a new subfolder show as an
	    // empty listing.
	    if(!file.exists() && !file.isDirectory()){   
	    	file.mkdirs();
	    }
	    // listFiles returns null when the path is not a readable directory, which the next check
	    // treats the same as an empty folder.
	    File[] files = file.listFiles(); 
	    if(files != null && files.length !=0){
	    	for(File f:files){
	    		DirEntity de = new DirEntity();
	    		FileEntity fe = new FileEntity();
	    		if(f.isDirectory()){
	    			de.setDirid(f.getName());
	    			dirList.add(de);
	    		}else if(f.isFile()){
	    			// The disk name is split on dots: for "abc.pdf" the lookup key and display
	    			// name become "abc" and the type "pdf". Anything after a second dot is
	    			// ignored.
	    			String filename = f.getName();
	    			String[] list = filename.split("[.]");
	    			fe.setFileid(list[0]);
	    			fe.setName(list[0]);
	    			fe.setFiletype(list[1]);
	    			fe.setFilesize(Long.toString(f.length()));
	    			fileList.add(fe);
	    		}
	    	}
	    }
	    // Each subfolder is matched to its record by disk name. A recorded folder is listed for
	    // admins, its adding user, or users with grant code "1"; a folder with no record is listed
	    // only for admins, as a synthesized DirEntity that has no id.
	    if(dirList.size() > 0){
	    	for(int i = 0;i<dirList.size();i++){
	    		DirEntity d = new DirEntity();
	    		d = dirService.queryByDirID(dirList.get(i).getDirid());
	    		if(d != null){
	    			// isAdmin comes from the base controller and is called again for every entry
	    			// instead of once per request.
	    			if(isAdmin(SecUtils.getCurrUser()))
	    				dList.add(d);
	    			else if(d.getAddUser().equals(uid))
	    				dList.add(d);
	    			else{
	    				List<DirfunEntity> dflist =  dirfunService.query(d.getId(), uid,"1");
	    				if(dflist.size() != 0)
	    					dList.add(d);
	    			}
	    		}else{
	    			// The synthesized entry copies the disk name into both dirid and name and sets
	    			// location the same way save does, so the view can offer it like a recorded
	    			// folder.
	    			if(isAdmin(SecUtils.getCurrUser())){
	    			d = new DirEntity();
	    			d.setDirid(dirList.get(i).getDirid());
	    			d.setName(dirList.get(i).getDirid());
	    			if(!StringUtils.isEmpty(parentId)){
		    			 d.setPriId(parentId);
				    	 d.setLocation(location + "/" + parentId);
		    		}else{
		    			 d.setLocation(location);
		    		}
	    			dList.add(d);
	    			}
	    		}
	    	}
	    }
	    // Files follow the same rule as folders: recorded files are shown to admins, their adding
	    // user, or holders of grant code "1", while unrecorded files are shown only to admins,
	    // with name, type and size taken from disk.
	    if(fileList.size() > 0){
	    	for(int i = 0;i<fileList.size();i++){
	    		FileEntity f = new FileEntity();
	    		f = fileService.queryByFileId(fileList.get(i).getFileid());
	    		if(f != null){
	    			if(isAdmin(SecUtils.getCurrUser()))
	    				fList.add(f);
	    			else if(f.getAddUser().equals(uid))
	    				fList.add(f);
	    			else{
	    				List<FilefunEntity> fflist =  filefunService.query(f.getId(), uid,"1");
	    				if(fflist.size() != 0)
	    					fList.add(f);
	    			}
	    		}else{
	    			if(isAdmin(SecUtils.getCurrUser())){
		    			f = new FileEntity();
		    			f.setName(fileList.get(i).getName());
		    			f.setFileid(fileList.get(i).getFileid());
		    			f.setFiletype(fileList.get(i).getFiletype());
		    			f.setFilesize(fileList.get(i).getFilesize());
		    			fList.add(f);
	    			}
	    		}
	    	}
	    }
	    model.addAttribute("dirs",dList);
	    model.addAttribute("files",fList);
	    // The view receives "/" when no parentId was given, meaning the root listing.
	    if(!StringUtils.isEmpty(parentId) && parentId != null){
	    	model.addAttribute("parentId",parentId);
	    }else{
	    	model.addAttribute("parentId","/");
	    }
	    // root is the breadcrumb depth of the folder being opened; "0" means top level.
	    if(!StringUtils.isEmpty(root) && root != null){
	    	model.addAttribute("root",root);
	    }else{
	    	model.addAttribute("root", "0");
	    }
	    // With an id the trail is adjusted by depth. If it has more rows than root, rows deeper
	    // than root are dropped (rows 1,2 with root "1" keep only row 1). If it has exactly root-1
	    // rows, this folder is appended as row root (one row, root "2" adds row 2). Any other
	    // count leaves the trail unchanged.
	    if(!StringUtils.isEmpty(id) && id != null){
	    	DirEntity d = dirService.findOne(id);
	    	JSONArray obj = (JSONArray) oldjson.get("rows");
	    	if(!StringUtils.isEmpty(obj)){
	    		int count = obj.length();
	    		if(count > Integer.parseInt(root)){
	    			for(int i=count-1 ;i>=0;i--){
	    				 JSONObject o = obj.getJSONObject(i);
	    				 String num = o.getString("no");
	    				 if(Integer.parseInt(num) > Integer.parseInt(root)){
	    					 obj.remove(i);
	    				 }
	    			}
	    		}else if(count == Integer.parseInt(root)-1){
	    			// The new row's url joins the folder's priId and dirid with a trailing "/",
	    			// and the view uses it to navigate back to this level.
	    			HashMap m = new HashMap<String, Object>();
	    	        m.put("no", Integer.parseInt(root));
	    	        m.put("id", d.getId());
	    	        m.put("name", d.getName());
	    	        m.put("url", d.getPriId() + d.getDirid() + "/");
	    	        obj.put(m);
	    		}
	      
	    	}
	    	// The array is serialized and parsed into a new JSONObject, so the session holds a
	    	// fresh object built from the current rows.
	    	String data = obj.toString();       
	        String jsons = "{'rows':"+data+"}";
	        JSONObject json = new JSONObject(jsons);
	        session.setAttribute("rootjson",json);
	    	model.addAttribute("id", id);
	    }else{
	    	// Without an id the trail is reset to empty, so opening a folder from a plain listing
	    	// starts a new breadcrumb.
	    	model.addAttribute("id", "");
		    String jsons = "{'rows':[]}";
	        JSONObject json = new JSONObject(jsons);
	        session.setAttribute("rootjson",json);
	    }
	    getMenuPath(request,model,menuId);
		return "wdgl/wdgl/main";
	}
    
    
    /**
	 * 保存二级文件夹
	 * 
	 * @param vo
	 * @param model
	 * @return
     * @throws ParseException 
	 */
    @RequestMapping("/save")
    @ResponseBody
	@BizLog(BizLog.LogType.ADD)
	public WebJsonResult save(HttpServletRequest request,
		HttpServletResponse response,DirEntity vo, Model model, @RequestParam(value="parentId",required=false) String parentId) throws ParseException {
    	
    	// Creates a new folder on disk under parentId and a DirEntity for it, both named by the
    	// current time in yyyyMMddHHmmss form.
    	String location = Constants.ROOT_DIR;
 	    Date date = new Date();
        // The name has one-second resolution, so two folders created under the same parent within
        // one second map to the same disk directory.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        File file = null;
	    // date is captured once, so the disk folder name and the dirid and name set below, each
	    // formatted from the same Date, are identical.
	    file = new File(location+"/"+parentId+"/"+sf.format(date));
	    // A path that leaves the storage root is refused by returning a success() result with its
	    // flag cleared, before anything is created on disk.
	    if(!isInside(location, file.getPath())){
	    	WebJsonResult fail = success();
	    	fail.setSuccess(false);
	    	return fail;
	    }
	    if(!file.exists() && !file.isDirectory()){   
	    	file.mkdirs();
	    }
    	DirEntity dir = vo;
    	// A record is saved only when vo has no id. If an id is posted, the disk folder is still
    	// created and the response simply echoes vo's fields.
    	if(StringUtils.isEmpty(vo.getId()) || vo.getId() == null){
    			dir = vo;
    			dir.setDirid(sf.format(date));
    			dir.setName(sf.format(date));
    		if(!StringUtils.isEmpty(parentId)){
    			 dir.setPriId(parentId);
		    	 dir.setLocation(location + "/" + parentId);
    		}else{
    			 dir.setLocation(location);
    		}
    		// The id reported to the client is the one from the saved entity returned by the
    		// service, not from vo.
    		dir = dirService.save(dir);
    	}
    	WebJsonResult wr = success();
    	wr.setAttr("id", dir.getId());
    	wr.setAttr("name", dir.getName());
    	wr.setAttr("dirid", dir.getDirid());
    	return wr;

	}
    
    /**
	 * 上传文件
	 * 
	 * @param vo
	 * @param model
	 * @return
	 * @throws Exception 
	 */
    @RequestMapping("/uploadFile")
    @ResponseBody
	public WebJsonResult uploadFile(FileEntity vo, @RequestParam(value="parentId",required=false) String parentId,@RequestParam("file") MultipartFile file, Model model) throws Exception {

        // Stores an uploaded file under a timestamp name in parentId and saves a FileEntity that
        // keeps the original name, type, size and route.
        WebJsonResult wr = success();
    	String location = Constants.ROOT_DIR;
    	InputStream stream = file.getInputStream();
    	int byteCount = 0;
        byte[] bytes = new byte[1024];
        Date date = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        String ver = Constants.NEW_VERSION;
        String[] plist = null;
        String wjj_id = null;
        String name = file.getOriginalFilename();
        // The original name is split on dots. The last part becomes filetype and the earlier parts
        // are rejoined as the name: "a.b.pdf" gives name "a.b" and type "pdf". A name with no dot,
        // such as "report", makes the whole name the type and leaves the name empty.
        String[] namelist = name.split("[.]");
        String filename = "";
        String filetype = "";
        for(int i = 0;i< namelist.length;i++){
        	if(i == namelist.length -1){
        		filetype = namelist[i];
        	}else if(i > 0){
        		filename = filename + "." + namelist[i];
        	}else{
        		filename = filename + namelist[i];
        	}
        }
        // On disk the file is named by upload time plus the extension, not by the original name;
        // the original name lives only in the record.
        String target = location+"/"+parentId+"/"+sf.format(date)+"."+filetype;
        // The multipart stream is closed here because the try/finally blocks that close it below
        // are not reached on this return.
        if(!isInside(location, target)){
            stream.close();
            wr.setSuccess(false);
            return wr;
        }
        // The nested finally blocks close the output file first and then the upload stream, even
        // if reading or writing fails part way.
        try {
            FileOutputStream outputStream = new FileOutputStream(target);
            try {
                while((byteCount = stream.read(bytes)) != -1){
                    outputStream.write(bytes,0,byteCount);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            stream.close();
        }
    	FileEntity fe = null;
    	fe = vo;
    	// wjj_id is the last segment of parentId: "a/b" gives "b" and "a" gives "a". An empty
    	// parentId splits into one empty string and leaves wjj_id unset.
    	plist = parentId.split("/");
	    if(plist.length > 1){
	    	wjj_id = plist[plist.length-1];
	    	fe.setWjj_id(wjj_id);
	    }else if(plist.length == 1){
	    	wjj_id = plist[plist.length-1];
	    	if(!wjj_id.equals("")){
	    		fe.setWjj_id(wjj_id);
	    	}
	    }
	    // file_route is "/" + parentId, which downloadFile, viewpdf and viewimg append to the
	    // storage root to find the file again.
	    fe.setFile_route("/" +parentId);
		fe.setFilesize(Long.toString(file.getSize()));
		fe.setFiletype(filetype);
		fe.setName(filename);
		fe.setStatus("1");
		fe.setFileid(sf.format(date));
		// A new upload starts its version id as Constants.NEW_VERSION followed by "1".
		fe.setVerid(ver+"1");
    	fe = fileService.save(fe);
    	wr.setAttr("id", fe.getId());
    	wr.setAttr("name", fe.getName());
    	return wr;

	}
	
    /**
     * 下载文件
     * @param sign
     * @param type
     * @param dfid
     * @throws Exception
     */
    @RequestMapping("/downloadFile")
    @ResponseBody
	public void downloadFile(HttpServletRequest request,
		HttpServletResponse response,@RequestParam(value="sign",required=false) String sign, @RequestParam(value="type",required=false) String type,
		@RequestParam(value="parentId",required=false) String parentId,@RequestParam(value="dfid",required=false) String dfid, Model model)throws Exception {
    	
    	FileEntity fe = null;
    	DirEntity de = null;
    	String location = Constants.ROOT_DIR;
    	String temp = Constants.TMEP_DOWNLOAD;
    	String uid = SecUtils.getCurrUser().getId();
    	String path = null;
    	String name = null;
    	String url = null;
    	String tempUrl = null;
    	File sfile = null;
    	File tfile = null;
    	// Replacing "//" with a backslash is applied to both the root and the temp base, so the
    	// later replace(location, temp) calls match paths built from these adjusted strings.
    	location = location.replace("//", "\\");
    	temp = temp.replace("//", "\\");
    	// sign "dir" downloads a folder as a zip; any other value downloads a single stored file.
    	if(sign.equals("dir")){
    		// A recorded folder is located under its priId; an unrecorded one under parentId, or
    		// directly under the root when parentId is absent.
    		de = dirService.queryByDirID(dfid);
    		if(de == null){
    			if(parentId == null){
    				path = location+"/"+dfid;
    			}else{
    			     path = location+"/"+parentId+"/"+dfid;
    			}
    		}else{
    			path = location+"/"+de.getPriId()+"/"+dfid;
    		}
    		if(!isInside(location, path)){
    			response.sendError(HttpServletResponse.SC_FORBIDDEN);
    			return;
    		}
    		File file = new File(path);
    		if(file.exists()){
    			// Only the folder's direct children are inspected one by one. A permitted
    			// subfolder is copied whole by copyDirectiory, without per-item checks on what it
    			// contains.
    			File[] files = file.listFiles();
    			if(files != null && files.length != 0){
    				for(File f:files){
    				    // A subfolder is staged when the user is its owner or an admin or holds
    				    // grant code "2"; one without a record is staged only for admins.
    				    if(f.isDirectory()){
    				    	DirEntity d = dirService.queryByDirID(f.getName());
    				    	url = f.getPath();
		    		        // The staging path mirrors the source path by swapping the storage
		    		        // root prefix for the temp prefix.
		    		        tempUrl = url.replace(location, temp);
    				    	if(d != null){
    				    		if(isOwnerOrAdmin(d.getAddUser())){
    				    			copyDirectiory(url,tempUrl);
    				    		}else {
			    					List<DirfunEntity> dflist =  dirfunService.query(d.getId(), uid,"2");
					    			if(dflist.size()!= 0){
					    				copyDirectiory(url,tempUrl);
					    			}
		    					}
    				    	}else{
    				    		if(isAdmin(SecUtils.getCurrUser())){
    				    			copyDirectiory(url,tempUrl);
    				    		}
    				    	}
    				    }else if(f.isFile()){
    				    	// As in main, the record key is the part of the disk name before the
    				    	// first dot.
    				    	String[] list = f.getName().split("[.]");
    				    	FileEntity fv = fileService.queryByFileId(list[0]);
    				    	if(fv != null){
    				    		if(isOwnerOrAdmin(fv.getAddUser())){
    				    			
	    							sfile = f;
	    				    		// A permitted recorded file is copied into temp plus its
	    				    		// file_route, creating that folder first, and renamed to the
	    				    		// record's name and type so the archive shows the user-facing
	    				    		// name.
	    				    		File filedir = new File(temp+"/"+fv.getFile_route());
	    	    					if (!filedir.exists()  && !filedir.isDirectory()) {
	    	    						System.out.println(temp+"/"+fv.getFile_route()+"文件夹不存在");
	    	    						filedir.mkdirs();
	    	    					} else {
	    	    						System.out.println("目录存在");
	    	    					}
	    	    				    tfile = new File(temp+"/"+fv.getFile_route()+"/"+fv.getName()+"."+fv.getFiletype());
	    				    		copyFile(sfile,tfile);
    				    		}else {
		    						List<FilefunEntity> fflist =  filefunService.query(fv.getId(), uid,"2");
			    					if(fflist.size() != 0){
			    						sfile = f;
			    				    	File filedir = new File(temp+"/"+fv.getFile_route());
			    	    				if (!filedir.exists() && !filedir.isDirectory()) {
			    	    					System.out.println(temp+"/"+fv.getFile_route()+"文件夹不存在");
			    	    					filedir.mkdirs();
			    	    				} else {
			    	    					System.out.println("目录存在");
			    	    				}
		    				    		tfile = new File(temp+"/"+fv.getFile_route()+"/"+fv.getName()+"."+fv.getFiletype());
		    				    		copyFile(sfile,tfile);
			    					}
		    					}
    				    	}else {
    				    		// An unrecorded file is staged only for admins, keeping its disk
    				    		// name at the mirrored temp path.
    				    		if(isAdmin(SecUtils.getCurrUser())){
	    				    		sfile = f;
	    				    		String fpath = f.getPath();
	    				    		tfile = new File(fpath.replace(location, temp));
	    				    		copyFile(sfile,tfile);
    				    		}
    				    	}
    				    }
	    			  
	    		   }
    			}
    		}
    		// The zip is written beside the staged folder, with the same path plus ".zip".
    		String zipfile = path.replace(location, temp) + ".zip";
    		try {
    			createZip(path.replace(location, temp),zipfile);
    		} catch (RuntimeException e) {
    			deleteDir(path.replace(location, temp));
    			deleteDir(zipfile);
    			throw e;
    		}
    		File f = new File(zipfile);
    		// The whole zip is read into memory; if it was never created, data stays null.
    		byte[] data = null;
    		if(f.exists()){
    			FileInputStream stream = new FileInputStream(f);
    			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
    			try {
    			byte[] buffer = new byte[1024];
    			int count = 0;
    			while ((count = stream.read(buffer)) != -1) {
    				out.write(buffer, 0, count);
    			}
    			data = out.toByteArray();
    			} finally {
    			stream.close();
    			}
    			out.close();
    		}
    		try {
    			response.setCharacterEncoding("utf-8");
    			response.setContentType("multipart/form-data");
    			String filename = dfid + ".zip";
    			// IE gets a URL-encoded file name; other browsers get the UTF-8 bytes re-read as
    			// ISO8859-1, which places the raw UTF-8 bytes in the header.
    			if (request.getHeader("User-Agent").toUpperCase().indexOf("MSIE") > 0) {
    				filename = URLEncoder.encode(filename, "UTF-8");
    			} else {
    				filename = new String(filename.toString().getBytes("UTF-8"), "ISO8859-1");
    			}
    			response.setHeader("Content-Disposition",
    					"attachment;fileName=" + filename);
    			response.getOutputStream().write(data);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		// The staged folder and zip are removed after the response is written, even when
    		// writing the response failed with an IOException.
    		deleteDir(path.replace(location, temp));
    		deleteDir(zipfile);
    	}else{
    		// Access is granted to admins, the adding user, or holders of grant code "2". With no
    		// record, isOwnerOrAdmin(null) is true only for admins and the grant check is skipped,
    		// so only admins may fetch unrecorded files.
    		fe = fileService.queryByFileId(dfid);
    		if(!isOwnerOrAdmin(fe == null ? null : fe.getAddUser())
    				&& (fe == null || filefunService.query(fe.getId(), uid, "2").size() == 0)){
    			response.sendError(HttpServletResponse.SC_FORBIDDEN);
    			return;
    		}
    		// Without a record, dfid and type name the disk file directly under parentId or the
    		// root. With a record, the path is built from its file_route, which begins with "/".
    		if(fe == null){
    			if(parentId == null){
    				path = location+"/"+dfid+"."+type;
    			}else{
    			     path = location+"/"+parentId+"/"+dfid+"."+type;
    			}
    			name=dfid;
    		}else{
    			path = location+fe.getFile_route()+"/"+dfid+"."+type;
    			name=fe.getName();
    		}
    		// Backslashes are turned back into "/" on both sides before the containment check,
    		// undoing the replacement made at the start.
    		if(!isInside(location.replace("\\", "/"), path.replace("\\", "/"))){
    			response.sendError(HttpServletResponse.SC_FORBIDDEN);
    			return;
    		}
    		File f = new File(path.replace("\\", "/"));
    		byte[] data = null;
    		if(f.exists()){
    			FileInputStream stream = new FileInputStream(f);
    			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
    			try {
    			byte[] buffer = new byte[1024];
    			int count = 0;
    			while ((count = stream.read(buffer)) != -1) {
    				out.write(buffer, 0, count);
    			}
    			data = out.toByteArray();
    			} finally {
    			stream.close();
    			}
    			out.close();
    		}
    		try {
    			response.setCharacterEncoding("utf-8");
    			response.setContentType("multipart/form-data");
    			// The download name uses the record's name when there is one, otherwise dfid, plus
    			// the requested type. Both browser branches URL-encode it here.
    			String filename = name + "." + type;
    			if (request.getHeader("User-Agent").toUpperCase().indexOf("MSIE") > 0) {
    				filename = URLEncoder.encode(filename, "UTF-8");
    			} else {
    				filename = URLEncoder.encode(filename, "UTF-8");
    			}
    			response.setHeader("Content-Disposition",
    					"attachment;fileName=" + filename);
    			response.getOutputStream().write(data);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		
    	}
    }
    
    /**
     * Copies sourceFile into targetFile byte for byte through a 5 KB buffer, replacing any
     * existing target. The target's parent folder must already exist, which the callers in
     * downloadFile ensure with mkdirs or copyDirectiory. Both streams are closed in the finally
     * block whether or not the copy succeeds.
     */
    public static void copyFile(File sourceFile,File targetFile) throws IOException { 
        // 新建文件输入流并对它进行缓冲 
    	BufferedInputStream inBuff = null; 
        // 新建文件输出流并对它进行缓冲 
    	BufferedOutputStream outBuff = null;
         try { 
            inBuff=new BufferedInputStream(new FileInputStream(sourceFile)); 
            outBuff=new BufferedOutputStream(new FileOutputStream(targetFile)); 
            // 缓冲数组 
            byte[] b = new byte[1024 * 5]; 
            int len;
            while ((len=inBuff.read(b)) != -1) { 
                 outBuff.write(b, 0, len); 
            }
            // 刷新此缓冲的输出流 
            outBuff.flush(); 
        } finally { 
            // 关闭流 
            if (inBuff != null) 
                    inBuff.close();
             if (outBuff != null)
                    outBuff.close();
         } 
    }
    
    /**
     * Copies the tree at sourceDir into targetDir depth first, creating each target folder before
     * its contents. Files go to the target folder's absolute path; subfolders recurse with
     * "/"-joined source and target paths.
     */
    public static void copyDirectiory(String sourceDir, String targetDir)  
            throws Exception {  
        // 新建目标目录  
        (new File(targetDir)).mkdirs();  
        // 获取源文件夹当前下的文件或目录  
        File[] file = (new File(sourceDir)).listFiles();  
        for (int i = 0; i < file.length; i++) {  
            if (file[i].isFile()) {  
                // 源文件  
                File sourceFile = file[i];  
                // 目标文件 
                File targetFile = new  
                        File(new File(targetDir).getAbsolutePath() + File.separator + file[i].getName());  
                copyFile(sourceFile,targetFile);  
            }  
            if (file[i].isDirectory()) {  
                // 准备复制的源文件夹  
                String dir1 = sourceDir + "/" + file[i].getName();  
                // 准备复制的目标文件夹  
                String dir2 = targetDir + "/" + file[i].getName();  
                copyDirectiory(dir1, dir2);  
            }  
        }  
    }  

    /**
     * Writes the whole tree at sourcePath into a new zip at zipPath. Entry names start with the
     * source folder's own name, because writeZip appends each folder's name to the prefix: folder
     * "x" holding "a.txt" yields entry "x" + separator + "a.txt".
     */
    public static void createZip(String sourcePath, String zipPath) throws Exception {
        FileOutputStream fos = null;
        ZipOutputStream zos = null;

        try {
            fos = new FileOutputStream(zipPath);
            zos = new ZipOutputStream(fos);
            writeZip(new File(sourcePath), "", zos);
        } catch (FileNotFoundException e) {
            System.out.println("创建ZIP文件失败 !" + e);
        } finally {
            try {
                if (zos != null) {
                    zos.close();
                }
            } catch (IOException e) {
            	 System.out.println("创建ZIP文件失败 !" + e);
            }
        }
    }

    /**
     * Adds file, or every file under it, to zos. A path that does not exist is skipped without
     * error. Each putNextEntry call also ends the previous entry, so entries are not closed one by
     * one.
     */
    private static void writeZip(File file, String parentPath, ZipOutputStream zos) {
        if (file.exists()) {
            if (file.isDirectory()) {                                           //处理文件夹
                // The prefix grows by one folder name per level, giving archive entries the same
                // nesting as the disk tree.
                parentPath += file.getName() + File.separator;                      
                File[] files = file.listFiles();
                for (File f : files) {
                    writeZip(f, parentPath, zos);
                }
            } else {
                FileInputStream fis = null;
                DataInputStream dis = null;
                try {
                    // Bytes are read from fis directly; dis wraps it so that closing dis in the
                    // finally block also closes the file.
                    fis = new FileInputStream(file);
                    dis = new DataInputStream(new BufferedInputStream(fis));
                    ZipEntry ze = new ZipEntry(parentPath + file.getName());
                    zos.putNextEntry(ze);
                    byte[] content = new byte[1024];
                    int len;
                    while ((len = fis.read(content)) != -1) {
                        zos.write(content, 0, len);
                        zos.flush();
                    }
                } catch (FileNotFoundException e) {
                	// Read and write errors become unchecked RuntimeExceptions, which downloadFile
                	// catches to clean up its temp files before rethrowing.
                	System.out.println("创建ZIP文件失败 !" + e);
                	throw new RuntimeException("创建ZIP文件失败 !", e);
                } catch (IOException e) {
                	System.out.println("创建ZIP文件失败 !" + e);
                	throw new RuntimeException("创建ZIP文件失败 !", e);
                } finally {
                    try {
                        if (dis != null) {
                            dis.close();
                        }
                    } catch (IOException e) {
                    	System.out.println("创建ZIP文件失败 !" + e);
                    }
                }
            }
        }
    }
    
    /**
     * 删除文件或文件夹
     * @param type
     * @param parentId
     * @param isDir
     * @param linkid
     * @param id
     * @return
     * @throws JsonProcessingException
     */
    @RequestMapping("/delete")
	@ResponseBody
	@BizLog(BizLog.LogType.DELETE)
	public WebJsonResult delete(@RequestParam(value="type",required=false) String type, 
			@RequestParam(value="parentId",required=false) String parentId, @RequestParam(value="isDir",required=false) String isDir,
			@RequestParam(value="linkid",required=false) String linkid, @RequestParam(value="id",required=false) String id) throws JsonProcessingException {
    	// Deletes a folder tree or a single file from disk and marks the matching records deleted
    	// through the services' logicDelete.
    	WebJsonResult wr = success();
    	String location = Constants.ROOT_DIR;
    	String path = null;
    	List<DirEntity> dirList = new ArrayList<DirEntity>();
	    List<FileEntity> fileList = new ArrayList<FileEntity>();
	    // isDir "dir" selects folder deletion; anything else deletes one file named linkid plus
	    // "." + type.
	    if(isDir.equals("dir")){
	    	if(parentId == null){
    			path = location+"/"+linkid;
    		}else{
    			path = location+"/"+ parentId + "/" + linkid ;
    		}
	    	if(!isInside(location, path)){
	    		wr.setSuccess(false);
	    		return wr;
	    	}
	    	// Only the folder's adding user or an admin may delete it; a folder with no record can
	    	// be deleted only by admins.
	    	DirEntity owner = dirService.queryByDirID(linkid);
	    	if(!isOwnerOrAdmin(owner == null ? null : owner.getAddUser())){
	    		wr.setSuccess(false);
	    		wr.setMessage("您没有删除权限！");
	    		return wr;
	    	}
	    	// Direct children are listed before the disk tree is removed, because their names are
	    	// needed afterwards to find their records.
	    	File[] files = new File(path).listFiles();
	    	if(files != null && files.length !=0){
	    		for(File f:files){
		    		DirEntity de = new DirEntity();
		    		FileEntity fe = new FileEntity();
		    		if(f.isDirectory()){
		    			de.setDirid(f.getName());
		    			dirList.add(de);
		    		}else if(f.isFile()){
		    			String fileid = f.getName();
		    			// File keys here are cut at the last dot ("a.b.pdf" gives "a.b"), while
		    			// main cuts at the first dot.
		    			fileid = fileid.substring(0, fileid.lastIndexOf('.'));
		    			fe.setFileid(fileid);
		    			fileList.add(fe);
		    		}
		    	}
	    	}
	    	// The whole tree is removed from disk, but only the records of the folder's direct
	    	// children are marked deleted below.
	    	deleteDir(path);
	    	if(dirList.size() > 0){
		    	for(int i = 0;i<dirList.size();i++){
		    		DirEntity d = new DirEntity();
		    		d = dirService.queryByDirID(dirList.get(i).getDirid());
		    		if(d != null){
		    			dirService.logicDelete(d);
		    		}
		    	}
		    }
	    	if(fileList.size() > 0){
		    	for(int i = 0;i<fileList.size();i++){
		    		FileEntity f = new FileEntity();
		    		f = fileService.queryByFileId(fileList.get(i).getFileid());
		    		if(f != null){
		    			fileService.logicDelete(f.getId());
		    		}
		    	}
		    }
	    }else{
	    	try{
		    	if(parentId == null){
		    		path = location+"/"+linkid + "." +type;
	    		}else{
	    			path = location+"/"+ parentId + "/" + linkid +"." +type;
	    		}
		    	if(!isInside(location, path)){
		    		wr.setSuccess(false);
		    		return wr;
		    	}
		    	if(!StringUtils.isEmpty(id) && id != null){
			    	// The record is fetched by the current user's id and linkid, so only a
			    	// matching record lets the delete go ahead. With no id parameter nothing is
			    	// removed and the call still reports success.
			    	FileEntity fe = fileService.query(SecUtils.getCurrUser().getId(), linkid);
			    	if(!StringUtils.isEmpty(fe)){
			    		fileService.logicDelete(fe.getId());
				    	// The record is marked deleted before the disk file is removed.
				    	deletefile(path);
			    	}else{
			    		wr.setSuccess(false);
			    		wr.setMessage("您没有删除权限！");
			    	}
		    	}
	    	}catch(Exception e){
	    		// Any exception in the file branch is turned into a failed result with a message
	    		// instead of an error response.
	    		wr.setSuccess(false);
	    		wr.setMessage("删除文件异常！");
	    		e.printStackTrace();
	    	}
	    }
    	// "flag" is set on every path that reaches the end, including the failure results of the
    	// file branch.
    	wr.setAttr("flag", "true");
    	return wr;
    }
    
    /**
     * 重命名
     * @param vo
     * @param fo
     * @return
     * @throws ParseException
     */
    @RequestMapping("/rename")
    @ResponseBody
	@BizLog(BizLog.LogType.ADD)
    public WebJsonResult rename(DirEntity vo, FileEntity fo, Model model, @RequestParam(value="parentId",required=false) String parentId,
    			@RequestParam(value="upid",required=false) String upid, @RequestParam(value="id",required=false) String id, @RequestParam(value="name",required=true) String name, 
    			@RequestParam(value="isDir",required=true) String isDir) throws ParseException{
    	// Renames only the record's display name; names on disk stay unchanged.
    	WebJsonResult wr = success();
    	String ver = Constants.NEW_VERSION;
    	String location = Constants.ROOT_DIR;
    	// With an id, an existing folder record is loaded, checked for owner or admin, and
    	// renamed. Without one, a new record is created for disk folder upid under parentId with
    	// the given name.
    	if(isDir.equals("dir")){
    		DirEntity dir = null;
    		if(!StringUtils.isEmpty(id) && id != null){
    			dir = null;
    			dir = dirService.findOne(id);
    			if(!isOwnerOrAdmin(dir.getAddUser())){
    				wr.setSuccess(false);
    				wr.setMessage("您没有重命名权限！");
    				return wr;
    			}
    			dir.setId(id);
    			dir.setName(name);
    			dir = dirService.save(dir);
    		}else{
    			dir = vo;
    			dir.setDirid(upid);
    			dir.setName(name);
    			if(!StringUtils.isEmpty(parentId)){
	    			 dir.setPriId(parentId);
			    	 dir.setLocation(location + "/" + parentId);
	    		}else{
	    			 dir.setLocation(location);
	    		}
    			dir = dirService.save(dir);
    		}
    		wr.setAttr("name", dir.getName());
    	}else{
    		FileEntity file = null;
    		if(!StringUtils.isEmpty(id) && id != null){
    			file = null;
    			file = fileService.findOne(id);
    			if(!isOwnerOrAdmin(file.getAddUser())){
    				wr.setSuccess(false);
    				wr.setMessage("您没有重命名权限！");
    				return wr;
    			}
    			file.setId(id);
    			file.setName(name);
    			file = fileService.save(file);
    		}else{
    			// A new file record is built the same way uploadFile builds one: file_route is "/"
    			// + parentId and wjj_id is the last non-empty segment of parentId.
    			String[] plist = parentId.split("/");
    			file = fo;
    			file.setFileid(upid);
    			file.setName(name);
    			file.setStatus("1");
    			file.setVerid(ver+"1");
    			file.setFile_route("/" + parentId);
    			if(plist.length > 1){
    				file.setWjj_id(plist[plist.length-1]);
    			}else if(plist.length == 1){
    		    	String wjj_id = plist[plist.length-1];
    		    	if(!wjj_id.equals("")){
    		    		file.setWjj_id(wjj_id);
    		    	}
    		    }
    		    
    			file = fileService.save(file);
    		}
    		wr.setAttr("name", file.getName());
    	}
    	return wr;
    }
    
    /**
     * 获取用户权限
     * @param model
     * @param sign
     * @param id
     * @return
     */
    @RequestMapping("/setRole")
    public String setRole(Model model, @RequestParam(value="sign",required=false) String sign, @RequestParam(value="id",required=false) String id){
    	// Fills the permissions page for one folder (sign "dir") or file: the bmqx, ckrr and pcrr
    	// values are passed through unchanged, and grant rows with codes "1" and "2" are resolved
    	// to User objects as vlist and dlist.
    	List<User> viewlist = new ArrayList<User>();
    	List<User> downlist = new ArrayList<User>();
    	if("dir".equals(sign)){
    		DirEntity dir = dirService.findOne(id);
    		model.addAttribute("bm", dir.getBmqx());
    		model.addAttribute("ck", dir.getCkrr());
    		model.addAttribute("pc", dir.getPcrr());
    		List<DirfunEntity> view = dirfunService.getUser(id,"1");
    		List<DirfunEntity> down = dirfunService.getUser(id,"2");
    		for(DirfunEntity d:view){
    			// Users are looked up one by one through securityMgr from the base controller, in
    			// the order the grant rows arrive.
    			User u = securityMgr.userService().findById(d.getUserid());
    			viewlist.add(u);
    		}
    		for(DirfunEntity d:down){
    			User u = securityMgr.userService().findById(d.getUserid());
    			downlist.add(u);
    		}
    		model.addAttribute("vlist", viewlist);
    		model.addAttribute("dlist", downlist);
    	}else{
    		FileEntity file = fileService.findOne(id);
    		model.addAttribute("bm", file.getBmqx());
    		model.addAttribute("ck", file.getCkrr());
    		model.addAttribute("pc", file.getPcrr());
    		List<FilefunEntity> view = filefunService.getUser(id,"1");
    		List<FilefunEntity> down = filefunService.getUser(id,"2");
    		for(FilefunEntity d:view){
    			User u = securityMgr.userService().findById(d.getUserid());
    			viewlist.add(u);
    		}
    		for(FilefunEntity d:down){
    			User u = securityMgr.userService().findById(d.getUserid());
    			downlist.add(u);
    		}
    		model.addAttribute("vlist", viewlist);
    		model.addAttribute("dlist", downlist);
    	}
    	model.addAttribute("id", id);
    	model.addAttribute("sign", sign);
    	return "wdgl/wdgl/detail";
    }
    
    /**
     * 分配权限
     * @param model
     * @param sign
     * @param dString
     * @param vString
     * @param id
     * @param bmqx
     * @param ckrr
     * @param pcrr
     * @return
     * @throws ParseException
     */
    @RequestMapping("/setDirRole")
    @ResponseBody
	@BizLog(BizLog.LogType.ADD)
    public WebJsonResult setDirRole(Model model, @RequestParam(value="sign",required=false) String sign,@RequestParam(value="dString",required=false) String dString,
    		@RequestParam(value="vString",required=false) String vString, @RequestParam(value="id",required=false) String id,
    		@RequestParam(value="bmqx",required=false) String bmqx, @RequestParam(value="ckrr",required=false) String ckrr,
    		@RequestParam(value="pcrr",required=false) String pcrr) throws ParseException{
    	// Replaces the permission settings and all grants of one folder or file, after checking
    	// that the caller is its owner or an admin.
    	WebJsonResult wr = success();
    	String[] vlist = null;
    	String[] dlist = null;
    	
    	// Empty lists leave the arrays null, so the old grants are deleted and no new ones are
    	// written.
    	if(!vString.equals("") && !StringUtils.isEmpty(vString)){
    		vlist = vString.split(",");
    	}
    	if(!dString.equals("") && !StringUtils.isEmpty(dString)){
    		dlist = dString.split(",");
    	}
    	if(sign.equals("dir")){
    		DirEntity dir = dirService.findOne(id);
    		if(!isOwnerOrAdmin(dir.getAddUser())){
    			wr.setSuccess(false);
    			wr.setMessage("您没有分配权限！");
    			return wr;
    		}
    		dir.setBmqx(bmqx);
    		dir.setCkrr(ckrr);
    		dir.setPcrr(pcrr);
    		dir = dirService.save(dir);
    		// Existing code "1" and "2" rows are all deleted before the new ones are inserted, so
    		// the posted lists fully replace them. vString "u1,u2" with dString "u2" leaves three
    		// rows: (id,u1,"1"), (id,u2,"1"), (id,u2,"2").
    		List<DirfunEntity> view = dirfunService.getUser(id,"1");
    		List<DirfunEntity> down = dirfunService.getUser(id,"2");
    		for(DirfunEntity d:view){
    			dirfunService.delete(d);
    		}
    		for(DirfunEntity d:down){
    			dirfunService.delete(d);
    		}
	    	if(vlist != null && vlist.length != 0){
		    	for(int i=0;i<vlist.length;i++){
		    		DirfunEntity df = new DirfunEntity();
		    		df.setWjjid(id);
		    		df.setUserid(vlist[i]);
		    		df.setFunid("1");
		    		dirfunService.save(df);
		    	}
	    	}
	    	if(dlist != null && dlist.length != 0){
		    	for(int i=0;i<dlist.length;i++){
		    		DirfunEntity df = new DirfunEntity();
		    		df.setWjjid(id);
		    		df.setUserid(dlist[i]);
		    		df.setFunid("2");
		    		dirfunService.save(df);
		    	}
	    	}
    	}else{
    		FileEntity file = fileService.findOne(id);
    		if(!isOwnerOrAdmin(file.getAddUser())){
    			wr.setSuccess(false);
    			wr.setMessage("您没有分配权限！");
    			return wr;
    		}
    		file.setBmqx(bmqx);
    		file.setCkrr(ckrr);
    		file.setPcrr(pcrr);
    		file = fileService.save(file);
    		// Files follow the same replace-all order as folders, with the grants stored in
    		// FilefunEntity rows keyed by the file record's id.
    		List<FilefunEntity> view = filefunService.getUser(id,"1");
    		List<FilefunEntity> down = filefunService.getUser(id,"2");
    		for(FilefunEntity d:view){
    			filefunService.delete(d);
    		}
    		for(FilefunEntity d:down){
    			filefunService.delete(d);
    		}
    		if(vlist != null && vlist.length != 0){
		    	for(int i=0;i<vlist.length;i++){
		    		FilefunEntity ff = new FilefunEntity();
		    		ff.setFileid(id);
		    		ff.setUserid(vlist[i]);
		    		ff.setFunid("1");
		    		filefunService.save(ff);
		    	}
    		}
	    	if(dlist != null && dlist.length != 0){
		    	for(int i=0;i<dlist.length;i++){
		    		FilefunEntity ff = new FilefunEntity();
		    		ff.setFileid(id);
		    		ff.setUserid(dlist[i]);
		    		ff.setFunid("2");
		    		filefunService.save(ff);
		    	}
	    	}
    	}
		return wr;
    }
    
    /**
     * 删除文件目录
     * @param path　将要删除的文件目录
     * @return boolean　返回是否删除成功
     * */
    public boolean deleteDir(String path) {
        // A non-directory path is deleted directly. A directory is emptied depth first through
        // recursive calls on its subfolders and then deleted itself.
        File file = new File(path);
        if(!file.isDirectory()){
            file.delete();
        }else if(file.isDirectory()){
            // Child names from list() are joined to the original path with "/" for the nested
            // calls.
            String[] filelist = file.list();
            for (int i = 0; i < filelist.length; i++) {
                File delfile = new File(path + "/" + filelist[i]);
                if (!delfile.isDirectory()) {
                	delfile.delete();
                	System.out.println(delfile.getAbsolutePath() + "删除文件成功");
                }
                else if (delfile.isDirectory()) {
                	deleteDir(path + "/" + filelist[i]);
                }
            }
            file.delete();
            System.out.println(file.getAbsolutePath() + "删除成功");
            }

        if(file.delete())
        	return true;
        else
        	return false;
    }
    
    public boolean deletefile(String path) {
    	// Removes path only when it is a regular file, and returns true in every case.
    	File file = new File(path);
    	if(file.isFile())
    		if(file.exists())
    			file.delete();
    	return true;
    }
    
    /**
     * A null addUser, such as an item with no record, passes only for admins, because equals(null)
     * is false for the current user's id.
     */
    private boolean isOwnerOrAdmin(String addUser) {
    	return isAdmin(SecUtils.getCurrUser()) || SecUtils.getCurrUser().getId().equals(addUser);
    }
    
    /**
     * Both paths are made canonical, which resolves "." and ".." segments and symbolic links
     * before comparing. The separator added to the base keeps a sibling such as "/data/root2" from
     * matching "/data/root". If resolution fails, the result is false and callers refuse the
     * request.
     */
    private static boolean isInside(String base, String path) {
    	try {
    		String b = new File(base).getCanonicalPath();
    		String p = new File(path).getCanonicalPath();
    		String prefix = b.endsWith(File.separator) ? b : b + File.separator;
    		return p.equals(b) || p.startsWith(prefix);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    /**
     * Returns the organisation tree as a single root node with its children. bm is a
     * comma-separated list of organisation ids to pre-check.
     */
    @RequestMapping("/showOrgTree")
	@ResponseBody
	public List<NodeVo> showOrgTree(@RequestParam(value="bm",required=false) String bm) {
		List<NodeVo> orgVos = null;
		NodeVo rvo;
		// A clone is used so this request's children are never attached to the shared static root.
		try {
			rvo = ORGVO_ROOT.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		rvo.setChildren(getSubNodes(ORGVO_ROOT.getId(), true, bm));
		orgVos = Collections.singletonList(rvo);
		return orgVos;
	}

	/**
	 * Builds the child nodes of organisation id recursively, starting from "00" when id is null.
	 * Only OrgEntity instances are kept. A node with no children is open and checked when its id
	 * is in bm; a node with children is closed and never checked itself.
	 */
	private List<NodeVo> getSubNodes(String id, boolean cascade, String bm) {
		String[] bmlist = null;
		// bm is split again at every level of the recursion; a null bm checks nothing.
		if(bm != null){
			bmlist = bm.split(",");
		}
		List<NodeVo> orgVos = new ArrayList<NodeVo>();
		List<Org> orgs = securityMgr.orgService().findValidOrgsByPid((id == null) ? "00" : id);
		for (Org org : orgs) {
			if ((org instanceof OrgEntity)) {
				NodeVo vo = new NodeVo();
				vo.setId(org.getId());
				vo.setText(org.getName());
				vo.setParent(org.getPid());
				List<NodeVo> orgVo = new ArrayList<NodeVo>();
				orgVo = getSubNodes(vo.getId(), cascade,bm);
				if (orgVo.size() == 0) {
					vo.setState("open");
					Map<String, String> attr = new HashMap<String, String>();
					attr.put("leaf", "true");
					if(bmlist != null && bmlist.length != 0){
						for(int i = 0;i < bmlist.length;i++){
							String bmid = bmlist[i];
							if(bmid.equals(org.getId())){
								vo.setChecked(true);
							}
						}
					}
				} else {
					vo.setState("closed");
					vo.setChildren(orgVo);
				}
				orgVos.add(vo);
			}
		}
		return orgVos;
	}
	
    /**
	 * 执行保存文件夹
	 * 
	 * @param model
	 * @return
     * @throws ParseException 
	 */
    @RequestMapping("/newDir")
    @ResponseBody
	public WebJsonResult newDir(Model model, @RequestParam(value="parentId",required=false) String parentId, @RequestParam(value="dirid",required=false) String dirid) throws ParseException {
    	
    	// Saves a DirEntity for an existing disk folder dirid, with name equal to dirid and
    	// location under parentId; no directory is created on disk.
    	WebJsonResult wr = success();
    	String location = Constants.ROOT_DIR;
    	DirEntity dir = new DirEntity();
		dir.setDirid(dirid);
		dir.setName(dirid);
		if(!StringUtils.isEmpty(parentId)){
			 dir.setPriId(parentId);
	    	 dir.setLocation(location + "/" + parentId);
		}else{
			 dir.setLocation(location);
		}
		dir = dirService.save(dir);
		System.out.println("=========id:" +dir.getId());
    	wr.setAttr("id", dir.getId());
    	return wr;
	}
    
    /**
     * 新建文件对象
     * @param parentId
     * @param fileid
     * @param type
     * @param size
     * @return
     * @throws ParseException
     */
    @RequestMapping("/newFile")
    @ResponseBody
	public WebJsonResult newFile(Model model, @RequestParam(value="parentId",required=false) String parentId, @RequestParam(value="fileid",required=false) String fileid,
    		@RequestParam(value="type",required=false) String type, @RequestParam(value="size",required=false) String size) throws ParseException {
    	// Saves a FileEntity for a file already on disk, with name equal to fileid and the given
    	// type and size. Route and wjj_id are derived from parentId as in uploadFile.
    	WebJsonResult wr = success();
    	FileEntity file = new FileEntity();
    	System.out.println("=================fileid:"+fileid);
    	file.setFileid(fileid);
    	file.setName(fileid);
    	file.setStatus("1");
    	file.setFiletype(type);
    	file.setFilesize(size);
    	file.setVerid(Constants.NEW_VERSION+"1");
    	String[] plist = parentId.split("/");
    	file.setFile_route("/" +parentId);
    	if(plist.length > 1){
    		file.setWjj_id(plist[plist.length-1]);
    	}else if(plist.length == 1){
	    	String wjj_id = plist[plist.length-1];
	    	if(!wjj_id.equals("")){
	    		file.setWjj_id(wjj_id);
	    	}
	    }
		file = fileService.save(file);
		wr.setAttr("id", file.getId());
		return wr; 

	}
    
    /**
     * 根据界面部门、权力人获取部门或人员及权限信息
     * @param model
     * @param dString
     * @param bmqx
     * @param ckrr
     * @param pcrr
     * @return
     * @throws ParseException
     */
    @RequestMapping("/getUser")
    @ResponseBody
	public WebJsonResult getUser(Model model, @RequestParam(value="dString",required=false) String dString, @RequestParam(value="bmqx",required=false) String bmqx,
			@RequestParam(value="ckrr",required=false) String ckrr,@RequestParam(value="pcrr",required=false) String pcrr) throws ParseException {
    	// Resolves the form's department and person lists into a view list and a download list of
    	// valid users.
    	WebJsonResult wr = success();
    	List<User> userlist = new ArrayList<User>();
    	List<User> pcuserlist = new ArrayList<User>();
    	List<User> ulist = new ArrayList<User>();
    	List<User> templist = new ArrayList<User>();
    	List<User> downlist = new ArrayList<User>();
    	String[] orglist = null;
    	String[] cklist = null;
    	String[] pclist = null;
    	String[] dlist = null;
    	// bmqx, ckrr and pcrr are comma-separated ids, while dString names the users chosen for
    	// download.
    	if(bmqx != null){
    		orglist = bmqx.split(",");
    	}
    	if(ckrr != null){
    		cklist = ckrr.split(",");
    	}
    	if(pcrr != null){
    		pclist = pcrr.split(",");
    	}
    	if(dString != null && !dString.equals("") && !StringUtils.isEmpty(dString)){
    		dlist = dString.split(",");
    	}
    	// Users named in ckrr and all valid members of each bmqx organisation are added to the
    	// view candidates; invalid users are skipped.
    	if(cklist != null && cklist.length != 0){
    		for(int i=0;i < cklist.length;i++){
    			String id = cklist[i];
    			User u = securityMgr.userService().findById(id);
    			if(u.getValid())
    				userlist.add(u);
    		}
    	}
    	if(pclist != null && pclist.length != 0){
    		for(int i=0;i < pclist.length;i++){
    			String id = pclist[i];
    			User u = securityMgr.userService().findById(id);
    			if(u.getValid())
    				pcuserlist.add(u);
    		}
    	}
    	if(orglist != null && orglist.length != 0){
			for(int i=0;i<orglist.length;i++){
				List<User> users = null;
				String id = orglist[i];
				users = securityMgr.userService().findByOrg(id);
				for(User u:users){
					if(u.getValid())
						userlist.add(u);
				}
			}
		}
    	// Duplicates are dropped through List.contains, which depends on User.equals.
    	for(User u:userlist){
    		if(!ulist.contains(u)){
    			ulist.add(u);
    		}
    	}
    	// Users named in pcrr are then removed from the view list by id, so exclusion wins over
    	// inclusion by person or department.
    	for(User u:pcuserlist){
    		for(int i = ulist.size()-1;i>=0;i--){
    			if(ulist.get(i).getId().equals(u.getId()))
    				ulist.remove(i);
    		}
    	}
    	if(dlist != null && dlist.length != 0){
    		for(int i=0;i < dlist.length;i++){
    			String id = dlist[i];
    			User u = securityMgr.userService().findById(id);
    			if(u.getValid())
    				templist.add(u);
    		}
    	}
    	// The download list keeps only view users whose id appears in dString. With a view list of
    	// u1 and dString "u1,u3", only u1 is returned, because u3 is not a view user. An id
    	// repeated in dString adds that user twice.
    	if(templist.size() != 0){
	    	for(User u:ulist){
				for(int i = templist.size()-1;i>=0;i--){
	    			if(templist.get(i).getId().equals(u.getId()))
	    				downlist.add(u);
	    		}
			}
    	}
    	wr.setAttr("vlist", ulist);
		wr.setAttr("dlist", downlist);
		return wr;
    	
    }
    
    @RequestMapping("/proDownload")
    @ResponseBody
	public WebJsonResult proDownload(Model model, @RequestParam(value="sign",required=false) String sign, @RequestParam(value="dfid",required=false) String dfid) throws ParseException {
    	// Reports in "flag" whether the current user may download. Admins always may; others need
    	// to be the adding user or hold grant code "2". If the folder or file has no record, a
    	// non-admin gets no flag attribute at all.
    	WebJsonResult wr = success();
    	String uid = SecUtils.getCurrUser().getId();
    	if(isAdmin(SecUtils.getCurrUser()))
			wr.setAttr("flag", true);
    	else if("dir".equals(sign)){
    		DirEntity d = dirService.queryByDirID(dfid);
	    	if(d != null){
	    		if(d.getAddUser().equals(uid)){
	    			wr.setAttr("flag", true);
	    		}else {
					List<DirfunEntity> dflist =  dirfunService.query(d.getId(), uid,"2");
	    			if(dflist.size()!= 0){
	    				wr.setAttr("flag", true);
	    			}else{
	    				wr.setAttr("flag", false);
	    			}
					
				}
	    		
	    	}
    	}else{
    		FileEntity f = fileService.queryByFileId(dfid);
	    	if(f != null){
	    		if(f.getAddUser().equals(uid)){
	    			wr.setAttr("flag", true);
	    		}else{
	    			List<FilefunEntity> fflist =  filefunService.query(f.getId(), uid,"2");
	    			if(fflist.size() != 0){
	    				wr.setAttr("flag", true);
	    			}else{
	    				wr.setAttr("flag", false);
	    			}
		    	}
	    	}
    	}
		return wr;
    }
    
    /**
     * 将存储目录中的文件复制到web目录下的临时预览目录
     * 
     * @return
     * @throws Exception
     */
    @RequestMapping("/viewpdf")
    @ResponseBody
	public WebJsonResult viewpdf(HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {
    	// Copies a stored file into the web application's static/temppdf folder as dfid.type so
    	// the browser can open it, and returns that file name.
    	WebJsonResult wr = success();
		request.setCharacterEncoding("UTF-8");
		
		String dfid = request.getParameter("dfid");
		String type = request.getParameter("type");
		try {
			FileEntity fe = null;
	    	String location = Constants.ROOT_DIR;
	    	String temp = Constants.TMEP_DOWNLOAD;
	    	String path = null;
	    	
	    	location = location.replace("//", "\\");
	    	temp = temp.replace("//", "\\");
			fe = fileService.queryByFileId(dfid);
			// The source path is built only when a record exists for dfid.
			if(fe != null){
				path = location + fe.getFile_route()+"/"+dfid+"."+type;
			}
			File f = new File(path.replace("\\", "/"));
			// The preview folder sits inside the deployed web root, under static/temppdf.
			String previewDir = request.getSession().getServletContext()
					.getRealPath("/") + "/static/temppdf";
			// Two checks: the source must stay under the storage root, and dfid.type must not
			// leave the preview folder.
			if (!isInside(location.replace("\\", "/"), f.getPath())
					|| !isInside(previewDir, previewDir + "/" + dfid + "." + type)) {
				wr.setSuccess(false);
				return wr;
			}
    		byte[] data = null;
    		// A missing source file writes nothing, but the file name is still returned.
    		if(f.exists()){
    			FileInputStream stream = new FileInputStream(f);
    			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
    			try {
    			byte[] buffer = new byte[1024];
    			int count = 0;
    			while ((count = stream.read(buffer)) != -1) {
    				out.write(buffer, 0, count);
    			}
    			data = out.toByteArray();
    			} finally {
    			stream.close();
    			}
    			out.close();
    			
				// web目录下的预览文件路径
				String path1 = request.getSession().getServletContext()
						.getRealPath("/")
						+ "/static/temppdf/"+dfid+"."+type;
				File htmlFile = new File(path1);
				// An existing preview copy is kept as is and not overwritten, so a later change to
				// the stored file is not reflected here.
				if (!htmlFile.exists()) {
					String oaFilestring = request.getSession()
							.getServletContext().getRealPath("/")
							+ "/static/temppdf";
					File oaFiles = new File(oaFilestring);
					oaFiles.mkdirs();
					OutputStream os = null;
					os = new FileOutputStream(oaFilestring + "/"
							+ dfid+"."+type);
					os.write(data);
					os.flush();
					os.close();
				}
    		}
    		wr.setAttr("filename", dfid+"."+type);
		} catch (Exception e) {
			// Any failure, including a missing record, is reported as a failed result instead of
			// an error response.
			wr.setSuccess(false);
			e.printStackTrace();
		}

		return wr;

	}
    
    /**
     * 将存储目录中的图片复制到web目录下的临时预览目录
     * 
     * @return
     * @throws Exception
     */
    @RequestMapping("/viewimg")
    @ResponseBody
	public WebJsonResult viewimg(HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {
    	// Follows the same steps as viewpdf, for images: the stored file is copied once into
    	// static/temppdf as dfid.type and its name is returned.
    	WebJsonResult wr = success();
		request.setCharacterEncoding("UTF-8");
		
		String dfid = request.getParameter("dfid");
		String type = request.getParameter("type");
		try {
			FileEntity fe = null;
	    	String location = Constants.ROOT_DIR;
	    	String temp = Constants.TMEP_DOWNLOAD;
	    	String path = null;
	    	
	    	location = location.replace("//", "\\");
	    	temp = temp.replace("//", "\\");
			fe = fileService.queryByFileId(dfid);
			if(fe != null){
				path = location + fe.getFile_route()+"/"+dfid+"."+type;
			}
			File f = new File(path.replace("\\", "/"));
			String previewDir = request.getSession().getServletContext()
					.getRealPath("/") + "/static/temppdf";
			// The same two containment checks as viewpdf apply: the source stays under the storage
			// root and the copy stays in the preview folder.
			if (!isInside(location.replace("\\", "/"), f.getPath())
					|| !isInside(previewDir, previewDir + "/" + dfid + "." + type)) {
				wr.setSuccess(false);
				return wr;
			}
    		byte[] data = null;
    		if(f.exists()){
    			FileInputStream stream = new FileInputStream(f);
    			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
    			try {
    			byte[] buffer = new byte[1024];
    			int count = 0;
    			while ((count = stream.read(buffer)) != -1) {
    				out.write(buffer, 0, count);
    			}
    			data = out.toByteArray();
    			} finally {
    			stream.close();
    			}
    			out.close();
    			
				// web目录下的预览文件路径
				String path1 = request.getSession().getServletContext()
						.getRealPath("/")
						+ "/static/temppdf/"+dfid+"."+type;
				File htmlFile = new File(path1);
				// As in viewpdf, an existing copy in the preview folder is left unchanged.
				if (!htmlFile.exists()) {
					String oaFilestring = request.getSession()
							.getServletContext().getRealPath("/")
							+ "/static/temppdf";
					File oaFiles = new File(oaFilestring);
					oaFiles.mkdirs();
					OutputStream os = null;
					os = new FileOutputStream(oaFilestring + "/"
							+ dfid+"."+type);
					os.write(data);
					os.flush();
					os.close();
				}
    		}
    		wr.setAttr("filename", dfid+"."+type);
		} catch (Exception e) {
			wr.setSuccess(false);
			e.printStackTrace();
		}

		return wr;

	}
    


}
