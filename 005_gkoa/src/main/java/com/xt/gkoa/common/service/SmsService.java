/*
 * Sends one SMS through a serial GSM modem using SMSLib. The static sendSms creates a new
 * instance, whose constructor loads /spring/application.properties. doIt then builds a
 * SerialModemGateway from the sms.* settings (with defaults), registers it with the SMSLib Service
 * singleton, starts the service, sends the message, and then stops the service and removes the
 * gateway. That singleton work is done under the class lock, so concurrent sends run one after
 * another.
 */
package com.xt.gkoa.common.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.smslib.AGateway;
import org.smslib.IOutboundMessageNotification;
import org.smslib.OutboundMessage;
import org.smslib.Service;
import org.smslib.modem.SerialModemGateway;

public class SmsService {
	Properties  p;
	
	public SmsService(){
		p = new Properties();
		InputStream in = SmsService.class.getResourceAsStream("/spring/application.properties");
		try {
			p.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 功能：发送短信
	 * @param num 手机号码
	 * @param sms 短信内容
	 * @return 操作结果，true 表示成功，false表示失败
	 */
	public static boolean sendSms(String num, String sms){
		// Any exception, including a failed start or send, is printed and turned into false.
		SmsService ss = new SmsService();
		try {
			return ss.doIt(num, sms);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}
	
	public boolean doIt(String num, String sms) throws Exception {
		OutboundNotification outboundNotification = new OutboundNotification();
		SerialModemGateway gateway = new SerialModemGateway(p.getProperty("sms.id", "modem.com1")
				, p.getProperty("sms.comPort", "COM4")
				, Integer.valueOf(p.getProperty("sms.baudRate", "115200"))
				, p.getProperty("sms.manufacturer", "Huawei"), p.getProperty("sms.model", ""));
		
		
		gateway.setInbound(true);  //定义成接收
		gateway.setOutbound(true);  //定义成发送
		gateway.setSimPin(p.getProperty("sms.simPin", "0000"));   //设置SIM卡PIN号
		
		// The SMSC number is set only when the property is present and non-empty; otherwise the
		// gateway is left without one.
		if(p.getProperty("sms.smscNumber")!=null&&!p.getProperty("sms.smscNumber").equals("")){
			gateway.setSmscNumber(p.getProperty("sms.smscNumber"));
		}
		
		// Service is a process-wide singleton, so adding, starting, sending, stopping and removing
		// must not interleave with another send.
		synchronized (SmsService.class) {
			Service.getInstance().setOutboundMessageNotification(
					outboundNotification);
			
			//开始运行
			Service.getInstance().addGateway(gateway);
			try {
				Service.getInstance().startService(); 
				
				//发送的消息体
				OutboundMessage msg = new OutboundMessage(num , sms);
				
				boolean rt = Service.getInstance().sendMessage(msg);
				return rt;
			} finally {
				try {
					Service.getInstance().stopService();
				} finally {
					Service.getInstance().removeGateway(gateway);
				}
			}
		}
	}

	/**
	 * The callback does nothing; the result is reported only by sendMessage's return value.
	 */
	public class OutboundNotification implements IOutboundMessageNotification {
		public void process(AGateway gateway, OutboundMessage msg) {
		}
	}
}
