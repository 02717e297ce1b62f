/*
 * Carries the binding fields for one call number as Strings, with getters and setters that store
 * values unchanged. callNumber, bindType, agentID and random_Key match the arguments of
 * UserBinding.getUserBingding.
 */
package com.talletia.rbt.logic.bean;

public class UserBindingInfo {
	private String callNumber;
	private String bindType;
	private String agentID;
	/**
	 * weixin and reserve1 have no matching argument in getUserBingding, so that request does not
	 * send them.
	 */
	private String weixin;
	private String random_Key;
	private String reserve1;
	
	public String getCallNumber() {
		return callNumber;
	}
	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}
	public String getBindType() {
		return bindType;
	}
	public void setBindType(String bindType) {
		this.bindType = bindType;
	}
	public String getAgentID() {
		return agentID;
	}
	public void setAgentID(String agentID) {
		this.agentID = agentID;
	}
	public String getWeixin() {
		return weixin;
	}
	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}
	public String getRandom_Key() {
		return random_Key;
	}
	public void setRandom_Key(String random_Key) {
		this.random_Key = random_Key;
	}
	public String getReserve1() {
		return reserve1;
	}
	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}
	
}
