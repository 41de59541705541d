/*
 * Holds a set of result values as plain fields: two int result codes, a result message, a return
 * code, two result strings and a user id. Each constructor fills a different subset. Any field a
 * constructor skips keeps its default of null or 0 until a setter is called.
 */
package com.drabevel.littledate.activity;

public class User {  

	private String send_result;
	private String lost_dealresult;
	/**
	 * Filled only through setUserid. No constructor sets it, and toString leaves it out.
	 */
	private String Userid ;
	
	private int CRresult;
	private String CRresultword;
	private int Rresultemail;
	private String RuturnCode;
	

	public User(int cRresult,String cRresultword,int rresultemail,String ruturnCode,String send_result,
			String lost_dealresult) {
		CRresult = cRresult;
		CRresultword = cRresultword;
		Rresultemail = rresultemail;
		RuturnCode = ruturnCode;
		this.send_result = send_result;
		this.lost_dealresult = lost_dealresult;
	}
	public String getLost_dealresult() {
		return lost_dealresult;
	}
	public String getUserid() {
		return Userid;
	}
	public void setUserid(String userid) {
		Userid = userid;
	}
	public void setLost_dealresult(String lost_dealresult) {
		this.lost_dealresult = lost_dealresult;
	}
	/**
	 * Only the last three arguments are stored; id, username, password and role are accepted but
	 * not kept.
	 */
	public User(int id, String username, String password, String role, 
		 int CRresult,String CRresultword, int rresultemail ) {
		super();
		this.CRresult = CRresult;
		this.CRresultword = CRresultword;
		Rresultemail = rresultemail;
	}
	public User(int cRresult)
	{
		CRresult=cRresult;
		
	}
	/**
	 * Same as the six-argument constructor without lost_dealresult, which stays null.
	 */
	public User(int cRresult,String cRresultword,int rresultemail,String ruturnCode,String send_result) {
		CRresult = cRresult;
		CRresultword = cRresultword;
		Rresultemail = rresultemail;
		RuturnCode = ruturnCode;
	this.send_result=send_result;
	}
	
	
	public String getSend_result() {
		return send_result;
	}
	public void setSend_result(String send_result) {
		this.send_result = send_result;
	}

	
	public User(int cRresult,String cRresultword,int rresultemail, String ruturnCode) {
		super();
		CRresult = cRresult;
		CRresultword = cRresultword;
		Rresultemail = rresultemail;
		RuturnCode = ruturnCode;
		
	}
	
	
	
	public User(int cRresult, String cRresultword) {
		super();
		CRresult = cRresult;
		CRresultword = cRresultword;
	}
	public User(String ruturnCode) {
		super();
		RuturnCode = ruturnCode;
	}
	public int getRresultemail() {
		return Rresultemail;
	}
	public void setRresultemail(int rresultemail) {
		Rresultemail = rresultemail;
	}
	/**
	 * Leaves every field at its default, to be filled through setters.
	 */
	public User() {
	}
	
	
	public int getCRresult() {
		return CRresult;
	}
	public String getRuturnCode() {
		return RuturnCode;
	}
	public void setRuturnCode(String ruturnCode) {
		RuturnCode = ruturnCode;
	}
	public void setCRresult(int cRresult) {
		CRresult = cRresult;
	}
	public String getCRresultword() {
		return CRresultword;
	}
	public void setCRresultword(String cRresultword) {
		CRresultword = cRresultword;
	}
	@Override
	public String toString() {
		// Prints five fields. Userid and lost_dealresult are not included.
		return "User [CRresult=" + CRresult + ", CRresultword="
				+ CRresultword + ", Rresultemail=" + Rresultemail + ", RuturnCode=" + RuturnCode +", send_result="
				+send_result+"]";
	}
	
}
