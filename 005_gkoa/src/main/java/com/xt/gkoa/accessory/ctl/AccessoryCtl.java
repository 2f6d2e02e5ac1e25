/*
 * Spring MVC controller under /accessory that stores uploaded attachments through AccessoryService
 * and streams stored bytes back as downloads. Download bytes come either from an attachment
 * entity's content or from disk files whose paths are built from FileEntity or FileVerEntity
 * records plus the ROOT_DIR, TMPFILE_DIR or HIS_DIR constants. zwsave writes edited document bytes
 * back by creating a new FileEntity and its disk file, overwriting the temporary copy of a locked
 * file, or replacing an attachment's content. PDF preview copies attachment bytes into
 * static/temppdf under the web root, and deletepdffile later removes them by the file name that
 * viewpdf returned.
 */
package com.xt.gkoa.accessory.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.wdgl.entity.DirEntity;
import com.xt.gkoa.wdgl.entity.FileEntity;
import com.xt.gkoa.wdgl.entity.FileVerEntity;
import com.xt.gkoa.wdgl.service.DirService;
import com.xt.gkoa.wdgl.service.FileOpRemarkService;
import com.xt.gkoa.wdgl.service.FileService;
import com.xt.gkoa.wdgl.service.FileVerService;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 附件相关操作
 */
@Controller
@RequestMapping("/accessory")
public class AccessoryCtl extends BaseWebCtl {
	/**
	 * Injected by Spring; accessoryService backs upload, attachment download, delete, PDF preview
	 * and zwsave's attachment branch, while the file, version and directory services back the
	 * disk-file paths.
	 */
	@Autowired
	private AccessoryService accessoryService;
	@Autowired
	private FileService fileService;
	@Autowired
	private FileVerService fileVerService;
	@Autowired
	private FileOpRemarkService fileOpRemarkService;
	@Autowired
	private DirService dirService;
	/**
	 * 文件上传
	 *
	 * @param file 文件实体
	 * @return json  成功或失败的标识
	 */
	@RequestMapping(value="/upload", method=RequestMethod.POST)
	@ResponseBody
	public WebJsonResult handleFormUpload(@RequestParam(value="ssid", required=false) String ssid,
			@RequestParam("sstype") String sstype, @RequestParam("file") MultipartFile file, Model model){
		AccessoryEntity accessoryEntity = accessoryService.saveFile(ssid, file, sstype);
		WebJsonResult wr = success();
		// saveFile returning null is the only failure signal here and becomes success=false with
		// no attributes.
		if (accessoryEntity==null) {
			wr.setSuccess(false);
		}else {
			// eid echoes the ssid request value as given, which may be null because ssid is
			// optional.
			wr.setAttr("eid", ssid);
			wr.setAttr("acc", accessoryEntity);
		}
		return wr;
	}

