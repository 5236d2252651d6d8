/*
 * Lets the user pick a device video for upload, or record a new one, and hands the file's path,
 * duration and size back to the caller. loadVideos reads the rows returned by the external video
 * MediaStore table into videoList before the adapter is attached. The grid shows those videos
 * behind a first cell that opens the recorder. A grid pick and a finished recording end the same
 * way: the extras Video_path, Duration and Video_size are written into the activity's own
 * launching Intent, set as an OK result, and the activity finishes. Grid position 0 is always the
 * record cell, so both the adapter and the click handler use videoList index position minus one.
 */
package com.melnovan.chumenla.cactivity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cbean.VideoCEntity;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.easemob.util.DateUtils;
import com.easemob.util.TextFormater;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地视频
 */
public class ImageVideoGridCActivity extends BaseCActivity
{
    private TextView	titleView;
    private ImageView	leftIcon;
    private GridView	gridView;
    private VideoGridAdapter	adapter;

    /**
     * Filled once by loadVideos and read directly by the adapter, so grid order is list order
     * shifted by one cell.
     */
    List<VideoCEntity>	videoList;

    /**
     * Upload size cap in megabytes from the Video_upSize extra, 10 when absent; it is turned into
     * bytes as 1024 × 1024 × maxSizeMb before the comparison.
     */
    private int	 maxSizeMb;	
    /**
     * Cap from the Video_upTime extra, 60 when absent; it is not checked here, only forwarded to
     * the recorder under the same extra name.
     */
    private int	 maxDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_c_image_grid);
        maxSizeMb = getIntent().getIntExtra("Video_upSize", 10);
        maxDuration = getIntent().getIntExtra("Video_upTime", 60);
        initViews();
        bindListeners();
    }

    private void initViews()
    {
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.choose_video);
        leftIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
        leftIcon.setVisibility(View.VISIBLE);
        gridView = (GridView) findViewById(R.id.gridView);
        
        videoList = new ArrayList<VideoCEntity>();
        // videoList is filled before the adapter exists, so getCount already includes every video
        // on the grid's first layout.
        loadVideos();

        adapter = new VideoGridAdapter(mContext);
        gridView.setAdapter(adapter);
    }

    private void bindListeners()
    {
        leftIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A synthetic back-key press sends the toolbar icon through onKeyDown, so it acts
                // like the hardware back key.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is the record cell that getCount adds ahead of the videos.
                if (position == 0)
                {
                    Intent	 recorderVideoIntent = new Intent();
                    recorderVideoIntent.setClass(mContext,RecorderVideoCActivity.class);
                    recorderVideoIntent.putExtra("Video_upTime",maxDuration);
                    // 0XAD is the request code onActivityResult checks before it reads the
                    // recording.
                    startActivityForResult(recorderVideoIntent, 0XAD);
                }
                else
                {
                    VideoCEntity	 videoCEntity = videoList.get(position - 1);
                    //限制文件大小
                    if(videoCEntity.size>1024*1024*maxSizeMb)
                    {
                        // Over the limit only a toast is shown, with maxSizeMb filled in, and the
                        // grid stays open for another pick; with the default 10 the limit is
                        // 10,485,760 bytes, so a 12,000,000-byte file is refused.
                        CommonUtils.showToast(mContext,getResources().getString(R.string.video_duration_does_not,""+maxSizeMb));
                    }
                    else
                    {
                        // The result reuses the Intent that started this activity, with the chosen
                        // video's extras added.
                        Intent intent = getIntent();
                        intent.putExtra("Video_path", videoCEntity.filePath);
                        intent.putExtra("Duration",videoCEntity.duration);
                        // Under the limit checked above, the size fits the int the callers read.
                        intent.putExtra("Video_size", (int) videoCEntity.size);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    //查询本地视频并加入列表
    private void loadVideos()
    {
        ContentResolver	 cr = mContext.getContentResolver();
        // A null projection asks for every column and no selection is given; rows are sorted by
        // the display-name column. Each row becomes a VideoCEntity holding id, title, file path,
        // duration as MediaStore stores it (milliseconds) and size in bytes.
        Cursor	 cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DISPLAY_NAME);
        //遍历表查询
        if(cursor.moveToFirst())
        {
            do
            {
                int	 _id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String   title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));//标题
                String   _path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                int	 duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                long	 _size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                VideoCEntity	 entity = new VideoCEntity();
                entity.ID = _id;
                entity.title = title;
                entity.filePath = _path;
                entity.duration = duration;
                entity.size = _size;
                this.videoList.add(entity);
            }
            while (cursor.moveToNext());
        }
        if (cursor != null)
        {
            cursor.close();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the recorder started with 0XAD is handled; if the recorder
        // is cancelled, the grid stays open.
        if (resultCode == RESULT_OK && requestCode == 0XAD)
        {
            // The recorder returns a content Uri in the uri extra, and the row it names is read
            // for path, duration and size, so the result has the same shape as a grid pick.
            Uri	 uri = (Uri) data.getParcelableExtra("uri");//录制视频的记录
            String   _path = null;
            // If the cursor has no row, the result carries a null path and zero duration and size.
            int	 _duration = 0, _size = 0;
            String[]	 projections = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
            Cursor	 cursor = mContext.getContentResolver().query(uri, projections, null, null, null);
            if (cursor.moveToFirst())
            {
                _path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                _duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                _size = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
            }
            if (cursor != null)
            {
                cursor.close();
            }
            Intent	 intent = getIntent();
            intent.putExtra("Video_path", _path);
            intent.putExtra("Duration", _duration);
            intent.putExtra("Video_size", _size);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    // 适配器
    private class VideoGridAdapter extends BaseAdapter
    {
        /**
         * Used only to inflate cells and to start Glide loads.
         */
        private final Context	 context;

        public VideoGridAdapter(Context context)
        {
            this.context = context;
        }

        @Override

        public int getCount()
        {
            // One extra cell for the record tile; with no videos the grid shows that tile alone.
            return videoList.size() + 1;
        }

        @Override
        public Object getItem(int position)
        {
            // Null for the record tile; otherwise the video one slot back.
            return position == 0 ? null : videoList.get(position - 1);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id; the click handler uses position, not id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder	 vh;
            // A new cell is inflated and its four child views are cached in a ViewHolder tag; a
            // recycled cell reuses that tag.
            if (convertView == null)
            {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.griditem_c_video_choose, parent,false);
                vh.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                vh.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
                vh.lengthView = (TextView) convertView.findViewById(R.id.chatting_length_iv);
                vh.sizeView = (TextView) convertView.findViewById(R.id.chatting_size_iv);
                convertView.setTag(vh);
            }
            else
            {
                vh = (ViewHolder) convertView.getTag();
            }
            // Both branches set the state of every view because a recycled cell may have last
            // shown the other kind; for example, a former record tile has videoIcon and lengthView
            // GONE until the else branch makes them VISIBLE again.
            if (position == 0)
            {
                vh.videoIcon.setVisibility(View.GONE);
                vh.lengthView.setVisibility(View.GONE);
                vh.sizeView.setText(R.string.shoot_video);
                vh.imageView.setImageResource(R.drawable.actionbar_c_camera_icon);
            }
            else
            {
                vh.videoIcon.setVisibility(View.VISIBLE);

                VideoCEntity	 videoCEntity = videoList.get(position - 1);
                vh.lengthView.setVisibility(View.VISIBLE);
                vh.lengthView.setText(DateUtils.toTime(videoCEntity.duration));
                vh.sizeView.setText(TextFormater.getDataSize(videoCEntity.size));
                // The placeholder is set first so that a recycled cell does not keep the previous
                // video's picture while Glide loads this file.
                vh.imageView.setImageResource(R.drawable.empty_c_photo);
                // No thumbnail load is started once the activity is finishing.
                if (!ImageVideoGridCActivity.this.isFinishing())
                {
                    //加载视频缩略图
                    Glide.with(context)
                            .load(videoCEntity.filePath)
                            .dontAnimate()
                            .into(vh.imageView);
                }
            }
            return convertView;
        }
        /**
         * Caches a cell's child views so getView avoids repeated findViewById lookups.
         */
        class ViewHolder
        {
            ImageView	 imageView;
            ImageView	 videoIcon;
            TextView	 lengthView;
            TextView	 sizeView;
        }
    }

}
