/*
 * Spring MVC controller under /grxx for a user's personal info record: it shows the record in a
 * view or edit page, saves it, accepts a photo and streams that photo back. Photos are accessories
 * keyed by the record id as ssid with type "grxx". The upload creates an empty record when no ssid
 * is given and returns the id as "pid". The getimg method then takes that pid to find the image,
 * falling back to a default icon.
 */
package com.xt.gkoa.grsw.grxx.ctl;

import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.grsw.grxx.dao.GrxxDao;
import com.xt.gkoa.grsw.grxx.entity.GrxxEntity;
import com.xt.gkoa.grsw.grxx.service.GrxxService;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 个人信息
 */
@Controller
@RequestMapping("/grxx")
public class GrxxCtl extends BaseWebCtl {

    @Autowired private SecurityMgr securityMgr;

    @Autowired
    private GrxxService grxxService;

    @Autowired
    private QueryService query;

    /**
     * Holds the photo bytes, looked up by ssid and type "grxx".
     */
    @Autowired
    private AccessoryService accessoryService;

    @Autowired
    private GrxxDao dao;

    /**
     * Without pid the current user's own record is shown with canPwd "2"; with pid the record and
     * its owner are loaded and canPwd is "1" unless the owner is the current user.
     */
    @RequestMapping("/main")
    public String main(Model model,String flag,String pid,@RequestParam(value = "menuId", required = false)String menuId,HttpServletRequest request){
       GrxxEntity grxxEntity = null;
        User user = null;
        if(StringUtils.isEmpty(pid)){
            user = securityMgr.getCurrUser();
            model.addAttribute("user",user);
             grxxEntity = grxxService.findByUserid(user.getId());
             model.addAttribute("canPwd","2");
        }else{
             grxxEntity = grxxService.findOne(pid);
            user = securityMgr.userService().findById(grxxEntity.getUserid());
            model.addAttribute("user",user);
            model.addAttribute("canPwd","1");
            String uid = securityMgr.getCurrUser().getId();
            if(user.getId().equals(uid)){
                model.addAttribute("canPwd","2");
            }
        }
        // Checked after both branches, so it overrides an earlier "1": a current user whose org
        // has parent "00" always gets canPwd "2".
        Org org = securityMgr.orgService().findOne(securityMgr.getCurrUser().getOrg());
        if("00".equals(org.getPid())){
            model.addAttribute("canPwd","2");
        }
        model.addAttribute("grxxEntity",grxxEntity);
        model.addAttribute("pid",pid);
        model.addAttribute("jg", securityMgr.codeService().findByCode("ORGANIZATION")!=null?securityMgr.codeService().findByCode("ORGANIZATION").getText():"");
        getMenuPath(request, model, menuId);
        // A null or "1" flag gives the read-only page; any other value, for example "2", gives the
        // edit page.
        if(flag == null || flag.equals("1")){
            return "grsw/grxx/main";
        }else{
            return "grsw/grxx/edit";
        }

    }

    @RequestMapping("/saveGrxx")
    @ResponseBody
    public WebJsonResult saveGrxx(Model model,GrxxEntity grxxEntity) throws IOException {
        try {
            // A record without id is new and is tied to the current user.
            if(StringUtils.isEmpty(grxxEntity.getId())){
                grxxEntity.setUserid(securityMgr.getCurrUser().getId());
                grxxService.save(grxxEntity);
            }else {
                // The creation date and user are taken from the stored record, so the values sent
                // with the form never replace them.
                GrxxEntity temp = grxxService.findOne(grxxEntity.getId());
                grxxEntity.setAddDate(temp.getAddDate());
                grxxEntity.setAddUser(temp.getAddUser());
                grxxService.save(grxxEntity);

            }

        }catch(Exception e){
            e.printStackTrace();
            WebJsonResult wr = success();
            wr.setSuccess(false);
            return wr;
        }

        return success();
    }

    /*文件上传*/
    @RequestMapping("/upload")
    @ResponseBody
    public WebJsonResult upload(String ssid, @RequestParam("file")MultipartFile file, Model model) throws IOException {
        WebJsonResult wr = success();

        String fileName = file.getOriginalFilename();
        String suffix = "";
        // The suffix is the text after the last dot; a name such as ".png", whose only dot is at
        // index 0, yields no suffix and is rejected.
        int index = fileName.lastIndexOf('.');
        if (index > 0) {
            suffix = fileName.substring(index + 1);
        }

        // The comparison is case-sensitive, so "photo.PNG" gives suffix "PNG" and is rejected.
        if(!suffix.equals("jpg") && !suffix.equals("jpeg") && !suffix.equals("png")){
            wr.setSuccess(false);
            wr.setAttr("msg","图片限于png,jpeg,jpg格式");
        }else{
            // The char literals are 1024 each, so the limit is 1048576 bytes; a file of exactly
            // that size passes.
            if(file.getSize()>'\u0400'*'\u0400'){
                wr.setSuccess(false);
                wr.setAttr("msg","图片大于1M");
            }else {
                // With no ssid a blank record for the current user is saved first, so that its
                // generated id can own the photo.
                if(StringUtils.isEmpty(ssid)){
                    GrxxEntity entity = new GrxxEntity();
                    entity.setUserid(SecUtils.getCurrUser().getId());
                    entity.setAddDate(new Date());
                    entity.setAddUser(SecUtils.getCurrUser().getId());
                    ssid = grxxService.save(entity).getId();
                }
                // An existing photo has its first accessory's content replaced in place; otherwise
                // saveFile creates a new accessory.
                if(accessoryService.queryBySsidAndSstype(ssid,"grxx")!=null && accessoryService.queryBySsidAndSstype(ssid,"grxx").size()>0){
                    AccessoryEntity acc = accessoryService.queryBySsidAndSstype(ssid,"grxx").get(0);
                    try {
                        acc.getContent().setValue(file.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    accessoryService.save(acc);
                }else {
                    accessoryService.saveFile(ssid,file,"grxx");
                }
            }
        }
        // pid is set on every path; on a rejected file it is the ssid as received, possibly null.
        wr.setAttr("pid",ssid);
        return wr;
    }

    /*获取图片*/
    @RequestMapping("/getimg")
    @ResponseBody
    public void getimg(String pid,Model model, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The response is always labelled PNG, and the headers ask clients not to cache it, so a
        // new upload shows at once.
        response.setContentType("image/png");

        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expire", 0);

        // A null pid is passed as "", but the check below still treats an empty pid as having no
        // photo.
        List<AccessoryEntity> list = accessoryService.queryBySsidAndSstype(pid==null?"":pid,"grxx");
        if(StringUtils.isEmpty(pid) || list==null || list.size()<=0) {
            // The default icon is read from the web root, decoded and re-encoded before being
            // written as PNG.
            File f = new File(request.getServletContext().getRealPath("/") + "//static//xt//images//grsw_icon_7.png");
            BufferedImage bi = ImageIO.read(f);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(bi, "png", baos);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            BufferedImage bi2 = ImageIO.read(bais);
            ImageIO.write(bi2, "png", response.getOutputStream());
        }else{
            // The stored bytes, even from a jpg upload, are decoded and re-encoded, so the client
            // always receives PNG.
            byte[] b = list.get(0).getContent().getValue();
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            BufferedImage bi1 = ImageIO.read(bais);
            ImageIO.write(bi1,"png",response.getOutputStream());
        }
    }

    /**
     * Only returns the password change view.
     */
    @RequestMapping("/editPwd")
    public String editPwd(Model model) {
        return "sys/changePwd";
    }
}
