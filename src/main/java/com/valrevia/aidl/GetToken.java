package com.valrevia.aidl;

/** 向外部应用取登录令牌的接口类型 (NutLoginManager.getToken 的类型)；本包不提供该服务。 */
public interface GetToken {
}
