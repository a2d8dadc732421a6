/*
 * Builds GET request URLs for the bus service on top of the url root, one per query kind. Each
 * setter appends a Method name and its arguments to url, escapes string arguments with Uri.encode,
 * appends int arguments as plain decimals, and stores the result in its field. The matching getter
 * returns that stored string, so a setter must run before its getter, which returns null until
 * then. Callers share the one instance from getInstance, so a later set of the same kind replaces
 * the earlier URL.
 */
package com.torranor.global;

import android.net.Uri;

public class api {
    public final static String rootUrl = "http://203.0.113.24:23498";
    public final static String url = rootUrl + "/";
    
    private String ApiGetBusByLocation;
    private String ApiSearchBusLine;
    private String ApiGetBusDetail;
    private String ApiGetBus;
    private String ApiGetStationBusInfo;
    private String ApiGetPushDetail;
    private String ApiGetFeedback;
    
    /**
     * Returns the instance held in MainApp's static api field instead of creating one.
     */
    public static api getInstance() {
    	return MainApp.api;
    }
    
    public String getApiGetBusByLocation() {
		return ApiGetBusByLocation;
	}

    public void setApiGetBusByLocation(String lat,String lon) {
    	// Longitude goes into x and latitude into y, the reverse of the parameter order: lat
    	// "28.3" and lon "121.3" give url + "?Method=GetNearBusline&x=121.3&y=28.3".
    	ApiGetBusByLocation = (url+"?Method=GetNearBusline&x="+Uri.encode(lon)+"&y="+Uri.encode(lat)).toString();
	}

	public String getApiSearchBusLine() {
		return ApiSearchBusLine;
	}

	public void setApiSearchBusLine(String searchString) {
		// CityId is always sent with an empty value.
		ApiSearchBusLine = (url+"?Method=SearchBusline&Name="+Uri.encode(searchString)+"&CityId=").toString();
	}

	public String getApiGetBusDetail() {
		return ApiGetBusDetail;
	}

	public void setApiGetBusDetail(String busLineName) {
		ApiGetBusDetail = (url+"?Method=GetBusline&LineId="+Uri.encode(busLineName)).toString();
	}

	public String getApiGetBus() {
		return ApiGetBus;
	}

	public void setApiGetBus(String busLineName,int deriction) {
		// Direction is an int and is not encoded: ("12", 1) yields url +
		// "?Method=GetOnlineBus&LineId=12&Direction=1".
		ApiGetBus = (url+"?Method=GetOnlineBus&LineId="+Uri.encode(busLineName)+"&Direction="+deriction).toString();
	}

	public String getApiGetStationBusInfo() {
		return ApiGetStationBusInfo;
	}

	public void setApiGetStationBusInfo(String lineID,String stationID,int Direction) {
		ApiGetStationBusInfo = (url+"?Method=GetNearestBus&LineId="+Uri.encode(lineID)+"&StationId="+Uri.encode(stationID)+"&Direction="+Direction).toString();
	}

	public String getApiGetPushDetail() {
		return ApiGetPushDetail;
	}

	public void setApiGetPushDetail(String type,String mid) {
		ApiGetPushDetail = (url+"?Method=GetNotifyInfo&type="+Uri.encode(type)+"&id="+Uri.encode(mid)).toString();
	}

	public String getApiGetFeedback() {
		return ApiGetFeedback;
	}

	public void setApiGetFeedback(String title,String type,String content) {
		ApiGetFeedback = (url+"?Method=Suggest&Title="+Uri.encode(title)+"&Type="+Uri.encode(type)+"&Content="+Uri.encode(content)).toString();
	}


}
