/*
 * A Retrofit interface whose implementation Retrofit generates at runtime. Each call returns an
 * RxJava Observable that emits the raw response body for the caller to parse. Every method takes
 * the Authorization header value as its first argument.
 */
package com.cymevik.scoop.services;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The backend's Stripe endpoints, relative to ApiClient's base URL. Each answers the raw body.
 */
public interface HttpService {
    @FormUrlEncoded
    @POST("customers")
    Observable<ResponseBody> createCustomer(@Header("Authorization") String authorization, @Field("name") String name, @Field("email") String email);

    @FormUrlEncoded
    @POST("ephemeral-keys")
    Observable<ResponseBody> createEphemeralKey(@Header("Authorization") String authorization, @Field("api_version") String apiVersion, @Field("customer_id") String customerId);

    @FormUrlEncoded
    @POST("payment-intents")
    Observable<ResponseBody> createPaymentIntent(@Header("Authorization") String authorization, @Field("amount") String amount,
            @Field("capture_method") String captureMethod, @Field("currency") String currency, @Field("customer_id") String customerId,
            @Field("description") String description, @Field("uid") String uid, @Field("email") String email,
            @Field("statement_descriptor_suffix") String statementDescriptorSuffix, @Field("ride_id") String rideId);

    /**
     * There are no fields here, so the call is not form-encoded; the payment intent id is
     * substituted into the path.
     */
    @POST("payment-intents/{id}/capture")
    Observable<ResponseBody> captureCharge(@Header("Authorization") String authorization, @Path("id") String paymentIntentId);
}
