package com.welvanex.pac.api;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 服务器接口: ServerApi 每次都传入完整的 url, 回复为原始字符串 (JSON 由 ServerApi 自己解析).
 */
public interface PacService {

	/** 新版登录: url 已带 user 与 key */
	@GET
	Call<String> login(@Url String url);

	/** 旧版登录: url 已带 uid, time, key 与 ip */
	@POST
	Call<String> loginByPost(@Url String url);

	/** 新版: 园区的地点与拍摄点 */
	@GET
	Call<String> getLocation(@Url String url);

	/** 旧版: 全部地点 */
	@POST
	Call<String> getLocationByPost(@Url String url);

	/** P+ 码信息: url 已带 photoCode 与 token */
	@GET
	Call<String> getPPCodeInfo(@Url String url);

	/** 本机 (pid) 的坏图片名 */
	@FormUrlEncoded
	@POST
	Call<String> getBadPicture(@Url String url, @Field("pid") String pid);

	/** 旧版 tag: 每行一条绑定, 行与行之间已是 %0A */
	@FormUrlEncoded
	@POST
	Call<String> tag(@Url String url, @Field(value = "tag", encoded = true) String tagStr);

	/** 新版 tag, 另带 token */
	@FormUrlEncoded
	@POST
	Call<String> tag(@Url String url, @Field(value = "tag", encoded = true) String tagStr, @Field("token") String token);

	class ServiceFactory {
		public static PacService create(String baseUrl) {
			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(baseUrl)
					.addConverterFactory(ScalarsConverterFactory.create())
					.build();
			return retrofit.create(PacService.class);
		}
	}
}
