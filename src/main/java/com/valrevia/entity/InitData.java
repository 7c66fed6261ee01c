package com.valrevia.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel server's init answer (/v1/system/init), kept in DataManager under "initData".
 * realNameNode: 1 = no real-name step, 2 = at login, 3 = at pay; subUserRole 1 = game accounts (小号) on.
 */
public class InitData {
    private AppAuthInfo appAuthInfo;
    private ProductConfig productconfig;
    private Version version;
    private SpeedConfig speedConfig;
    private List<Paytypes> paytypes = new ArrayList<Paytypes>();
    private int subUserRole;
    private int realNameNode;
    /** 公告设置；产品没开公告时为 null。 */
    private Notice notice;

    public Notice getNotice() {
        return notice;
    }

    /**
     * 公告：showNode 1 = 登录前 (AnnouncementActivty)，2 = 登录后 (公告面板)；url 是登录前公告页的地址；
     * versionNo / channelCode 为空表示所有版本 / 渠道都显示；showUser 是只给这些用户名看的逗号列表 (空 = 所有人)。
     */
    public static class Notice {
        private int showNode;
        private String url;
        private String versionNo;
        private String channelCode;
        private String showUser;

        public int getShowNode() {
            return showNode;
        }

        public String getUrl() {
            return url;
        }

        public String getVersionNo() {
            return versionNo;
        }

        public String getChannelCode() {
            return channelCode;
        }

        public String getShowUser() {
            return showUser;
        }
    }

    public AppAuthInfo getAppAuthInfo() {
        return appAuthInfo;
    }

    public ProductConfig getProductconfig() {
        return productconfig;
    }

    public Version getVersion() {
        return version;
    }

    public SpeedConfig getSpeedConfig() {
        return speedConfig;
    }

    public List<Paytypes> getPaytypes() {
        return paytypes;
    }

    public int getSubUserRole() {
        return subUserRole;
    }

    public int getRealNameNode() {
        return realNameNode;
    }

    /** The product: theme colour as hex digits (e.g. "1CC7F5") and the game's package name. */
    public static class AppAuthInfo {
        private String theme;
        private String appPackage;

        public String getTheme() {
            return theme;
        }

        public String getAppPackage() {
            return appPackage;
        }
    }

    /** The product's switches in the back office and its page addresses (ucentUrl: the user centre). */
    public static class ProductConfig {
        private String ucentUrl;
        private String isShowFloat;
        private int isShowSubAccount;
        private String rpDialogSwitch;
        private String rpScrollSwitch;
        private String idverifyTipTit;
        private String useservicecenter;
        private String serviceinfo;
        /** 游戏盒子安装包的地址 (Constant.GAMEBOX_DOWNLOADURL)。 */
        private String gameBoxDownloadUrl;

        public String getGameBoxDownloadUrl() {
            return gameBoxDownloadUrl;
        }

        public String getUcentUrl() {
            return ucentUrl;
        }

        public String getIsShowFloat() {
            return isShowFloat;
        }

        public int getIsShowSubAccount() {
            return isShowSubAccount;
        }

        public void setIsShowSubAccount(int isShowSubAccount) {
            this.isShowSubAccount = isShowSubAccount;
        }

        public String getRpDialogSwitch() {
            return rpDialogSwitch;
        }

        public String getRpScrollSwitch() {
            return rpScrollSwitch;
        }

        public String getIdverifyTipTit() {
            return idverifyTipTit;
        }

        public String getUseservicecenter() {
            return useservicecenter;
        }

        public String getServiceinfo() {
            return serviceinfo;
        }
    }

    /** The newest package: versionNo against the installed versionCode, nutVersionNo against Constant.NUTGAME_VERSION;
     * ismust "1" = forced; updateType 1 = download in the app, 2 = open versionPage in a browser. */
    public static class Version {
        private String versionNo;
        private String nutVersionNo;
        private String versionname;
        private String versionDesc;
        private String versionPage;
        private String ismust;
        private int updateType;

        public String getVersionNo() {
            return versionNo;
        }

        public String getNutVersionNo() {
            return nutVersionNo;
        }

        public String getVersionname() {
            return versionname;
        }

        public String getVersionDesc() {
            return versionDesc;
        }

        public String getVersionPage() {
            return versionPage;
        }

        public String getIsmust() {
            return ismust;
        }

        public int getUpdateType() {
            return updateType;
        }
    }

    /** The speed tool's licence for this product; absent when the product has none. */
    public static class SpeedConfig {
        private String token;
        private String engineName;
        private String engineCode;
        private String mode;
        private String ratio;
        private String lib;
        private String packages;

        public String getToken() {
            return token;
        }

        public String getEngineName() {
            return engineName;
        }

        public String getEngineCode() {
            return engineCode;
        }

        public String getMode() {
            return mode;
        }

        public String getRatio() {
            return ratio;
        }

        public String getLib() {
            return lib;
        }

        public String getPackages() {
            return packages;
        }
    }

    /** A pay type the cashier offers, with its rebate. */
    public static class Paytypes {
        private int paytypeid;
        private Rebate rebate;

        public int getPaytypeid() {
            return paytypeid;
        }

        public Rebate getRebate() {
            return rebate;
        }

        /** Rebate rate, a decimal string. */
        public static class Rebate {
            private String rate;

            public String getRate() {
                return rate;
            }
        }
    }
}
