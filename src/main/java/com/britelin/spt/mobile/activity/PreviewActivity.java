/*
 * Shows one image or looping video full screen, with drag and pinch-zoom on images, horizontal
 * swipes through a JSON list of media paths, and an optional delete confirmation that hands the
 * path and positions back to the caller. initFindView finds the views, then initData reads the
 * intent and sends paths containing ".mp4" to playVideoLoop and other paths to Picasso or
 * BitmapFactory. The touch listener shares min, max, mPhotoList and progressDialog with initData
 * and playVideoLoop, so the page counter and the shown item move together. delete opens a confirm
 * dialog; its OK button opens the success dialog, whose cancel sets the result code and finishes.
 */
package com.britelin.spt.mobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.squareup.picasso.Picasso;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.utils.ConvertDpAndPxHelp;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;

public class PreviewActivity extends BaseActivity {

	private String mUrl;
	private ImageView iv_content;
	private VideoView video_preview;
	private ProgressDialog progressDialog;
	private TextView tv_preview;
	/**
	 * Copied from the intent extras and returned unchanged in the result intent, so the caller can
	 * locate the deleted item.
	 */
	private int position = 0;// 位置
	private int photoPosition = 0;
	private String type = "0";// 为"1"时返回结果码104，否则返回103
	/**
	 * With the default empty array, min and max both stay 1, so a swipe never reaches into the
	 * list.
	 */
	private JSONArray mPhotoList = new JSONArray();

	@Override
	protected View getContentView() {
		return getLayoutInflater().inflate(R.layout.activity_preview, null);
	}

