/*
 * Gson data holder for one server location. It maps the JSON keys name, image_url, range_img and
 * location onto fields that only have getters. @Expose keeps these fields when Gson is set to
 * include only annotated fields.
 */
package singa.fa.stud.ch.activityUI.serverlocation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocationItem {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("range_img")
    @Expose
    private String rangeImg;
    @SerializedName("location")
    @Expose
    private String location;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRangeImg() {
        return rangeImg;
    }

    public String getLocation() {
        return location;
    }
}
