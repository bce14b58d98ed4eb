package com.lorviro.midmissouri

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleySingleton constructor(context: Context) {
    companion object {
        @Volatile
        private var instance: VolleySingleton? = null

        fun getInstance(context: Context) = instance ?: synchronized(this) {
            instance ?: VolleySingleton(context).also { instance = it }
        }
    }

    /**
     * The queue is created on the first addToRequestQueue call, not at construction.
     */
    private val requestQueue: RequestQueue by lazy {
        // applicationContext is key, it keeps you from leaking the
        // Activity or BroadcastReceiver if someone passes one in.
        Volley.newRequestQueue(context.applicationContext)
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        requestQueue.add(req)
    }
}
