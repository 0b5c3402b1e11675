/*
 * Has no fields, so parsing it records only whether data was present.
 */
package com.alvoto.usersnap_sdk.model

class ResponseData
