/*
 * Renders a group chat as a RecyclerView with three kinds of row: time separators, the current
 * user's messages and other members' messages. getItemViewType picks the kind from the row's time
 * flag and from the jid before the first slash of its name, compared with nowUserId, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder repeats that test
 * to cast the holder, then splits the content on yun-type to show either text or a Picasso-loaded
 * image, and loads the avatar. Both methods have to keep the same rules, or the cast in
 * onBindViewHolder would meet a holder of the wrong kind.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.entity.GroupChatTable;

import java.util.List;

/**
 * 群聊集合数据
 */
public class GroupChatAdapter extends RecyclerView.Adapter {

	/**
	 * View-type ids returned by getItemViewType and switched on in onCreateViewHolder.
	 */
	private static final int CHAT_OTEHR = 100;

	private static final int CHAT_MY = 101;
	private static final int CHAT_TIME = 102;

	/**
	 * Filled in the constructor from the headImgHost config, or from a string resource when that
	 * config is absent.
	 */
	private String img = "";
	private String valB = "";

	private List<GroupChatTable> mData;

	private Context mContext;

	private LayoutInflater mInflater;

	/**
	 * Compared with the jid part of each message name to tell own messages from others.
	 */
	private String nowUserId;// 当前登录的用户Id

	private String name = "";

	public GroupChatAdapter(Context mContext, List<GroupChatTable> mData,
			String nowUserId, String name) {
		this.mContext = mContext;
		this.mData = mData;
		this.nowUserId = nowUserId;
		this.name = name;
		mInflater = LayoutInflater.from(mContext);

		// Only the first headImgHost config is used: img becomes its value with a trailing slash,
		// and valB its second value wrapped in slashes. Without a config, img is the
		// web_head_image_server_url resource and valB is empty.
		List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(mContext,
				"headImgHost");
		if (null != configs && configs.size() > 0) {
			img =configs.get(0).getVal() + "/";
			valB = "/"+configs.get(0).getValB()+"/";
		} else {
			img = mContext.getResources().getString(R.string.web_head_image_server_url);
			valB = "";
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		RecyclerView.ViewHolder holder = null;

		// viewType comes from getItemViewType, which returns only these three ids, so the default
		// branch and its null holder are not reached that way.
		switch (viewType) {

		case CHAT_OTEHR:// 其他人的消息

			view = mInflater.inflate(R.layout.item_groupchat_other, parent, false);

			holder = new OtherViewHolder(view);
			break;

		case CHAT_MY:// 自己的消息

			view = mInflater.inflate(R.layout.item_groupchat_my, parent, false);

			holder = new ChatViewHolder(view);
			break;

		case CHAT_TIME:
			view = mInflater.inflate(R.layout.item_time, parent, false);
			holder = new TimeViewHolder(view);
			break;
		default:
			break;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// getName is "jid/display name". For example, "u1/Alice" gives jid "u1", which is compared
		// with nowUserId to pick my or other. A missing name counts as empty.
		GroupChatTable dataTable = mData.get(position);
		String name = null != dataTable.getName() ? dataTable.getName() : "";
		String jid = "";

		if (null != name && !name.equals("")) {
			String[] s = name.split("/");
			jid = s[0];
		}
		// Time rows are tested before the sender, the same order as getItemViewType. A non-time
		// row with an empty getjId matches none of the branches below, so nothing is bound to it.
		if (!TextUtils.isEmpty(dataTable.getIsTime())) {

			TimeViewHolder timeViewHolder = (TimeViewHolder) holder;

			timeViewHolder.tv_time.setText(dataTable.getTime());

		} else if (!TextUtils.isEmpty(dataTable.getjId())
				&& jid.equals(nowUserId)) {

			// The cast holds because getItemViewType returned CHAT_MY under the same jid
			// comparison.
			ChatViewHolder chatViewHolder = (ChatViewHolder) holder;

			String content = dataTable.getContent();
			if (content != null && !content.equals("")) {
				// Any non-empty content must contain the yun-type separator, because contents[1]
				// is read. For example, abcyun-type2 splits into abc and 2: type 2 loads abc as an
				// image, and any other code shows abc as text.
				final String[] contents = content.split("yun-type");

				if (contents[1].equals("2")) {
					// Hides text left over when this holder last showed a text message.
					chatViewHolder.tv_my_message.setVisibility(View.GONE);
					chatViewHolder.iv_img.setVisibility(View.VISIBLE);
					Picasso.with(mContext).load(contents[0])
							.placeholder(R.drawable.icon_default).fit().into(chatViewHolder.iv_img);

					// The listener is set again on every image bind, so a recycled row opens the
					// picture of its current message.
					chatViewHolder.iv_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, ImageDetailActivity.class);
							intent.putExtra("url", contents[0]);
							mContext.startActivity(intent);
						}
					});

				} else {
					// 复用的条目可能之前显示过图片
					chatViewHolder.tv_my_message.setVisibility(View.VISIBLE);
					chatViewHolder.iv_img.setVisibility(View.GONE);
					chatViewHolder.tv_my_message.setText(contents[0]);
				}
			}

			// The display name is everything after the first slash, so u7/Bob shows Bob; a name
			// without a slash is shown whole, because indexOf returns -1 and the substring starts
			// at 0.
			chatViewHolder.name.setText(name.substring(name.indexOf('/') + 1));

