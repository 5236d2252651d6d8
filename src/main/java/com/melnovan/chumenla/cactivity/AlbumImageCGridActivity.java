/*
 * Lets the user pick images from the device's MediaStore in a grid and hands the choice back to
 * the calling activity. onCreate reads the extras (already chosen pictures, limit, single-picture
 * and select modes), loads every image path through loadImageList, sorts the paths newest first
 * and builds ImageGridAdapter. The adapter passes each toggle tap to the activity's
 * ItemToggleListener, which enforces the limit and keeps selectedPics, selectedViews and the
 * thumbnail strip in step through removeSelectedImage. In select mode one tap returns the tapped
 * path at once; otherwise the OK button returns the list with RESULT_OK and back returns it with
 * RESULT_CANCELED. While resumed, a receiver reloads the grid when storage or the media scanner
 * changes state.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cbean.PicCInfo;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cutil.ImageBucketUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 选择照片界面
 */
@SuppressLint({"ShowToast", "NewApi"})
public class AlbumImageCGridActivity extends BaseCActivity {

    // 显示所有图片的集合
    private ArrayList<String> displayPaths = new ArrayList<>();

    private GridView gridView;         // 照片列表
    private ProgressBar progressBar;   //进度条
    private ImageGridAdapter adapter;  // 照片列表的适配器
    private View toolbarPanel;          //标题栏
    private HorizontalScrollView scrollView;  // 选中图片的显示试图
    private LinearLayout selectedImageLayout; //选中图片的存放的容器
    private RelativeLayout bottomLayout;     // 底部操作栏
    private LinearLayout okButton;       // 确认选择按钮
    private TextView toolbarRightText;    //标题栏右边文字
    private TextView selectedCountText;          //选中的图片数
    private ImageView toolbarLeftIcon;        //标题栏左边图标
    private TextView toolbarTitle;    //标题栏标题

    // Kept in step with selectedPics and the children of selectedImageLayout; its key set is what
    // removeSelectedImage tests to decide whether a path is currently chosen.
    private HashMap<String, ImageView> selectedViews = new HashMap<>();//已选中图片的路径与其缩略图
    private String albumName = "";
    // Read from the "PicCount" extra, defaulting to 8, and used both as the selection limit and as
    // the denominator of the "n/max" counter.
    private int maxCount;
    private ArrayList<String> imageEntries = new ArrayList<>();//相册里面所有的图片

    // The same list object is handed to every ImageGridAdapter, so additions and removals here
    // decide the tick state whenever a grid cell is rebound.
    private ArrayList<PicCInfo> selectedPics = new ArrayList<>();
    private Bundle extras;

    private boolean singlePic = false;//判断单张还是多张
    // When true, a tap on an image returns that single path at once and the bottom bar is hidden.
    private boolean selectMode = false;

