/*
 * Request with userid, username and messageid, put into jsonMap in that order, so they serialize
 * in that order.
 */
package com.torranor.model;

public class MessageDetailReqVO extends BaseReqVO{

	private static final long serialVersionUID = 1L;
	
	public int userid;
	public String username;
	public String messageid;

	@Override
	protected void buildJsonMap() {
		
		jsonMap.put("userid", userid);
		jsonMap.put("username", username);
		jsonMap.put("messageid", messageid);
	}

}
