/*
 * Declares form-encoded POST endpoints that a Retrofit instance turns into HTTP calls, each
 * relative path joining the base URL given where that Retrofit object is built. Every method sends
 * device_id and seven device fields: current_app_version, manufacturer, device_model, os_level,
 * os_version, os_platform and app_bundle_name. All but checkProxyBeforeReg and userRegistration
 * also send id and verifying_code. Every parameter is a String, so a swapped argument still
 * compiles and goes out under the wrong key. A Call does nothing until executed or enqueued, and
 * yields the raw, unparsed body, which the caller reads and closes.
 */
package com.selravo.wallet.app.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RetroRequests {

    @FormUrlEncoded
    @POST("check_proxy_before_reg")
    Call<ResponseBody> checkProxyBeforeReg(@Field("device_id") String device_id,
                                           @Field("current_app_version") String current_app_version,
                                           @Field("manufacturer") String manufacturer,
                                           @Field("device_model") String device_model,
                                           @Field("os_level") String os_level,
                                           @Field("os_version") String os_version,
                                           @Field("os_platform") String os_platform,
                                           @Field("app_bundle_name") String app_bundle_name);

    /**
     * Sends id, verifying_code and device_id, then the seven device fields. getOwnOffers,
     * setStars, trackingCountry and onlineCallback use exactly these ten keys in this order and
     * differ only in path. Callers can share one argument order across all five.
     */
    @FormUrlEncoded
    @POST("get_settings")
    Call<ResponseBody> getSettings(@Field("id") String id,
                                   @Field("verifying_code") String verifying_code,
                                   @Field("device_id") String device_id,
                                   @Field("current_app_version") String current_app_version,
                                   @Field("manufacturer") String manufacturer,
                                   @Field("device_model") String device_model,
                                   @Field("os_level") String os_level,
                                   @Field("os_version") String os_version,
                                   @Field("os_platform") String os_platform,
                                   @Field("app_bundle_name") String app_bundle_name);

    /**
     * Puts offer_id fourth, between device_id and current_app_version. ownOfferCallback uses the
     * same eleven keys in the same order, so a call site written for one lines up with the other.
     */
    @FormUrlEncoded
    @POST("set_click_counter")
    Call<ResponseBody> setClickCounter(@Field("id") String id,
                                       @Field("verifying_code") String verifying_code,
                                       @Field("device_id") String device_id,
                                       @Field("offer_id") String offer_id,
                                       @Field("current_app_version") String current_app_version,
                                       @Field("manufacturer") String manufacturer,
                                       @Field("device_model") String device_model,
                                       @Field("os_level") String os_level,
                                       @Field("os_version") String os_version,
                                       @Field("os_platform") String os_platform,
                                       @Field("app_bundle_name") String app_bundle_name);

    /**
     * Takes twelve fields, with type first and current_app_version second. It is the only method
     * that sends push_id, device_os and social_access_token. device_id sits fifth here rather than
     * third as elsewhere, so arguments must follow this declaration and not the pattern of the
     * other methods.
     */
    @FormUrlEncoded
    @POST("user_registration")
    Call<ResponseBody> userRegistration(@Field("type") String type,
                                        @Field("current_app_version") String current_app_version,
                                        @Field("push_id") String push_id,
                                        @Field("device_os") String device_os,
                                        @Field("device_id") String device_id,
                                        @Field("social_access_token") String social_access_token,
                                        @Field("manufacturer") String manufacturer,
                                        @Field("device_model") String device_model,
                                        @Field("os_level") String os_level,
                                        @Field("os_version") String os_version,
                                        @Field("os_platform") String os_platform,
                                        @Field("app_bundle_name") String app_bundle_name);

    /**
     * Has the same ten keys as getSettings. A returned Call can be executed only once, so a retry
     * needs clone() or a fresh call to this method.
     */
    @FormUrlEncoded
    @POST("get_own_offers")
    Call<ResponseBody> getOwnOffers(@Field("id") String id,
                                    @Field("verifying_code") String verifying_code,
                                    @Field("device_id") String device_id,
                                    @Field("current_app_version") String current_app_version,
                                    @Field("manufacturer") String manufacturer,
                                    @Field("device_model") String device_model,
                                    @Field("os_level") String os_level,
                                    @Field("os_version") String os_version,
                                    @Field("os_platform") String os_platform,
                                    @Field("app_bundle_name") String app_bundle_name);

    /**
     * Has the same eleven keys as setClickCounter, with offer_id after device_id, and posts to its
     * own path.
     */
    @FormUrlEncoded
    @POST("own_offer_callback")
    Call<ResponseBody> ownOfferCallback(@Field("id") String id,
                                        @Field("verifying_code") String verifying_code,
                                        @Field("device_id") String device_id,
                                        @Field("offer_id") String offer_id,
                                        @Field("current_app_version") String current_app_version,
                                        @Field("manufacturer") String manufacturer,
                                        @Field("device_model") String device_model,
                                        @Field("os_level") String os_level,
                                        @Field("os_version") String os_version,
                                        @Field("os_platform") String os_platform,
                                        @Field("app_bundle_name") String app_bundle_name);

    /**
     * Places paypal_acc and redeem_email between verifying_code and device_id, so device_id is
     * fifth here instead of third. Because every parameter is a String, mixing up these two
     * account strings compiles and sends each value under the other key. A null for either one
     * drops that key from the body entirely.
     */
    @FormUrlEncoded
    @POST("set_settings")
    Call<ResponseBody> setSettings(@Field("id") String id,
                                   @Field("verifying_code") String verifying_code,
                                   @Field("paypal_acc") String paypal_acc,
                                   @Field("redeem_email") String redeem_email,
                                   @Field("device_id") String device_id,
                                   @Field("current_app_version") String current_app_version,
                                   @Field("manufacturer") String manufacturer,
                                   @Field("device_model") String device_model,
                                   @Field("os_level") String os_level,
                                   @Field("os_version") String os_version,
                                   @Field("os_platform") String os_platform,
                                   @Field("app_bundle_name") String app_bundle_name);

    /**
     * Sends only the ten identity and device keys shared with getSettings and carries no other
     * value.
     */
    @FormUrlEncoded
    @POST("set_stars")
    Call<ResponseBody> setStars(@Field("id") String id,
                                @Field("verifying_code") String verifying_code,
                                @Field("device_id") String device_id,
                                @Field("current_app_version") String current_app_version,
                                @Field("manufacturer") String manufacturer,
                                @Field("device_model") String device_model,
                                @Field("os_level") String os_level,
                                @Field("os_version") String os_version,
                                @Field("os_platform") String os_platform,
                                @Field("app_bundle_name") String app_bundle_name);

    /**
     * Puts invitation_code fourth, after device_id. Retrofit percent-encodes the value as form
     * data, so the caller passes the raw text and does not escape it first.
     */
    @FormUrlEncoded
    @POST("set_invitation_code")
    Call<ResponseBody> setInvitationCode(@Field("id") String id,
                                         @Field("verifying_code") String verifying_code,
                                         @Field("device_id") String device_id,
                                         @Field("invitation_code") String invitation_code,
                                         @Field("current_app_version") String current_app_version,
                                         @Field("manufacturer") String manufacturer,
                                         @Field("device_model") String device_model,
                                         @Field("os_level") String os_level,
                                         @Field("os_version") String os_version,
                                         @Field("os_platform") String os_platform,
                                         @Field("app_bundle_name") String app_bundle_name);

    /**
     * Sends timestamp and history_type as strings after device_id, so numeric values must be
     * turned into text at the call site. Nothing here checks their format. This method carries
     * twelve fields.
     */
    @FormUrlEncoded
    @POST("get_credits_history")
    Call<ResponseBody> getCreditsHistory(@Field("id") String id,
                                         @Field("verifying_code") String verifying_code,
                                         @Field("device_id") String device_id,
                                         @Field("timestamp") String timestamp,
                                         @Field("history_type") String history_type,
                                         @Field("current_app_version") String current_app_version,
                                         @Field("manufacturer") String manufacturer,
                                         @Field("device_model") String device_model,
                                         @Field("os_level") String os_level,
                                         @Field("os_version") String os_version,
                                         @Field("os_platform") String os_platform,
                                         @Field("app_bundle_name") String app_bundle_name);

    /**
     * Sends no field holding a country. The body is the same ten keys as getSettings.
     */
    @FormUrlEncoded
    @POST("tracking_country")
    Call<ResponseBody> trackingCountry(@Field("id") String id,
                                       @Field("verifying_code") String verifying_code,
                                       @Field("device_id") String device_id,
                                       @Field("current_app_version") String current_app_version,
                                       @Field("manufacturer") String manufacturer,
                                       @Field("device_model") String device_model,
                                       @Field("os_level") String os_level,
                                       @Field("os_version") String os_version,
                                       @Field("os_platform") String os_platform,
                                       @Field("app_bundle_name") String app_bundle_name);


    /**
     * Adds type after device_id. userRegistration and redeem use the same key name, each with its
     * own value.
     */
    @FormUrlEncoded
    @POST("get_text")
    Call<ResponseBody> getText(@Field("id") String id,
                               @Field("verifying_code") String verifying_code,
                               @Field("device_id") String device_id,
                               @Field("type") String type,
                               @Field("current_app_version") String current_app_version,
                               @Field("manufacturer") String manufacturer,
                               @Field("device_model") String device_model,
                               @Field("os_level") String os_level,
                               @Field("os_version") String os_version,
                               @Field("os_platform") String os_platform,
                               @Field("app_bundle_name") String app_bundle_name);

    /**
     * Adds type and then content after device_id, in that order. Swapping the two compiles and
     * sends each value under the other key.
     */
    @FormUrlEncoded
    @POST("redeem")
    Call<ResponseBody> redeem(@Field("id") String id,
                              @Field("verifying_code") String verifying_code,
                              @Field("device_id") String device_id,
                              @Field("type") String type,
                              @Field("content") String content,
                              @Field("current_app_version") String current_app_version,
                              @Field("manufacturer") String manufacturer,
                              @Field("device_model") String device_model,
                              @Field("os_level") String os_level,
                              @Field("os_version") String os_version,
                              @Field("os_platform") String os_platform,
                              @Field("app_bundle_name") String app_bundle_name);

    /**
     * Sends the same ten keys as getSettings to its own path.
     */
    @FormUrlEncoded
    @POST("online_callback")
    Call<ResponseBody> onlineCallback(@Field("id") String id,
                                      @Field("verifying_code") String verifying_code,
                                      @Field("device_id") String device_id,
                                      @Field("current_app_version") String current_app_version,
                                      @Field("manufacturer") String manufacturer,
                                      @Field("device_model") String device_model,
                                      @Field("os_level") String os_level,
                                      @Field("os_version") String os_version,
                                      @Field("os_platform") String os_platform,
                                      @Field("app_bundle_name") String app_bundle_name);
}
