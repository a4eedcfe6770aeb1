/*
 * Retrofit endpoints resolved against the base URL of whichever Retrofit instance creates the
 * service. getMainBase takes a full @Url, which overrides that base. getProfile sends its four
 * strings as form-encoded POST fields.
 */
package singa.fa.stud.ch.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import singa.fa.stud.ch.activityUI.serverlocation.LocationMain;

public interface APIService {

    @GET("whoami.php")
    Call<MyIpDetails> getMyIP();

    @GET("servers.php")
    Call<LocationMain> getLocation(@Query("app") String app);

    @GET
    Call<ResponseBody> getMainBase(@Url String url);

    @FormUrlEncoded
    @POST("createnew.php")
    Call<VPNProfileModel> getProfile(@Field("country") String country, @Field("type") String type, @Field("play") String play, @Field("lock") String lock);
}
