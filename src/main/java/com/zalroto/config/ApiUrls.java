/*
 * Holds every server endpoint as a fixed string, built once from a single base address.
 */
package com.zalroto.config;

public class ApiUrls {

    /**
     * The zalroto.api.base system property can replace the base. All URLs are joined during static
     * initialisation, so the property must be set before this class loads.
     */
    private static final String BASE = System.getProperty("zalroto.api.base", "http://203.0.113.10:8080/web/");
    public static final String stationListUrl = BASE.concat("appPowerStation/worldStation");
    /**
     * Callers append the country id, because the string ends with countryId=.
     */
    public static final String countryStationUrl = BASE.concat("appPowerStation/countryStation?countryId=");
    public static final String provinceStationUrl = BASE.concat("/appPowerStation/provinceStation");
    public static final String loginUrl = BASE.concat("appLoginController/loginValidate");
    public static final String feedbackUrl = BASE.concat("userFeedback/saveData");
    public static final String stationDetailUrl = BASE.concat("appPowerStation/detailStation");
    public static final String versionUrl = BASE.concat("version/getData?phoneTypeId=2");
    public static final String aboutUrl = BASE.concat("appAboutINex/getData");
    public static final String fundingUrl = BASE.concat("funding/getData");
    public static final String newsUrl = BASE.concat("appNews/getNews");
    public static final String praiseUrl = BASE.concat("appNews/updatePraise");
}
