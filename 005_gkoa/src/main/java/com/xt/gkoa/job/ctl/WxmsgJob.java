/*
 * Delivers queued outgoing messages as a Quartz job. It loads pending entries from WxmsgService
 * and pushes each one as an RTX notification. It then sends every entry that has a WeChat id
 * through sendWxmsg as a JSON text message, and finally saves entries with their status set to
 * Constants.YES. Spring beans come from the ApplicationContext stored in the scheduler context
 * under "applicationContext", so the scheduler must be given that entry before the job fires. Only
 * the WeChat sends decide which entries are marked; RTX results are just printed.
 */
package com.xt.gkoa.job.ctl;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.wxmsg.entity.WxmsgEntity;
import com.xt.gkoa.wxmsg.service.WxmsgService;
import com.dalvatia.util.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerContext;
import org.springframework.context.ApplicationContext;

import rtx.RTXSvrApi;

public class WxmsgJob extends BaseWebCtl implements Job {

	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		try {
			SchedulerContext schCtx = context.getScheduler().getContext();
			// Quartz builds the job instance itself, so services are fetched from the Spring
			// context rather than injected; if the key is absent, appCtx is null and getBean
			// throws, which the outer catch prints.
			ApplicationContext appCtx = (ApplicationContext) schCtx.get("applicationContext");
			WxmsgService wxmsgService = appCtx.getBean(WxmsgService.class);
			//查询待发消息
			List<WxmsgEntity> list = wxmsgService.queryDfxx();
			// Holds entries whose sendWxmsg call returned without throwing, compared later against
			// the full list.
			List<WxmsgEntity> oklist=new ArrayList<WxmsgEntity>();//发送成功的集合
			//推送RTX
			try{  
				// Both values are passed unchanged to sendNotify for every message.
				String type="0";
				String delayTime ="0";
                int iRet = -1;  
                // This whole RTX block sits in a try that catches Throwable, so any failure here,
                // even an Error, is ignored and the WeChat step below still runs.
                RTXSvrApi RtxsvrapiObj = new RTXSvrApi();  
                // Notifications are attempted only after Init succeeds; UnInit runs either way.
                if(RtxsvrapiObj.Init()){  
                	if(list!=null && list.size()>0){
		            	for (WxmsgEntity wxmsgEntity : list) {
							// A failure for one recipient is printed and the loop moves on to the
							// next entry.
							try{  
				                 iRet = RtxsvrapiObj.sendNotify(wxmsgEntity.getUname(), wxmsgEntity.getTitle(),wxmsgEntity.getContent(),type,delayTime);  
				                 if(iRet==0){ 
				                	 System.out.println(wxmsgEntity.getId()+"发送成功");
				                 }else{
				                	 System.out.println(wxmsgEntity.getId()+"发送失败");
				                 }
							}catch(Exception e){  
			                      e.printStackTrace();
							}  
						}
	            	}
                }   
                RtxsvrapiObj.UnInit();  
            }catch(Throwable e){
	             
	         }
			//封装消息内容，调接口发送到微信端
			if(list!=null&&list.size()>0){
				for (WxmsgEntity wxmsgEntity : list) {
					// Entries without a WeChat id get no message here but can still be marked in
					// the final loop.
					if(!StringUtils.isEmpty(wxmsgEntity)&& StringUtils.isNotEmpty(wxmsgEntity.getWeixinid())){
						// Only the text before the first comma is sent, escaped for embedding in a
						// JSON string, e.g. "Meeting at 3,room 2" becomes "Meeting at 3"; content
						// without a comma is sent whole.
						String content=escapeJson(wxmsgEntity.getContent().split(",")[0]);
						// Constants.GRRC entries get plain text; Constants.YOUJIAN and every other
						// module get a link appended after a comma.
						if(wxmsgEntity.getMk().equals(Constants.GRRC)){
							String str="{\"touser\": "+ "\""+wxmsgEntity.getWeixinid()+"\"," 
						+ "\"toparty\": "+ "\""+"\"," 
						+ "\"totag\": "+ "\"\"," 
						+ "\"msgtype\": "+ "\"text\","  
						+ "\"agentid\": "+ "\""+wxmsgEntity.getAgentid()+"\"," 
						+ "\"text\": {\"content\": "+ "\""+content+"\"}," 
						+ "\"safe\":"+  "\"0\"}";
							try {
								// The add follows the send, so an entry counts as delivered only
								// when sendWxmsg returns normally; a thrown exception is swallowed
								// and the entry stays pending for the next run.
								sendWxmsg(str);
								oklist.add(wxmsgEntity);
							} catch (Exception e) {
							}
						}else if(wxmsgEntity.getMk().equals(Constants.YOUJIAN)){
							StringBuffer sbf=new StringBuffer();
							// Builds a WeChat OAuth authorize link with snsapi_base scope whose
							// redirect_uri is the module's email detail page on
							// Constants.WEIXIN_IP and WEIXIN_PORT with busskey as id, URL-encoded
							// in UTF-8 so its own ? and = stay inside the parameter.
							sbf.append("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_APPID&redirect_uri=");
							sbf.append(URLEncoder.encode("http://"+Constants.WEIXIN_IP+":"+Constants.WEIXIN_PORT+"/weixinoa/mobile/"+wxmsgEntity.getMk()+"/xiangqingemailSJ.html?id="+wxmsgEntity.getBusskey(),"utf-8"));
							sbf.append("&response_type=code&scope=snsapi_base&state=a#wechat_redirect");
							// The anchor uses single-quoted attributes so it can sit inside the
							// double-quoted JSON content without extra escaping.
							String str="{\"touser\": "+ "\""+wxmsgEntity.getWeixinid()+"\"," 
						+ "\"toparty\": "+ "\""+"\"," 
						+ "\"totag\": "+ "\"\"," 
						+ "\"msgtype\": "+ "\"text\","  
						+ "\"agentid\": "+ "\""+wxmsgEntity.getAgentid()+"\"," 
						+ "\"text\": {\"content\": "+ "\""+content+",<a href='"+sbf.toString()+"'>点击查看</a>"+"\"}," 
						+ "\"safe\":"+  "\"0\"}";
							try {
								sendWxmsg(str);
								oklist.add(wxmsgEntity);
							} catch (Exception e) {
							}
						}else{
							StringBuffer sbf=new StringBuffer();
							sbf.append("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_APPID&redirect_uri=");
							// Other modules link to their info.html with hname=db and isDone=1,
							// wrapped in the same OAuth URL.
							sbf.append(URLEncoder.encode("http://"+Constants.WEIXIN_IP+":"+Constants.WEIXIN_PORT+"/weixinoa/mobile/"+wxmsgEntity.getMk()+"/info.html?hname=db&isDone=1&id="+wxmsgEntity.getBusskey(),"utf-8"));
							sbf.append("&response_type=code&scope=snsapi_base&state=a#wechat_redirect");
							String str="{\"touser\": "+ "\""+wxmsgEntity.getWeixinid()+"\"," 
						+ "\"toparty\": "+ "\""+"\"," 
						+ "\"totag\": "+ "\"\"," 
						+ "\"msgtype\": "+ "\"text\","  
						+ "\"agentid\": "+ "\""+wxmsgEntity.getAgentid()+"\"," 
						+ "\"text\": {\"content\": "+ "\""+content+",<a href='"+sbf.toString()+"'>点击查看</a>"+"\"}," 
						+ "\"safe\":"+  "\"0\"}";
							try {
								sendWxmsg(str);
								oklist.add(wxmsgEntity);
							} catch (Exception e) {
							}
						}
						
					}
				}
			}
			//有消息推送成功时，更新消息的状态（推送微信失败的留在队列）
			if(oklist!=null&&oklist.size()>0){
				// Iterates the full list, not oklist, so entries lacking a WeChat id are marked
				// too; this happens only when at least one WeChat send succeeded in this run.
				for (WxmsgEntity wxmsgEntity : list) {
					if(oklist.contains(wxmsgEntity)||StringUtils.isEmpty(wxmsgEntity.getWeixinid())){
						wxmsgEntity.setStatus(Constants.YES);
						wxmsgService.save(wxmsgEntity);
					}
				}

			}
		} catch (Exception e) {
			// A failure outside the per-message handlers, such as the query or a save, ends the
			// run after printing and is not rethrown to Quartz.
			e.printStackTrace();
		}
		
	}

}
