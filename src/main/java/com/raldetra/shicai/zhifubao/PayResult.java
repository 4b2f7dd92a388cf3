/*
 * Splits the raw string on semicolons and keeps only the resultStatus entry, with its braces
 * removed. resultStatus stays null when the input is null or has no such entry.
 */
package com.raldetra.shicai.zhifubao;

/**
 * 支付宝支付结果：解析 PayTask.pay 返回的 resultStatus={..};memo={..};result={..}
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = getValue(part, "resultStatus=");
			}
		}
	}

	/** 取出 key={value} 里大括号中的值 */
	private String getValue(String part, String key) {
		// A value that lacks either brace is returned as written.
		String value = part.substring(key.length());
		if (value.startsWith("{") && value.endsWith("}")) {
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}

	/** 9000 支付成功，8000 等待确认，其他为失败 */
	public String getResultStatus() {
		return resultStatus;
	}
}
