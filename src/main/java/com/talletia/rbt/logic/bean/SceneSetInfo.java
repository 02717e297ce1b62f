/*
 * Holds one scene-tone setting as private String fields behind getters and setters that store and
 * return values as given, with no checks, so null or malformed times pass through unchanged. It
 * covers the schedule data that SetSceneTone sends, plus setNo, sceneType, validDate and
 * sceneToneName.
 */
package com.talletia.rbt.logic.bean;

public class SceneSetInfo {
	
	private String starttime;
	private String endtime;
	private String status;
	private String week;
	/**
	 * setNo has no counterpart among SetSceneTone's arguments.
	 */
	private String setNo;	
	private String sceneToneID;
	private String sceneType;
	private String setType;
	private String validDate;
	/**
	 * Kept as a String although SetSceneTone takes validMMs as an int, so it must be parsed before
	 * being passed there.
	 */
	private String validMMs;
	private String sceneToneName;
	
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getSetNo() {
		return setNo;
	}
	public void setSetNo(String setNo) {
		this.setNo = setNo;
	}
	public String getSceneToneID() {
		return sceneToneID;
	}
	public void setSceneToneID(String sceneToneID) {
		this.sceneToneID = sceneToneID;
	}
	public String getSceneType() {
		return sceneType;
	}
	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}
	public String getSetType() {
		return setType;
	}
	public void setSetType(String setType) {
		this.setType = setType;
	}
	public String getValidDate() {
		return validDate;
	}
	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}
	public String getValidMMs() {
		return validMMs;
	}
	public void setValidMMs(String validMMs) {
		this.validMMs = validMMs;
	}
	public String getSceneToneName() {
		return sceneToneName;
	}
	public void setSceneToneName(String sceneToneName) {
		this.sceneToneName = sceneToneName;
	}
	
}
