/*
 * Mutable record with public fields for a phone number and its answer, mute and order scene
 * settings, with their songs, times, flags and per-scene IDs. Nothing is checked or parsed, so
 * flags, counts and times stay as raw Strings; only _id is numeric.
 */
package com.talletia.rbt.logic.bean;

public class SQLiteBean {
	/**
	 * Not among the full constructor's parameters, so it stays 0 unless assigned directly after
	 * construction.
	 */
	public int _id;
	public String phonenumber;
	public String answerscene;
	public String answersong;
	public String answercount;
	public String answerflag;
	public String mutescene;
	public String mutesong;
	public String muteflag;
	public String orderscene;
	public String ordersong;
	public String starttime;
	public String endtime;
	public String weekvalue;
	public String isrepeat;
	public String orderflag;
	public String isbunding;
	public String car;
	public String meeting;
	public String classes;
	public String missing;
	public String mute;
	public String gloable;
	public String foreign;
	public String holiday;
	/**
	 * Each scene and song has a matching id or setno field here; this class keeps the pairs linked
	 * only by name, with no check between them.
	 */
	public String answersongid;
	public String answersetno;
	public String mutesongid;
	public String mutesetno;
	public String ordersongid;
	public String ordersetno;
    public String carid;
    public String meetingid;
    public String classesid;
	public String missingid;
	public String muteid;
	public String gloableid;
	public String foreignid;
	public String holidayid; 
	
	/**
	 * Leaves _id at 0 and every String field null, for callers that fill the fields one by one.
	 */
	public SQLiteBean(){}
	
	/**
	 * Takes all 38 String fields except _id, in an order that differs from the declarations
	 * (isbunding comes first, then phonenumber). Since every parameter is a String, passing two of
	 * them in swapped positions compiles without error and silently stores them in the wrong
	 * fields.
	 */
	public SQLiteBean(String isbunding,String phonenumber,String answerscene,String answersong,String answercount,String answerflag,String mutescene,String mutesong,String muteflag,String orderscene,String ordersong,String starttime,String endtime,String weekvalue,String isrepeat,String orderflag,String car,String meeting,String classes,String missing,String mute,String gloable,String foreign,String holiday,String answersongid,String answersetno,String mutesongid,String mutesetno,String ordersongid,String ordersetno,String carid,String meetingid,String classesid,String missingid,String muteid,String gloableid,String foreignid,String holidayid){
		this.answercount = answercount;
		this.answerflag = answerflag;
		this.answerscene = answerscene;
		this.answersong = answersong;
		this.car = car;
		this.classes = classes;
		this.endtime = endtime;
		this.foreign = foreign;
		this.gloable = gloable;
		this.holiday = holiday;
		this.isbunding = isbunding;
		this.isrepeat = isrepeat;
		this.meeting = meeting;
		this.missing = missing;
		this.mute = mute;
		this.muteflag = muteflag;
		this.mutesong = mutesong;
		this.mutescene = mutescene;
		this.orderflag = orderflag;	
		this.orderscene = orderscene;
		this.ordersong = ordersong;
		this.phonenumber = phonenumber;
		this.starttime = starttime;
		this.weekvalue = weekvalue;
		this.answersongid = answersongid;
		this.answersetno = answersetno;
		this.mutesongid = mutesongid;
		this.mutesetno = mutesetno;
		this.ordersongid = ordersongid;
		this.ordersetno = ordersetno;
		this.carid = carid;
		this.meetingid = meetingid;
		this.classesid = classesid;
		this.missingid = missingid;
		this.muteid = muteid;
		this.gloableid = gloableid;
		this.foreignid =  foreignid;
		this.holidayid = holidayid;
	}
}
