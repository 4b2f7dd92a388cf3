package com.raldetra.shicai.mode;

/** 商品 (StoreBase.Commodity 的元素), 暂无代码读取其字段 */
public class Commoditys {
}
