/*
 * Plain holder for one user's profile and sign-up fields, all kept as the strings the server sent.
 * Setters and getters only store and return them, with no checks or conversions. UserActivity
 * fills name, sex, age and head from the "user" array and compares them with the text "null"
 * before showing them.
 */
package com.drabevel.littledate.entity;

/**
 * 用户资料与报名信息，字段都是服务器返回的字符串，未设置的资料为 "null"。
 */
public class UserInfo {
	String age, head, sex, name, number, publish_phoneNumber, id, jointime, joinphone;

	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getPublish_phoneNumber() {
		return publish_phoneNumber;
	}
	public void setPublish_phoneNumber(String publish_phoneNumber) {
		this.publish_phoneNumber = publish_phoneNumber;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
}
