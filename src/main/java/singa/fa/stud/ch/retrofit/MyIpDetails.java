/*
 * Gson model for the whoami.php response, mapping JSON keys "block" and "youare". block is a
 * primitive, so it reads false when the key is absent.
 */
package singa.fa.stud.ch.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyIpDetails {

    @SerializedName("block")
    @Expose
    private boolean block;
    @SerializedName("youare")
    @Expose
    private String youare;

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public String getYouare() {
        return youare;
    }

    public void setYouare(String youare) {
        this.youare = youare;
    }

}
