/*
 * Plain data holder with no logic: product settings, payment types, app auth info and speed
 * configuration, each in a nested static class of getters and setters. Each field stays null or
 * zero until set, and nothing here validates or converts values.
 */
package com.valrevia.entity;

import java.util.List;

/** The SDK's init answer ("data" of /v1/system/init), kept in DataManager as "initData". */
public class InitData {
    private Productconfig productconfig;
    /**
     * May be null when the answer lacks it; no empty list is supplied.
     */
    private List<Paytypes> paytypes;
    private AppAuthInfo appAuthInfo;
    /**
     * Nested objects are null unless filled in, so callers need to check before reading their
     * fields.
     */
    private SpeedConfig speedConfig;

    public Productconfig getProductconfig() { return productconfig; }
    public void setProductconfig(Productconfig productconfig) { this.productconfig = productconfig; }
    public List<Paytypes> getPaytypes() { return paytypes; }
    public void setPaytypes(List<Paytypes> paytypes) { this.paytypes = paytypes; }
    public AppAuthInfo getAppAuthInfo() { return appAuthInfo; }
    public void setAppAuthInfo(AppAuthInfo appAuthInfo) { this.appAuthInfo = appAuthInfo; }
    public SpeedConfig getSpeedConfig() { return speedConfig; }
    public void setSpeedConfig(SpeedConfig speedConfig) { this.speedConfig = speedConfig; }

    /**
     * Product-level switches and texts, read as given from the answer.
     */
    public static class Productconfig {
        /**
         * banshuSwitch is the only int in this group; the other switches are strings and are not
         * parsed here.
         */
        private int banshuSwitch;
        private String rpDialogSwitch;
        private String rpScrollSwitch;
        private String isShowFloat;
        private String useservicecenter;
        private String serviceinfo;
        private String idverifyTipTit;

        public int getBanshuSwitch() { return banshuSwitch; }
        public void setBanshuSwitch(int banshuSwitch) { this.banshuSwitch = banshuSwitch; }
        public String getRpDialogSwitch() { return rpDialogSwitch; }
        public void setRpDialogSwitch(String rpDialogSwitch) { this.rpDialogSwitch = rpDialogSwitch; }
        public String getRpScrollSwitch() { return rpScrollSwitch; }
        public void setRpScrollSwitch(String rpScrollSwitch) { this.rpScrollSwitch = rpScrollSwitch; }
        public String getIsShowFloat() { return isShowFloat; }
        public void setIsShowFloat(String isShowFloat) { this.isShowFloat = isShowFloat; }
        public String getUseservicecenter() { return useservicecenter; }
        public void setUseservicecenter(String useservicecenter) { this.useservicecenter = useservicecenter; }
        public String getServiceinfo() { return serviceinfo; }
        public void setServiceinfo(String serviceinfo) { this.serviceinfo = serviceinfo; }
        public String getIdverifyTipTit() { return idverifyTipTit; }
        public void setIdverifyTipTit(String idverifyTipTit) { this.idverifyTipTit = idverifyTipTit; }
    }

    /**
     * One entry per payment type, keyed by the numeric paytypeid, with an optional Rebate.
     */
    public static class Paytypes {
        private int paytypeid;
        /**
         * Null when the type carries no rebate.
         */
        private Rebate rebate;

        public int getPaytypeid() { return paytypeid; }
        public void setPaytypeid(int paytypeid) { this.paytypeid = paytypeid; }
        public Rebate getRebate() { return rebate; }
        public void setRebate(Rebate rebate) { this.rebate = rebate; }

        public static class Rebate {
            /**
             * The rate stays a string and is not parsed into a number here.
             */
            private String rate;

            public String getRate() { return rate; }
            public void setRate(String rate) { this.rate = rate; }
        }
    }

    public static class AppAuthInfo {
        /**
         * The theme is a raw string with no set of allowed values defined in this class.
         */
        private String theme;

        public String getTheme() { return theme; }
        public void setTheme(String theme) { this.theme = theme; }
    }

    /**
     * Every speed setting is a string, ratio and mode included, and none is checked or converted
     * here.
     */
    public static class SpeedConfig {
        private String token;
        private String engineCode;
        private String engineName;
        private String mode;
        private String ratio;
        private String lib;
        /**
         * A single string, not a list; any splitting is left to the reader.
         */
        private String packages;

        public String getToken() { return token; }
        public void setToken(String token) { this.token = token; }
        public String getEngineCode() { return engineCode; }
        public void setEngineCode(String engineCode) { this.engineCode = engineCode; }
        public String getEngineName() { return engineName; }
        public void setEngineName(String engineName) { this.engineName = engineName; }
        public String getMode() { return mode; }
        public void setMode(String mode) { this.mode = mode; }
        public String getRatio() { return ratio; }
        public void setRatio(String ratio) { this.ratio = ratio; }
        public String getLib() { return lib; }
        public void setLib(String lib) { this.lib = lib; }
        public String getPackages() { return packages; }
        public void setPackages(String packages) { this.packages = packages; }
    }
}
