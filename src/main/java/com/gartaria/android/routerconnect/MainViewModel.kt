/*
 * Holds the screen's observable state as LiveData fields, which reset() returns to idle values.
 */
package com.gartaria.android.routerconnect

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class MainViewModel : ViewModel() {
    var ssid = MutableLiveData<String>()
    var wepKey = MutableLiveData<String>()
    var loading = MutableLiveData<Boolean>()

    var error = MutableLiveData<Throwable>()
    var feedback = MutableLiveData<String>()
    var waitingForNfcTap = MutableLiveData<Boolean>()

    /**
     * Uses setValue, which LiveData allows only on the main thread; error becomes null while the
     * text fields become empty strings.
     */
    fun reset() {
        loading.value = false
        error.value = null
        ssid.value = ""
        wepKey.value = ""
        feedback.value = ""
        waitingForNfcTap.value = false
    }
}
