package com.lorviro.midmissouri

class ENSRequestResponse(val deviceID : String?, val tokenID : String?, val realtimeUserID : String?, val userID : String?) {

        fun isError() : Boolean {
            // The "null" check catches nulls turned into text by
            // toString() or a JSON null in the response; an empty ID marks the shared failure
            // result.
            return deviceID.isNullOrEmpty() || deviceID == "null"
        }

        override fun toString(): String {
                return "DeviceID: " + this.deviceID + " TokenID: " + this.tokenID + " RealtimeUserID: " + this.realtimeUserID  + " UserID: " + this.userID + " - IsError: " + this.isError()
        }
}
