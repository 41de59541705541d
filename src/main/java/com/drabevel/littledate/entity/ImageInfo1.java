/*
 * Mutable holder of fifteen String values. It can be filled all at once through the positional
 * constructor, or one field at a time through the setters after the empty constructor. toString
 * prints every field.
 */
package com.drabevel.littledate.entity;

public class ImageInfo1 {
	/**
	 * Package-private fields, so code in this package can set them directly and bypass both
	 * constructors and setters.
	 */
	String imgid,imgurl,imgdesc,userid,publishplace,publishtime,ifgone,num,num_next,view,age,age_next,acceptednum;
	String pubcoor,viewcoor;
	/**
	 * Parameters follow the field declaration order exactly. Because all fifteen are Strings,
	 * passing two arguments in swapped positions still compiles and silently stores each value in
	 * the other's field.
	 */
	public ImageInfo1(String imgid, String imgurl, String imgdesc,
			String userid, String publishplace, String publishtime,
			String ifgone, String num, String num_next, String view,
			String age, String age_next, String acceptednum, String pubcoor,
			String viewcoor) {
		super();
		this.imgid = imgid;
		this.imgurl = imgurl;
		this.imgdesc = imgdesc;
		this.userid = userid;
		this.publishplace = publishplace;
		this.publishtime = publishtime;
		this.ifgone = ifgone;
		this.num = num;
		this.num_next = num_next;
		this.view = view;
		this.age = age;
		this.age_next = age_next;
		this.acceptednum = acceptednum;
		this.pubcoor = pubcoor;
		this.viewcoor = viewcoor;
	}
	/**
	 * Lists all fifteen fields in declaration order; null fields print as null.
	 */
	@Override
	public String toString() {
		return "ImageInfo1 [imgid=" + imgid + ", imgurl=" + imgurl
				+ ", imgdesc=" + imgdesc + ", userid=" + userid
				+ ", publishplace=" + publishplace + ", publishtime="
				+ publishtime + ", ifgone=" + ifgone + ", num=" + num
				+ ", num_next=" + num_next + ", view=" + view + ", age=" + age
				+ ", age_next=" + age_next + ", acceptednum=" + acceptednum
				+ ", pubcoor=" + pubcoor + ", viewcoor=" + viewcoor + "]";
	}
	/**
	 * Leaves every field null; callers set only the fields they need through the setters.
	 */
	public ImageInfo1(){ 
		   
	}
	public String getImgid() {
		return imgid;
	}
	public void setImgid(String imgid) {
		this.imgid = imgid;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getImgdesc() {
		return imgdesc;
	}
	public void setImgdesc(String imgdesc) {
		this.imgdesc = imgdesc;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getPublishplace() {
		return publishplace;
	}
	public void setPublishplace(String publishplace) {
		this.publishplace = publishplace;
	}
	public String getPublishtime() {
		return publishtime;
	}
	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}
	public String getIfgone() {
		return ifgone;
	}
	public void setIfgone(String ifgone) {
		this.ifgone = ifgone;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getNum_next() {
		return num_next;
	}
	public void setNum_next(String num_next) {
		this.num_next = num_next;
	}
	public String getView() {
		return view;
	}
	public void setView(String view) {
		this.view = view;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getAge_next() {
		return age_next;
	}
	public void setAge_next(String age_next) {
		this.age_next = age_next;
	}
	public String getAcceptednum() {
		return acceptednum;
	}
	public void setAcceptednum(String acceptednum) {
		this.acceptednum = acceptednum;
	}
	public String getPubcoor() {
		return pubcoor;
	}
	public void setPubcoor(String pubcoor) {
		this.pubcoor = pubcoor;
	}
	public String getViewcoor() {
		return viewcoor;
	}
	public void setViewcoor(String viewcoor) {
		this.viewcoor = viewcoor;
	}
	
}
