package com.raldetra.shicai.mode;

/** 聊天用户 (ChatUserInfosBase.ChatUserInfos 的元素), 暂无代码读取其字段 */
public class ChatUserInfos {
}
