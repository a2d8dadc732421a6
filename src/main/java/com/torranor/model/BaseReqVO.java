/*
 * Turns a request object into a JSON object string. Subclasses put their fields into the ordered
 * jsonMap in buildJsonMap, and toJsonString writes those fields out in insertion order.
 */
package com.torranor.model;

import com.torranor.util.Logger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public abstract class BaseReqVO  implements Serializable{

	private static final long serialVersionUID = -1899167784483204009L;
	protected LinkedHashMap<String,Object> jsonMap = new LinkedHashMap<String, Object>();
	
	
	/**
	 * Calls buildJsonMap on every use without clearing the map, so a key put again keeps its first
	 * position. Strings are trimmed and quoted, other values and null go in through concatenation,
	 * e.g. {"userid":5,"username":"bob"}.
	 */
	public String toJsonString(){
		buildJsonMap();
		StringBuffer sb =new StringBuffer();
		sb.append("{");
		
		Iterator<String> it = jsonMap.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			if(jsonMap.get(key) instanceof String){
				sb.append("\""+key+"\":"+JSONObject.quote(jsonMap.get(key).toString().trim()));
				
			}else{
				sb.append("\""+key+"\":"+jsonMap.get(key));
			}
			if(it.hasNext()){
				sb.append(",");
			}
		}
		sb.append("}");
		Logger.debug(sb.toString());

		return sb.toString();

	}
	
	protected abstract void buildJsonMap();
	
	
}
