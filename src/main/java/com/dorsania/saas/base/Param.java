/*
 * Plain data holder for one analytics record. JHEvent.getParam fills the identity fields and a
 * Session carries the event details; JSONHelper turns the whole object into JSON before it is
 * stored. datatype carries the app key, pb the channel, ua the device model and userkey the device
 * id.
 */
package com.dorsania.saas.base;

/**
 * Description 发送参数实体
 * 
 * 
 */
public class Param {
	private String datatype;
	private String os;
	private String vr;
	private String pb;
	private String userkey;
	private String ua;
	private String pushid;
	private Session session;

	public Param() {
		super();
	}

	/**
	 * Sets all eight fields at once; JHEvent uses the no-argument constructor and the setters
	 * instead.
	 */
	public Param(String datatype, String os, String vr, String pb,
			String userkey, String ua, String pushid, Session session) {
		super();
		this.datatype = datatype;
		this.os = os;
		this.vr = vr;
		this.pb = pb;
		this.userkey = userkey;
		this.ua = ua;
		this.pushid = pushid;
		this.session = session;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getVr() {
		return vr;
	}

	public void setVr(String vr) {
		this.vr = vr;
	}

	public String getPb() {
		return pb;
	}

	public void setPb(String pb) {
		this.pb = pb;
	}

	public String getUserkey() {
		return userkey;
	}

	public void setUserkey(String userkey) {
		this.userkey = userkey;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public String getPushid() {
		return pushid;
	}

	public void setPushid(String pushid) {
		this.pushid = pushid;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	@Override
	public String toString() {
		// Embeds the session through its own toString, which makes the whole record readable in
		// logs.
		return "Param [datatype=" + datatype + ", os=" + os + ", vr=" + vr
				+ ", pb=" + pb + ", userkey=" + userkey + ", ua=" + ua
				+ ", pushid=" + pushid + ", session=" + session + "]";
	}

}
