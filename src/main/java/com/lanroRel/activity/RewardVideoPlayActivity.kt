/*
 * Finishes itself as soon as it is created. Its reward ad getter always returns null, so nothing
 * is played.
 */
package com.lanroRel.activity

import android.app.Activity
import android.os.Bundle
import app.ads2.RewardAd

class RewardVideoPlayActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 没有可播放的激励视频，直接关闭
        rewardAd
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    companion object{
        /**
         * The getter runs on each read and yields null every time.
         */
        val rewardAd: RewardAd?
            get() {
                return null
            }

    }
}
