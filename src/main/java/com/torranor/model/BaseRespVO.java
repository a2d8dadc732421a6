package com.torranor.model;

import com.torranor.http.SodaoHttpException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** A server reply model: parseJson reads the reply text, and each model takes its fields in buideJson. */
public abstract class BaseRespVO implements Serializable {

	/** Fills the model from the reply text; text that is not a JSON object throws, with the text as extra. */
	public void parseJson(String content) throws SodaoHttpException {
		try {
			buideJson(new JSONObject(content));
		} catch (JSONException e) {
			throw new SodaoHttpException(e.getMessage(), content);
		}
	}

	protected abstract void buideJson(JSONObject job);
}
