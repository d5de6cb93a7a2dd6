package dialog

/* Stand-in for the host app's sign-in dialog listener. */
interface LoginDialogListener {
    fun cancel()
    fun onLoggedIn()
    fun onDismiss()
}
