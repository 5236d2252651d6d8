/*
 * Pauses in-app audio when a call rings or is answered, and asks for music to resume once the line
 * is idle. It reads the call state from TelephonyManager rather than from the intent. It sends
 * PlayStatus commands (2 pause, 3 resume) only when a MusicPlayCService instance already exists,
 * so a call does not start the service when none is running.
 */
package com.melnovan.chumenla.creceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.melnovan.chumenla.cservice.MusicPlayCService;
import com.melnovan.chumenla.cutil.VoicePlayClickListener;
import com.melnovan.chumenla.cutil.VoicePreviewPlayer;

/** 
 * @ClassName: PhoneCReceiver 
 * @Description: 电话来电的广播接收器（用于来电时暂停音乐播放）
 */
public class PhoneCReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			TelephonyManager telMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			switch(telMgr.getCallState()){  
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 暂停音乐播放（2：暂停）
				if(MusicPlayCService.getInstance()!=null) {
					Intent serviceIntent=new Intent();
					serviceIntent.setClass(context, MusicPlayCService.class);
					// Without a ByUser extra the service records this pause as not made by the
					// user, which is what lets the later idle command resume it.
					serviceIntent.putExtra("PlayStatus", 2);  
					serviceIntent.setPackage(context.getPackageName());
					context.startService(serviceIntent);
				}
				// 通知来电监听器
				if(VoicePlayClickListener.isPlaying&&VoicePlayClickListener.currentPlayer!=null) {
					// Voice message playback is stopped outright rather than paused.
					VoicePlayClickListener.currentPlayer.stopPlay();
				}
				// 通知来电监听器
				if(VoicePreviewPlayer.canPausePlay&&VoicePreviewPlayer.pauseListener!=null) {
					VoicePreviewPlayer.pauseListener.onCallStarted();
				}
				break;

			// Idle sends status 3 whatever the state was before the call. The marquee and voice preview
			// listeners get no call here.
			case TelephonyManager.CALL_STATE_IDLE:
				// 恢复音乐播放（3：恢复）
				if(MusicPlayCService.getInstance()!=null) {
					Intent serviceIntent=new Intent();
					serviceIntent.setClass(context, MusicPlayCService.class);
					serviceIntent.putExtra("PlayStatus", 3);
					serviceIntent.setPackage(context.getPackageName());
					context.startService(serviceIntent);
				}
				break;
			}  
		}
	}
}
