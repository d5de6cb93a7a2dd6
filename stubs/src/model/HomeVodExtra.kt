package model

/* Stand-in for the host app's home row data. */
class HomeVodExtra(val isHidden: Boolean, val recommendList: List<*>?)
