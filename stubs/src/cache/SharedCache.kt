package cache

/* Stand-in for the host app's in-memory cache. */
object SharedCache {
    private val values = HashMap<String, Any?>()

    fun get(key: String): Any? = values[key]
}
