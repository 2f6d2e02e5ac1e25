/*
 * Serves a document store as a SOAP service: it lists one directory under Constants.ROOT_DIR, runs
 * paged queries for labelled, remarked and uploaded files, and returns a file's details and, on
 * request, its bytes. wdgl reads the disk first, then matches each entry to its database record
 * through DirService or FileService and keeps only what the user may see. The query methods build
 * JPA Specifications, pass them to the inherited query helper and turn the size of each row into a
 * one-decimal KB string. wdgl, the three query methods and view catch any exception and return the
 * result with result code "3".
 */
package com.xt.gkoa.common.webservices;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.WsResult;
import com.xt.gkoa.wdgl.entity.DirEntity;
import com.xt.gkoa.wdgl.entity.DirfunEntity;
import com.xt.gkoa.wdgl.entity.FileEntity;
import com.xt.gkoa.wdgl.entity.FileLableEntity;
import com.xt.gkoa.wdgl.entity.FileOpRemarkEntity;
import com.xt.gkoa.wdgl.entity.FilefunEntity;
import com.xt.gkoa.wdgl.service.DirService;
import com.xt.gkoa.wdgl.service.DirfunService;
import com.xt.gkoa.wdgl.service.FileService;
import com.xt.gkoa.wdgl.service.FilefunService;
import com.xt.gkoa.wdgl.vo.FileLableVo;
import com.xt.gkoa.wdgl.vo.FileOpRemarkVo;
import com.xt.gkoa.wdgl.vo.FileVo;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.jws.WebService;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;

/**
 * The container publishes the public methods of this class as operations of the WdglServicesPort
 * port.
 */
@WebService(targetNamespace = "http://webservices.common.gkoa.xt.com/", portName = "WdglServicesPort", serviceName = "WdglService")
public class WdglWebService extends BaseWebCtl{

	@Autowired
	private DirService dirService;
	
	@Autowired
	private FileService fileService;
	
	@Autowired
	private DirfunService dirfunService;
	
	@Autowired 
	private FilefunService filefunService;
	
	/**
	 * Used to load the user record for a uid, so that the inherited isAdmin can decide what that
	 * user may see.
	 */
	@Autowired
	private SecurityMgr securityMgr;

