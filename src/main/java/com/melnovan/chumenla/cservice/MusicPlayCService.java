/*
 * Runs background music playback driven by PlayStatus commands sent through startService: 1 loads
 * and plays a MusicCInfo on a worker thread, 2 pauses, 3 resumes, and 0 stops and shuts the
 * service down. The playStatus field is the shared state. The play path sets it through
 * animationHandler once loading ends, while pause, resume and stop set it directly. A floating
 * window icon spins while music plays and opens the search screen when tapped. A one-second Timer
 * posts progress to MusicSearchCActivity through progressHandler on the main thread. The live
 * instance is exposed statically so receivers can check whether the service is running.
 */
package com.melnovan.chumenla.cservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cactivity.MusicSearchCActivity;
import com.melnovan.chumenla.cbean.MusicCInfo;
import com.melnovan.chumenla.cutil.CommonUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * @ClassName: MusicPlayCService 
 * @Description: 音乐播放服务
 */
@SuppressLint({"HandlerLeak", "InflateParams", "RtlHardcoded"})
public class MusicPlayCService extends Service {

	private Context context;
	// 服务实例
	private static MusicPlayCService instance;
	// Returns null before onCreate and after onDestroy, which is how PhoneCReceiver decides
	// whether to send commands at all.
	public static MusicPlayCService getInstance(){
		return instance;
	}
	// 当前播放状态（0：停止，1：播放，2：暂停，3：恢复）
	private int playStatus=0;
	// 音乐信息
	private MusicCInfo musicInfo=new MusicCInfo();
	// 记录当前正在播放的歌曲地址，防止重复播放
	private String songUrl="";
	// 记录当前正在播放的歌曲ID，防止重复播放
	private int songId=-1;
	// 播放进度定时器任务
	private TimerTask progressTask;
	// 播放进度定时器
	private Timer progressTimer=new Timer();
	// 封装悬浮控件是否显示的状态，true：显示，false：不显示
	private boolean showSuspend;
	// 当前暂停是否由用户（带 ByUser 的命令）发出；来电、录音的暂停在其结束的恢复命令时恢复
	private boolean pausedByUser;

	// WindowManager
	private WindowManager windowManager;
	// 悬浮控件
	private static View suspendView;
	// 悬浮控件的布局参数
	private static LayoutParams suspendLayoutParams;
	// 音乐播放控件
	public MediaPlayer mediaPlayer;
	// 旋转动画
	private Animation rotateAnimation;
	// 动画处理器
	private Handler animationHandler= new Handler() {
		// Created on the main thread, so this runs there after the playback thread returns. This
		// is the only place status becomes 1; a song that could not be loaded (what 0) leaves it 0.
		@Override
		public void handleMessage(Message msg) {
			playStatus=msg.what;
			// 启动动画
			if(suspendIcon!=null&&playStatus==1) {
				suspendIcon.startAnimation(rotateAnimation);
			} else if(suspendIcon!=null) {
				suspendIcon.clearAnimation();
			}
		};
	};

