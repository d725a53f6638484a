/*
 * Polls a shared payment flag once per second on a Timer thread and posts retry requests through
 * an Android Handler. While PayConfig.requstOk is not 1, ticks 2, 4, 6 and 9 send EXCUTE_AGAIN,
 * and tick 11 reports a timeout through OnPayListening and cancels the timer.
 */
package com.zf.util;

import android.os.Handler;

import com.zf.config.PayConfig;

import java.util.Timer;
import java.util.TimerTask;

public class CustomForListener {
	private static final String TAG="CustomForListener";
	private Handler handler;
	private int timeRunNum;
	public CustomForListener(Handler handler){
		this.handler = handler;
	}
	private Timer mTimer = new Timer();
	/**
	 * Ticks 1 to 4 retry on even counts and ticks 5 to 10 on multiples of three. The listener is
	 * used without a null check, so it must be set before the flag turns 1 or tick 11 arrives.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			timeRunNum++;
			LogUtil.i(TAG, "定时器执行次数为:"+timeRunNum);
			if(PayConfig.requstOk==1) {

				mOnPayListening.ResultListening();
				mTimer.cancel();
			}else{
				if(timeRunNum>10) {
					mOnPayListening.RunTimeNumListening();
					mTimer.cancel();
				}else if(timeRunNum>4){
					if(timeRunNum%3==0) {
						handler.sendEmptyMessage(PayConfig.EXCUTE_AGAIN);
					}
				}else{
					if(timeRunNum%2==0) {
						handler.sendEmptyMessage(PayConfig.EXCUTE_AGAIN);
					}
				}
			}
		}
	};
	public void run(){
		// First tick after one second. A TimerTask can be scheduled only once, so a second call
		// throws.
		mTimer.schedule(task, 1000,1000);
	}
	/** 支付回调接口 */
	public interface OnPayListening {
		public void RunTimeNumListening();
		public void ResultListening();

	}
	private OnPayListening mOnPayListening = null;
	public void setOnPayListening(OnPayListening listening) {
		this.mOnPayListening = listening;
	}
}
