/*
 * Routes view events to the activity: cancel is forwarded, and a tapped view's text is copied to
 * the system clipboard.
 */
package com.gartaria.android.routerconnect

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context.CLIPBOARD_SERVICE
import android.util.Log
import android.view.View
import android.widget.TextView

class EventHandler(val mainActivity: MainActivity) {

  fun onCancel(view: View) {
    mainActivity.onCancel()
  }

  fun copyWepKey(view:View){
    try{
      // A view that isn't a TextView throws here; the catch below logs it and copies nothing.
      val text = (view as TextView).text.toString()
      with (mainActivity.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager) {
        val clip = ClipData.newPlainText("Key copied!",text)
        this.setPrimaryClip(clip)
      }
    }catch(e:Throwable){
      Log.w("MainActivity","Cannot copy to clipboard", e)
    }

  }
}
