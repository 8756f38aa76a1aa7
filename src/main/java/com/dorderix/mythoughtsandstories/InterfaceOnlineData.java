/*
 * Declares the backend endpoints as Retrofit calls. Each method names a PHP script relative to the
 * client's base URL and returns a Call that the caller must execute or enqueue. GET methods send
 * their arguments as query parameters. FormUrlEncoded POST methods send each entry of the given
 * HashMap as a form field. Several methods share one script and differ only in the query
 * parameters they add, such as the four mts_getstories variants.
 */
package com.dorderix.mythoughtsandstories;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface InterfaceOnlineData {

    @GET("myAppsPics.php")
    Call<List<RefApps>> myAppsPics(@Query("appName") String app_name);

    @GET("mts_getprofile.php")
    Call<String> mts_getprofile(@Query("id") String id);

    @GET("mts_saveId.php")
    Call<String> mts_saveId(@Query("id") String id);

    @GET("mts_checkguser.php")
    Call<String> mts_checkguser(@Query("id") String id);

    @GET("mts_username.php")
    Call<String> mts_username(@Query("id") String id);

    /**
     * A Void return means the body is discarded; the callback learns only whether the request
     * succeeded.
     */
    @GET("mts_updatetoken.php")
    Call<Void> mts_updatetoken(@Query("id") String id, @Query("token") String token);

    @GET("mts_save_mbc.php")
    Call<String> mts_save_mbc(@Query("id") String id, @Query("withid") String userid, @Query("type") String type, @Query("val") String val);

    @GET("mts_gettotalpoints.php")
    Call<String> mts_gettotalpoints(@Query("id") String id);

    @GET("mts_getadcheck.php")
    Call<String> mts_getadcheck(@Query("id") String id);

    @GET("mts_getallmsgscount.php")
    Call<String> mts_getallmsgscount(@Query("id") String id);

    @GET("mts_getOldUnread.php")
    Call<List<RefOldUnread>> mts_getOldUnread(@Query("id") String id);

    @GET("mts_getcategory.php")
    Call<List<RefCategory>> mts_getcategory();

    @GET("mts_getstories.php")
    Call<List<DraftStory>> mts_getstories(@Query("id") String id);

    /**
     * page is an int, so Retrofit sends its decimal text, for example page=2.
     */
    @GET("mts_getstories.php")
    Call<List<DraftStory>> mts_getstories2(@Query("id") String id, @Query("page") int page);

    @GET("mts_getstories.php")
    Call<List<DraftStory>> mts_getstories3(@Query("id") String id, @Query("cat") String cat);

    @GET("mts_getstories.php")
    Call<List<DraftStory>> mts_getstories4(@Query("id") String id, @Query("cat") String cat, @Query("page") int page);

    /**
     * Same script as mts_username, but it posts the map's entries as form fields instead of an id
     * query.
     */
    @FormUrlEncoded
    @POST("mts_username.php")
    Call<String> mts_username2(@FieldMap HashMap<String, String> userName);

    @GET("mts_getnotify.php")
    Call<List<FeedInstance>> mts_getnotify(@Query("id") String user_id);

    @GET("mts_getfeed.php")
    Call<List<FeedInstance>> mts_getfeed();

    @GET("mts_getcomment.php")
    Call<List<CommentsClass>> mts_getcomment(@Query("sid") int sid);

    /**
     * Shares mts_getdraft.php with both mts_getdraft overloads, but reads the reply as RefStory
     * items.
     */
    @GET("mts_getdraft.php")
    Call<List<RefStory>> mts_getStory(@Query("id") String id, @Query("sid") int story_id, @Query("ty") String type);

    /**
     * Overload with only id; the three-argument form further down also sends sid and ty.
     */
    @GET("mts_getdraft.php")
    Call<List<RefDraft>> mts_getdraft(@Query("id") String id);

    /**
     * Compose sends id, sid, title, content, type and category here and reads the reply as a plain
     * string.
     */
    @FormUrlEncoded
    @POST("mts_savedraft.php")
    Call<String> mts_savedraft(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("mts_savecomment.php")
    Call<String> mts_savecomment(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("mts_savepostpoint.php")
    Call<String> mts_savepostpoint(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("mts_saveblogpoint.php")
    Call<String> mts_saveblogpoint(@FieldMap HashMap<String, String> map);

    @GET("mts_deletestory.php")
    Call<String> mts_deletestory(@Query("id") String id, @Query("sid") int sid);

    @GET("mts_reportstory.php")
    Call<String> mts_reportstory(@Query("sid") int story_id);


    @GET("mts_hidestory.php")
    Call<String> mts_hidestory(@Query("sid") int story_id, @Query("id") String user_id);


    /**
     * Compose calls this with ty "C" and latestId to load one draft into the editor.
     */
    @GET("mts_getdraft.php")
    Call<List<RefDraft>> mts_getdraft(@Query("id") String id, @Query("sid") int story_id, @Query("ty") String type);

    @GET("mts_updateBlogView.php")
    Call<Void> mts_updateBlogView(@Query("id") String id);

    @GET("mts_saveauthortoggle.php")
    Call<Void> mts_saveauthortoggle(@Query("id") String id, @Query("ty") String type);

    @GET("mts_visitor.php")
    Call<Void> mts_visitor(@Query("id") String id);


    @FormUrlEncoded
    @POST("mts_username_gen.php")
    Call<String> mts_username_gen(@FieldMap HashMap<String, String> userName);


}
