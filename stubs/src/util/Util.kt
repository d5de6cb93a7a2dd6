/*
 * Starts activities for navigation and links, and shows short toasts.
 */
package util

/* Stand-ins for the host app's navigation, toast and link helpers. */

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import java.io.Serializable

object Navigator {
    fun open(activity: Activity, target: Class<*>, extra: Serializable? = null) {
        activity.startActivity(Intent(activity, target).putExtra("extra", extra))
    }
}

object Toaster {
    fun show(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

object UrlOpener {
    fun open(url: String?, activity: Activity) {
        if (!url.isNullOrEmpty()) activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
