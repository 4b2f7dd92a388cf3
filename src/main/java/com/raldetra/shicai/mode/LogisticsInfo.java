/*
 * One tracking step: its text and its time, both kept as unparsed strings.
 */
package com.raldetra.shicai.mode;

/** 物流跟踪 (LogisticsBase.data 的元素) */
public class LogisticsInfo {
	public String getContent() {
		return content;
	}
	public String getTime() {
		return time;
	}
	private String content;
	private String time;
}
