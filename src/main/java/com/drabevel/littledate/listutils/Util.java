/*
 * One static int, starting at 0, shared by every class that reads or writes it.
 */
package com.drabevel.littledate.listutils;

/**
 * 列表页共用的标记，列表界面打开时重置为 0。
 */
public class Util {
	public static int flag = 0;
}
