package com.zalroto.config;

public class ApiUrls {

    public static final String stationListUrl = "http://203.0.113.10:8080/web/".concat("appPowerStation/worldStation");
    public static final String countryStationUrl = "http://203.0.113.10:8080/web/".concat("appPowerStation/countryStation?countryId=");
    public static final String provinceStationUrl = "http://203.0.113.10:8080/web/".concat("/appPowerStation/provinceStation");
    public static final String loginUrl = "http://203.0.113.10:8080/web/".concat("appLoginController/loginValidate");
    public static final String feedbackUrl = "http://203.0.113.10:8080/web/".concat("userFeedback/saveData");
    public static final String stationDetailUrl = "http://203.0.113.10:8080/web/".concat("appPowerStation/detailStation");
    public static final String versionUrl = "http://203.0.113.10:8080/web/".concat("version/getData?phoneTypeId=2");
    public static final String aboutUrl = "http://203.0.113.10:8080/web/".concat("appAboutINex/getData");
    public static final String fundingUrl = "http://203.0.113.10:8080/web/".concat("funding/getData");
    public static final String newsUrl = "http://203.0.113.10:8080/web/".concat("appNews/getNews");
    public static final String praiseUrl = "http://203.0.113.10:8080/web/".concat("appNews/updatePraise");
}
