package com.vod.ui.activity

import android.app.Activity

/* Stand-ins for the host app's VOD screens that the home row opens. */
class VodDetailsActivity : Activity()
class VodCategoryActivity : Activity()
class TopicActivity : Activity()
class TopicMoreActivity : Activity()