	@Override
	protected void initFindView(Bundle savedInstanceState) {

		iv_content = (ImageView) this.findViewById(R.id.iv_content);
		video_preview = (VideoView) this.findViewById(R.id.video_preview);
		tv_preview = (TextView) findViewById(R.id.tv_preview);

		changedMenuBtn();

		// Must run after the views are found, because it sets their visibility and content.
		initData();

		mMenuTwoTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});

		iv_content.setOnTouchListener(new TouchListener());
	}
	
	 /** 计算两指之间的距离 */  
	public float distance(MotionEvent event) {  
        // Reads pointers 0 and 1, so it needs at least two fingers down; for example, points (0,0)
        // and (30,40) give 50.
        float dx = event.getX(1) - event.getX(0);  
        float dy = event.getY(1) - event.getY(0);  
        return (float) Math.sqrt(dx * dx + dy * dy);  
    }  
    /** 计算两指的中心点坐标 */  
    public static PointF mid(MotionEvent event) {  
        // For example, points (0,0) and (30,40) give the centre (15,20).
        float midx = (event.getX(1) + event.getX(0)) / 2;  
        float midy = (event.getY(1) + event.getY(0)) / 2;  
        return new PointF(midx, midy);  
    }  
    
  
    /** 处理缩放、平移 */  
    private final class TouchListener implements View.OnTouchListener {  
        /**
         * The start point and currentMatrix are snapshots taken when a gesture begins; matrix is
         * rebuilt from the snapshot on each move, so offsets and scales never pile up across
         * events.
         */
        private PointF startPoint = new PointF();  
        private Matrix matrix = new Matrix();  
        private Matrix currentMatrix = new Matrix();  
  
        /**
         * 0 means no gesture, so moves change nothing until a new press sets DRAG or ZOOM.
         */
        private int mode = 0;  
        private static final int DRAG = 1;  
        private static final int ZOOM = 2;  
        private float startDis;  
        private PointF midPoint;  
  
        /**
         * Horizontal drag offset, changed only in DRAG mode and read on ACTION_UP to decide
         * whether the gesture was a swipe.
         */
        private float dx;
        
        private float dy;
        
        @Override  
        public boolean onTouch(View v, MotionEvent event) {  
            switch (event.getAction() & MotionEvent.ACTION_MASK) {  
            
                case MotionEvent.ACTION_DOWN:  
                    mode = DRAG;  
                    // 每次按下重新计算拖动距离
                    dx = 0;
                    dy = 0;
                    currentMatrix.set(iv_content.getImageMatrix());  
                    startPoint.set(event.getX(), event.getY());  
                    break;  
                case MotionEvent.ACTION_POINTER_DOWN:  
                    startDis = distance(event);  
                    // Below 10 px the fingers nearly coincide, and endDis / startDis would give an
                    // extreme scale, so the mode stays DRAG.
                    if (startDis > 10f) {  
                        mode = ZOOM;  
                        midPoint = mid(event);  
                        currentMatrix.set(iv_content.getImageMatrix());  
                    }  
                    break;  
                case MotionEvent.ACTION_UP:  
                	// A rightward drag of more than 300 px steps back one item; for example, a
                	// press at x=100 lifted at x=450 gives dx=350, min goes from 3 to 2, and the
                	// list's entry at index 1 is shown with "2/5".
                	if (dx > 300) {
						if(min > 1){
							min--;
							// min counts from 1 while the JSON array counts from 0, hence min-1.
							String heihei = mPhotoList.getString(min-1);
							
							tv_preview.setText(min + "/" + max);
							
							if (heihei.contains(".mp4")) {
								video_preview.setMediaController(null);
								// Not cancelable; it closes through the onInfo listener set up in
								// initData, or when playback fails.
								progressDialog = ProgressDialog.show(
										PreviewActivity.this, "", "视频正在加载",
										true, false);

								playVideoLoop(heihei);
							} else {
								video_preview.setVisibility(View.GONE);
								iv_content.setVisibility(View.VISIBLE);
								if (heihei.contains("http")
										|| heihei.contains("https")) {
									Uri uri = Uri.parse(heihei);
									// The cached copy for this URI is dropped first, so the image
									// is fetched again.
									Picasso.with(PreviewActivity.this)
											.invalidate(uri);
									Picasso.with(PreviewActivity.this)
											.load(heihei).into(iv_content);
								} else {
									iv_content.setImageBitmap(BitmapFactory
											.decodeFile(heihei));
								}
								
							}
							
							// Leaves MATRIX mode, so the new item is laid out fit-centred and not
							// with the previous drag or zoom.
							iv_content.setScaleType(ImageView.ScaleType.FIT_CENTER);
							
						}
						
					}else if(dx < -300    ){
						if(min < max){
							min++;
							String heihei = mPhotoList.getString(min-1);
							
							tv_preview.setText(min + "/" + max);
							
							if (heihei.contains(".mp4")) {
								video_preview.setMediaController(null);
								progressDialog = ProgressDialog.show(
										PreviewActivity.this, "", "视频正在加载",
										true, false);

								playVideoLoop(heihei);
							} else {
								video_preview.setVisibility(View.GONE);
								iv_content.setVisibility(View.VISIBLE);
								if (heihei.contains("http")
										|| heihei.contains("https")) {
									Uri uri = Uri.parse(heihei);
									Picasso.with(PreviewActivity.this)
											.invalidate(uri);
									Picasso.with(PreviewActivity.this)
											.load(heihei).into(iv_content);
								} else {
									iv_content.setImageBitmap(BitmapFactory
											.decodeFile(heihei));
								}
							}
							iv_content.setScaleType(ImageView.ScaleType.FIT_CENTER);
							
						}
						
					}
					mode = 0;
					break;  
                case MotionEvent.ACTION_POINTER_UP:  
                	
                    // After a finger lifts, the remaining finger's moves change nothing until a
                    // new ACTION_DOWN.
                    mode = 0;  
                    break;  
                case MotionEvent.ACTION_MOVE:  
                 
                	// setImageMatrix takes effect only in MATRIX scale type.
                	iv_content.setScaleType(ImageView.ScaleType.MATRIX); //required  
                      
                    if (mode == DRAG) {  
                         dx = event.getX() - startPoint.x; // 得到x轴的移动距离  
                         dy = event.getY() - startPoint.y; // 得到y轴的移动距离  

                        matrix.set(currentMatrix);  
                        // The offset is measured from the press point and applied to the snapshot,
                        // not added to the last move's result.
                        matrix.postTranslate(dx, dy);  
                    } else if (mode == ZOOM) {  
                        float endDis = distance(event);// 结束距离  
                        if (endDis > 10f) {  
                            // For example, fingers 100 px apart at the start and 150 px now give
                            // 1.5, scaled about the midpoint taken at the second press.
                            float scale = endDis / startDis;// 得到缩放倍数  
                            matrix.set(currentMatrix);  
                            matrix.postScale(scale, scale, midPoint.x,midPoint.y);  
                        }  
                    }  
                    break;  
            }  
            // Runs for every event type, applying whatever matrix the last move produced.
            iv_content.setImageMatrix(matrix);  
              
            // Consuming ACTION_DOWN is what keeps the MOVE and UP events of the gesture arriving
            // here.
            return true;  
        }  
    }  
    
	private void delete() {

		// Builds the confirm dialog; the close and cancel buttons only dismiss it, while OK goes
		// on to success.
		View deleteView = getLayoutInflater().inflate(
				R.layout.widget_choice_window, null);
		final Dialog deleteWindow = ViewUtils.getDialog(this, deleteView, false);
		deleteWindow.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		final TextView warringMessageTV = (TextView) deleteView
				.findViewById(R.id.tv_warring_message);
		final TextView deleteCloseTv = (TextView) deleteView
				.findViewById(R.id.tv_close);
		final TextView titleTv = (TextView) deleteView
				.findViewById(R.id.tv_title);
		titleTv.setText("删除图片");

		final TextView cancelTV = (TextView) deleteView
				.findViewById(R.id.tv_cancel);
		final TextView okTV = (TextView) deleteView.findViewById(R.id.tv_ok);

		// The wording depends on mUrl, which playVideoLoop sets to the video it plays.
		if (mUrl.contains(".mp4")) {
			warringMessageTV.setText("确定要删除这个短视频吗？");
		} else {
			warringMessageTV.setText("确定要删除这张图片吗？");
		}

		deleteCloseTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteWindow.dismiss();
			}
		});

		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteWindow.dismiss();
			}
		});
		okTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteWindow.dismiss();
				// Only for a video is the file removed here, after playback stops; for an image
				// the path is only passed back in the result.
				if (mUrl.contains(".mp4")) {
					video_preview.stopPlayback();
					File file = new File(mUrl);
					file.delete();
				}
				success();
			}
		});
		deleteWindow.show();

	}

	/**
	 * 成功的弹框
	 */
	private void success() {

		// Shows "删除成功！"; closing it is what sends the result back and ends the page.
		View view = getLayoutInflater().inflate(
				R.layout.widget_dialog_success, null);

		final Dialog mDlialog = ViewUtils.getDialog(this, view);
		mDlialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView closeTv = (TextView) view.findViewById(R.id.tv_close);
		View layout = view.findViewById(R.id.layout);
		// The background alpha comes from a static value in PatrolMainActivity.
		layout.getBackground().setAlpha(PatrolMainActivity.transparency);

		closeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDlialog.cancel();
			}
		});
		TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
		titleTv.setText("删除成功！");

		// The dialog is shown only while the activity is not finishing.
		if (!isFinishing()) {
			if (!mDlialog.isShowing()) {
				mDlialog.show();
			}
		}

		// This cancel handler, reached through the close button's cancel(), is the only place that
		// sets the result and finishes.
		mDlialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (!isFinishing()) {
					if (mDlialog.isShowing()) {
						mDlialog.dismiss();
					}
				}
				Intent intent = new Intent();
				intent.putExtra("path", mUrl);
				intent.putExtra("position", position);
				intent.putExtra("photoPosition", photoPosition);
				// type "1" gives result code 104; any other value gives 103.
				if (type.equals("1")) {
					PreviewActivity.this.setResult(104, intent);
				} else {
					PreviewActivity.this.setResult(103, intent);
				}
				PreviewActivity.this.finish();
			}
		});
	}

	/**
	 * max is the number of items and min is the 1-based index of the current one; both start at 1.
	 */
	private int max = 1;
	private int min = 1;
	
	private void initData() {
		if (getIntent() != null) {

			mUrl = getIntent().getStringExtra("url");

			try {
				// A missing "type" extra makes getStringExtra return null, the exception is
				// swallowed, and type stays "0"; an empty string also leaves "0".
				if (!getIntent().getStringExtra("type").isEmpty()) {
					type = getIntent().getStringExtra("type");
				}
			} catch (Exception e) {
			}

			// isDelete 1 shows the delete button; 2 hides it and turns on the list mode with the
			// counter; any other value hides it.
			if (getIntent().getIntExtra("isDelete", 0) == 1) {
				mMenuTwoTV.setVisibility(View.VISIBLE);
			}else if(getIntent().getIntExtra("isDelete", 0) == 2){
				mMenuTwoTV.setVisibility(View.GONE);
				tv_preview.setVisibility(View.VISIBLE);
				mPhotoList = JSON.parseArray(getIntent().getStringExtra(
						"urllist"));
				// The 0-based "urlposition" becomes the 1-based min; for example, 2 with five URLs
				// shows "3/5".
				min = getIntent().getIntExtra("urlposition",1) + 1;
				max = mPhotoList.size();
				tv_preview.setText(min + "/" + max);
			} else {
				mMenuTwoTV.setVisibility(View.GONE);
			}

			position = getIntent().getIntExtra("position", 0);
			photoPosition = getIntent().getIntExtra("photoPosition", 0);
		}

		// mUrl must be non-null at this point, which requires the "url" extra.
		if (mUrl.contains(".mp4")) {

			video_preview.setMediaController(null);
			// Indeterminate and not cancelable, so it closes only through onInfo below or when
			// playback fails.
			progressDialog = ProgressDialog.show(PreviewActivity.this, "",
					"视频正在加载", true, false);

			playVideoLoop(mUrl);
		} else {
			video_preview.setVisibility(View.GONE);
			iv_content.setVisibility(View.VISIBLE);

			// Remote URLs go through Picasso with a placeholder; anything else is decoded as a
			// local file.
			if (mUrl.contains("http") || mUrl.contains("https")) {
				 Uri uri = Uri.parse(mUrl);
				 Picasso.with(this).invalidate(uri);
				Picasso.with(this).load(mUrl).placeholder(R.drawable.image_img)
						.into(iv_content);
			} else {
				iv_content.setImageBitmap(BitmapFactory.decodeFile(mUrl));
			}
		}

		// 视频开始渲染后去掉背景，并关闭加载框
		video_preview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {

						// The info listener is attached each time the player is prepared; any info
						// event closes the loading dialog, and only rendering-start also clears
						// the view background.
						mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

							@Override
							public boolean onInfo(MediaPlayer mp, int what,
									int extra) {

								if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
									video_preview.setBackgroundColor(Color.TRANSPARENT);
								}
								progressDialog.dismiss();
								return true;
							}
						});

					}
				});
	}

	/**
	 * 循环播放
	 */
	private void playVideoLoop(final String url) {
		// Any exception while setting up playback closes the loading dialog and ends the page.
		try {
			video_preview.setVisibility(View.VISIBLE);
			iv_content.setVisibility(View.GONE);
			// Paths containing "http" become a URI; others are treated as file paths.
			if (url.contains("http")) {
				Uri uri = Uri.parse(url);
				video_preview.setVideoURI(uri);
			} else {
				video_preview.setVideoPath(url);
			}
			// Recorded as mUrl, which delete() and the result intent then use.
			mUrl = url;
			// 循环播放
			video_preview
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Looping works by resetting the same source and starting again on
							// each completion.
							video_preview.setVideoPath(url);
							video_preview.start();
						}
					});
			// 播放出错时关闭页面
			video_preview
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							// A playback error stops the video, closes the loading dialog and
							// finishes the activity.
							video_preview.stopPlayback();
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							finish();
							return true;
						}
					});

			video_preview.start();

		} catch (Exception e) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			finish();
		}
	}

	private void changedMenuBtn() {
		// Makes the second menu button a 20 dp square with the delete icon.
		mMenuTwoTV.getLayoutParams().height = ConvertDpAndPxHelp.Dp2Px(this,
				20);
		mMenuTwoTV.getLayoutParams().width = ConvertDpAndPxHelp.Dp2Px(this,
				20);

		mMenuTwoTV.setBackground(getResources().getDrawable(
				R.drawable.icon_delete));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	 @Override
     public boolean onTouchEvent(MotionEvent event) {
		 // Records the press point and the last move point at activity level; touches consumed by
		 // the image's listener do not arrive here.
		 switch (event.getAction()) {
		 case MotionEvent.ACTION_DOWN:
		
			Log.d("djdjdjgogogo", "down");
		 	mPosX = event.getX();
		 	mPosY = event.getY();
		 	break;
		 case MotionEvent.ACTION_UP:
		 
			 Log.d("djdjdjgogogo", "up");
			 float dy = mCurPosY - mPosY;
			 float dx = mCurPosX - mPosX;
			 if(mPhotoList.size()>0){
			 }
			 break;

		 case MotionEvent.ACTION_MOVE:
		 
			 		Log.d("djdjdjgogogo", "move");
			 	mCurPosX = event.getX();
			 	mCurPosY = event.getY();
			 	break;
		 }
		 return true;
     }
	 private float mPosX, mPosY, mCurPosX, mCurPosY;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the image held by iv_content when the page is destroyed.
		FileUtils.clearImgMemory(iv_content);
	}
}
