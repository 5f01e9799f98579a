/*
 * initFindView works out the selection limit, loads every candidate path once into mPaths and
 * shows them in a grid. Tapping a tile toggles its path in mChosen. The order of mChosen is the
 * pick order: each tile shows it as a number, and it is also the order returned. The "完成" menu
 * ends the screen through finishWithResult. The click handler, the title count and PhotoAdapter
 * all read mPaths and mChosen.
 */
package com.britelin.spt.mobile.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gallery multi-picker. Extras: photoNumber (photos the caller already holds), maxPhoto (cap, default 8),
 * and position, id, mPhotoLists, which come back unchanged. Result 200 carries the chosen paths in
 * "photo" as a list string, e.g. "[/a/1.jpg, /a/2.jpg]", plus "position" (int) and "sda" (the same, as text);
 * for "class" 采集提报 the one picture of a collection comes back under 201 in "path", to be identified.
 * Images come from the MediaStore, or, when it lists none, from the DCIM and Pictures folders.
 */
public class SelectPhotoActivity extends BaseActivity {

    /**
     * Filled once, in loadPaths, and never reloaded while the screen is open.
     */
    private final List<String> mPaths = new ArrayList<>();
    /**
     * An ArrayList, so toString gives the bracketed, comma-separated text the callers split.
     */
    private final ArrayList<String> mChosen = new ArrayList<>();
    /**
     * Can be zero or negative when the caller already holds maxPhoto or more, and then every pick
     * is refused. The title and toast clamp it to 0 for display.
     */
    private int mLimit;
    private PhotoAdapter mAdapter;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_select_photo, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // The 采集提报 class always allows exactly 1 and ignores both counts. Otherwise maxPhoto 8
        // with photoNumber 6 allows 2.
        mLimit = "采集提报".equals(getIntent().getStringExtra("class")) ? 1 : getIntent().getIntExtra("maxPhoto", 8) - getIntent().getIntExtra("photoNumber", 0);
        mMenuTwoTV.setText("完成");
        mMenuTwoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        loadPaths();
        GridView grid = (GridView) findViewById(R.id.gv_photos);
        grid.setEmptyView(findViewById(R.id.tv_no_photo));
        mAdapter = new PhotoAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mPaths.get(position);
                // A chosen tile can always be unchosen, even at the limit. Removing it renumbers
                // the badges of later picks.
                if (mChosen.contains(path)) {
                    mChosen.remove(path);
                } else if (mChosen.size() >= mLimit) {
                    Toast.makeText(SelectPhotoActivity.this, "最多还能选择" + Math.max(mLimit, 0) + "张", Toast.LENGTH_SHORT).show();
                } else {
                    mChosen.add(path);
                }
                showCount();
                mAdapter.notifyDataSetChanged();
            }
        });
        showCount();
    }

    private void showCount() {
        mTitleTV.setText("选择照片(" + mChosen.size() + "/" + Math.max(mLimit, 0) + ")");
    }

    private void finishWithResult() {
        // An empty selection keeps the screen open; nothing is returned.
        if (mChosen.isEmpty()) {
            Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
            return;
        }
        int position = getIntent().getIntExtra("position", 0);
        Intent data = new Intent();
        data.putExtra("photo", mChosen.toString());
        data.putExtra("position", position);
        // The same position again, as text: position 3 gives "3".
        data.putExtra("sda", String.valueOf(position));
        data.putExtra("id", getIntent().getStringExtra("id"));
        data.putExtra("mPhotoLists", getIntent().getStringExtra("mPhotoLists"));
        // The first pick, which is the only one in the 采集提报 case.
        data.putExtra("path", mChosen.get(0));
        // The collection forms ("class" 采集提报) take their one picture under 201, the others under 200.
        setResult("采集提报".equals(getIntent().getStringExtra("class")) ? 201 : 200, data);
        finish();
    }

    /** Newest first from the MediaStore; if it has none, the image files under DCIM and Pictures. */
    private void loadPaths() {
        // Reads file paths from the DATA column, newest modification first. Rows whose file no
        // longer exists are skipped.
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && new File(path).isFile()) {
                    mPaths.add(path);
                }
            }
            c.close();
        }
        // The folder scan runs only when the MediaStore yielded no existing file, either because
        // the cursor was null or because it had no usable rows. Scanned files keep listing order,
        // not date order.
        if (mPaths.isEmpty()) {
            // Depth 3 reaches files up to three folder levels below DCIM: DCIM/a/b/c/x.jpg is
            // found, and the subfolders of c are not entered.
            scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 3);
            scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 3);
        }
    }

    private void scan(File dir, int depth) {
        // A null folder, or one that cannot be listed, gives null and is skipped.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Lower-casing makes the extension check case-insensitive, so "IMG.JPG" matches.
            String name = f.getName().toLowerCase();
            if (f.isDirectory() && depth > 0) {
                scan(f, depth - 1);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                mPaths.add(f.getAbsolutePath());
            }
        }
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_select_photo, parent, false);
            }
            String path = mPaths.get(position);
            // Decodes in two passes. The first reads only the size; the second scales the shorter
            // side down by a factor of about 200. A 3000×4000 photo gives 3000/200 = 15, while a
            // 150×150 image or an unreadable file (size -1) gives 0, which Math.max raises to 1.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 200);
            options.inJustDecodeBounds = false;
            ((ImageView) convertView.findViewById(R.id.iv_photo)).setImageBitmap(BitmapFactory.decodeFile(path, options));
            // The position in mChosen becomes a 1-based badge; -1 means not chosen, and the badge
            // is hidden.
            int index = mChosen.indexOf(path);
            TextView check = (TextView) convertView.findViewById(R.id.tv_check);
            check.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            check.setText(String.valueOf(index + 1));
            return convertView;
        }
    }
}
