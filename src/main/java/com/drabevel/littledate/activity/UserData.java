/*
 * Plain holder for four string values of a join record: the id, user, time and phone. They are set
 * either all at once by the four-argument constructor, or one by one through setters after the
 * empty constructor, which leaves them null.
 */
package com.drabevel.littledate.activity;

/**
*参加者的用户信息
*/
public class UserData {
	private String joinid;  
    private String user;  
    private String jointime;  
    private String joinphone; 
    public UserData()
    {
    	
    }
	public UserData(String joinid, String user, String jointime,
			String joinphone) {
		super();
		this.joinid = joinid;
		this.user = user;
		this.jointime = jointime;
		this.joinphone = joinphone;
	}
	public String getJoinid() {
		return joinid;
	}
	public void setJoinid(String joinid) {
		this.joinid = joinid;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getJointime() {
		return jointime;
	}
	public void setJointime(String jointime) {
		this.jointime = jointime;
	}
	public String getJoinphone() {
		return joinphone;
	}
	public void setJoinphone(String joinphone) {
		this.joinphone = joinphone;
	}
	@Override
	public String toString() {
		// Prints all four fields by name.
		return "UserData [joinid=" + joinid + ", user=" + user + ", jointime="
				+ jointime + ", joinphone=" + joinphone + "]";
	}
}
