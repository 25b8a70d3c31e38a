/*
 * Screen for inviting friends: it shows the current user's invitation code and routes every button
 * through a single onClick. From there the code can be copied to the clipboard, or the rules
 * screen opened with a fixed rules text. A WeChat web-page message carrying the code can also be
 * built and sent, either to a chat or to Moments. The two share branches differ only in req.scene.
 * When UserManager.getUserInfo() is null, the shown code is empty and the share link carries the
 * literal text null.
 */
package com.synolix.walkingmoney.modules.invitefriends

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.goal.RaceRulesActivity
import com.synolix.walkwhole.wxapi.WXManager
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

class InvitefriendsActivity : BaseActivity(), View.OnClickListener {

    companion object{
        /**
         * Launches this screen from the given context with an explicit Intent and no extras.
         */
        fun startActivity(context: Context){
            val intent =  Intent(context,InvitefriendsActivity::class.java)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invitefriends)
        // All five buttons share this activity as their listener, so onClick tells them apart by
        // view id.
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(this)
        findViewById<View>(R.id.btnCopy).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnRule).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnWeixinFriends).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivWeixinMoments).setOnClickListener(this)
        val tv_invite_code = findViewById<TextView>(R.id.tv_invite_code)
        // A null user or null code leaves the TextView empty.
        tv_invite_code.text = UserManager.getUserInfo()?.invitationCode
    }

    /**
     * Replaces the base activity's status bar handling with ImmersionBar's default setup.
     */
    override fun setStatusBarColor() {
        ImmersionBar.with(this).init()
    }

    override fun onClick(v: View?) {
        // Click ids are compared against com.synolix.walkwhole.R while the layout ids come from
        // com.synolix.walkingmoney.R, so each branch only fires when both packages give the same
        // id value.
        if (v?.id == com.synolix.walkwhole.R.id.backBtn){
            finish()
        }else if (v?.id == com.synolix.walkwhole.R.id.btnCopy){
            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the code under the label InviteCode; the success toast is shown even when the
            // code is null.
            cmb.setPrimaryClip(ClipData.newPlainText("InviteCode", UserManager.getUserInfo()?.invitationCode))
            showToast(this, "复制成功")
        }else if (v?.id == com.synolix.walkwhole.R.id.btnRule){
            // The rules text is built inline with the app name inserted from string resources, and
            // passed as-is to RaceRulesActivity.
            RaceRulesActivity.startActivity(this, "1.每成功邀请一位新用户（以下或称“好友”），您可以将活动页面通过微信分享给好友，好友首次装${getString(R.string.app_name)}并成功绑定微信，则视为邀请成功，邀请者即可获得2000金币奖励；（注：邀请码为本平台为每位用户设立的独立ID号，用于邀请好友时使用，且每位用户只能填写一次邀请码）。\n" +
                    "2.每位新用户只能被邀请一次，同一微信号，同一手机号，同一设备都视为同一个用户。\n" +
                    "3.邀请奖励会自动发放至您的账户，请注意查收。\n" +
                    "4.邀请好友数量无上限，邀请越多奖励越多。\n" +
                    "5.对于存在非正常邀请行为的用户，平台将取消其参加活动的资格，并扣除相应的奖励不予结算。")
        }else if (v?.id == com.synolix.walkwhole.R.id.btnWeixinFriends){
            val webpage = WXWebpageObject()
            // The invitation code is placed into the query after the hash mark, so a missing user
            // yields code=null in the link.
            webpage.webpageUrl = "http://share.example/#/downapp?code=${UserManager.getUserInfo()?.invitationCode}"
            val msg = WXMediaMessage(webpage)
            msg.title = resources.getString(R.string.app_name)
            msg.description = "一款边走路边挣钱的软件"
            // The launcher icon is scaled to 200x200 with filtering to serve as the thumbnail;
            // setThumbImage stores it as bytes on the message, which is why the scaled bitmap can
            // be recycled right afterwards.
            val bmp = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
            val thumbBmp =
                Bitmap.createScaledBitmap(bmp, 200,200, true)
            msg.setThumbImage(thumbBmp)
            thumbBmp.recycle()
            val req = SendMessageToWX.Req()
            // The current time in milliseconds serves as the transaction id, so a later response
            // can be matched to this request.
            req.transaction = System.currentTimeMillis().toString()
            req.message = msg
            // WXSceneSession sends the message to a chat picked by the user.
            req.scene = SendMessageToWX.Req.WXSceneSession
            // If WXManager returns no api, no request is sent and the user gets no feedback.
            val api = WXManager.getRegisterWxApi(this)
            api?.sendReq(req)
        }else if (v?.id == com.synolix.walkwhole.R.id.ivWeixinMoments){
            val webpage = WXWebpageObject()
            webpage.webpageUrl = "http://share.example/#/downapp?code=${UserManager.getUserInfo()?.invitationCode}"
            val msg = WXMediaMessage(webpage)
            msg.title = resources.getString(R.string.app_name)
            msg.description = "一款边走路边挣钱的软件"
            val bmp = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
            val thumbBmp =
                Bitmap.createScaledBitmap(bmp, 200,200, true)
            msg.setThumbImage(thumbBmp)
            thumbBmp.recycle()
            val req = SendMessageToWX.Req()
            req.transaction = System.currentTimeMillis().toString()
            req.message = msg
            // Same message as the chat branch, but WXSceneTimeline posts it to Moments instead.
            req.scene = SendMessageToWX.Req.WXSceneTimeline
            val api = WXManager.getRegisterWxApi(this)
            api?.sendReq(req)
        }
    }
}
