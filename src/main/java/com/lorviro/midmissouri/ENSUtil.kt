/*
 * Registers a device with a remote push endpoint by POSTing a JSON object built from the request's
 * IDs and the app's package name, through one shared Volley queue. A successful response is read
 * back into a new ENSRequestResponse. A missing field or a network error instead hands the
 * callback a shared result with empty IDs, which isError reports as a failure.
 */
package com.lorviro.midmissouri

import android.content.Context
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * Declared as var, so it can be changed before a call; it is read when each request is built.
 */
var END_POINT = "https://push-service.example/v1/fcm/registerDevice"

const val TAG = "ENS"
fun registerDevice(context : Context, request : ENSRequestResponse, callback: (ENSRequestResponse) -> Unit) {
    var request_data = HashMap<String, String>()
    // toString turns a null ID into the text "null", which is sent as is.
    request_data["deviceID"] = request.deviceID.toString()
    request_data["tokenID"] = request.tokenID.toString()
    request_data["bundleID"] = context.applicationContext.packageName
    request_data["realtimeUserID"] = request.realtimeUserID.toString()
    request_data["userID"] = request.userID.toString()

    // Shared result handed to the callback on any failure
    val errorResult = ENSRequestResponse("","","","")

    //Define the Payload with parameters
    val payload = JSONObject(request_data)

    Log.d(TAG, "Going to Register Device with: " + request)

    val onSuccessCallback = Response.Listener<JSONObject> { response ->
        val result = try {
            Log.d(TAG, "Registration Success. Response  " + response)

            // get throws for a missing key, which the catch turns into errorResult; a JSON null
            // becomes "null", which isError treats as an error.
            ENSRequestResponse(
                response.get("deviceID").toString(),
                response.get("tokenID").toString(),
                response.get("realtimeUserID").toString(),
                response.get("userID").toString()
            )
        } catch(e : Exception) {
            Log.e(TAG,  "Registration Failed. Exception: " + e);
            errorResult
        }
        callback(result)
    }

    val onFailureCallBack = Response.ErrorListener { e ->
        Log.e(TAG,  "Registration Failed. Failed to call ENS: " + e);
        callback(errorResult)
    }


    // Volley calls one of the two listeners; with zero retries the policy allows a single attempt
    // of up to 60 seconds.
    val jsonObjectRequest = JsonObjectRequest(
        Request.Method.POST, END_POINT, payload, onSuccessCallback, onFailureCallBack
    )

    // Set Timeout to 60 seconds with backoff multiplier of 1.
    jsonObjectRequest.retryPolicy = DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
    VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest)
}
