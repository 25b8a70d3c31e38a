/*
 * Base activity that sets up the shared pieces its subclasses use: a sound player, a status bar
 * style, one reusable loading dialog, one cached toast and the app update flow. onCreate must run
 * before playCoinSound, since it creates the sound player and its list. The update flow shows a
 * dialog whose update button starts the APK download. Its cancel button ends the process when the
 * update is mandatory.
 */
package com.synolix.walkingmoney

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.gyf.barlibrary.ImmersionBar
import com.synolix.walkingmoney.common.sound.BeatBox
import com.synolix.walkingmoney.common.sound.Sound
import com.synolix.walkingmoney.modules.home.alert.ApkProgressDialogFragment.ApkProgressDialogBuilder
import com.synolix.walkingmoney.modules.home.alert.MUpDateDialogFragment
import org.greenrobot.eventbus.EventBus

open class BaseActivity : AppCompatActivity() {
    lateinit var beatBox: BeatBox
    lateinit var soundList: List<Sound>
    /** 记录处理数据的对话框  */
    private var mProgressDialog: ProgressDialog? = null

    /** 缓存的Toast  */
    private var sToast: Toast? = null

    /**
     * 是否已经显示了对话框
     */
    private var mHasShowDialog = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the first loaded sound is played later, so the list needs at least one entry.
        beatBox = BeatBox(this)
        soundList = beatBox.sounds
        setStatusBarColor()
    }

    open fun playCoinSound() {
        beatBox.play(soundList[0])
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from the default EventBus and dismisses any open dialog before the activity
        // goes away.
        EventBus.getDefault().unregister(this)
        ImmersionBar.with(this).destroy()
        mProgressDialog?.dismiss()
    }

    open fun setStatusBarColor() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init()
    }

    open fun showLoadingDialog(hint: String?) {
        // One dialog is created lazily and reused; each later call only changes its message and
        // shows it again.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        }
        mProgressDialog?.setMessage(hint)
        mProgressDialog?.setCancelable(true)
        mProgressDialog?.show()
        // Set here so hideLoadingDialog dismisses the dialog only once and does nothing before the
        // first show.
        mHasShowDialog = true
    }

    open fun hideLoadingDialog() {
        if (mProgressDialog != null && mHasShowDialog) {
            mProgressDialog?.dismiss()
            mHasShowDialog = false
        }
    }

    /**
     * 显示短时间的Toast
     *
     * @param context 为null时使用已缓存的Toast
     * @param msg     要显示的消息内容
     */
    open fun showToast(context: Context?, msg: String) {
        showToast(context, msg, Toast.LENGTH_SHORT)
    }

    /**
     * 显示Toast
     *
     * @param context  为null时使用已缓存的Toast
     * @param msg      要显示的消息内容
     * @param duration 显示时长，参照[Toast#LENGTH_LONG]、[Toast#LENGTH_SHORT]，也可自定义
     */
    open fun showToast(context: Context?, msg: String, duration: Int) {
        // A null context yields the last cached toast, which is still null if no context was ever
        // passed, so the message is only logged.
        val toast = getToast(context)
        if (toast != null) {
            toast.duration = duration
            toast.setText(msg)
            toast.show()
        } else {
            Log.i("TToast", "toast msg: $msg")
        }
    }

    /**
     * 获取Toast对象并缓存，方便后期使用
     *
     * @param context 为null时返回已缓存的Toast
     * @return Toast对象
     */
    private fun getToast(context: Context?): Toast? {
        return if (context == null) {
            sToast
        } else {
            // Each non-null context builds a fresh toast from the application context and replaces
            // the cached one.
            sToast = Toast.makeText(context.applicationContext, "", Toast.LENGTH_SHORT)
            sToast
        }
    }

    protected var apkDownloadUrl: String? = null

    protected var isMustUpdate = false

    var isShowUpdate = false

    protected open fun newUpDateFragmentDailog(msg: String, state: Int) {
        // Returns without showing anything once the fragment manager is destroyed.
        if (supportFragmentManager.isDestroyed) {
            return
        }
        val mUpDateDialogFragment = MUpDateDialogFragment(this, state, msg)
        mUpDateDialogFragment.setOwnerActivity(this)
        // The lambda reads apkDownloadUrl when the button is clicked, so a subclass must set it
        // before that.
        mUpDateDialogFragment.setUpdateClickedListener { downLoadApk(apkDownloadUrl) }
        mUpDateDialogFragment.setCancelClickedListener {
            isShowUpdate = false
            // State 2 is the mandatory case, so cancelling finishes the activity and kills the
            // process.
            if (state == 2) {
                finish()
                Process.killProcess(Process.myPid())
            }
        }
        mUpDateDialogFragment.show()
        //判断升级状态
        if (state == 2) {
            showToast(this, "请先完成升级，否则可能无法正常使用", Toast.LENGTH_SHORT)
            // This flag is passed to the download dialog builder in downLoadApk.
            isMustUpdate = true
        } else {
            isMustUpdate = false
        }
        isShowUpdate = true
    }

    protected open fun downLoadApk(downloadUrl: String?) {

        val ft = supportFragmentManager.beginTransaction()
        // Each call starts a new fragment transaction and hands it to the builder.
        val builder: ApkProgressDialogBuilder = ApkProgressDialogBuilder(isMustUpdate, downloadUrl)
        builder.build(ft)
    }
}