	/**
	 * 音乐播放信息处理器
	 */
	Handler progressHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Runs on the main thread after a PlaybackProgressTask tick; any exception from
				// the player is only logged, so a bad tick skips one update instead of crashing.
				int current=mediaPlayer.getCurrentPosition();
				int duration=mediaPlayer.getDuration();
				// A duration of zero or less skips the update, as does a search screen that is not
				// open.
				if(duration>0&&MusicSearchCActivity.getInstance()!=null) {
					MusicSearchCActivity.getInstance().showPlaying(musicInfo, duration, current);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * (重写) <p>Title: onCreate</p> <p>Description: </p>
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		context=MusicPlayCService.this;
		// Publishing the instance here is what lets PhoneCReceiver pause and resume playback;
		// onDestroy clears it again.
		instance=this;
		// 初始化WindowManager
		windowManager=(WindowManager)getSystemService(Service.WINDOW_SERVICE);
		// 加载动画
		rotateAnimation=AnimationUtils.loadAnimation(context, R.anim.suspend_c_music_rotate);
		// 匀速转速
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// 初始化播放控件
		try {
			// A failure to create the player is only logged and leaves mediaPlayer null.
			mediaPlayer=new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * (重写) <p>Title: onStartCommand</p> <p>Description: </p>
	 * @param intent
	 * @param flags
	 * @param startId
	 * @return
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// intent为null时不做处理
		if(intent==null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// 接收控制命令信息
		int statusInfo=intent.getIntExtra("PlayStatus", 0);
		// 播放
		if(statusInfo==1) {
			musicInfo=intent.getParcelableExtra("MusicCInfo");
			if(musicInfo==null) {
				return super.onStartCommand(intent, flags, startId);
			}
			// 如果当前的歌曲已经在播放中，就不再重新开始播放
			if(isSameSong(musicInfo.getSongUrl(),musicInfo.getSongID())) {
				return super.onStartCommand(intent, flags, startId);
			}
			// 不存在重复播放，记录播放歌曲信息
			songUrl=musicInfo.getSongUrl();
			songId=musicInfo.getSongID();
			// 获取悬浮控件显示状态
			showSuspend=intent.getBooleanExtra("IS_show_Suspend", true);
			// 播放音乐
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Loading runs off the main thread; the outcome returns through
					// animationHandler as what 1 or 0, which becomes playStatus.
					animationHandler.sendEmptyMessage(startPlayback()?1:0);
				}
			}).start();
			// 显示悬浮 控件
			addSuspendView();
		} else if(statusInfo==2){
			// 暂停
			if(playStatus==1||playStatus==3) {
				// Only a song in state 1, or in state 3 after a resume, is paused; a pause
				// arriving in any other state, such as 0 or 2, is ignored.
				pausePlayback();
				// 停止动画
				if(suspendIcon!=null) {
					suspendIcon.clearAnimation();
				}
				if(MusicSearchCActivity.getInstance()!=null) {
					MusicSearchCActivity.getInstance().showPaused();
				}
				playStatus=2;
				// Because a second pause is ignored while status is 2, a call arriving during a
				// user pause leaves pausedByUser true, and the idle command after the call (no
				// ByUser) fails the resume check and keeps the song paused.
				pausedByUser=intent.getBooleanExtra("ByUser", false);
			}
		} else if(statusInfo==3){
			// 恢复：只恢复暂停中的歌曲；用户暂停的，只由用户恢复
			if(playStatus==2&&(!pausedByUser||intent.getBooleanExtra("ByUser", false))) {
				resumePlayback();
				// 开始动画
				if(suspendIcon!=null) {
					suspendIcon.startAnimation(rotateAnimation);
				}
				// State 3 counts as playing for the next pause command, just like 1.
				playStatus=3;
			}
		} else if(statusInfo==0) {
			// stopSelf lets the system destroy the service, after which onDestroy clears the
			// instance and removes the floating icon.
			stopPlayback();
			stopSelf();
			if(MusicSearchCActivity.getInstance()!=null) {
				MusicSearchCActivity.getInstance().hidePlayPanel();
			}
			playStatus=0;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * (重写) <p>Title: onBind</p> <p>Description: </p>
	 * @param intent
	 * @return
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; clients control the service only through startService
		// commands.
		return null;
	}