			// getHeadImg must not be null. A value containing the literal below is loaded as
			// given; any other value is treated as a path and prefixed with web_image_server_url.
			String img = dataTable.getHeadImg();
			if (img.indexOf("http://111") != -1) {
				Picasso.with(mContext).load(img).placeholder(R.drawable.icon_default).into(chatViewHolder.iv_my);
			}else{
				Picasso.with(mContext).load(mContext.getResources().
						getString(R.string.web_image_server_url) + img)
						.placeholder(R.drawable.icon_default).into(chatViewHolder.iv_my);
			}

		}else if(!TextUtils.isEmpty(dataTable.getjId())&& !jid.equals(nowUserId)) {
			// Uses the same content and avatar logic as the own-message branch, applied to the
			// other-member views.
			OtherViewHolder otherViewHolder = (OtherViewHolder) holder;
			String content = dataTable.getContent();
			if (content != null && !content.equals("")) {
				final String[] contents = content.split("yun-type");

				if (contents[1].equals("2")) {
					otherViewHolder.tv_other_message.setVisibility(View.GONE);
					otherViewHolder.iv_img.setVisibility(View.VISIBLE);
					Picasso.with(mContext).load(contents[0])
							.placeholder(R.drawable.icon_default).fit().into(otherViewHolder.iv_img);

					otherViewHolder.iv_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,ImageDetailActivity.class);
							intent.putExtra("url",contents[0]);
							mContext.startActivity(intent);
						}
					});

				} else {
					// 复用的条目可能之前显示过图片
					otherViewHolder.tv_other_message.setVisibility(View.VISIBLE);
					otherViewHolder.iv_img.setVisibility(View.GONE);
					otherViewHolder.tv_other_message.setText(contents[0]);
				}
			}
			otherViewHolder.name.setText(name.substring(name.indexOf('/') + 1));

			String img=dataTable.getHeadImg();
			if ( img.indexOf("http://111") != -1){
				Picasso.with(mContext).load(img).placeholder(R.drawable.icon_default).into(otherViewHolder.iv_other);
			}else{
					Picasso.with(mContext).load(mContext.getResources().
							getString(R.string.web_image_server_url) + img)
							.placeholder(R.drawable.icon_default).into(otherViewHolder.iv_other);
				}
		}

	}

	@Override
	public int getItemCount() {

		// A null list reports zero rows, so RecyclerView does not ask the other methods for any
		// position.
		return null != mData ? mData.size() : 0;

	}

	public void setData(List<GroupChatTable> mData) {
		// Swaps the reference only; the caller must notify the adapter.
		this.mData = mData;
	}

	@Override
	public int getItemViewType(int position) {

		// Here a null name is checked inline and simply leaves jid empty.
		GroupChatTable dataTable = mData.get(position);
		String name = dataTable.getName();
		String jid = "";

		if (null != name && !name.equals("")) {
			String[] s = name.split("/");
			jid = s[0];
		}

		// Time rows are checked first, then the sender. With nowUserId u3, a name of u3/Carol
		// gives CHAT_MY and u4/Dan gives CHAT_OTEHR.
		if (!TextUtils.isEmpty(dataTable.getIsTime())) {

			return CHAT_TIME;
		} else if (!TextUtils.isEmpty(jid) && !jid.equals(nowUserId)) {

			return CHAT_OTEHR;
		} else if (!TextUtils.isEmpty(jid) && jid.equals(nowUserId)) {

			return CHAT_MY;
		}

		// Reached when the row is not a time row and has no jid. Such rows use the other
		// layout, matching the other branch of onBindViewHolder.
		return CHAT_OTEHR;
	}

	/**
	 * Holds the avatar, text, sender name and image views of item_groupchat_other, filled by the
	 * other-member branch of onBindViewHolder.
	 */
	class OtherViewHolder extends RecyclerView.ViewHolder {

		private View view;

		private RoundedImageView iv_other;

		private TextView tv_other_message;

		private TextView name;

		private ImageView iv_img;

		public OtherViewHolder(View itemView) {
			super(itemView);

			view = itemView;

			iv_other = (RoundedImageView) itemView
					.findViewById(R.id.iv_other);
			tv_other_message = (TextView) itemView
					.findViewById(R.id.tv_other_message);
			name = (TextView) itemView.findViewById(R.id.name);

			iv_img = (ImageView) itemView.findViewById(R.id.tv_other_img);

		}
	}

	/**
	 * Holds the views of item_groupchat_my, filled by the CHAT_MY branch of onBindViewHolder.
	 */
	class ChatViewHolder extends RecyclerView.ViewHolder {

		private View view;

		// 头像
		private RoundedImageView iv_my;

		// 消息
		private TextView tv_my_message;
		private TextView name;

		private ImageView iv_img;

		public ChatViewHolder(View itemView) {
			super(itemView);

			view = itemView;

			iv_my = (RoundedImageView) itemView
					.findViewById(R.id.iv_my);
			tv_my_message = (TextView) itemView
					.findViewById(R.id.tv_my_message);

			name = (TextView) itemView.findViewById(R.id.name);

			iv_img = (ImageView) itemView.findViewById(R.id.tv_my_img);

		}

	}

	/**
	 * Holder for time separator rows; only tv_time is filled, from getTime.
	 */
	class TimeViewHolder extends RecyclerView.ViewHolder {

		private View view;

		private TextView tv_time;

		public TimeViewHolder(View itemView) {
			super(itemView);

			view = itemView;

			tv_time = (TextView) itemView.findViewById(R.id.tv_time);
		}
	}

}
