/*
 * Holds process-wide static settings that any class can read or change: profile credentials, a
 * shared list of location items, and fixed name and URL strings.
 */
package singa.fa.stud.ch.utils;

import java.util.ArrayList;
import java.util.List;

import singa.fa.stud.ch.activityUI.serverlocation.LocationItem;

public class ApplicationConstant {
    public static String PROFILE_USERNAME;
    public static String PROFILE_PASSWORD;
    /**
     * Created once when the class loads and shared by every caller, so items stay until removed or
     * the process ends.
     */
    public static List<LocationItem> locationSets = new ArrayList<>();

    public static String VPN_NAME = "VPN";
    public static String TURBO_PROFILE;
    public static String DOMAIN_URL="vpn-domain.example";
    public static String BASIC_CALL_GIT = "https://raw.githubusercontent.com";
    public static String BASIC_CALL = "/example-owner/example-repo/master/configdata/iranfast.json";

}