	/**
	 * (重写) <p>Title: onDestroy</p> <p>Description: </p>
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance=null;
		stopPlayback();
		mediaPlayer=null;
		removeSuspendView();
	}

	/**
	 * 开始播放；歌曲无法加载时返回 false。与暂停、恢复、停止同步，免得几个线程同时操作播放器
	 */
	public synchronized boolean startPlayback() {
		boolean started=false;
		try {
			// reset returns the player to its idle state, so a new data source can be set whatever
			// state the previous song left it in.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(musicInfo.getSongUrl());
			mediaPlayer.prepare();
			//开始播放
			mediaPlayer.start();
			// A caught failure in reset, setDataSource, prepare or start skips this line and
			// leaves started false, so the caller posts status 0.
			started=true;
			if(MusicSearchCActivity.getInstance()!=null) {
				MusicSearchCActivity.getInstance().showPlaying(musicInfo, mediaPlayer.getDuration(),mediaPlayer.getCurrentPosition());
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 播放完了的事件监听器
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 停止进度定时器
				progressTimer.cancel();
				try {
					mediaPlayer.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				// Clearing the keys lets the same song be played again; songId 0 can never match,
				// because isSameSong compares only positive IDs.
				songUrl="";
				songId=0;
				playStatus=0;
				if(suspendIcon!=null) {
					suspendIcon.clearAnimation();
				}
				if(MusicSearchCActivity.getInstance()!=null) {
					MusicSearchCActivity.getInstance().showPlayReady();
				}
			}
		});
		// 开启播放进度定时任务（每 1 秒执行一次），先停掉上一首的定时器
		progressTimer.cancel();
		// A cancelled Timer cannot schedule tasks again, so each start builds a new one after
		// cancelling the previous song's timer, leaving one progress task ticking; the first tick
		// comes 1000 ms after start.
		progressTimer=new Timer();
		progressTask=new PlaybackProgressTask();
		progressTimer.schedule(progressTask, 1000, 1000);
		return started;
	}
	/** 
	 * @Title: resumePlayback 
	 * @Description: 恢复播放音乐
	 */
	public synchronized void resumePlayback() {
		try {
			mediaPlayer.start();
			// pausePlayback cancelled the timer, so resuming has to build a new Timer before
			// progress ticks start again.
			progressTimer=new Timer();
			progressTask=new PlaybackProgressTask();
			progressTimer.schedule(progressTask, 1000, 1000);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	/** 
	 * @Title: pausePlayback 
	 * @Description: 暂停播放音乐
	 */
	public synchronized void pausePlayback() {
		progressTimer.cancel();
		mediaPlayer.pause();
	}
	/** 
	 * @Title: stopPlayback 
	 * @Description: 停止播放音乐
	 */
	public synchronized void stopPlayback() {
		progressTimer.cancel();
		musicInfo=new MusicCInfo();
		try {
			if(mediaPlayer!=null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 判断当前传递进来的歌曲是否与正在播放的歌曲相同（根据歌曲URL或ID判断）
	 * @param curUrl 当前歌曲URL
	 * @param curId 当前歌曲ID
	 * @return
	 */
	public boolean isSameSong(String curUrl,int curId) {
		// Example: with song ID 12 playing, a request for ID 12 matches even with a different URL,
		// while a request with ID 0 or below is matched by URL only.
		if(curUrl.equals(songUrl)||(curId>0&&songId==curId)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * [增加]悬浮按钮
	 */
	private ImageView suspendIcon;
	private void addSuspendView() {
		// The floating view and its layout params are static and added only while the view is
		// null, so later plays reuse the existing icon instead of adding another window.
		if(suspendView==null) {
			suspendView=LayoutInflater.from(MusicPlayCService.this).inflate(R.layout.view_c_suspend_music, null);
			suspendIcon=(ImageView) suspendView.findViewById(R.id.iv_suspend_music);
			// showSuspend is applied only when the view is first created; later play commands do
			// not change the icon's visibility.
			if(showSuspend) {
				suspendIcon.setVisibility(View.VISIBLE);
			} else {
				suspendIcon.setVisibility(View.GONE);
			}
			suspendIcon.setOnClickListener(new OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// A tap opens the search screen only while a song is loaded, paused or
					// resumed; in state 0 the tap does nothing.
					if(playStatus!=0) {
						Intent intent=new Intent(context,MusicSearchCActivity.class);
						// NEW_TASK is needed to start an activity from a service context, and
						// SINGLE_TOP reuses a search screen already on top.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK+Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// 将当前歌曲的播放状态及播放相关的信息传递到音乐搜索页面
						intent.putExtra("PlayStatus", playStatus);
						intent.putExtra("MusicCInfo", musicInfo);
						intent.putExtra("MusicDuration",mediaPlayer.getDuration());
						intent.putExtra("MusicProgress",mediaPlayer.getCurrentPosition());
						context.startActivity(intent);
					}
				}
			});
			
			if(suspendLayoutParams==null) {
				suspendLayoutParams=new LayoutParams();
				// NOT_FOCUSABLE keeps key input away from the icon, and NOT_TOUCH_MODAL lets
				// touches outside it reach the windows below.
				suspendLayoutParams.type=LayoutParams.TYPE_TOAST;
				suspendLayoutParams.format=PixelFormat.RGBA_8888;
				suspendLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
				suspendLayoutParams.gravity=Gravity.RIGHT | Gravity.BOTTOM;
				suspendLayoutParams.width = LayoutParams.WRAP_CONTENT;
				suspendLayoutParams.height = LayoutParams.WRAP_CONTENT;
				// Because gravity includes BOTTOM, y is measured up from the bottom edge of the
				// screen.
				suspendLayoutParams.y=CommonUtils.dipToPx(context, 80.0F);
			}
			windowManager.addView(suspendView, suspendLayoutParams);
		}
	}
	/**
	 * [移除]悬浮按钮
	 */
	public void removeSuspendView() {
		if(suspendView!=null) {
			windowManager.removeView(suspendView);
			// Nulling the static view lets the next addSuspendView inflate and attach a fresh one.
			suspendView=null;
		}
	}
	/**
	 * [隐藏]悬浮按钮
	 */
	public void hideSuspendView() {
		// Hiding and showing change only the icon's visibility; the window stays attached until
		// removeSuspendView.
		if(suspendIcon!=null) {
			suspendIcon.setVisibility(View.GONE);
		}
	}
	/**
	 * [显示]悬浮按钮
	 */
	public void showSuspendView() {
		if(suspendIcon!=null) {
			suspendIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 内部类：播放进度定时器任务
	 */
	private class PlaybackProgressTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread; an IllegalStateException from isPlaying is treated as not
			// playing, and only playing ticks post to progressHandler, which reads the positions
			// on the main thread.
			if(mediaPlayer!=null) {
				boolean isPlaying=false;
				try {
					isPlaying=mediaPlayer.isPlaying();
				} catch (IllegalStateException e) {
				}
				if(isPlaying) {
					progressHandler.sendEmptyMessage(0);
				}
			}
		}
	}
}
