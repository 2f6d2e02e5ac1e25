/*
 * Declares a SOAP contract with two operations: queryYs, paging records for a user and a type, and
 * updateYs, acting on one record for one user.
 */
package com.xt.gkoa.common.webservices;

import com.xt.gkoa.common.WsResult;
import com.dalvatia.sec.common.SimplePageRequest;

import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService
public interface IysfwService {

	@WebMethod(operationName = "queryYs")
	public WsResult queryYs(SimplePageRequest page, final String title, final String sendtimeStart, final String sendtimeEnd, 
			final String uid, String type);

	@WebMethod(operationName = "updateYs")
	public WsResult updateYs(String id, String uid);
}
