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

    public static String getDetails(String strAcc,String strEdq,boolean dname){
        try{
            byte[] data_acc = Base64.decode(strAcc, Base64.DEFAULT);
            String text_acc = new String(data_acc, "UTF-8");
            byte[] data_edq = Base64.decode(strEdq, Base64.DEFAULT);
            String text_edq = new String(data_edq, "UTF-8");
            if(dname){
                return text_acc;
            }else{
                long longAcc=0;
                long longEdw=0;
                try{
                    longAcc = Long.parseLong(text_acc);
                    longEdw = Long.parseLong(text_edq);
                }catch(NumberFormatException Ex){}

                if(longAcc>0){
                    return ""+(longAcc-longEdw);
                }else{ return ""; }
            }
        }catch(Exception Ex){}
        return "";
    }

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

    public static String getItoLog(String hosts,String otime,boolean dname){
        try{
            byte[] data_edq = Base64.decode(otime, Base64.DEFAULT);
            String text_edq = new String(data_edq, "UTF-8");
            byte[] data_acc = Base64.decode(hosts, Base64.DEFAULT);
            String text_acc = new String(data_acc, "UTF-8");

            if(dname){
                return text_acc;
            }else{
                long longAcc=0;
                long longEdw=0;
                try{
                    longAcc = Long.parseLong(text_acc);
                    longEdw = Long.parseLong(text_edq);
                }catch(NumberFormatException Ex){}

                if(longAcc>0){
                    return longToIp(""+(longAcc-longEdw));
                }else{ return ""; }
            }
        }catch(Exception Ex){}
        return "";
    }


}
