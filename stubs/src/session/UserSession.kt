package session

/* Stand-in for the host app's signed-in user. */
object UserSession {
    var uid: String = ""
    var userInfo: UserInfo? = null

    class UserInfo(var restrictedStatus: String?)
}
