package singa.fa.stud.ch.utils;

/**
 * Holds one URL string, set through setStrBaseUrl or the public field.
 */
public class UserBaseUrl {

    public String databaseUrl;

    public void setStrBaseUrl(String strBaseUrl) {
        this.databaseUrl = strBaseUrl;
    }

}