	/**
	 * 文件下载
	 */
	@RequestMapping(value="/download",method=RequestMethod.GET)
	public WebJsonResult handleFormDownload(String id, Model model, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			response.setCharacterEncoding("utf-8");
			response.setContentType("multipart/form-data");
			AccessoryEntity entity = accessoryService.findOne(id);
			// The download name is name.suffix, URL-encoded in UTF-8 so it can go in the header;
			// URLEncoder turns spaces into "+", so name "a b" with suffix "txt" is sent as
			// "a+b.txt".
			String fileName = URLEncoder.encode(entity.getName()+"."+entity.getSuffix(), "UTF-8");
			response.setHeader("Content-Disposition", "attachment;fileName=" + fileName);
			response.getOutputStream().write(entity.getContent().getValue());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Resolves id first as a FileEntity and then as a FileVerEntity, and streams the matching disk
	 * file; it writes nothing if neither record exists or the path falls outside its base
	 * directory.
	 */
	@RequestMapping(value = "/downloadlocal", method = RequestMethod.GET)
	public WebJsonResult downloadlocal(String id, String mFileName, Model model, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			response.setCharacterEncoding("utf-8");
			response.setContentType("multipart/form-data");
			String fileName = "";
			String fileUrl = "";
			String baseDir = null;
			FileEntity fileEntity = fileService.findOne(id);
			// Both lookups use the same id, and a FileEntity match takes precedence over a version
			// match.
			FileVerEntity fileVerEntity = fileVerService.findOne(id);
			if (fileEntity != null) {
				// mFileName arrives URL-encoded and is appended to the base directory with no
				// separator added, so file_route must end in "/", as the routes zwsave builds do.
				fileName = URLDecoder.decode(mFileName, "utf-8");
				fileUrl = fileEntity.getFile_route();
				// An empty reserve2 selects the formal file under ROOT_DIR; a non-empty reserve2
				// marks a working copy under TMPFILE_DIR, which zwsave writes using reserve2 as
				// its base name.
				if ("".equals(fileEntity.getReserve2()) || StringUtils.isEmpty(fileEntity.getReserve2())) {
					baseDir = Constants.ROOT_DIR + fileUrl;
					fileName = baseDir + fileName;// 正式上传的正式文件位置
				} else {
					baseDir = Constants.TMPFILE_DIR + fileUrl;
					fileName = baseDir + fileName;// 临时上传的临时文件位置
				}
			} else {
				if (fileVerEntity != null) {
					fileName = fileVerEntity.getFilename();
					fileUrl = fileVerEntity.getWjurl();
					// History path is HIS_DIR + wjurl + filename + "." + filetype; for example,
					// wjurl "a/", filename "v1" and filetype "doc" give HIS_DIR + "a/v1.doc".
					// baseDir stays null on this branch, so the containment check below does not
					// run.
					fileName =Constants.HIS_DIR+ fileUrl + fileName+"."+fileVerEntity.getFiletype();
				} else {
					return null;
				}

			}

			byte[] data = null;
			File file = new File(fileName);
			// Compares canonical paths so a decoded name such as "../x.doc" that resolves outside
			// baseDir returns before anything is read.
			if (baseDir != null && !isInsideDir(new File(baseDir), file)) {
				return null;
			}
			if (file.exists()) {
				FileInputStream stream = new FileInputStream(file);
				ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
				try {
					byte[] buffer = new byte[1024];
					int count;
					while ((count = stream.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					data = out.toByteArray();
				} finally {
					stream.close();
				}
				out.close();
			} else {
				// A missing file still gets the attachment header, with an empty body.
				data = "".getBytes();
			}

			String localName = file.getName();
			// Uses the on-disk name without URL encoding, unlike the other download endpoints.
			response.setHeader("Content-Disposition", "attachment;fileName=" + localName);
			response.getOutputStream().write(data);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Both paths are canonicalized, which resolves ".." and symbolic links. The separator is
	 * appended so that base "/data/a" does not accept "/data/ab/x"; a base that already ends in a
	 * separator, such as a filesystem root, is used as it is.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String base = baseDir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * 删除
	 *
	 * @param ids
	 * @return json  成功或失败的标识
	 * @throws JsonProcessingException
	 */
	@RequestMapping("delete")
	@ResponseBody
	public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException {
		// Each id is deleted logically in turn; an empty array deletes nothing and still returns
		// success.
		for (String id : ids) {
			accessoryService.logicDelete(id);
		}
		return success();
	}

	@RequestMapping("deleteBySsidAndSstype")
	@ResponseBody
	public WebJsonResult deleteBySsid(@RequestParam("entityId") String ssid,
	                                  @RequestParam("sstype") String sstype) throws JsonProcessingException {
		// Removes the attachments belonging to the given owner id with the given sstype.
		accessoryService.deleteBySsid(ssid, sstype);
		return success();
	}
	/**
	 * The isNew block and the fid branches are independent checks, so one request can both create
	 * a new file and save to fid. from="local" targets a locked disk file, and a blank from
	 * targets an attachment record.
	 */
	@RequestMapping(value = "/zwsave" )
	@ResponseBody
	public WebJsonResult zwsave(@RequestParam(value = "fid", required = false) String fid,@RequestParam(value = "from", required = false) String from
	,@RequestParam(value = "isNew", required = false) String isNew,@RequestParam(value = "wjjId", required = false) String wjjId,
            @RequestParam("file") MultipartFile file, Model model) {
		WebJsonResult wr = success();
		if ("yes".equals(isNew)){
		    DirEntity dirEntity=dirService.findOne(wjjId);

            FileEntity fileEntity=new FileEntity();
            fileEntity.setVerid(Constants.NEW_VERSION+"1");
            fileEntity.setStatus("1");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // The 14-digit yyyyMMddHHmmss timestamp serves as display name, fileid and disk base
            // name, so the resolution is one second.
            String name = formatter.format(new Date()).toString();
            fileEntity.setName(name);
            fileEntity.setFileid(name);
            fileEntity.setFiletype("doc");
            fileEntity.setFilesize(file.getSize()+"");
            // If the directory is not found, wjj_id is empty and the route is "/", so the file
            // goes directly under ROOT_DIR; otherwise the route is priId + dirid + "/".
            fileEntity.setWjj_id(dirEntity==null?"":dirEntity.getDirid());
            fileEntity.setFile_route(dirEntity==null?"/":dirEntity.getPriId()+dirEntity.getDirid()+"/");
            // The record is saved before the disk write, so a failed write leaves the record in
            // place and reports success=false.
            fileService.save(fileEntity);
            try {
                String url= Constants.ROOT_DIR+fileEntity.getFile_route()+fileEntity.getFileid()+"."+ fileEntity.getFiletype();
                File outFile = new File(url);
                outFile.createNewFile();
                DataOutputStream dataOut = new DataOutputStream(new FileOutputStream(outFile));
                try {
                    dataOut.write(file.getBytes());
                    dataOut.flush();
                } finally {
                    dataOut.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                wr.setSuccess(false);
                wr.setMessage("新建文件保存异常！");
            }
        }
            // The local branch lets only the user for whom queryPerm returns "1" (the lock holder)
            // overwrite the working copy.
            if (fid != null && !fid.trim().equals("") && from != null && from.equals("local")){
                try {
                    FileEntity fileEntity = fileService.findOne(fid);
                    if (fileEntity == null) {
                        // An unknown fid returns a fresh success result, discarding any failure
                        // flag set by the isNew block.
                        return success();
                    }
                    if (!"1".equals(fileService.queryPerm(SecUtils.getCurrUser().getId(), fid).toString())) {
                        return error("版本文件保存失败,该文件未由本人锁定!");
                    }
                    byte[] olddata = null;
                    // Same TMPFILE_DIR + route + reserve2 path that downloadlocal reads when
                    // reserve2 is non-empty.
                    String copyfilename =Constants.TMPFILE_DIR+fileEntity.getFile_route()+fileEntity.getReserve2()+"."+fileEntity.getFiletype();//保存文件路径
                    File old = new File(copyfilename);
                    if (old.exists()) {
                        FileInputStream stream = new FileInputStream(old);
                        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
                        try {
                            byte[] buffer = new byte[1024];
                            int count;
                            while ((count = stream.read(buffer)) != -1) {
                                out.write(buffer, 0, count);
                            }
                            olddata = out.toByteArray();
                        } finally {
                            stream.close();
                        }
                        out.close();
                    }

                    byte[] buffer = file.getBytes();

					// The old copy is deleted and recreated with the uploaded bytes, which
					// replaces its contents entirely.
					if (old.exists()) {
						old.delete();
					}
					File outFile = new File(copyfilename);
					outFile.createNewFile();
					DataOutputStream dataOut = new DataOutputStream(new FileOutputStream(outFile));
					try {
						dataOut.write(buffer);
						dataOut.flush();
					} finally {
						dataOut.close();
					}

                } catch (IOException e) {
                    e.printStackTrace();
                    wr.setSuccess(false);
                    wr.setMessage("版本文件保存异常！");
                }
            }else if (fid != null && !fid.trim().equals("") && (from == null || from.trim().equals(""))){
                // Here fid names an AccessoryEntity; an empty upload leaves the stored content
                // unchanged.
                AccessoryEntity entity = accessoryService.findOne(fid);
                try {
                    if (!file.isEmpty()) {
                        entity.getContent().setValue(file.getBytes());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("保存文件异常！！！");
                    wr.setSuccess(false);
                    wr.setMessage("保存文件异常！");
                }
                // Runs even when reading the upload failed, so the entity is saved with its
                // previous content.
                accessoryService.save(entity);
            }

		return wr;
	}
    //下载使用帮助
    @RequestMapping("/downloadguide")
    @ResponseBody
    public WebJsonResult downloadguide(HttpServletRequest request, HttpServletResponse response, Model model) throws IOException {
        // The guide is read from static/template/userguide.doc under the web application root.
        File file = new File(request.getServletContext().getRealPath("/") + "//static//template//userguide.doc");
        String filename="用户手册.doc";
        byte[] data = null;
        // If the guide is absent, data stays null when it is written below.
        if (file.exists()) {
            FileInputStream stream = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
            try {
                byte[] buffer = new byte[1024];
                int count;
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

            String fileName = URLEncoder.encode(filename, "UTF-8");
            response.setHeader("Content-Disposition", "attachment;fileName=" + fileName);
			response.getOutputStream().write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 文件已写入响应，不再输出JSON（否则追加在文件之后）
        return null;
    }

	//预览pdf文件
	@RequestMapping(value = "/viewpdf")
	@ResponseBody
	public WebJsonResult getPdfFile(HttpServletRequest request, HttpServletResponse response) throws Exception {
		WebJsonResult wr = success();
		request.setCharacterEncoding("UTF-8");
		String id = request.getParameter("id");
		try {
			AccessoryEntity entity = accessoryService.findOne(id);//从数据库中取出附件
			// Cache path is webroot/static/temppdf/<id>.<suffix>; an existing file is reused
			// without rewriting, so later content changes are not picked up.
			String path = request.getSession().getServletContext().getRealPath("/")+"/static/temppdf/"+entity.getId()+"."+entity.getSuffix();
			File htmlFile = new File(path);
			if (!htmlFile.exists()) {
				String oaFilestring =request.getSession().getServletContext().getRealPath("/")+"/static/temppdf";
				File oaFiles = new File(oaFilestring);
				// Creates static/temppdf on first use so the FileOutputStream below can open its
				// target.
				oaFiles.mkdirs();// 将文件存到服务器
				OutputStream os = null;
				try {
					os = new FileOutputStream(oaFilestring+"/"+entity.getId()+"."+entity.getSuffix());
					os.write(entity.getContent().getValue());
					os.flush();
				} finally {
					if (os != null) {
						os.close();
					}
				}

			}
			// Built from the request id; the client passes this name back to deletepdffile.
			wr.setAttr("filename", id+"."+entity.getSuffix());
		} catch (Exception e) {
			// Any failure, including an unknown id, is reported only as success=false.
			wr.setSuccess(false);
			e.printStackTrace();
		}
		return wr;
	}

	//删除存储在服务器上的pdf文件
	@RequestMapping(value = "/deletepdffile")
	@ResponseBody
	public WebJsonResult deletepdffile(HttpServletRequest request, HttpServletResponse response) {
		WebJsonResult wr = success();
		try {
			String filename = request.getParameter("filename");
			// 只取文件名，防止删除临时目录之外的文件
			if (filename != null) {
				// Backslashes are turned into "/" first so getName strips Windows-style
				// directories too; for example, "..\\..\\x.pdf" becomes "x.pdf".
				filename = new File(filename.replace('\\', '/')).getName();
			}
			String path = request.getSession().getServletContext().getRealPath("/")+"/static/temppdf/"+filename;
			File file = new File(path);
			// Deletes only regular files; a missing name is ignored, and the result is always
			// success.
			if(file.isFile() && file.exists()){
				file.delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return wr;

	}
}
