package com.synolix.walkingmoney.modules.home.alert

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.synolix.walkingmoney.R

import java.io.File

/**
 * 下载新版本安装包并显示进度；强制升级时不能取消
 */
class ApkProgressDialogFragment : DialogFragment() {

    private var isMustUpdate = false
    private var downloadUrl: String? = null
    private var apkFile: File? = null
    private var downloadTask: BaseDownloadTask? = null
    private var isCompleted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isMustUpdate = arguments?.getBoolean(ARG_MUST_UPDATE) ?: false
        downloadUrl = arguments?.getString(ARG_DOWNLOAD_URL)
        isCancelable = !isMustUpdate
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_apk_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cancelButton = view.findViewById<Button>(R.id.cancelButton)
        cancelButton.visibility = if (isMustUpdate) View.GONE else View.VISIBLE
        cancelButton.setOnClickListener {
            downloadTask?.pause()
            dismissAllowingStateLoss()
        }
        view.findViewById<Button>(R.id.actionButton).setOnClickListener {
            if (isCompleted) {
                installApk()
            } else {
                startDownload()
            }
        }
        startDownload()
    }

    private fun startDownload() {
        val url = downloadUrl
        val view = view ?: return
        if (url.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.progressText).text = "下载地址无效"
            return
        }
        val root = requireContext().getExternalFilesDir(null) ?: requireContext().filesDir
        // 每个下载地址一个文件，旧文件先删掉，保证拿到地址上现在的安装包
        val file = File(File(root, "walkingmoney"), FileDownloadUtils.generateFileName(url) + ".apk")
        file.delete()
        apkFile = file
        view.findViewById<Button>(R.id.actionButton).visibility = View.GONE
        view.findViewById<TextView>(R.id.progressText).text = "0%"

        downloadTask = FileDownloader.getImpl().create(url)
            .setPath(file.absolutePath)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    showProgress(soFarBytes.toLong(), totalBytes.toLong())
                }

                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    showProgress(soFarBytes.toLong(), totalBytes.toLong())
                }

                override fun completed(task: BaseDownloadTask) {
                    isCompleted = true
                    val v = this@ApkProgressDialogFragment.view ?: return
                    v.findViewById<ProgressBar>(R.id.progressBar).progress = 100
                    v.findViewById<TextView>(R.id.progressText).text = "下载完成"
                    v.findViewById<Button>(R.id.actionButton).apply {
                        text = "立即安装"
                        visibility = View.VISIBLE
                    }
                    installApk()
                }

                override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                }

                override fun error(task: BaseDownloadTask, e: Throwable) {
                    val v = this@ApkProgressDialogFragment.view ?: return
                    v.findViewById<TextView>(R.id.progressText).text = "下载失败"
                    v.findViewById<Button>(R.id.actionButton).apply {
                        text = "重新下载"
                        visibility = View.VISIBLE
                    }
                }

                override fun warn(task: BaseDownloadTask) {
                }
            })
        downloadTask?.start()
    }

    private fun showProgress(soFarBytes: Long, totalBytes: Long) {
        val v = view ?: return
        val percent = if (totalBytes > 0) (soFarBytes * 100 / totalBytes).toInt() else 0
        v.findViewById<ProgressBar>(R.id.progressBar).progress = percent
        v.findViewById<TextView>(R.id.progressText).text = "$percent%"
    }

    private fun installApk() {
        val file = apkFile ?: return
        val context = context ?: return
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // 7.0 起只能通过 FileProvider 把安装包交给安装程序
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            } else {
                Uri.fromFile(file)
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "无法打开安装程序", Toast.LENGTH_SHORT).show()
        }
    }

    class ApkProgressDialogBuilder(private val isMustUpdate: Boolean, private val downloadUrl: String?) {
        fun build(ft: FragmentTransaction): ApkProgressDialogFragment {
            val fragment = ApkProgressDialogFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(ARG_MUST_UPDATE, isMustUpdate)
                putString(ARG_DOWNLOAD_URL, downloadUrl)
            }
            fragment.show(ft, TAG)
            return fragment
        }
    }

    companion object {
        const val TAG = "ApkProgressDialogFragment"
        private const val ARG_MUST_UPDATE = "ARG_MUST_UPDATE"
        private const val ARG_DOWNLOAD_URL = "ARG_DOWNLOAD_URL"
    }
}
