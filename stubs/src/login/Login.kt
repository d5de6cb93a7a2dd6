package login

/* Stand-ins for the host app's sign-in service (not rebuilt): it keeps the last request and shows no dialog. */

import androidx.fragment.app.FragmentManager
import dialog.LoginDialogListener

object LoginState {
    var token: String? = null
}

class LoginDialogManager private constructor() {
    var pending: LoginDialogListener? = null
        private set

    fun requestLogin(manager: FragmentManager, listener: LoginDialogListener) { pending = listener }

    fun showLoginDialog(manager: FragmentManager, listener: LoginDialogListener) { pending = listener }

    companion object {
        private val instance = LoginDialogManager()

        @JvmStatic fun getInstance() = instance
    }
}
