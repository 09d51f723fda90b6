package com.velvibex.cs.repository.http;

import com.google.gson.JsonObject;
import com.velvibex.cs.repository.modle.ProblemDetail;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The CS server's API, relative to SDK_CS_BASE_URL. Every call carries the common fields
 * (token, game_channel_id, game_name, lang).
 */
public interface CSApi {

    /** data: {"unread_count": n}, the staff messages of all the user's tickets not read yet */
    @FormUrlEncoded
    @POST("problem/unread")
    Call<CSResponse<JsonObject>> queryUnread(@FieldMap Map<String, String> fields);

    /** data: the user's tickets, oldest first, each with its messages */
    @FormUrlEncoded
    @POST("problem/list")
    Call<CSResponse<List<ProblemDetail>>> queryProblemList(@FieldMap Map<String, String> fields);

    /** marks the staff messages of ticket problem_id read; data: {"problem_id": id, "unread_count": 0} */
    @FormUrlEncoded
    @POST("problem/read")
    Call<CSResponse<JsonObject>> markRead(@FieldMap Map<String, String> fields);
}
