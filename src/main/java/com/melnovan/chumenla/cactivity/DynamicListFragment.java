/*
 * Shows a pull-to-refresh list of topics with an advert banner as its list header. Once the views
 * exist, a visible fragment loads the banner through an AsyncTask and starts a list refresh; a
 * hidden one sets pendingLoad and does this the first time it becomes visible. Each refresh or
 * load-more queues a TopicLoadRunnable on a pool of four threads. Its result is posted to
 * ResultHandler on the main thread, which replaces or appends the adapter data or moves pageIndex
 * back. The banner scrolls itself every five seconds through autoScrollHandler, and bannerPosition
 * is shared between that loop and the page listener.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.BannerPagerAdapter;
import com.melnovan.chumenla.adapter.TopicListAdapter;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.AdvertCInfo;
import com.melnovan.chumenla.cbean.TopicCListInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.VoicePlayClickListener;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cview.viewpagerindicator.CirclePageIndicator;
import com.melnovan.chumenla.cview.viewpagerindicator.HackyViewPager;
import com.melnovan.chumenla.cview.xlist.XListViewByAutoLoad;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint({ "NewApi", "InflateParams" })
public class DynamicListFragment extends Fragment implements XListViewByAutoLoad.ListActionListener{
	
	// Set while the fragment is visible to the user and cleared when it is hidden, so other code
	// reaches only the visible page through getInstance.
	public static DynamicListFragment instance;
	
	private static final int threadPoolSize = 4;
	private Activity activity;
	private View headerView;
	
	private CxrRequestInfo<AdvertCInfo> advertResult;
	private AdvertCInfo advert;
	private List<TopicCListInfo> topics;
	private List<AdvertCInfo> banners;
	private XListViewByAutoLoad listView;
	private ViewPager bannerPager;
	private RelativeLayout bannerPanel;
	private HackyViewPager bannerViewPager;
	private CirclePageIndicator bannerIndicator;
	private BannerPagerAdapter bannerAdapter;
	private TopicListAdapter topicAdapter;
	
	private ExecutorService executor;
	
	private SharedPreferences prefs;
	
	private int userId = 0, tagId,memberId;
	private int pageIndex = 0,selectedIndex=0;
	// Index of the banner now shown. The page listener writes it and advanceBanner moves it on.
	private AtomicInteger bannerPosition=new AtomicInteger(0);
	// True when the views were created while the fragment was hidden, so the first banner load and
	// refresh still have to run when it becomes visible.
	private boolean pendingLoad = false;
	
	// Empty until the location picker for request 114 returns a province and city, which are then
	// sent with every topic request.
	private String province = "", city = "";
	
	private boolean visible=false,needsInitialLoad=true;
	
	private Handler resultHandler;
	
	/**
	 * 返回当前实例<br/>
	 * 在类变量赋值事一定要小心<br/>
	 * 以免上一个赋值的实例没有释放，导致程序失效
	 */
	public static DynamicListFragment getInstance(){
		
		return instance;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = this.getArguments();
		// Falls back to tag 0 when the fragment was created without arguments.
		tagId = args != null ? args.getInt("Tagid") : 0;

		// onAttach runs before onCreate, so activity is already set here.
		prefs = activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userId = prefs.getInt("UserID", 0);
		memberId = prefs.getInt("MID", 0);
		pageIndex = 0;
		
		executor=Executors.newFixedThreadPool(threadPoolSize);
		
		resultHandler=new ResultHandler();
	}
	
	

	@Override
	public void onStart() {
		
		super.onStart();
		
		
		
	}
	
	public void setPager(ViewPager mPager){
		
		this.bannerPager=mPager;
		
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		super.setUserVisibleHint(isVisibleToUser);
		visible=isVisibleToUser;
		if(isVisibleToUser){
			
			if(pendingLoad){
				pendingLoad=false;
				
				// A member id of 1 never loads banners, here or in onActivityCreated.
				if(memberId!=1){
					new AdvertLoadTask().execute();
				}	
				scrollListToTop();
				
			}
			
		}
		
		if(isVisibleToUser){
			DynamicListFragment.instance=this;
			
		}else{
			DynamicListFragment.instance=null;
			// Any voice clip that is still playing is stopped once the page is swiped away.
			if(VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayer!=null){
				
				VoicePlayClickListener.currentPlayer.stopPlay();
				
			}
			
		}
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		if(visible)
			DynamicListFragment.instance=this;
		// The auto-scroll loop is only restarted when there is more than one banner to cycle
		// through. onPause removes it again.
		if(banners!=null && banners.size()>1){
			autoScrollHandler.postDelayed(autoScrollTask, 5000);
		}
		
		
	}
	
	@Override
	public void onDestroy() {
		
		if(VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayer!=null){
			
			VoicePlayClickListener.currentPlayer.stopPlay();
			
		}
		executor.shutdown();
		super.onDestroy();
		
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		autoScrollHandler.removeCallbacks(autoScrollTask);
		
	}
	
	private void scrollListToTop(){
		
		// Posted to the list view so the selection and refresh run on the main thread after the
		// pending layout pass.
		listView.post(new Runnable(){

			@Override
			public void run() {
				
				listView.setSelection(0);
				listView.startRefresh();
				
			}
			
		});
		
		
	}
	
	public void refreshIfIdle(){
		
		// Skipped while the deferred first load is still waiting, because becoming visible already
		// scrolls to the top and refreshes.
		if(!pendingLoad){
			
			listView.post(new Runnable(){
	
				@Override
				public void run() {
					

					listView.setSelection(0);
					listView.startRefresh();
					
				}
				
			});
		}
		
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		this.activity=activity;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated without a parent so that initViews can add it to the list as a header view.
		headerView = inflater.inflate(R.layout.view_c_adv, null);
		
		return inflater.inflate(R.layout.fragment_c_dynamic, container, false);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		initViews(getView());
		this.setItemClickListener();
		// setUserVisibleHint may run before the views exist, so the load waits here for the views
		// or is handed back to it through pendingLoad.
		if(visible){
			if(memberId!=1){
				new AdvertLoadTask().execute();
			}					
			scrollListToTop();
			pendingLoad = false;
		}
		else
			pendingLoad = true;	
		
	}
	
	private void initViews(View v){
		bannerPanel = (RelativeLayout) headerView
				.findViewById(R.id.rl_adv_panel);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerPanel
				.getLayoutParams();
		// The banner keeps a 720 by 180 ratio of the screen width. For example, a width of 1080
		// gives 1080 * 180 / 720 = 270 pixels.
		params.height = CommonUtils.getScreenWidth(activity) * 180 / 720;
		bannerPanel.setLayoutParams(params);
		
		bannerViewPager = (HackyViewPager) headerView
				.findViewById(R.id.adv_pager);
		bannerIndicator = (CirclePageIndicator) headerView
				.findViewById(R.id.adv_indicator);

		
		listView = (XListViewByAutoLoad) v.findViewById(R.id.lv_dynamic);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);

		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);

		topicAdapter = new TopicListAdapter(activity, topics, true);
		listView.setAdapter(topicAdapter);
	}
	
	private void setItemClickListener(){

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// two header rows precede the topics
				selectedIndex = position - 2;
				// Taps on the header rows give a negative index and open nothing.
				if(selectedIndex>=0){
					TopicCListInfo refPersonalTopicCInfo=(TopicCListInfo) topicAdapter.getItem(selectedIndex);
					Intent i = new Intent(activity,UserInfoCActivity.class);
					i.putExtra("PersonID", refPersonalTopicCInfo.getUserID());
					startActivity(i);
				}
				

			}
			
		});
		
	}
	
	private void showTipDialog(String dialogStr) {
		AlertDialog.Builder localBuilder = CommonUtils.createDialogBuilder(activity);
		localBuilder.setMessage(dialogStr).setTitle(R.string.tip)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();

								// Confirming opens the location picker, and its result comes back
								// as request 114, which reloads page 0 for the chosen province and
								// city.
								Intent intent = new Intent(activity,AdrTabCActivity.class);
								intent.putExtra("Type", 0);
								startActivityForResult(intent,
										114);
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		localBuilder.create().show();
	}


	@Override
	public void onRefresh() {
		
		// A refresh always asks for page 0, which ResultHandler treats as a full replace.
		pageIndex=0;
		executor.submit(new TopicLoadRunnable());
		
	}

	@Override
	public void onLoadMore() {

		// pageIndex is raised before the runnable is built, so the runnable captures the new page
		// number.
		pageIndex++;
		executor.submit(new TopicLoadRunnable());

	}
	
	 @Override 
     public void onActivityResult(int requestCode, int resultCode,  
             Intent data) {
		 
		 super.onActivityResult(requestCode, resultCode, data);
		 
		 switch(requestCode){
			 
				// A chosen province and city restart the list from page 0.
				case 114://location
                    if(data != null){
                    	province = data.getStringExtra("Province");
                    	city = data.getStringExtra("City");
                    	pageIndex=0;
                    	executor.submit(new TopicLoadRunnable());
                    }
					break;
				// Passes the picked video and its title on to the posting screen, whose result
				// arrives as request 117.
				case 149://local video
					if(resultCode == Activity.RESULT_OK){
						Intent intent = new Intent();
						intent.setClass(activity, AddDynamicCVideoActivity.class);
						intent.putExtra("Video_Uri", (Parcelable)data.getParcelableExtra("uri"));
						intent.putExtra("Title", data.getStringExtra("Title"));
						

						startActivityForResult(intent, 117);						
					}
					break;	
					
				case 117:
	         		if(resultCode==Activity.RESULT_OK){
	         			
	         			boolean needCer=data != null ? data.getBooleanExtra("need_cer", false):false;
	         			
	         			// After a post that needs no extra certification, only tag 1 reloads from
	         			// the top.
	         			if(!needCer && tagId==1){
	         				
	         				pageIndex=0;
	         				scrollListToTop();
		         				
	         			}
		         			
	         		}	
					break;
				case 118:
	         		if(resultCode==Activity.RESULT_OK){
	         			
	         			
	         			if(data != null){
	         				
	         				// Rescode 1 removes the topic that was last tapped (selectedIndex from
	         				// the item click). Rescode 2 copies its new collect state and count
	         				// into the same row.
	         				int isAttented=data.getIntExtra("Rescode",0);
		         			if(isAttented==1){
		         				
		         				if(selectedIndex!=-1 && selectedIndex<topicAdapter.getCount()){
		         					
		         					topicAdapter.removeItem(selectedIndex);
		         												
		         				}
		         															
		         			}
		         			
		         			
		         			if(isAttented==2 && selectedIndex!=-1 && selectedIndex<topicAdapter.getCount()){
		         				
		         				int isCollected=data.getIntExtra("Isliked", 0);
		         				int collectCount=data.getIntExtra("CollectCount", 0);
		         				((TopicCListInfo)topicAdapter.getItems().get(selectedIndex))
		         				.setTopicIsCollect(isCollected);
		         				((TopicCListInfo)topicAdapter.getItems().get(selectedIndex))
		         				.setCollectCount(collectCount);
		         				topicAdapter.notifyDataSetChanged();
		         				
		         			}
	         			}
	         			
		         			
	         		}	
					break;
				case 132:
					// Result code 1 copies the summary of the topic at the returned position to
					// the clipboard.
					if(resultCode==1 && data != null){//拷贝文字
							
						ClipboardManager clipboard = (ClipboardManager)  
						activity.getSystemService(Context.CLIPBOARD_SERVICE); 
						int position=data.getIntExtra("position",-1);
						
						if(position<topicAdapter.getCount()){
							TopicCListInfo info=(TopicCListInfo) topicAdapter.getItem(position);
							clipboard.setText(info.getSummary()); 
						}
					
					}
					break;		
			 
		 }
	 }
	 
	 private class AdvertLoadTask extends
				AsyncTask<String, Integer, Integer> {

			@Override
			protected Integer doInBackground(String... params) {

				return loadAdvert(params);

			}

			@Override
			protected void onPostExecute(Integer result) {

				handleAdvertResult(result);

			}

			protected Integer loadAdvert(String... params) {

				// Runs on the background thread and leaves both the result and its info in fields,
				// which setupBanner reads later on the main thread.
				advertResult = ServerApi.getBanners(userId, 0);
				advert=advertResult.getInfo();
				
				return advertResult.resultCode;
			}

			protected void handleAdvertResult(Integer result) {
				
				// Only a positive result code builds the banner. Otherwise the header is left as
				// it is.
				if(result>0){

					setupBanner();
					
				}

			}
	 }
	 
	 private final class BannerPageListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			

		}

		@Override
		public void onPageSelected(int position) {
			
			// Keeps the auto-scroll loop in step with pages the user swipes to by hand, so the
			// next automatic step moves on from the page shown.
			bannerPosition.getAndSet(position);
			
		}
		 
	 }
	
	// Each run moves bannerPosition on and sends it as the message code. autoScrollHandler then
	// shows that page and posts this runnable again after five seconds, so the loop runs until its
	// callbacks are removed.
	private Runnable autoScrollTask = new Runnable() {  
		
        public void run() {  
            
        	advanceBanner();
           
            autoScrollHandler.sendEmptyMessage(bannerPosition.get());
        }  
    };  
    
    @SuppressLint("HandlerLeak")
	private final Handler autoScrollHandler = new Handler() {  
  
        @Override  
        public void handleMessage(Message msg) {  
        	
        	bannerViewPager.setCurrentItem(msg.what);
        	
            super.handleMessage(msg);  
            
            DynamicListFragment.this.autoScrollHandler.postDelayed(autoScrollTask, 5000);  
            
            
        }  
  
    };  
    
    /** 
     * 更新banner
     */  
    private void advanceBanner() {

    	// The index wraps back to the start. With 3 banners, position 2 becomes 3, which is
    	// greater than 2, so 3 is subtracted and it ends at 0.
    	bannerPosition.incrementAndGet();
        		  
		if(bannerPosition.get()>banners.size()-1){
			
			bannerPosition.getAndAdd(-banners.size());	
			
		}
        	
    }
    
    private void setupBanner(){

		banners = advert.getBannerInfos();
		if (banners != null && banners.size()>0) {

			bannerPanel.setVisibility(View.VISIBLE);
			bannerAdapter = new BannerPagerAdapter(banners,
					activity, 0);
			bannerViewPager.setAdapter(bannerAdapter);
			
			// Hands the outer pager given through setPager to the banner pager.
			bannerViewPager.setmPager(bannerPager);
			
			bannerIndicator.setViewPager(bannerViewPager);
			if(banners.size()>1){
				// Removing the callbacks first keeps a second setup from starting a second loop
				// alongside the first.
				autoScrollHandler.removeCallbacks(autoScrollTask);  
				autoScrollHandler.postDelayed(autoScrollTask, 5000);
				bannerIndicator.setOnPageChangeListener(new BannerPageListener());
				bannerViewPager.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						// Touching or dragging the banner stops auto-scroll, and lifting the
						// finger starts a fresh five-second wait. Returning false lets the pager
						// handle the touch as usual.
						switch(event.getAction()){  
	                    
			                  case MotionEvent.ACTION_DOWN: {  
			                	  
			                	  autoScrollHandler.removeCallbacks(autoScrollTask); 
			                	  
			                	  break;
			                  }
			                      
			                  case MotionEvent.ACTION_UP:   
			                	  
			                	  autoScrollHandler.removeCallbacks(autoScrollTask); 
			                	  autoScrollHandler.postDelayed(autoScrollTask, 5000); 
			
			                      break;  
	                    
	                      case MotionEvent.ACTION_MOVE:  
	                    	  
	                    	  autoScrollHandler.removeCallbacks(autoScrollTask); 
	                    	  
	                    	  break;
	                    	  
		                  default:   
		                	  
		                	  autoScrollHandler.removeCallbacks(autoScrollTask); 
		                	  autoScrollHandler.postDelayed(autoScrollTask, 5000);  
		
		                      break;  
		
	                   	}  
						return false;
					}
				});
			}else{
				
				// A single banner has no indicator and no auto-scroll.
				bannerIndicator.setVisibility(View.GONE);
				
			}
			

		} else {

			bannerPanel.setVisibility(View.GONE);

		}		
    	
    }
	 
	// Runs on the main thread. Each TopicLoadRunnable sends its own result in obj and its page in
	// arg1, so loads that run at the same time on the pool do not read each other's answer.
	@SuppressLint("HandlerLeak")
	class ResultHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			CxrRequestInfo<TopicCListInfo> topicResult = (CxrRequestInfo<TopicCListInfo>) msg.obj;
			List<TopicCListInfo> topics = topicResult.getListInfo();

			//保存省市区信息
			if(!TextUtils.isEmpty(topicResult.resultExtra2)){
				   
			   String[] parts=topicResult.resultExtra2.split(",");
			   
			   if(parts.length>=2){
	    	  
					SharedPreferences.Editor editor = activity.getSharedPreferences("BDLocation", Context.MODE_PRIVATE).edit();
					editor.putString("Province", parts[0]);
					editor.putString("City", parts[1]);
					editor.commit();
			   }
			}
			
			
			// A positive result code means success and re-enables loading more. A failure on page
			// 0 with result code 0 also clears the list.
			if(msg.what>0){
				
				listView.setPullLoadEnable(true);
				
				if (msg.arg1 == 0) {
					
					topicAdapter.setData(topics);
					
					listView.stopRefresh();
					
					
				} else {
					// A later page asked before a reload to page 0 is no longer wanted.
					if (msg.arg1 == pageIndex) {
						topicAdapter.addData(topics);
					}
					
					listView.stopLoadMore();
					
					
				}
			}else{
				
				// A result code of -88 opens the dialog that leads to the location picker.
				if(msg.what == -88){
					
					showTipDialog(topicResult.resultDes);
				}
				
				if(msg.what==0){
					
					listView.setPullLoadEnable(false);
					
				}
				
				if(msg.arg1>0){
					
					// A failed later page moves pageIndex back so the next load-more asks for the
					// same page again. For example, a failure on page 3 sets pageIndex to 2, and
					// the next onLoadMore asks for 3 again.
					if(msg.arg1==pageIndex){
						pageIndex--;
					}
					
				}else{
					
					if(msg.what==0){
						topicAdapter.setData(null);
					}
					
				}
						
				listView.stopRefresh();
				
				listView.stopLoadMore();
				
				// -999 shows the generic connection error. Any other failure shows the server's
				// message when it is not empty.
				if(msg.what == -999){
					
					CommonUtils.showToast(activity, R.string.connct_error);
					
				}else{
					
					if(!"".equals(topicResult.resultDes))
						CommonUtils.showToast(activity, topicResult.resultDes);
				
				}
				
			}
			
		}
	}
	 
	class TopicLoadRunnable implements Runnable{

		// The page is taken when the load is queued, not when a pool thread runs it.
		private final int page = pageIndex;

		@Override
		public void run() {
			
			// The sort order comes from the host activity only when it is a
			// ShowDynamicCFragmentActivity, and is 0 otherwise.
			int sortId = (activity instanceof ShowDynamicCFragmentActivity)? ((ShowDynamicCFragmentActivity)activity).getSortId():0;

			CxrRequestInfo<TopicCListInfo> topicResult=ServerApi.getTopicList(userId,
					page, tagId, sortId,province,city);
			// The message carries the result code as what, the requested page as arg1 and the
			// whole result as obj.
			Message msg=resultHandler.obtainMessage(topicResult.resultCode, page, 0, topicResult);
			resultHandler.sendMessage(msg);
			
		}
		
	}


}
