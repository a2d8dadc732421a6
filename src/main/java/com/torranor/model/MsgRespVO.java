/*
 * Response type whose JSON-building override leaves the passed JSONObject unchanged.
 */
package com.torranor.model;

import org.json.JSONObject;

public class MsgRespVO extends BaseRespVO {

	@Override
	protected void buideJson(JSONObject job) {
	}

}
