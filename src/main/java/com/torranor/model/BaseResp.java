/*
 * Generic response that reads nothing: buideJson leaves the parsed JSON unused.
 */
package com.torranor.model;

import org.json.JSONObject;

public class BaseResp extends BaseRespVO {

	private static final long serialVersionUID = 1L;

	@Override
	protected void buideJson(JSONObject job) {
	}

}
