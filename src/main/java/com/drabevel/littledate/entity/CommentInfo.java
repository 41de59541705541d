/*
 * Holds three String values, each with a getter and a setter; no constructor is declared, so every
 * field starts null and nothing is checked.
 */
package com.drabevel.littledate.entity;

public class CommentInfo{
	String pinglunid, pinglun, yonghuming;

	public String getPinglunid() {
		return pinglunid;
	}
	public void setPinglunid(String pinglunid) {
		this.pinglunid = pinglunid;
	}
	public String getPinglun() {
		return pinglun;
	}
	public void setPinglun(String pinglun) {
		this.pinglun = pinglun;
	}
	public String getYonghuming() {
		return yonghuming;
	}
	public void setYonghuming(String yonghuming) {
		this.yonghuming = yonghuming;
	}
	

}
