/*
 * Mutable holder of seventeen String values, each with a getter and a setter, plus a toString that
 * prints them all. No constructor is declared, so a new instance has every field null and is
 * filled only through the setters. Nothing is parsed, converted or validated: any field that
 * callers treat as a number or a pair of values stays plain text here.
 */
package com.drabevel.littledate.entity;

public class ImageInfo {
	/**
	 * Fields are package-private, so code in this package can read or write them directly without
	 * going through the setters; all start as null.
	 */
	String  imageurl,  imageid,  miaoshu,  weizhi, 
	fabuzheid,  pinglunid,  fabushijian,  shoucangshijian,
	qumeiquguo, baomingshijian, zuidanianling, zuixiaonianling,
	zuidarenshu, yijingbaomingrenshu, view, pubcoor, viewcoor;

	public String getPinglunid() {
		return pinglunid;
	}
	public void setPinglunid(String pinglunid) {
		this.pinglunid = pinglunid;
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
	public String getView() {
		return view;
	}
	public void setView(String view) {
		this.view = view;
	}
	public String getFabushijian() {
		return fabushijian;
	}
	/**
	 * Getter and setter pairs are not grouped in one order, and no behaviour depends on that
	 * order.
	 */
	public void setYijingbaomingrenshu(String yijingbaomingrenshu) {
		this.yijingbaomingrenshu = yijingbaomingrenshu;
	}
	public String getYijingbaomingrenshu() {
		return yijingbaomingrenshu;
	}
	public void setZuidanianling(String zuidanianling) {
		this.zuidanianling = zuidanianling;
	}
	public String getZuidanianling() {
		return zuidanianling;
	}
	public void setZuixiaonianling(String zuixiaonianling) {
		this.zuixiaonianling = zuixiaonianling;
	}
	public String getZuixiaonianling() {
		return zuixiaonianling;
	}
	public void setZuidarenshu(String zuidarenshu) {
		this.zuidarenshu = zuidarenshu;
	}
	public String getZuidarenshu() {
		return zuidarenshu;
	}
	public void setFabuzheid(String fabuzheid) {
		this.fabuzheid = fabuzheid;
	}
	public String getFabuzheid() {
		return fabuzheid;
	}
	public void setFabushijian(String fabushijian) {
		this.fabushijian = fabushijian;
	}
	public String getBaomingshijian() {
		return baomingshijian;
	}
	public void setBaomingshijian(String baomingshijian) {
		this.baomingshijian = baomingshijian;
	}
	public String getShoucangshijian() {
		return shoucangshijian;
	}
	public void setShoucangshijian(String shoucangshijian) {
		this.shoucangshijian = shoucangshijian;
	}

	public String getQumeiquguo() {
		return qumeiquguo;
	}
	public void setQumeiquguo(String qumeiquguo) {
		this.qumeiquguo = qumeiquguo;
	}
	public String getImageid() {
		return imageid;
	}
	public void setImageid(String imageid) {
		this.imageid = imageid;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	
	public String getWeizhi() {
		return weizhi;
	}
	public void setWeizhi(String weizhi) {
		this.weizhi = weizhi;
	}
	public String getMiaoshu() {
		return miaoshu;
	}
	public void setMiaoshu(String miaoshu) {
		this.miaoshu = miaoshu;
	}
	/**
	 * Prints every field in declaration order as name=value; unset fields appear as the text null,
	 * so the output never fails on an empty instance.
	 */
	@Override
	public String toString() {
		return "ImageInfo [imageurl=" + imageurl + ", imageid=" + imageid
				+ ", miaoshu=" + miaoshu + ", weizhi=" + weizhi
				+ ", fabuzheid=" + fabuzheid + ", pinglunid=" + pinglunid
				+ ", fabushijian=" + fabushijian + ", shoucangshijian="
				+ shoucangshijian + ", qumeiquguo=" + qumeiquguo
				+ ", baomingshijian=" + baomingshijian + ", zuidanianling="
				+ zuidanianling + ", zuixiaonianling=" + zuixiaonianling
				+ ", zuidarenshu=" + zuidarenshu + ", yijingbaomingrenshu="
				+ yijingbaomingrenshu + ", view=" + view + ", pubcoor="
				+ pubcoor + ", viewcoor=" + viewcoor + "]";
	}
	
	
	
	
}
