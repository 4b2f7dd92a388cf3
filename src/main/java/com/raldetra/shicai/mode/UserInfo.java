package com.raldetra.shicai.mode;

/** 登录返回的用户资料, 也是 CrowdfundingInfo.userInfo; 字段与 Base 相同, 类型单独 (LogInActivity 按类型重载 saveData) */
public class UserInfo extends Base {
}
