/*
 * Fills a home-screen row of four recommendation posters and decides what each poster opens when
 * clicked. bind sets the up-key handling on the first two posters, then either hides all four or
 * passes the recommend list to bindRecommends. bindRecommends fills posters by index and hides any
 * poster with no item. Each filled poster gets a click listener that reads the poster's
 * contentList and builds a tracking id from the user id, column id and poster position. It then
 * opens a details, topic, topic-more or category page, or a URL, and restricted content goes
 * through a login step first.
 */
package app.vod.home

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.request.result.ChildColumn
import com.request.result.ContentList
import com.request.result.RecommendList
import com.vod.R
import com.vod.ui.activity.TopicActivity
import com.vod.ui.activity.TopicMoreActivity
import com.vod.ui.activity.VodCategoryActivity
import com.vod.ui.activity.VodDetailsActivity
import com.vod.view.PosterView
import com.tordemex.adamantium.ui.PanelTouchNavigation
import session.UserSession
import dialog.LoginDialogListener
import login.LoginDialogManager
import login.LoginState
import cache.SharedCache
import model.HomeVodExtra
import util.Navigator
import util.Toaster
import util.UrlOpener

/**
 * Open so subclasses can override bindRecommends, and they reach the third poster through
 * getThirdPoster.
 */
open class RecommendViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val posterRecommend1: PosterView = itemView.findViewById(R.id.mRecommend01)
    private val posterRecommend2: PosterView = itemView.findViewById(R.id.mRecommend02)
    private val posterRecommend3: PosterView = itemView.findViewById(R.id.mRecommend03)
    private val posterRecommend4: PosterView = itemView.findViewById(R.id.mRecommend04)

    /**
     * setOnKeyListener keeps one listener per view, so rebinding replaces the earlier handlers
     * instead of adding more. A hidden row hides all four posters and never reads recommendList.
     */
    override fun bind(adapter: HomeVodAdapter, context: Context, data: HomeVodExtra, position: Int, recyclerView: RecyclerView) {
        posterRecommend1.setOnKeyListener { view, keyCode, event ->
            onDpadDownKeyLeft(adapter, view, keyCode, event)
        }
        posterRecommend2.setOnKeyListener { view, keyCode, event ->
            onDpadDownKeyRight(adapter, view, keyCode, event)
        }
        if (data.isHidden) {
            posterRecommend1.hide()
            posterRecommend2.hide()
            posterRecommend3.hide()
            posterRecommend4.hide()
        } else {
            bindRecommends(adapter, data, data.recommendList)
        }
    }

    /**
     * Up presses on the first poster are always consumed, so focus cannot leave the row upward by
     * default navigation, and only the first press tells the adapter it reached the top edge.
     * Other keys and key-up events return false and keep their default handling.
     */
    private fun onDpadDownKeyLeft(adapter: HomeVodAdapter, v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (event.repeatCount == 0) {
                        adapter.onTopEdge()
                    }
                    return true // Swallow key repeats; notify only on the first press
                }
            }
        }
        return false
    }

    /**
     * Same up-key rule as onDpadDownKeyLeft, attached to the second poster.
     */
    private fun onDpadDownKeyRight(adapter: HomeVodAdapter, v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (event.repeatCount == 0) {
                        adapter.onTopEdge()
                    }
                    return true // Swallow key repeats; notify only on the first press
                }
            }
        }
        return false
    }

    /**
     * A null list counts as size 0. Slot n is filled only when size >= n, so a two-item list fills
     * posters 1 and 2 and hides 3 and 4. Each element is cast to RecommendList, and any other
     * element type throws ClassCastException. Slot numbers are passed 1-based to bindPosterClick.
     */
    open fun bindRecommends(adapter: HomeVodAdapter, data: HomeVodExtra, list: List<*>?) {
        val size = list?.size ?: 0

        if (size < 1) {
            posterRecommend1.hide()
        } else {
            posterRecommend1.rcmbData = list!![0] as RecommendList
            bindPosterClick(adapter, 1, posterRecommend1, data, list[0] as RecommendList)
        }

        if (size < 2) {
            posterRecommend2.hide()
        } else {
            posterRecommend2.rcmbData = list!![1] as RecommendList
            bindPosterClick(adapter, 2, posterRecommend2, data, list[1] as RecommendList)
        }

        if (size < 3) {
            posterRecommend3.hide()
        } else {
            posterRecommend3.rcmbData = list!![2] as RecommendList
            bindPosterClick(adapter, 3, posterRecommend3, data, list[2] as RecommendList)
        }

        if (size < 4) {
            posterRecommend4.hide()
        } else {
            posterRecommend4.rcmbData = list!![3] as RecommendList
            bindPosterClick(adapter, 4, posterRecommend4, data, list[3] as RecommendList)
        }
    }

    protected fun getThirdPoster(): PosterView {
        return posterRecommend3
    }

    /**
     * The listener checks data.isHidden when the click happens, not when it is bound, so a later
     * change to the same data object takes effect without rebinding.
     */
    fun bindPosterClick(adapter: HomeVodAdapter, position: Int, posterView: PosterView, data: HomeVodExtra, recommendItem: RecommendList) {
        posterView.setOnClickListener {
            if (PanelTouchNavigation.suppressClick(posterView)) {
                return@setOnClickListener
            }
            if (data.isHidden) {
                return@setOnClickListener
            }
            val contentList = posterView.contentList
            if (contentList == null) return@setOnClickListener
            // The host must be an AppCompatActivity, because the login dialogs need its
            // supportFragmentManager. Any other host makes this cast throw.
            val activity = adapter.hostActivity as AppCompatActivity
            val columnId = adapter.columnId
            // Position is 1-based, so the id ends in 01 to 04.
            val trackingId = buildTrackingId(adapter, position)
            // Types "0" and "1" open details, "3" opens a column-like target and "4" opens a URL.
            // Any other type, including null, does nothing.
            when (contentList.type) {
                "0", "1" -> {
                    openDetailsPage(activity, contentList, columnId, trackingId)
                }
                "3" -> {
                    // With no userInfo the status check fails, so the user sees the restriction
                    // toast instead of the login step.
                    val isRestricted = "1" == contentList.restricted
                    if (isRestricted) {
                        if (UserSession.userInfo?.restrictedStatus == "1") {
                            checkLoginThenOpen(activity, contentList, columnId, trackingId + "/" + (contentList.columnAlias ?: ""))
                        } else {
                            Toaster.show(activity, activity.resources.getString(R.string.adult_zones_tip))
                        }
                    } else if ("1" == contentList.specialFlag && TextUtils.isDigitsOnly(contentList.contentId)) {
                        // If the cached root special column has the same id as this content, the
                        // topic-more page opens instead of a single topic.
                        val saved = SharedCache.get("Special_root") as? ChildColumn
                        if (saved != null && contentList.contentId.toInt() == saved.id) {
                            openTopicMorePage(activity, trackingId + "/" + (contentList.columnAlias ?: ""))
                            return@setOnClickListener
                        }
                        // The content name serves as both the column name and its alias, with an
                        // empty name when it is null.
                        val column = ChildColumn().apply {
                            name = contentList.name ?: ""
                            id = contentList.contentId.toInt()
                            alias = contentList.name
                            posterList = contentList.posterList
                        }
                        openTopicPage(activity, column, "${trackingId}_special/${contentList.columnAlias ?: ""}")
                    } else {
                        // Plain columns open the category page with isRestricted false.
                        startCategoryActivity(activity, contentList.contentId,
                            columnId, contentList.name ?: "",
                            trackingId + "/" + (contentList.columnAlias ?: ""),
                            contentList.columnAlias ?: "", false)
                    }
                }
                "4" -> {
                    // The content's url is handed to UrlOpener with the activity.
                    UrlOpener.open(contentList.url, activity)
                }
            }
        }
    }

    /**
     * A null column opens nothing.
     */
    private fun openTopicPage(activity: Activity, column: ChildColumn?, streamUrl: String) {
        if (column != null) Navigator.open(activity, TopicActivity::class.java, extra = TopicExtras(column, streamUrl))
    }

    private fun openTopicMorePage(activity: Activity, streamUrl: String) {
        // Without a cached root column nothing opens.
        if (SharedCache.get("Special_root") == null) return
        Navigator.open(activity, TopicMoreActivity::class.java, extra = TopicMoreExtras(streamUrl))
    }

    /**
     * Without a token the login request gets a LoginCallback that holds this holder and the
     * content. With a token a login dialog is shown instead, and only its onLoggedIn continues to
     * the category page.
     */
    private fun checkLoginThenOpen(activity: AppCompatActivity, contentList: ContentList, columnId: String, streamUrl: String) {
        if (TextUtils.isEmpty(LoginState.token)) {
            LoginDialogManager.getInstance().requestLogin(activity.supportFragmentManager,
                LoginCallback(activity, this, contentList, columnId, streamUrl))
        } else {
            LoginDialogManager.getInstance().showLoginDialog(activity.supportFragmentManager,
                object : LoginDialogListener {
                    override fun cancel() {}

                    // Marked restricted (true), unlike the plain category path.
                    override fun onLoggedIn() {
                        startCategoryActivity(activity, contentList.contentId, columnId, contentList.name ?: "", streamUrl, contentList.columnAlias ?: "", true)
                    }

                    override fun onDismiss() {}
                })
        }
    }

    private fun openDetailsPage(activity: Activity, contentList: ContentList, columnId: String, streamUrl: String) {
        Navigator.open(activity, VodDetailsActivity::class.java, extra = DetailsExtras(contentList, columnId, streamUrl))
    }

    /**
     * %02d zero-pads the position, so uid "u9", column "12" and position 3 give "u9_1203". A null
     * uid or columnId formats as the text "null".
     */
    private fun buildTrackingId(adapter: HomeVodAdapter, position: Int): String {
        return String.format("%s_%s%02d", UserSession.uid, adapter.columnId, position)
    }

    /**
     * CategoryExtras takes its arguments in a different order from this method: contentId, title,
     * isRestricted, columnId, streamUrl, columnAlias.
     */
    private fun startCategoryActivity(activity: Activity, contentId: String, columnId: String, title: String, streamUrl: String, columnAlias: String?, isRestricted: Boolean) {
        Navigator.open(activity, VodCategoryActivity::class.java,
            extra = CategoryExtras(contentId, title, isRestricted, columnId, streamUrl, columnAlias))
    }
}
