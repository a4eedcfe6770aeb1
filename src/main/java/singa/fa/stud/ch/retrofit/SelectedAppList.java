/*
 * Gson model pairing an app's display name and package name, read from JSON keys "name" and
 * "package". The Java field names differ from those keys, so only the annotations fix the mapping.
 */
package singa.fa.stud.ch.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SelectedAppList {
    @SerializedName("name")
    @Expose
    private String appName;
    @SerializedName("package")
    @Expose
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
