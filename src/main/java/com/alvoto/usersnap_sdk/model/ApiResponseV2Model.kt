/*
 * Message shape sent by the page: an event name plus optional data.
 */
package com.alvoto.usersnap_sdk.model

import com.google.gson.annotations.SerializedName

data class ApiResponseV2Model(
    @SerializedName("event") val event: String,
    val data: ResponseData?
)
