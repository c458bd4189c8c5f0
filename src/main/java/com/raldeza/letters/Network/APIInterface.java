/*
 * Declares two Retrofit GET calls: one fetches ad data from a caller-supplied full URL with
 * headers and a package query, and the other requests is_valid against the base URL.
 */
package com.raldeza.letters.Network;

import com.raldeza.letters.Model.Ad;
import com.raldeza.letters.Model.CheckIP;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIInterface {


    @GET
    Call<Ad> getAdInfo(@Url String url, @HeaderMap Map<String, String> headers, @Query("package") String pkgName);

    @GET("is_valid")
    Call<CheckIP> checkIpValid();

}