    private BroadcastReceiver mediaReceiver = null;  //媒体广播接收器
    AlbumImageCGridActivity.ViewHolder holder;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_c_album_image);

        extras = getIntent().getExtras();
        albumName = extras.getString("name");
        // A missing "Images" extra gives null, which is replaced with an empty list just below so
        // later code can iterate it freely.
        selectedPics = extras.getParcelableArrayList("Images");
        maxCount = extras.getInt("PicCount", 8);
        if (selectedPics == null) {
            selectedPics = new ArrayList<>();
        }
        singlePic = extras.getBoolean("isSinglePic", false);
        selectMode = extras.getBoolean("IsSelectPic", false);

        loadImageList();

        for (String entry : imageEntries) {
            // Each entry must contain '&'; the text between the first and second '&' is kept as
            // the file path, and an entry without '&' would throw here.
            displayPaths.add(entry.split("&")[1]);
        }
        // Sorted newest first by file modification time, before the adapter is built in initViews
        // so the grid opens in this order.
        Collections.sort(displayPaths, new ModifiedTimeComparator());

        initViews();

        setListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
        super.onResume();
        // Storage mount, unmount, eject and media scanner events all trigger a full reload; the
        // "file" data scheme is needed because these broadcasts carry a file URI, and a filter
        // with a scheme only matches intents that have one.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");

        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    loadImageList();
                    displayPaths.clear();
                    // Unlike onCreate, the reloaded list is not re-sorted, so after a broadcast
                    // the grid shows the paths in the order loadImageList produced.
                    for (String entry : imageEntries) {
                        displayPaths.add(entry.split("&")[1]);
                    }
                    // The new adapter is given the same selectedPics list and the old adapter's
                    // toggle listener, so ticks on already chosen images survive the reload and
                    // taps still select.
                    ItemToggleListener toggleListener = adapter.toggleListener;
                    adapter = new ImageGridAdapter(
                            AlbumImageCGridActivity.this, displayPaths,
                            selectedPics);
                    adapter.setItemToggleListener(toggleListener);
                    gridView.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast(mContext,R.string.no_sdcard);
                }
            }
        };
        // Registered on each resume and paired with the unregister in onPause.
        registerReceiver(mediaReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
            // Cleared so a second onPause without an intervening onResume does not unregister
            // again.
            mediaReceiver = null;
        }
    }

    private void initViews() {
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        gridView = findViewById(R.id.myGrid);


        // The adapter must exist before loadSelectedImages and setListeners run, since
        // setListeners attaches the toggle listener to it.
        adapter = new ImageGridAdapter(this, displayPaths,selectedPics);
        gridView.setAdapter(adapter);
        selectedImageLayout = findViewById(R.id.selected_image_layout);
        bottomLayout =  findViewById(R.id.bottom_layout);
        okButton =  findViewById(R.id.ok_button);
        selectedCountText = findViewById(R.id.selectecount);
        scrollView = findViewById(R.id.scrollview);
        loadSelectedImages();

        toolbarPanel = findViewById(R.id.toolbar_panel);
        toolbarRightText = toolbarPanel.findViewById(R.id.toolbar_tv_right);
        toolbarLeftIcon = toolbarPanel.findViewById(R.id.toolbar_iv_left);

        toolbarTitle = toolbarPanel.findViewById(R.id.toolbar_title);

        toolbarTitle.setText(R.string.album);
        toolbarLeftIcon.setVisibility(View.VISIBLE);
        toolbarRightText.setVisibility(View.VISIBLE);

        // In select mode the thumbnail strip and OK button are hidden, because a single tap ends
        // the screen.
        if(selectMode){
            bottomLayout.setVisibility(View.GONE);
        }else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        //返回上一个界面
        toolbarLeftIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK);
                // The toolbar back icon reuses the back-key path in onKeyDown, so it returns the
                // current selection with RESULT_CANCELED.
                onKeyDown(KeyEvent.KEYCODE_BACK, event);

            }
        });
    }

    // Rebuilds the thumbnail strip from the pictures passed in through the "Images" extra and
    // registers each under its path in selectedViews, so removeSelectedImage can later find it.
    private void loadSelectedImages() {
        if (selectedPics != null) {
            for (final PicCInfo pic : selectedPics) {
                final ImageView selectedImage = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.view_c_choosed_img, selectedImageLayout, false);
                selectedImageLayout.addView(selectedImage);
                selectedViews.put(pic.getPath(), selectedImage);

                // Values 0 and 1 load the same way; a picture with any other value still gets a
                // thumbnail view and an entry in selectedViews but no image.
                if(pic.getUrlOrFile()==0){
                    if (!isFinishing()) {
                        Glide.with(mContext).load(pic.getPath()).dontAnimate().placeholder(R.drawable.img_c_placeholder).into(selectedImage);
                    }
                }else if(pic.getUrlOrFile()==1){
                    if (!isFinishing()) {
                        Glide.with(mContext).load(pic.getPath()).dontAnimate().placeholder(R.drawable.img_c_placeholder).into(selectedImage);
                    }
                }

                selectedImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeSelectedImage(pic.getPath());
                        // Searches the grid for the removed path to untick its cell; when the path
                        // is not among displayPaths nothing in the grid changes.
                        for (int i = 0; i < displayPaths.size(); i++) {
                            if (displayPaths.get(i).equals(pic.getPath())) {
                                // For an off-screen index this is a newly built, unattached view,
                                // so unticking it changes nothing visible; the cell still shows
                                // unticked later because getView asks isSelected on each bind.
                                View item = getGridItemView(i, gridView);
                                ToggleButton toggle = item.findViewById(R.id.toggle_button);
                                toggle.setChecked(false);
                                break;
                            }
                        }
                    }
                });
            }
            // In single-picture mode the "n/max" counter is hidden; otherwise it starts from the
            // number of pictures passed in.
            if(singlePic){
                selectedCountText.setVisibility(View.GONE);
            }else {
                selectedCountText.setVisibility(View.VISIBLE);
                selectedCountText.setText(selectedPics.size()+"/"+maxCount);
            }

        }
    }

    /**
     * 根据所在的位置返回view
     */
    public View getGridItemView(int index, final GridView gridView){
        // Maps an adapter position to an on-screen child. Example: first visible 12 with 9
        // children makes the last 20, so index 15 returns child 3 and index 25 gets a new view
        // from the adapter.
        int firstListItemPosition = gridView.getFirstVisiblePosition();
        int lastListItemPosition  = firstListItemPosition + gridView.getChildCount() - 1;

        if (index < firstListItemPosition || index > lastListItemPosition ) {
            return gridView.getAdapter().getView(index, null, gridView);
        } else {
            final int childIndex = index - firstListItemPosition;
            return gridView.getChildAt(childIndex);
        }
    }

    private void setListeners() {
        // Called from ImageGridAdapter.onClick after the ToggleButton has already flipped its own
        // state, so isChecked is the state the user just produced.
        adapter.setItemToggleListener((toggleButton, position, path, isChecked) -> {
            if (selectMode) {
                Intent data = new Intent();
                // Select mode returns one path as a String under "Images", while the OK and back
                // paths put a PicCInfo list under the same key.
                extras.putString("Images",path);
                data.putExtras(extras);
                setResult(RESULT_OK, data);
                finish();
            } else {
                if (singlePic) {
                    // Once the limit is reached a tap can only deselect. Example with maxCount 8
                    // and 8 chosen: tapping an unchosen image flips it on, it is forced off,
                    // removal fails and a toast is shown; tapping a chosen one removes it
                    // silently.
                    if (selectedPics.size() >= 1) {
                        toggleButton.setChecked(false);
                        if (!removeSelectedImage(path)) {
                            CommonUtils.showToast(mContext,"\u53ea\u80fd\u9009\u62e91\u5f20\u56fe\u7247");
                        }
                        return;
                    }
                } else {
                    if (selectedPics.size() >= maxCount) {
                        toggleButton.setChecked(false);
                        if (!removeSelectedImage(path)) {
                            CommonUtils.showToast(mContext,"\u53ea\u80fd\u9009\u62e9"+maxCount+"\u5f20\u56fe\u7247");
                        }
                        return;
                    }
                }

            if (isChecked) {
                // The containsKey check stops a path from getting a second thumbnail or a
                // duplicate PicCInfo.
                if (!selectedViews.containsKey(path)) {
                    final ImageView selectedImage = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.view_c_choosed_img, selectedImageLayout,false);
                    selectedImageLayout.addView(selectedImage);

                    // scrollview滚动到最右边
                    selectedImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int off = selectedImageLayout.getMeasuredWidth() - scrollView.getWidth();
                            if (off > 0) {
                                scrollView.smoothScrollTo(off, 0);
                            }
                        }
                    }, 100l);
                    selectedViews.put(path, selectedImage);
                    // New picks are recorded with 1 in the second argument, which
                    // loadSelectedImages later treats the same as 0.
                    selectedPics.add(new PicCInfo(path,1));
                    if (!isFinishing()) {
                        Glide.with(mContext).load(path).dontAnimate()
                                .placeholder(R.drawable.img_c_placeholder)
                                .into(selectedImage);
                    }

                    selectedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleButton.setChecked(false);
                            removeSelectedImage(path);
                            // The toggle's cell may since show another image, so the grid is
                            // rebound to tick each cell as selectedPics says.
                            adapter.notifyDataSetChanged();
                        }
                    });

                    // The counter is updated here and in removeSelectedImage but not when a pick
                    // is refused, since the count is unchanged then.
                    selectedCountText.setText(selectedPics.size()+"/"+maxCount);
                }
            } else {
                // Unticking a cell below the limit removes its thumbnail and its entry in
                // selectedPics.
                removeSelectedImage(path);
            }

            }
        });
        okButton.setOnClickListener(view -> {
            Intent data = new Intent();
            // Returns the shared selectedPics list, including the pictures passed in that the user
            // kept.
            extras.putParcelableArrayList("Images",selectedPics);
            data.putExtras(extras);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    // Removes a path's thumbnail, map entry and PicCInfo together and returns true; returns false
    // when the path has no thumbnail, which the limit checks use to tell a deselect from a refused
    // select.
    private boolean removeSelectedImage(String path) {
        if (selectedViews.containsKey(path)) {
            selectedImageLayout.removeView(selectedViews.get(path));
            selectedViews.remove(path);
            removePicByPath(selectedPics,path);
            selectedCountText.setText(selectedPics.size()+"/"+maxCount);
            return true;
        } else {
            return false;
        }
    }


    // Removes only the first PicCInfo whose path matches; the list is left untouched when none
    // match.
    private void removePicByPath(ArrayList<PicCInfo> pics,String path){
        for (int i = 0; i < pics.size(); i++) {
            if(pics.get(i).getPath().equals(path)){
                pics.remove(i);
               break;
            }
        }
    }



    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        int count = displayPaths.size();
        // Empties the grid and drops the references to the grid view and path list.
        if (gridView != null && displayPaths != null && count > 0) {
            displayPaths.clear();
            adapter.notifyDataSetChanged();
            gridView = null;
            displayPaths = null;

        }
    }

    /**
     * 获取相册账目下的所有图片
     */
    private void loadImageList() {
        // Queries every column of external images; a null cursor or a failed query shows the
        // no-storage toast and returns with imageEntries unchanged, so the previous list stays in
        // use.
        HashMap<String, LinkedList<String>> ImagesByBuckets = null;
        Cursor cursor = null;
        try {
            cursor = AlbumImageCGridActivity.this.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor == null) {
                CommonUtils.showToast(mContext,R.string.no_sdcard);
                return;
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            CommonUtils.showToast(mContext,R.string.no_sdcard);
            return;
        }
        // ImageBucketUtil groups the cursor rows by bucket; the entries of every non-empty bucket
        // are flattened into imageEntries, so the grid spans all buckets.
        ImagesByBuckets = ImageBucketUtil.groupImagesByBucket(cursor);
        imageEntries.clear();
        for (Map.Entry<String, LinkedList<String>> entry : ImagesByBuckets
                .entrySet()) {
            LinkedList<String> linkedList = entry.getValue();

            if (linkedList != null && linkedList.size() > 0) {
                imageEntries.addAll(linkedList);
            }

        }
        // Closed only after grouping, because groupImagesByBucket reads from the cursor.
        cursor.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press is handled; key repeats fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {

            Intent data = new Intent();
            extras.putParcelableArrayList("Images",selectedPics);
            data.putExtras(extras);
            // Back still sends the current selection, but with RESULT_CANCELED so the caller can
            // tell it from the OK button.
            setResult(RESULT_CANCELED, data);
            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 文件修改时间比较器
     */
    private class ModifiedTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByModified((String) o1, (String) o2);
        }

        public int compareByModified(String file1, String file2) {
            // Orders newest first: with file1 modified at 200 and file2 at 100 the result is -1,
            // so file1 sorts before file2; equal times give 0.
            return new File(file1).lastModified() < new File(file2).lastModified() ? 1
                    : (new File(file1).lastModified() == new File(file2)
                    .lastModified() ? 0 : -1);
        }
    }

    /**
     * 相册界面的适配器
     */
    private class ImageGridAdapter extends BaseAdapter implements View.OnClickListener {

        private ArrayList<String> paths;
        private ArrayList<PicCInfo> selectedPics;
        private ItemToggleListener toggleListener;
        private Context context;
        private DisplayMetrics metrics;


        /**
         * Keeps the caller's selectedPics reference rather than a copy when it is non-null, which
         * is why changes the activity makes show on the next bind.
         */
        public ImageGridAdapter(Context context, ArrayList<String> paths,ArrayList<PicCInfo> selectedPics) {
            this.context = context;
            this.paths = paths;
            if(selectedPics!=null){
                this.selectedPics = selectedPics;
            }else {
                this.selectedPics = new ArrayList<>();
            }
            metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells reuse the ViewHolder stored as their tag; the holder is kept in the
            // activity's holder field.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.griditem_album_c_select_img, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String path;
            int count = paths.size();
            // A position past the end of paths falls back to "camera_default", and any path
            // containing "default" shows only the placeholder image.
            if (paths != null && count > position) {
                path = paths.get(position);
            } else {
                path = "camera_default";
            }
            if (path.contains("default")) {
                if (!isFinishing()) {
                    Glide.with(context).load(R.drawable.img_c_placeholder).dontAnimate().into(holder.imageView);
                }
            } else {
                if (!isFinishing()) {
                    Glide.with(context).load(path).dontAnimate()
                            .placeholder(R.drawable.img_c_placeholder)
                            .into(holder.imageView);

                }
            }
            // The tag is rewritten on every bind because recycled cells move between positions,
            // and onClick reads the position from it.
            holder.toggleButton.setTag(position);
            holder.toggleButton.setOnClickListener(this);

            // Set on every bind, since a recycled ToggleButton would otherwise keep the tick of
            // the image it showed before.
            if(isSelected(path)){
                holder.toggleButton.setChecked(true);
            }else{
                holder.toggleButton.setChecked(false);
            }

            return convertView;
        }

        /**
         * Linear scan of selectedPics comparing paths, so a cell counts as ticked exactly while
         * its path is in the shared list.
         */
        private boolean isSelected(String path){
            boolean selected = false;
            for(PicCInfo info : selectedPics){
                if(info.getPath().equals(path)){
                    selected =true;
                    break;
                }
            }
            return selected;
        }

        @Override
        public void onClick(View v) {
            if (!(v instanceof ToggleButton)) {
                return;
            }
            ToggleButton toggleButton = (ToggleButton) v;
            final int position = (Integer) toggleButton.getTag();

            int count = paths.size();
            // Taps are forwarded only when a listener is attached and the stored position is still
            // within paths, which a reload may have shortened.
            if (paths != null && toggleListener != null && count > position) {
                toggleListener.onItemToggled(toggleButton, position,
                        paths.get(position), toggleButton.isChecked());
            }

        }

        /**
         * The activity's listener has to be set again on every new adapter, as the reload in
         * onResume does.
         */
        public void setItemToggleListener(ItemToggleListener paramItemToggleListener) {
            this.toggleListener = paramItemToggleListener;
        }

    }

    class ViewHolder {
        public ImageView imageView;
        public ToggleButton toggleButton;
    }

    // Receives the toggle, its position, its path and its new checked state, in that order.
    public interface ItemToggleListener {
        void onItemToggled(ToggleButton paramToggleButton, int paramInt,
                           String paramString, boolean paramBoolean);

    }
}
