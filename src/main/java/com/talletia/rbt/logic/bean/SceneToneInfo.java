/*
 * Describes one scene tone by its ID, type, name, price, validity date and pre-listen ad field.
 * All values are Strings, with plain getters and setters that do no conversion or checking.
 */
package com.talletia.rbt.logic.bean;

public class SceneToneInfo {

	private String sceneToneID;
	private String sceneType;
	private String sceneToneName;
	/**
	 * The price is stored as a String, so any arithmetic or numeric formatting on it needs an
	 * explicit parse by the caller.
	 */
	private String scenePrice;
	private String sceneToneValidDate;
	private String sceneTonePreListenAd;
	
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
	public String getSceneToneName() {
		return sceneToneName;
	}
	public void setSceneToneName(String sceneToneName) {
		this.sceneToneName = sceneToneName;
	}
	public String getScenePrice() {
		return scenePrice;
	}
	public void setScenePrice(String scenePrice) {
		this.scenePrice = scenePrice;
	}
	public String getSceneToneValidDate() {
		return sceneToneValidDate;
	}
	public void setSceneToneValidDate(String sceneToneValidDate) {
		this.sceneToneValidDate = sceneToneValidDate;
	}
	public String getSceneTonePreListenAd() {
		return sceneTonePreListenAd;
	}
	public void setSceneTonePreListenAd(String sceneTonePreListenAd) {
		this.sceneTonePreListenAd = sceneTonePreListenAd;
	}
	
}
