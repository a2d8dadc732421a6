/*
 * Parses a message detail reply. buideJson takes the "data" object and copies eleven keys into
 * public string fields through getJsonString.
 */
package com.torranor.model;

import com.torranor.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailRespVO  extends BaseRespVO{

	private static final long serialVersionUID = 1L;

	public String addtime;	
	public String content;	
	public String detailContent;	
	public String editresult;	
	public String helpsn;	
	public String isclass;	
	public String isdetail;	
	public String messageid;	
	public String messagetype;	
	public String title;	
	public String userid;
	
	@Override
	protected void buideJson(JSONObject jb) {
		try {
			JSONObject job = jb.getJSONObject("data");
			
			content = getJsonString("content", job);
			messageid = getJsonString("messageid", job);
			messagetype = getJsonString("messagetype", job);
			
			title = getJsonString("title", job);
			detailContent = getJsonString("detailContent", job);
			editresult = getJsonString("editresult", job);
			
			helpsn = getJsonString("helpsn", job);
			isclass = getJsonString("isclass", job);
			isdetail = getJsonString("isdetail", job);
			userid = getJsonString("userid", job);
			addtime = getJsonString("addtime", job);
			
		} catch (Exception e) {
			Logger.p(e);
		}
	}
	
	/**
	 * A key that is absent or holds JSON null yields null instead of an exception; any other value
	 * comes back through getString.
	 */
	private String getJsonString(String name,JSONObject jb) throws JSONException{
		if(!jb.isNull(name)){
			return jb.getString(name);
		}else{
			return null;
		}
	}

}
