/*
 * Gson model for the location response: the JSON array "locations" fills data, which stays null
 * when that key is absent.
 */
package singa.fa.stud.ch.activityUI.serverlocation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationMain {
    @SerializedName("locations")
    @Expose
    List<LocationItem> data = null;

    public List<LocationItem> getData() {
        return data;
    }
}
