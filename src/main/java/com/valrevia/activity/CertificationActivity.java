package com.valrevia.activity;

/**
 * 实名认证说明页（实名认证页的协议链接，from="CERT"），与 NoticeActivity 的协议页相同。
 */
public class CertificationActivity extends NoticeActivity {
}
