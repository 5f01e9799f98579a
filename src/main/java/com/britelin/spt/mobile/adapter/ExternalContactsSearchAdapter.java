/*
 * Lists external contacts found by a search, each row showing the name and unit from a JSONObject
 * plus an avatar. onBindViewHolder first looks for the avatar file under external storage at the
 * headImg path from DefineDBTools and decodes it there if it exists. Otherwise the file value is
 * fetched with OkHttp on a background thread, and the result is posted back with runOnUiThread.
 * Each avatar ImageView carries its row's file value as a tag, and every callback compares that
 * tag first, so a reply for an earlier item is dropped once the row has been rebound to a
 * different file. The context has to be an ExternalContactsSearchActivity, because the callbacks
 * cast it to post work.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ExternalContactsSearchActivity;
import com.britelin.spt.mobile.db.DefineDBTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ExternalContactsSearchAdapter extends RecyclerView.Adapter<ExternalContactsSearchAdapter.ViewHolder> {
	/**
	 * Checked on each click rather than at holder creation, so it can be set or replaced at any
	 * time.
	 */
	private OnItemClickListener mOnItemClickListener;

	private JSONArray mData;

	private Context mContext;

	private LayoutInflater mInflater;

	public ExternalContactsSearchAdapter(Context mContext, JSONArray mData) {
		this.mContext = mContext;
		this.mData = mData;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_external_contacs_search, parent, false);

		ViewHolder viewHolder = new ViewHolder(view);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		JSONObject object = (JSONObject) mData.get(position);

		holder.tv_name.setText(object.getString("name"));
		holder.tv_company.setText(object.getString("unit"));
		// The tag is set before any load starts; the asynchronous callbacks below compare against
		// it to detect that the row was rebound meanwhile.
		holder.iv_user_image.setTag(object.getString("file"));


		// The local path is the external storage root, then the headImg folder from DefineDBTools,
		// then the file value. The decode below rebuilds the path with file.getName(), which names
		// the same file when the file value has no directory part.
		File file = new File(Environment.getExternalStorageDirectory().getPath()
				+ DefineDBTools.getFTPUrl(mContext,"headImg")+object.getString("file"));

		if(file.exists()){
			Bitmap bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
					.getPath()+DefineDBTools.getFTPUrl(mContext,"headImg") + file.getName());
			holder.iv_user_image.setImageBitmap(bm);
		}else{

			// With no local copy, the "file" value is fetched over HTTP, using a new client for
			// each bind. The recycled row's old avatar is cleared until the reply arrives.
			holder.iv_user_image.setImageDrawable(null);
			OkHttpClient okHttpClient = new OkHttpClient();
			Request request = new Request.Builder()
					.get()
					.url(object.getString("file"))
					.build();
			// enqueue runs the request off the main thread, so both callbacks go back through
			// runOnUiThread before touching views.
			okHttpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					((ExternalContactsSearchActivity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The failure result is ignored if the row now shows another file;
							// otherwise the avatar falls back to icon_default.
							if (!object.getString("file").equals(holder.iv_user_image.getTag())) return;
							holder.iv_user_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
						}
					});
				}

				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					// Decoding happens on the OkHttp thread, so the UI thread only receives the
					// finished bitmap.
					InputStream inputStream = response.body().byteStream();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					try{
						// decodeStream returns null for data it cannot decode, and
						// setImageBitmap(null) then leaves the view empty; a thrown exception goes
						// to the catch, which shows icon_default instead.
						final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						((ExternalContactsSearchActivity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!object.getString("file").equals(holder.iv_user_image.getTag())) return;
								holder.iv_user_image.setImageBitmap(bitmap);
							}
						});

					}catch (Exception e){
						e.printStackTrace();
						((ExternalContactsSearchActivity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!object.getString("file").equals(holder.iv_user_image.getTag())) return;
								holder.iv_user_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
							}
						});

					}
					// Reached after both the success and the catch path; the posted Runnable holds
					// the already decoded bitmap, so closing the stream does not affect it.
					inputStream.close();

				}
			});
		}

	}

	@Override
	public int getItemCount() {
		// Requires a non-null mData.
		return mData.size();
	}

	/**
	 * 更新数据
	 */
	public void setData(JSONArray jsonArray) {
		// Swaps the reference only; the caller must notify the adapter.
		this.mData = jsonArray;

	}

	/**
	 * 根据position获取制定数据
	 * 
	 * @param position
	 */
	public JSONObject getObject(int position) {

		// Returns the item behind a clicked position; the index must lie within the current mData.
		return (JSONObject) mData.get(position);
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		private View view;
		private ImageView iv_user_image;
		private TextView tv_company;
		private TextView tv_name;

		public ViewHolder(View itemView) {
			super(itemView);

			view = itemView;

			iv_user_image = (ImageView) itemView.findViewById(R.id.iv_user_image);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_company = (TextView) itemView.findViewById(R.id.tv_company);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						// getPosition is evaluated at click time, so the reported index follows
						// the row after recycling.
						mOnItemClickListener.setOnItemClickListener(view, getPosition());
					}

				}
			});

		}

	}

	public interface OnItemClickListener {
		void setOnItemClickListener(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

}