	/**
	  * @Title: wdgl
	  * @Description: 文档管理树形结构
	  * @Param: @param parentId
	  * @Param: @param uid
	  * @Param: @return
	  * @return: WsResult
	  */
	public WsResult wdgl(String parentId,String uid){
		// The result is built in two passes: the disk listing collects bare ids, then each id is
		// looked up in the database and filtered by the user's rights.
		WsResult ws = new WsResult();
		try {
			String location=Constants.ROOT_DIR;
			File f = null;
			List<DirEntity> dirList= new ArrayList<DirEntity>();;
			ArrayList<DirEntity> dList= new ArrayList<DirEntity>();
			List<FileEntity> fileList = new ArrayList<FileEntity>();;
			ArrayList<FileEntity> fList = new ArrayList<FileEntity>();
			DirEntity d = null;
			FileEntity fi = null;
			// parentId is a path relative to the root directory; isInsideDir rejects a value like
			// "../x" that resolves outside the root, and the exception turns into result code "3".
			if(!StringUtils.isEmpty(parentId) && parentId != null){
				f = new File(location+"/"+parentId);
				if(!isInsideDir(new File(location), f)){
					throw new IllegalArgumentException("parentId");
				}
			}else{
				f=new File(location);
			}
			//目录不存在，则创建目录
			if(!f.exists()&&!f.isDirectory()){
				f.mkdirs();
			}
			// listFiles returns null on an I/O error, so both null and an empty array skip the
			// loop.
			File [] fArry= f.listFiles();
			if(fArry != null && fArry.length != 0){
				for(File files:fArry){
					d = new DirEntity();
					fi = new FileEntity();
					if(files.isDirectory()){
						d.setDirid(files.getName());
						dirList.add(d);
					}else if(files.isFile()){
						String filename = files.getName();
						// The part before the first dot is used as both id and name, and the part
						// after it as the type: "report.v2.pdf" gives id "report" and type "v2",
						// and a name with no dot gives type "".
						String[] list = filename.split("[.]");
						fi.setFileid(list[0]);
						fi.setName(list[0]);
						fi.setFiletype(list.length > 1 ? list[1] : "");
						fi.setFilesize(Long.toString(files.length()));
						fileList.add(fi);
					}
				}
			}
			// The directory name on disk is the dirid. A known directory is shown to an admin, to
			// the user who added it, or to a user with a DirfunEntity grant of kind "1".
			if(dirList.size() > 0){
				for(int i=0;i<dirList.size();i++){
					d = new DirEntity();
					d = dirService.queryByDirID(dirList.get(i).getDirid());
					if(d != null){
						// isAdmin runs again for each entry, so each directory and file costs one
						// user lookup.
						if(this.isAdmin(securityMgr.userService().findById(uid))){
							dList.add(d);
						}else{
							if(d.getAddUser().equals(uid)){
								dList.add(d);
							}else{
								List<DirfunEntity> dflist = this.dirfunService.query(d.getId(), uid, "1");
								if(dflist.size() != 0){
									dList.add(d);
								}
							}
						}
					}else{ 
						// A folder with no database record is shown only to admins, as a new
						// entity whose name is the folder name and whose location is the listed
						// path.
						if(this.isAdmin(securityMgr.userService().findById(uid))){
							d = new DirEntity();
							d.setDirid(dirList.get(i).getDirid());
							d.setName(dirList.get(i).getDirid());
							if(!StringUtils.isEmpty(parentId)){
								d.setPriId(parentId);
								d.setLocation(location+"/"+parentId);
							}else{
								d.setLocation(location);
							}
							dList.add(d);
						}
					}
				}
			}
			// Files follow the same rules as directories, with FilefunEntity grants in place of
			// DirfunEntity grants.
			if(fileList.size() > 0){
				for(int i=0;i<fileList.size();i++){
					fi = new FileEntity();
					fi = fileService.queryByFileId(fileList.get(i).getFileid());
					if(fi != null){
						if(this.isAdmin(securityMgr.userService().findById(uid))){
							fList.add(fi);
						}else{
							if(fi.getAddUser().equals(uid)){
								fList.add(fi);
							}else{
								List<FilefunEntity> flist = this.filefunService.query(fi.getId(), uid, "1");
								if(flist.size() != 0){
									fList.add(fi);
								}
							}
						}
					}else{
						// An unrecorded file keeps the name, type and byte size taken from disk.
						if(this.isAdmin(securityMgr.userService().findById(uid))){
							fi = new FileEntity();
							fi.setName(fileList.get(i).getName());
							fi.setFileid(fileList.get(i).getFileid());
							fi.setFiletype(fileList.get(i).getFiletype());
							fi.setFilesize(fileList.get(i).getFilesize());
							fList.add(fi);
						}
					}
				}
			}
			ws.setDirList(dList);
			ws.setFileList(fList);
			// This value is replaced just below; callers get "/" when parentId is empty.
			ws.setParentId(parentId);
			if(!StringUtils.isEmpty(parentId) && parentId != null ){
				ws.setParentId(parentId);
			}else{
				ws.setParentId("/");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	/**
	 * Returns one page of the labels that uid added, as FileLableVo rows filled in with details of
	 * the labelled file.
	 */
	public WsResult queryBzwd(final SimplePageRequest page,final String uid){
		WsResult ws = new WsResult();
		try {
			// The filters are opstatus "1", added by uid, record not marked "9", and an existing
			// file that is not marked "9".
			Specification<FileLableEntity> spec = new Specification<FileLableEntity>() {
				@Override
				public Predicate toPredicate(Root<FileLableEntity> root, CriteriaQuery<?> query,
						CriteriaBuilder cb) {
						List<Predicate> list = new ArrayList<>();
						list.add(cb.equal(root.get("opstatus").as(String.class), "1"));
						list.add(cb.equal(root.get("addUser").as(String.class), uid));
						list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
						Subquery<FileEntity> subquery = query.subquery(FileEntity.class);
						Root<FileEntity> dpRoot = subquery.from(FileEntity.class);
						subquery.select(dpRoot);
						List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
						// The correlated subquery ties the label's fileid to the file's id, and
						// both are compared as strings.
						subQueryPredicates.add(cb.equal(root.get("fileid").as(String.class), dpRoot.get("id").as(String.class)));
						subQueryPredicates.add(cb.notEqual(dpRoot.get("recordStatus").as(String.class), "9"));
						subquery.where(subQueryPredicates.toArray(new Predicate[0]));
						list.add(cb.exists(subquery));
					return cb.and(list.toArray(new Predicate[list.size()]));
				}
			};
			// query and toPageRequest come from BaseWebCtl; the page request sets paging and
			// sorting.
			Page<FileLableEntity> list = query.findAll(spec, toPageRequest(page), FileLableEntity.class);
			ArrayList<FileLableVo> vlist = new ArrayList<FileLableVo>();
			FileLableVo vo;
			FileEntity file;
			for(FileLableEntity entity:list){
				vo=new FileLableVo();
				if(entity!=null){
					BeanUtils.copyProperties(entity, vo);
					// Each row costs one more file lookup; a label whose file is not found keeps
					// only the copied label fields.
					file=fileService.findOne(entity.getFileid());
					if(file!=null){
						vo.setFilename(file.getName());
						String size = "";
						// A size ending in "kb" is read as kilobytes and converted to bytes; any
						// other value is read as bytes. A null or non-numeric size throws, and the
						// whole call returns code "3".
						String filesize1 = file.getFilesize().toLowerCase();
						float filesizef = 0f;
						if(filesize1.contains("kb")){
							filesize1 = filesize1.replace("kb", "");
							filesizef = Float.parseFloat(filesize1) * 1024 ;
						}else{
							filesizef = Float.parseFloat(filesize1);
						}
						// Math.round returns an int here, so the integer division and the modulo
						// give one decimal digit. 2560 bytes gives 2.5*10=25, so "2" + "." + "5" =
						// "2.5"; "3kb" gives 3072 bytes and "3.0".
						size = Math.round(filesizef/1024*10)/10+"."+(Math.round(filesizef/1024*10)%10);
						// Any size under 1 KB is shown as "1", so 300 bytes (first "0.3") becomes
						// "1KB".
						if(Float.parseFloat(size) < 1f){
							size = "1";
						}
						vo.setFilesize(size+"KB");
						vo.setFilestatus(file.getStatus());
						vo.setVerid(file.getVerid());
					}
					vlist.add(vo);
				}
			}
			ws.setLableList(vlist);
			
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	/**
	 * Returns one page of file operation remarks with status "1", each with the details of its
	 * file.
	 */
	public WsResult queryCzwd(final SimplePageRequest page,final String uid){
		WsResult ws = new WsResult();
		try {
			Specification<FileOpRemarkEntity> spec = new Specification<FileOpRemarkEntity>() {
				@Override
				public Predicate toPredicate(Root<FileOpRemarkEntity> root, CriteriaQuery<?> query,
						CriteriaBuilder cb) {
						List<Predicate> list = new ArrayList<>();
						list.add(cb.equal(root.get("status").as(String.class), "1"));
						// Only non-admins are limited to their own remarks; the user lookup runs
						// whenever the predicate is built.
						if(!isAdmin(securityMgr.userService().findById(uid))){
							list.add(cb.equal(root.get("addUser").as(String.class), uid));
						}
						Subquery<FileEntity> subquery = query.subquery(FileEntity.class);
						Root<FileEntity> dpRoot = subquery.from(FileEntity.class);
						subquery.select(dpRoot);
						List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
						// As in queryBzwd, a remark is listed only while its file exists and is
						// not marked "9".
						subQueryPredicates.add(cb.equal(root.get("fileid").as(String.class), dpRoot.get("id").as(String.class)));
						subQueryPredicates.add(cb.notEqual(dpRoot.get("recordStatus").as(String.class), "9"));
						subquery.where(subQueryPredicates.toArray(new Predicate[0]));
						list.add(cb.exists(subquery));
					return cb.and(list.toArray(new Predicate[list.size()]));
				}
			};
			Page<FileOpRemarkEntity> list = query.findAll(spec, toPageRequest(page), FileOpRemarkEntity.class);
			ArrayList<FileOpRemarkVo> vlist = new ArrayList<FileOpRemarkVo>();
			FileOpRemarkVo vo;
			FileEntity file;
			for(FileOpRemarkEntity entity:list){
				vo=new FileOpRemarkVo();
				if(entity!=null){
					BeanUtils.copyProperties(entity, vo);
					file=fileService.findOne(entity.getFileid());
					if(file!=null){
						vo.setFilename(file.getName());
						String size = "";
						String filesize1 = file.getFilesize().toLowerCase();
						float filesizef = 0f;
						if(filesize1.contains("kb")){
							filesize1 = filesize1.replace("kb", "");
							filesizef = Float.parseFloat(filesize1) * 1024 ;
						}else{
							filesizef = Float.parseFloat(filesize1);
						}
						size = Math.round(filesizef/1024*10)/10+"."+(Math.round(filesizef/1024*10)%10);
						if(Float.parseFloat(size) < 1f){
							size = "1";
						}
						vo.setFilesize(size+"KB");
						vo.setFilestatus(file.getStatus());
						vo.setVerid(file.getVerid());
					}
					vlist.add(vo);
				}
			}
			ws.setOpRemarkList(vlist);
			
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	/**
	 * Returns one page of files not marked "9"; an admin gets every such file, any other user only
	 * the files they added.
	 */
	public WsResult queryScwd(final SimplePageRequest page,final String uid){
		WsResult ws = new WsResult();
		try {
			Specification<FileEntity> spec = new Specification<FileEntity>() {
				@Override
				public Predicate toPredicate(Root<FileEntity> root, CriteriaQuery<?> query,
						CriteriaBuilder cb) {
						List<Predicate> list = new ArrayList<>();
						list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
						if(!isAdmin(securityMgr.userService().findById(uid))){
							list.add(cb.equal(root.get("addUser").as(String.class), uid));
						}
					return cb.and(list.toArray(new Predicate[list.size()]));
				}
			};
			Page<FileEntity> list = query.findAll(spec, toPageRequest(page), FileEntity.class);
			ArrayList<FileVo> voList= new ArrayList<FileVo>();
			FileVo vo;
			for(FileEntity fileEntity:list){
				vo = new FileVo();
				if(fileEntity!=null){
					BeanUtils.copyProperties(fileEntity, vo);
					String size = "";
					// The size comes from the copied vo, so the same KB formatting as above
					// replaces the stored value.
					String filesize1 = vo.getFilesize().toLowerCase();
					float filesizef = 0f;
					if(filesize1.contains("kb")){
						filesize1 = filesize1.replace("kb", "");
						filesizef = Float.parseFloat(filesize1) * 1024 ;
					}else{
						filesizef = Float.parseFloat(filesize1);
					}
					size = Math.round(filesizef/1024*10)/10+"."+(Math.round(filesizef/1024*10)%10);
					if(Float.parseFloat(size) < 1f){
						size = "1";
					}
					vo.setFilesize(size+"KB");
					voList.add(vo);
				}
			}
			ws.setScwdList(voList);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	/**
	  * @Title: view
	  * @Description: 查看详情
	  * @Param: @param id
	  * @Param: @param type
	  * @Param: @return
	  * @Param: @throws ParseException
	  * @return: WsResult
	  */
	public WsResult view(String id,String type) throws ParseException{
		// When no file has this id, the result still carries the id and an empty FileVo, with no
		// error code.
		WsResult ws = new WsResult();
		try {
			FileEntity fileEntity = new FileEntity();
			FileVo fVo = new FileVo();
			fileEntity=fileService.findOne(id);
			if(fileEntity!=null){
				BeanUtils.copyProperties(fileEntity, fVo);
				// The ids of the adding and updating users are replaced by their display names.
				fVo.setAddUsername((securityMgr.userService().findById(fileEntity.getAddUser()).getName()).toString());
				fVo.setUpdateUsername((securityMgr.userService().findById(fileEntity.getUpdateUser()).getName()).toString());
				String size = "";
				String filesize1 = fVo.getFilesize().toLowerCase();
				float filesizef = 0f;
				if(filesize1.contains("kb")){
					filesize1 = filesize1.replace("kb", "");
					filesizef = Float.parseFloat(filesize1) * 1024 ;
				}else{
					filesizef = Float.parseFloat(filesize1);
				}
				size = Math.round(filesizef/1024*10)/10+"."+(Math.round(filesizef/1024*10)%10);
				if(Float.parseFloat(size) < 1f){
					size = "1";
				}
				fVo.setFilesize(size+"KB");
				
				// An empty folder id, or one with no folder record, gives an empty folder name.
				if(StringUtils.isEmpty(fVo.getWjj_id())){
					fVo.setWjjName("");
				}else{
					DirEntity dirEntity = dirService.queryByDirID(fVo.getWjj_id());
					fVo.setWjjName(dirEntity != null ? dirEntity.getName() : "");
				}
				// Doubled slashes become single ones before the split, and empty parts are
				// skipped. "/a//b/" gives parts a and b, and routename becomes "//NameA/NameB/",
				// where a part with no folder record keeps its raw id.
				String[] routenames = fVo.getFile_route().replace("//", "/").split("/");
				String routename = "//";
				for(int i=0;i<routenames.length;i++){
					if(!StringUtils.isEmpty(routenames[i])){
						DirEntity routeDir = dirService.queryByDirID(routenames[i]);
						routename = routename + (routeDir != null ? routeDir.getName() : routenames[i])+"/";
					}
				}
				fVo.setFilerouteName(routename);
				// The file content is read only when type is "download", so plain detail views do
				// no disk I/O.
				if("download".equals(type)){
					ws.setFileStream(getFileStream(id));
				}else{
					ws.setFileStream(null);
				}
			}
			ws.setFileId(id);
			ws.setFileVo(fVo);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the check. Adding the separator means
	 * a root of "/data" does not count "/data2/x" as inside, while "/data" itself and "/data/x"
	 * count.
	 */
	private static boolean isInsideDir(File base, File target) throws IOException{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	
	/**
	 * Reads a stored file fully into memory; the path is the root, then the route with backslashes
	 * turned into slashes, then fileid + "." + filetype.
	 */
	public byte[] getFileStream(String id) throws Exception{
		// An unknown id leaves fileEntity null and throws; view catches that and returns code "3".
		FileEntity fileEntity = fileService.findOne(id);
		String file_route = fileEntity.getFile_route();
		String fileid=fileEntity.getFileid();
		// Takes the bytes of the id as ISO-8859-1 and decodes them again as UTF-8 before building
		// the file name.
		fileid = new String(fileid.getBytes("ISO-8859-1"), "UTF-8");
		String filetype = fileEntity.getFiletype();
		File docFile = new File(new StringBuilder(Constants.ROOT_DIR + file_route).toString().replace("\\", "/") + fileid + "." + filetype);
		byte[] data = null;
		// A missing file returns an empty array rather than an error.
		if (docFile.exists()) {
			FileInputStream stream = new FileInputStream(docFile);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			byte[] b = new byte[1024];
			int n;
			// Copies in 1024-byte chunks until read returns -1, so the whole file is held in
			// memory.
			while ((n = stream.read(b)) != -1) {
				out.write(b, 0, n);
			}
			data = out.toByteArray();
			stream.close();
			out.close();
		} else {
			data = "".getBytes();
		}
		return data;
	}
	
}
