/*
 * Holds a user number and a reserve value as Strings; the capitalized fields are set and returned
 * unchanged.
 */
package com.talletia.rbt.logic.bean;

public class SendLoginSmsInfo {

	private String Usernumber;
	private String Reserve1;
	public String getUsernumber() {
		return Usernumber;
	}
	public void setUsernumber(String usernumber) {
		Usernumber = usernumber;
	}
	public String getReserve1() {
		return Reserve1;
	}
	public void setReserve1(String reserve1) {
		Reserve1 = reserve1;
	}
	
}
