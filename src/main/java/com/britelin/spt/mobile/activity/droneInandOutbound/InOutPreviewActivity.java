/*
 * Previews one media item whose location arrives in the Intent extra "url". A value containing
 * ".mp4" plays in a looping VideoView behind a progress dialog the user cannot cancel. Any other
 * value is shown in a zoomable PhotoView, loaded by Picasso if it contains "http" and otherwise
 * decoded from a local file. When the extra "isDelete" is above zero, the menu button becomes a
 * delete icon. Tapping it opens a confirmation dialog, then a success dialog, and cancelling the
 * success dialog returns result code 103 with the item's details. initFindView resizes the button
 * and runs initData before wiring the click, so mUrl is set before delete() can read it.
 */
package com.britelin.spt.mobile.activity.droneInandOutbound;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.utils.ConvertDpAndPxHelp;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class InOutPreviewActivity extends BaseActivity {

    private VideoView video_preview;

    private PhotoView iv_content;
    /**
     * Every branch tests this by substring: ".mp4" selects the video path, and "http" selects
     * network loading over a local file.
     */
    private String mUrl;
    private ProgressDialog progressDialog;
    /**
     * position and photoPosition default to 0 when the extras are missing. They are not used here
     * and are only echoed back in the result.
     */
    private int position = 0;
    private int photoPosition = 0;
    /**
     * Both values are copied from the Intent unchanged and returned to the caller on delete.
     */
    private String mPhotoLists,id;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_preview, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        iv_content = (PhotoView)findViewById(R.id.iv_content);
        video_preview = (VideoView)findViewById(R.id.video_preview);
        changedMenuBtn();
        initData();
        mMenuTwoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
    }

    private void delete() {
        View deleteView = getLayoutInflater().inflate(R.layout.widget_choice_window, null);
        final Dialog  deleteWindow =ViewUtils.getDialog(this, deleteView, false);
        deleteWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView warringMessageTV = deleteView.findViewById(R.id.tv_warring_message);
        TextView deleteCloseTv = deleteView.findViewById(R.id.tv_close);
        TextView cancelTV = deleteView.findViewById(R.id.tv_cancel);
        TextView okTV = deleteView.findViewById(R.id.tv_ok);
        // The confirmation text uses the same ".mp4" test, so it matches whatever initData chose
        // to display.
        if(mUrl.contains(".mp4")){
            warringMessageTV.setText("确定要删除这个短视频吗？");
        }else {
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
            public void onClick(View view) {
                deleteWindow.dismiss();
            }
        });
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteWindow.dismiss();
                if(mUrl.contains(".mp4")){

                    // Playback is stopped before the file is removed, so the player is no longer
                    // reading it.
                    video_preview.stopPlayback();
                    // mUrl is treated as a local path here. The boolean that File.delete returns
                    // is not checked.
                    File file = new File(mUrl);
                    file.delete();

                }
                // Both branches continue to the success dialog, and cancelling that dialog is what
                // sends the result back and closes the screen.
                success();
            }
        });
        deleteWindow.show();
    }
    private void success() {
            View view = getLayoutInflater().inflate(R.layout.widget_dialog_success, null);

            final Dialog mDlialog = ViewUtils.getDialog(this, view);
            mDlialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView closeTv = view.findViewById(R.id.tv_close);
            closeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDlialog.cancel();
                }
            });
            TextView textView = view.findViewById(R.id.tv_title);
            textView.setText("删除成功！");
            // Prevents showing the dialog on an activity that is finishing, and prevents showing
            // it twice.
            if (!isFinishing() && !mDlialog.isShowing()) {
                mDlialog.show();
            }
            // The close button calls cancel(), which fires this listener. So the result is
            // returned only after the user closes the success dialog.
            mDlialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!isFinishing() && mDlialog.isShowing()) {
                        mDlialog.dismiss();
                    }
                    // 把被删除项的信息返回给上一个页面
                    Intent intent=new Intent();
                    intent.putExtra("path",mUrl);
                    intent.putExtra("position",position);
                    intent.putExtra("photoPosition",photoPosition);
                    intent.putExtra("sda",position+"");
                    intent.putExtra("mPhotoLists",mPhotoLists+"");
                    intent.putExtra("id", id+"");
                    // 103 is the result code the previous screen receives together with these
                    // extras.
                    setResult(103,intent);
                    finish();
                }
            });
        }




    private void initData() {
        if(getIntent() != null){
            mUrl = getIntent().getStringExtra("url");
            // Defaults to 0, which hides the delete button, so deletion must be switched on
            // explicitly by the caller.
            int isDelete = getIntent().getIntExtra("isDelete", 0);
            if(isDelete > 0){
                mMenuTwoTV.setVisibility(View.VISIBLE);
            }else {
                mMenuTwoTV.setVisibility(View.GONE);
            }
            position=getIntent().getIntExtra("position",0);
            photoPosition=getIntent().getIntExtra("photoPosition",0);
            mPhotoLists=getIntent().getStringExtra("mPhotoLists");
            id=getIntent().getStringExtra("id");
        }

        if(mUrl.contains(".mp4")){

            // Passing null leaves the VideoView without playback controls.
            video_preview.setMediaController(null);

            // Not cancelable. It is dismissed by the first info event from the player, or on error.
            progressDialog = ProgressDialog.show(InOutPreviewActivity.this, "", "视频正在加载", true, false);

            playVideoLoop(mUrl);

        }else {
            video_preview.setVisibility(View.GONE);
            iv_content.setVisibility(View.VISIBLE);
            if(mUrl.contains("http")){
                Picasso.with(InOutPreviewActivity.this).load(mUrl).into(iv_content);
            }else {
                iv_content.setImageBitmap(BitmapFactory.decodeFile(mUrl));
            }
        }

        // The info listener is attached only after the player is prepared. Every info event, not
        // only the rendering-start one, dismisses the loading dialog.
        video_preview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Once the first frame renders, the view's background is cleared so the
                        // video frames can show.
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
     * Starts the video and sets up looping. It also sets up the error handling that dismisses the
     * dialog and closes the screen.
     */
    private void playVideoLoop(String url) {
        try {
            video_preview.setVisibility(View.VISIBLE);
            iv_content.setVisibility(View.GONE);
            if(url.contains("http")){
                Uri uri = Uri.parse(url);
                video_preview.setVideoURI(uri);
            }else {
                video_preview.setVideoPath(url);
            }

            mUrl = url;

            video_preview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                    // Resetting the same source and starting again on each completion is what
                    // makes the video loop.
                    video_preview.setVideoPath(url);

                    video_preview.start();

                }
            });
            video_preview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled. After stopping, the dialog is
                    // dismissed and the activity closes.
                    video_preview.stopPlayback();
                    progressDialog.dismiss();
                    finish();
                    return true;
                }
            });
            video_preview.start();

        } catch (Exception e) {
            // Any exception while setting up playback also dismisses the loading dialog and closes
            // the screen.
            progressDialog.dismiss();
            finish();

        }
    }

    private void changedMenuBtn(){
        // Makes the menu button a 20dp square, converted to pixels for this device, with the
        // delete icon as its background.
        mMenuTwoTV.getLayoutParams().height = ConvertDpAndPxHelp.Dp2Px(this, 20.0F);
        mMenuTwoTV.getLayoutParams().width = ConvertDpAndPxHelp.Dp2Px(this, 20.0F);
        mMenuTwoTV.setBackground(getResources().getDrawable(R.drawable.icon_delete));
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Passes the photo view to FileUtils.clearImgMemory after the superclass teardown.
        FileUtils.clearImgMemory(iv_content);
    }
}
