/*
 * Shows the about screen. A back button closes it, and two rows open the privacy and introduction
 * screens. A fixed version label is shown. Another row logs an analytics event and then tries to
 * launch QQ to join a group. The join sends an implicit intent whose URI carries the group key,
 * and if no app can take it, a toast asks the user to install QQ instead of crashing.
 */
package com.talrovel.skipsplashscreen.screen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.umeng.analytics.MobclickAgent
import com.talrovel.skipsplashscreen.R
import com.talrovel.skipsplashscreen.ToastUtil

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        initViews()
    }

    private fun initViews() {
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            this.finish()
        }
        this.findViewById<LinearLayout>(R.id.ll_privacy).setOnClickListener {
            startActivity(Intent(this, PrivacyActivity::class.java))
        }
        this.findViewById<LinearLayout>(R.id.ll_introduce).setOnClickListener {
            startActivity(Intent(this, IntroduceActivity::class.java))
        }
        this.findViewById<TextView>(R.id.tv_version_name).setText("1.1.6")
        findViewById<LinearLayout>(R.id.ll_qq).setOnClickListener {
            openQQQun()
        }
    }

    private fun openQQQun() {
        // The event is logged before the launch attempt, so it counts taps rather than successful
        // joins.
        MobclickAgent.onEvent(this, "click_qq_group")
        joinQQGroup("YOUR_QQ_GROUP_KEY")
    }

    /****************
     *
     * 发起添加群流程
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     */
    fun joinQQGroup(key: String): Boolean {
        val intent = Intent()
        // The key is appended unescaped at the end of the URI, so it must already be URL-safe. No
        // package is set, so the system picks whichever app handles the scheme.
        intent.data = Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D$key")
        // startActivity throws when no installed app handles this URI. Catching Exception turns
        // that into a false result plus a toast.
        return try {
            startActivity(intent)
            true
        } catch (e: Exception) {
            // 未安装手Q或安装的版本不支持
            ToastUtil.showToast(getString(R.string.install_qq), this)
            false
        }
    }
}
