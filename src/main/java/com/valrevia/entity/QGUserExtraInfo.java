package com.valrevia.entity;

/** /v1/auth/getUserInfo 的返回，登录后保存在 DataManager "userExtraInfo"；目前没有字段被读取。 */
public class QGUserExtraInfo {
}
