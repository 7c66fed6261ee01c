package com.valrevia.entity;

/** 礼包助手里的一个礼包 (/v1/user/getUserGift 返回的数组元素，fastjson 解析)。 */
public class Gift {
}
