/*
 * Static helpers that build APIService proxies from the Retrofit instances VpnCommonUtils returns
 * for a base URL. They also turn a pair of Base64 strings into either a plain string or a numeric
 * difference, optionally formatted as a dotted IPv4 address.
 */
package singa.fa.stud.ch.retrofit;

import android.util.Base64;

import singa.fa.stud.ch.utils.VpnCommonUtils;

public class retrofitCommon {

    public static APIService getAPIService(String baseUrl) {
        return VpnCommonUtils.getBaseUrlRetrofit(baseUrl).create(APIService.class);
    }

    public static APIService getAPIServiceNormal(String baseUrl) {
        return VpnCommonUtils.getBaseNormal(baseUrl).create(APIService.class);
    }

    /**
     * Both inputs are Base64-decoded to UTF-8 before branching, so a bad session string yields ""
     * even when dname is true. When dname is true, the decoded value is returned as is. Otherwise
     * both are parsed as longs and value minus session is returned; for example, "1000" and "400"
     * give "600". If the value fails to parse, or is zero or negative, the result is "". If only
     * the session fails, it stays 0 and the value comes back unchanged.
     */
    public static String getDetails(String strValue,String strSession,boolean dname){
        try{
            byte[] data_value = Base64.decode(strValue, Base64.DEFAULT);
            String text_value = new String(data_value, "UTF-8");
            byte[] data_session = Base64.decode(strSession, Base64.DEFAULT);
            String text_session = new String(data_session, "UTF-8");
            if(dname){
                return text_value;
            }else{
                long longValue=0;
                long longSession=0;
                try{
                    longValue = Long.parseLong(text_value);
                    longSession = Long.parseLong(text_session);
                }catch(NumberFormatException Ex){}

                if(longValue>0){
                    return ""+(longValue-longSession);
                }else{ return ""; }
            }
        }catch(Exception Ex){}
        return "";
    }

    /**
     * Takes the low 32 bits of the number and emits the lowest byte last; for example, 3232235777
     * (0xC0A80101) becomes 192.168.1.1. Higher bits are ignored, and non-numeric input throws
     * NumberFormatException.
     */
    public static String longToIp(String hosts) {
        Long ip =  Long.valueOf(hosts);
        StringBuilder sb = new StringBuilder(15);

        for (int i = 0; i < 4; i++) {
            sb.insert(0,Long.toString(ip & 0xff));
            if (i < 3) {
                sb.insert(0,'.');
            }
            ip = ip >> 8;
        }

        return sb.toString();
    }

    /**
     * Follows the same decode, parse and subtract steps as getDetails, but formats the difference
     * with longToIp. Any exception from decoding or formatting is swallowed and returned as "".
     */
    public static String getHostDetails(String strValue,String strSession,boolean dname){
        try{
            byte[] data_session = Base64.decode(strSession, Base64.DEFAULT);
            String text_session = new String(data_session, "UTF-8");
            byte[] data_value = Base64.decode(strValue, Base64.DEFAULT);
            String text_value = new String(data_value, "UTF-8");

            if(dname){
                return text_value;
            }else{
                long longValue=0;
                long longSession=0;
                try{
                    longValue = Long.parseLong(text_value);
                    longSession = Long.parseLong(text_session);
                }catch(NumberFormatException Ex){}

                if(longValue>0){
                    return longToIp(""+(longValue-longSession));
                }else{ return ""; }
            }
        }catch(Exception Ex){}
        return "";
    }


}
