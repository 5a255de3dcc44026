/*
 * Holds session helpers shared by the whole process: logout finishes every activity tracked by
 * MyApplication, opens the login screen and blanks the stored user fields in Paper. A flag records
 * whether the update dialog has been shown, and showUpdateDialog posts a task to the top
 * activity's UI thread that shows the dialog and then sets that flag.
 */
package cn.lansabex.hyt_android.base

import android.content.Context
import android.content.Intent
import cn.lansabex.hyt_android.model.UpdateModel
import cn.lansabex.hyt_android.ui.login.LoginActivity
import cn.lansabex.hyt_android.widget.UpdateDialog
import io.paperdb.Paper

class AppSession {

    companion object SessionHelper {
        /**
         * Kept in memory only, so it starts as false again in a new process.
         */
        private var updateDialogShown = false

        fun logout(context: Context) {
            for (i in MyApplication.activities.iterator()) {
                i.finish()
            }
            context.startActivity(Intent(context, LoginActivity::class.java))
            Paper.book().write("token", "")
            Paper.book().write("id", "")
            Paper.book().write("name", "")
            Paper.book().write("avatar", "")
            Paper.book().write("mobile", "")
        }

        fun isUpdateDialogShown(): Boolean {
            return updateDialogShown
        }

        fun setUpdateDialogShown(shown: Boolean) {
            updateDialogShown = shown
        }

        fun showUpdateDialog(context: Context, updateModel: UpdateModel) {
            // Throws when no activity is tracked, since getTopActivity calls last() on the list.
            MyApplication.getTopActivity().runOnUiThread(UpdateDialogTask(context, updateModel))
        }

        private class UpdateDialogTask(private val context: Context, private val updateModel: UpdateModel) : Runnable {
            override fun run() {
                val dialog = UpdateDialog(context, updateModel)
                dialog.create()
                dialog.show()
                AppSession.setUpdateDialogShown(true)
            }
        }
    }
}
