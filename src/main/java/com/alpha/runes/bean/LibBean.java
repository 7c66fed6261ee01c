/*
 * Immutable holder for a native library version plus a list of per-CPU entries, each with its own
 * download link and version. The top-level version is read through getVersion.
 */
package com.alpha.runes.bean;

import java.util.List;

/**
 * 加速组件的原生库版本与各 CPU 架构的下载地址（服务端 gameLib）
 */
public class LibBean {
    private final int version;
    private final List<ListBean> list;

    public LibBean(int version, List<ListBean> list) {
        this.version = version;
        this.list = list;
    }

    public int getVersion() {
        return version;
    }

    public static class ListBean {
        private final String cpu;
        private final String link;
        private final int version;

        public ListBean(String cpu, String link, int version) {
            this.cpu = cpu;
            this.link = link;
            this.version = version;
        }
    }
}
