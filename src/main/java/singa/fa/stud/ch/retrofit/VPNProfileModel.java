/*
 * Gson model for the createnew.php profile response. Every field is bound to a JSON key through
 * @SerializedName, and the getters and setters only read and write those fields.
 */
package singa.fa.stud.ch.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VPNProfileModel {

    @SerializedName("deviceid")
    @Expose
    private String deviceid;

    @SerializedName("sessionid")
    @Expose
    private String sessionid;

    @SerializedName("id")
    @Expose
    private String id;

    /**
     * dname is a primitive boolean and defaults to false when the key is missing. redirect, error
     * and viewAds are boxed Booleans, which stay null in that case, so unboxing them without a
     * null check can throw.
     */
    @SerializedName("dname")
    @Expose
    private boolean dname;

    @SerializedName("error_log")
    @Expose
    private String errorLog;

    @SerializedName("model")
    @Expose
    private String model;

    @SerializedName("branch")
    @Expose
    private String branch;

    @SerializedName("myip")
    @Expose
    private String myip;

    /**
     * The JSON key is capitalised "Server". Gson matches keys case-sensitively, so a lowercase
     * "server" would leave this field null.
     */
    @SerializedName("Server")
    @Expose
    private String server;

    @SerializedName("flag")
    @Expose
    private String flag;


    @SerializedName("redirect")
    @Expose
    private Boolean redirect;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("error")
    @Expose
    private Boolean error;

    /**
     * Filled from the "int_ads" key even though the field is named viewAds.
     */
    @SerializedName("int_ads")
    @Expose
    private Boolean viewAds;

    /**
     * Remains null unless the response contains "app_list", so getAppList can return null.
     */
    @SerializedName("app_list")
    @Expose
    private List<DisconnectAppListModel> appList = null;

    public boolean isDname() {
        return dname;
    }

    public void setDname(boolean dname) {
        this.dname = dname;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getMyip() {
        return myip;
    }

    public void setMyip(String myip) {
        this.myip = myip;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public Boolean getRedirect() {
        return redirect;
    }

    public void setRedirect(Boolean redirect) {
        this.redirect = redirect;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getError() {
        return error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public String getErrorLog() {
        return errorLog;
    }

    public void setErrorLog(String errorLog) {
        this.errorLog = errorLog;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public Boolean getViewAds() {
        return viewAds;
    }

    public void setViewAds(Boolean viewAds) {
        this.viewAds = viewAds;
    }

    public List<DisconnectAppListModel> getAppList() {
        return appList;
    }

    public void setAppList(List<DisconnectAppListModel> appList) {
        this.appList = appList;
    }
}
