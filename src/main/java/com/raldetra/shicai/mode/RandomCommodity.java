package com.raldetra.shicai.mode;

/** 随机商品 (Base.randomCommodity), 暂无代码读取其字段 */
public class RandomCommodity {
}
