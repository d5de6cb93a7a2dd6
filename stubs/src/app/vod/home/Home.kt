package app.vod.home

/* Stand-ins for the host app's home screen types that RecommendViewHolder uses. */

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.request.result.ChildColumn
import com.request.result.ContentList
import dialog.LoginDialogListener
import model.HomeVodExtra
import java.io.Serializable

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(adapter: HomeVodAdapter, context: Context, data: HomeVodExtra, position: Int, recyclerView: RecyclerView)
}

/** The host's home adapter: its screen, its column, and what it does when focus leaves the top row. */
class HomeVodAdapter(val hostActivity: Activity, val columnId: String, private val topEdge: Runnable) {
    fun onTopEdge() = topEdge.run()
}

data class TopicExtras(val column: ChildColumn, val streamUrl: String) : Serializable
data class TopicMoreExtras(val streamUrl: String) : Serializable
data class DetailsExtras(val contentList: ContentList, val columnId: String, val streamUrl: String) : Serializable
data class CategoryExtras(val contentId: String, val title: String, val isRestricted: Boolean,
                          val columnId: String, val streamUrl: String, val columnAlias: String?) : Serializable

/** What the host does once a sign-in that a restricted column asked for ends. */
class LoginCallback(val activity: AppCompatActivity, val holder: RecommendViewHolder, val contentList: ContentList,
                    val columnId: String, val streamUrl: String) : LoginDialogListener {
    override fun cancel() {}
    override fun onLoggedIn() {}
    override fun onDismiss() {}
}
