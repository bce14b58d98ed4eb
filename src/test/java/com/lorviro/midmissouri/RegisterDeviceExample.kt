/*
 * Runs one registration against a live endpoint, with the endpoint property overriding the
 * localhost default. The ids property must hold four comma-separated IDs in device, token,
 * realtime user and user order.
 */
package com.lorviro.midmissouri

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Plays the app's part; see the README.
@RunWith(RobolectricTestRunner::class)
class RegisterDeviceExample {
    @Test fun register() {
        END_POINT = System.getProperty("endpoint") ?: "http://localhost:8080/v1/fcm/registerDevice"
        val ids = System.getProperty("ids").split(",")
        var result: ENSRequestResponse? = null
        registerDevice(RuntimeEnvironment.getApplication(), ENSRequestResponse(ids[0], ids[1], ids[2], ids[3])) { result = it }
        // No timeout: it loops until the callback sets result.
        while (result == null) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println(result)
    }
}
