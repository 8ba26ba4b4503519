/*
 * Retrofit service with one form-encoded POST to the relative path "messages". Each parameter
 * becomes a form field, including a template name and a variables field, and the raw response body
 * is returned unparsed.
 */
package com.drasaren.drasaren_commercial;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MailGunApi {
        @FormUrlEncoded
        @POST("messages")
        Call<ResponseBody> sendEmail(@Field("from") String senderEmail,
                                     @Field("to") String receiverEmail,
                                     @Field("subject") String emailSubject,
                                     @Field("text") String emailBody,
                                     @Field("template") String template,
                                     @Field("h:X-Mailgun-Variables") String variables);

}
