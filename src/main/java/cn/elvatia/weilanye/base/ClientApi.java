/*
 * Declares the Retrofit endpoints that MyApplication.api is built from, with each path appended to
 * baseUrl. Every method returns a JSONObject directly instead of taking a callback, so a call
 * blocks its thread, and the callers here run them from @Background methods.
 */
package cn.elvatia.weilanye.base;

import org.json.JSONObject;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface ClientApi {

	static final String baseUrl = "https://m.app-service.example/ZLH";

	/**
	 * Sends linkId and the image file as separate multipart parts.
	 */
	@Multipart
	@POST("/direct/d/uploadImage")
	JSONObject upload(@Part("linkId") int linkId, @Part("file") TypedFile image);

	@GET("/direct/d/list")
	JSONObject list(@Query("curPage") String curPage,
			@Query("searchText") String query);

	@FormUrlEncoded
	@POST("/rest/sign_in")
	JSONObject signIn(@Field("uuid") String uuid);

	@FormUrlEncoded
	@POST("/rest/login")
	JSONObject login(@Field("mobile") String username,
			@Field("password") String password);

}
