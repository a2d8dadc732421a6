package com.torranor.global;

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
    
    public static api getInstance() {
    	return MainApp.api;
    }
    
    public String getApiGetBusByLocation() {
		return ApiGetBusByLocation;
	}

    public void setApiGetBusByLocation(String lat,String lon) {
    	ApiGetBusByLocation = (url+"?Method=GetNearBusline&x="+lon+"&y="+lat).toString();
	}

	public String getApiSearchBusLine() {
		return ApiSearchBusLine;
	}

	public void setApiSearchBusLine(String searchString) {
		ApiSearchBusLine = (url+"?Method=SearchBusline&Name="+searchString+"&CityId=").toString();
	}

	public String getApiGetBusDetail() {
		return ApiGetBusDetail;
	}

	public void setApiGetBusDetail(String busLineName) {
		ApiGetBusDetail = (url+"?Method=GetBusline&LineId="+busLineName).toString();
	}

	public String getApiGetBus() {
		return ApiGetBus;
	}

	public void setApiGetBus(String busLineName,int deriction) {
		ApiGetBus = (url+"?Method=GetOnlineBus&LineId="+busLineName+"&Direction="+deriction).toString();
	}

	public String getApiGetStationBusInfo() {
		return ApiGetStationBusInfo;
	}

	public void setApiGetStationBusInfo(String lineID,String stationID,int Direction) {
		ApiGetStationBusInfo = (url+"?Method=GetNearestBus&LineId="+lineID+"&StationId="+stationID+"&Direction="+Direction).toString();
	}

	public String getApiGetPushDetail() {
		return ApiGetPushDetail;
	}

	public void setApiGetPushDetail(String type,String mid) {
		ApiGetPushDetail = (url+"?Method=GetNotifyInfo&type="+type+"&id="+mid).toString();
	}

	public String getApiGetFeedback() {
		return ApiGetFeedback;
	}

	public void setApiGetFeedback(String title,String type,String content) {
		ApiGetFeedback = (url+"?Method=Suggest&Title="+title+"&Type="+type+"&Content="+content).toString();
	}


}
