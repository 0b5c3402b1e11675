package com.alvoto.usersnap_sdk.model

import com.google.gson.annotations.SerializedName

/**
 * "event" is "cancelled", "submitted" or anything else for an error.
 */
data class ApiResponseV1Model(
    @SerializedName("event") val event: String
)
