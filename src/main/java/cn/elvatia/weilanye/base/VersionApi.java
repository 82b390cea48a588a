/*
 * Retrofit interface whose one GET fetches version.json, relative to baseUrl, as JSON.
 */
package cn.elvatia.weilanye.base;

import org.json.JSONObject;

import retrofit.http.GET;

public interface VersionApi {

	String baseUrl = "http://static.vendor.example/app/client/android";

	@GET("/version.json")
	JSONObject checkUpdate();
}
