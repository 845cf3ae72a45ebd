/*
 * Holds one event's record as String fields plus an optional map of string parameters. Only
 * setters and one getter for opTime exist, so JSONHelper reads and writes the fields by
 * reflection, and each field's name becomes its JSON key.
 */
package com.dorsania.saas.base;

import java.util.Map;

/**
 * Description 会话信息：操作类型、时间、时长、页面、事件及自定义参数
 * 
 * 
 */
public class Session {
	private String opType;
	private String opTime;
	private String interval;
	private String pageName;
	private String eventId;
	private String netType;
	private Map<String, String> map;

	public void setOpType(String opType) {
		this.opType = opType;
	}

	public String getOpTime() {
		return opTime;
	}

	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}

}
