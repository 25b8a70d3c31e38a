/*
 * Shows an activity-rules screen. onCreate sets the layout, makes the toolbar close the screen,
 * and sets a fixed title. It then fills the main text view with text passed in through the
 * RACERULES extra, or with built-in rules text when no such text is given. The built-in text
 * embeds the two per-entrant coin figures and the app name. The two companion launchers differ
 * only in whether they attach that extra.
 */
package com.synolix.walkingmoney.modules.goal

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.SingleTopIntent

class RaceRulesActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key for optional rules text; onCreate reads it back with getStringExtra.
         */
        const val RACERULES = "RaceRules"
        fun startActivity(context: Context) {
            context.startActivity(SingleTopIntent(context, RaceRulesActivity::class.java))
        }

        /**
         * Launcher that carries custom text; a null or blank txt still ends up showing the
         * built-in rules.
         */
        fun startActivity(context: Context, txt: String) {
            val intent = SingleTopIntent(context, RaceRulesActivity::class.java)
            intent.putExtra(RACERULES, txt)
            context.startActivity(intent)
        }
    }


    /**
     * Per-entrant coin amounts inserted into the built-in text; onCreate assigns 3000 and 10000
     * before the string is built, so those are the figures shown.
     */
    private var firstStep: Int = 0
    private var secondStep: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lucky_draw_rules)
        firstStep = 3000
        secondStep = 10000

        // The toolbar acts as the action bar with its own title hidden, so the visible title comes
        // only from toolbarTitle.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        var title = findViewById<TextView>(R.id.toolbarTitle)
        title.text="活动规则"

        val txt = intent.getStringExtra(RACERULES)
        // isNullOrBlank covers a missing extra as well as empty or whitespace-only text, all of
        // which fall back to the built-in rules.
        if (!txt.isNullOrBlank()){
            var textView = findViewById<TextView>(R.id.textView)
            textView.text = txt
        }else{
            var textView = findViewById<TextView>(R.id.textView)
            textView.text =
                "一、比赛规则\n" + "第一步：有多达标赛可供选择，可同时参加多个，包括3000步(免费报名）和10000步的打卡活动，此打卡只计算用户走的步数；\n" +
                        "(1) 3000步：红包总额=报名人数x${firstStep}金币\n" +
                        "(2) 10000步：红包总额=报名人数x${secondStep}金币\n" +
                        "第二步：次日00:00-23:59（北京时间)完成目标步数，回到活动首页同步数据提交成绩；\n" +
                        "第三步：报名人数越多，红包金额越大，活动结束后，打卡成功用户平分奖金池金币。\n" +
                        "二、公平竞赛，严打作弊\n" + "1. 每场比赛的判定结果，由平台根据比赛结束前(当期比赛最后一日的23:59:59)，服务器后台获取的用户步数来判定。步数在用户进入活动页面时获取，该步数会显示在当期比赛详情页；\n" +
                        "2. 步数达标赛提倡公平竞赛，凡是被平台算法判定为作弊行为的用户将取消所在场次的比赛资格；\n" +
                        "3. 被平台判定为作弊行为的用户处罚规则：第一次封号3天、第二次封号7天、第三次永久封号。\n" +
                        "三、注意事项\n" + "1. 同一账号只记录最后同步设备的步数，请勿使用不同设备来回切换，否则可能导致无法准确记步；\n" +
                        "2. 用户报名成功即表示对平台的判定结果表示认可，不再对该结果进行任何形式抗辩；\n" +
                        "3. 步数达标赛奖金将于比赛结束后一个工作日内发放到用户账户中，请在活动页面相应达标赛“参赛记录”中查看。\n" +
                        "4. 请务必在每天24点前进入达标赛页面同步最终步数。\n" +
                        "\n" + "本活动最终解释权归${resources.getString(R.string.app_name)}APP所有。\n"
        }



    }

}
