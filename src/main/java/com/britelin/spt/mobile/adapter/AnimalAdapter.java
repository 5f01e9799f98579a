/*
 * Edits or displays a list of population survey entries, each a JSONObject in a shared JSONArray,
 * with one card per entry: eight text fields, a delete label, a camera button and a strip of
 * photos. The isWrite value 2 means read-only, where imgPath is a comma-separated string of server
 * image names; any other value means editing, where imgNamePath and imgPath are parallel
 * JSONArrays. In edit mode, typing, deleting and removing photos write straight into mData, so the
 * caller's array holds the edits. The context must be a PopulationSurveyActivity, which receives
 * camera results under request code 100.
 */
package com.britelin.spt.mobile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.PopulationSurveyActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;

import java.util.List;

public class AnimalAdapter extends RecyclerView.Adapter<AnimalAdapter.ViewHolder> {

    private JSONArray mData;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Reassigned on every bind, so it only describes the row being bound; the listeners created
     * there read mData.get(position) instead of this field.
     */
    private JSONObject jsonObject;
    private JSONArray imagesName = new JSONArray();//新增的拍照使用的名称
    private JSONArray images = new JSONArray();//服务器上图片的名称
    /**
     * 2 selects read-only mode and any other value allows editing; it is fixed for the adapter's
     * life.
     */
    private int isWrite;
    /**
     * Prefix joined to server image names when a photo is opened in read-only mode.
     */
    private String imgCommitHost;


    public AnimalAdapter(Context context, JSONArray data, int isTrue) {
        inflater = LayoutInflater.from(context);
        mData = data;
        this.mContext = context;
        this.isWrite = isTrue;
        // The first eventPicHost config value gets a trailing slash, so a value X gives X/ and a
        // name n becomes X/n; with no such config the string resource is used as it stands.
        List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(mContext, "eventPicHost");
        if (configs != null && configs.size() > 0) {
            imgCommitHost = configs.get(0).getVal() + "/";
        } else {
            imgCommitHost = mContext.getResources().getString(R.string.web_image_server_url);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_animal, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // With focus cleared, no field has focus while setText runs below, so the watchers'
        // hasFocus check stops the bound text from being written back into a row.
        View v = ((PopulationSurveyActivity) mContext).getCurrentFocus();//解除当前焦点
        if (v != null) {
            v.clearFocus();
        }
        jsonObject = (JSONObject) mData.get(position);
        // Reset for each row so that a row without imgPath gets empty arrays rather than the
        // previous row's images.
        imagesName = new JSONArray();
        images = new JSONArray();
        if (jsonObject.get("imgPath") != null) {
            if (isWrite != 2) {
                // In edit mode the arrays are taken by reference, so later changes to them change
                // the row object itself.
                imagesName = (JSONArray) jsonObject.get("imgNamePath");
                images = (JSONArray) jsonObject.get("imgPath");
            } else {
                if (!TextUtils.isEmpty(jsonObject.get("imgPath").toString())) {
                    // For example, "a.jpg,b.jpg" yields two entries, and an empty imgPath yields
                    // none.
                    String[] imgss = jsonObject.get("imgPath").toString().split(",");
                    for (int i1 = 0; i1 < imgss.length; i1++) {
                        images.add(imgss[i1]);
                    }
                }
            }
        }

        //多处理，标题和删除按钮设置
        holder.tv_title.setText("种群（" + (position + 1) + "）");
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isWrite != 2) {
                    // The whole list is refreshed, not just the removed card, so every title
                    // renumbers: deleting 种群（2） of three makes the former third card 种群（2）.
                    mData.remove(position);//删除数组中的数据
                    notifyDataSetChanged();//删除数组数据后刷新列表
                }

            }
        });

        if (isWrite != 2) {
            //多处理，动态数据输入编辑处理
            setEditChanged(holder.et_1, "name", position, jsonObject, 0);
            setEditChanged(holder.et_2, "adult", position, jsonObject, 1);
            setEditChanged(holder.et_3, "subadult", position, jsonObject, 1);
            setEditChanged(holder.et_4, "larva", position, jsonObject, 1);
            setEditChanged(holder.et_5, "unknown", position, jsonObject, 1);
            setEditChanged(holder.et_6, "distributionArea", position, jsonObject, 2);
            setEditChanged(holder.et_7, "habitatArea", position, jsonObject, 2);
            setEditChanged(holder.et_8, "remark", position, jsonObject, 0);
        } else {
            //多处理，输入框设为只读
            setEditType(holder.et_1);
            setEditType(holder.et_2);
            setEditType(holder.et_3);
            setEditType(holder.et_4);
            setEditType(holder.et_5);
            setEditType(holder.et_6);
            setEditType(holder.et_7);
            setEditType(holder.et_8);
            //设置不可见
            holder.tv_delete.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps the delete label's space in the layout, while GONE removes the
            // camera button from the layout entirely.
            holder.cameraImageView.setVisibility(View.GONE);

        }
        holder.et_1.setText(jsonObject.getString("name"));
        holder.et_2.setText(jsonObject.getString("adult"));
        holder.et_3.setText(jsonObject.getString("subadult"));
        holder.et_4.setText(jsonObject.getString("larva"));
        holder.et_5.setText(jsonObject.getString("unknown"));
        holder.et_6.setText(jsonObject.getString("distributionArea"));
        holder.et_7.setText(jsonObject.getString("habitatArea"));
        holder.et_8.setText(jsonObject.getString("remark"));

        //多处理，动态创建图片点击事件
        AnimalImageAdapter adapter;
        if (isWrite != 2) {
            // Edit mode shows the imgNamePath entries, which AnimalImageAdapter opens as local
            // files; read-only mode shows the server names parsed from imgPath.
            adapter = new AnimalImageAdapter(mContext, imagesName, isWrite);
        } else {
            adapter = new AnimalImageAdapter(mContext, images, isWrite);
        }
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        //设置为横向布局
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // A new manager and adapter are set on every bind, so a recycled card never shows another
        // row's photos.
        holder.rv_animal.setLayoutManager(manager); //添加布局管理器
        holder.rv_animal.setAdapter(adapter); //为recyclerview添加适配器
        holder.rv_animal.setVisibility(View.VISIBLE);
        setAdapterClick(adapter, position);

        //多处理，动态创建点击事件
        holder.cameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWrite != 2) {
                    JSONObject objectt = (JSONObject) mData.get(position);
                    JSONArray arrays = (JSONArray) objectt.get("imgNamePath");
                    // The count is read from mData at tap time, so photos added after binding
                    // count too; at 5 or more the picker is not opened.
                    if (arrays.size() >= 5) {
                        Toast.makeText(mContext, "仅能采集5张图片", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The row position goes with the request so the result the activity handles
                    // can be matched to this row; photoNumber and maxPhoto carry the current count
                    // and the cap of 5.
                    Intent in = new Intent(mContext, SelectPhotoActivity.class);
                    in.putExtra("position", position);
                    in.putExtra("photoNumber", arrays.size());
                    in.putExtra("maxPhoto", 5);
                    ((PopulationSurveyActivity) mContext).startActivityForResult(in, 100);
                }
            }
        });
    }

    /**
     * Handles photo taps for one row: edit mode asks for confirmation and then removes the photo,
     * and read-only mode opens the full image.
     */
    private void setAdapterClick(final AnimalImageAdapter adapter, final int position) {
        adapter.setOnItemClickListener(new AnimalImageAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, final int positionImage) {
                if (isWrite != 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("删除此张图片！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JSONObject object = (JSONObject) mData.get(position);
                            JSONArray arraysName = (JSONArray) object.get("imgNamePath");
                            JSONArray arrays = (JSONArray) object.get("imgPath");
                            // The same index is removed from both arrays, which keeps them
                            // parallel: removing index 1 from [a,b,c] leaves [a,c] in each.
                            arraysName.remove(positionImage);
                            arrays.remove(positionImage);
                            object.remove("imgNamePath");
                            object.remove("imgPath");
                            object.put("imgNamePath", arraysName);
                            object.put("imgPath", arrays);
                            // The object goes back at the same index, so row order and the other
                            // rows stay unchanged.
                            mData.remove(position);//删除数组中的数据
                            mData.add(position, object);
                            if (isWrite != 2) {
                                adapter.setImages(arraysName);
                            } else {
                                adapter.setImages(arrays);
                            }
                            // Both lists are refreshed: the strip loses the photo, and the card
                            // rebinds with the shorter arrays.
                            adapter.notifyDataSetChanged();
                            notifyDataSetChanged();//删除数组数据后刷新列表
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                } else {
                    JSONObject object = (JSONObject) mData.get(position);
                    // The string is split again at tap time. Java's split keeps inner empty
                    // pieces, so for "a.jpg,,b.jpg" a tap on index 1 finds an empty name and opens
                    // nothing.
                    String[] arrays = object.getString("imgPath").split(",");
                    if (!TextUtils.isEmpty(arrays[positionImage])) {
                        Intent intent = new Intent(mContext, ImageDetailActivity.class);
                        intent.putExtra("url", imgCommitHost + arrays[positionImage]);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    private void recyclerImage() {
        for (int i = 0; i < getItemCount(); i++) {
            JSONObject object = (JSONObject) mData.get(i);
            JSONArray object1 = new JSONArray();
            if (isWrite != 2) {
                JSONArray arrays = (JSONArray) object.get("imgPath");
            } else {
                if (!TextUtils.isEmpty(object.get("imgPath").toString())) {
                    String[] imgss = object.get("imgPath").toString().split(",");
                    for (int i1 = 0; i < imgss.length; i1++) {
                        object1.add(imgss[i1]);
                    }
                }
            }
        }
    }

    /**
     * Read-only fields lose their hint and cannot take focus, so they cannot be typed into.
     */
    private void setEditType(EditText editText) {
        editText.setHint(null);
        editText.setFocusable(false);//无焦点
        editText.setFocusableInTouchMode(false);
    }

    /**
     * Binds one text field to one key of the row at position. The previous watcher is kept in the
     * view's tag and removed first, so a recycled field never goes on writing to the row it showed
     * before.
     */
    private void setEditChanged(final EditText editText, final String key, final int position, final JSONObject object, final int type) {
        if (editText.getTag() instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
        }
        TextWatcher watcher = null;
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only user typing changes data: the field must have focus and the position must
                // still be inside the list, so after deletions a position past the end is ignored.
                if (editText.hasFocus() && mData.size() > position) {
                    JSONObject object1 = (JSONObject) mData.get(position);
                    object1.remove(key);//删除老数据
                    // Every type value stores the text unchanged as a string, because the three
                    // branches do the same thing.
                    if (type == 0) {
                        object1.put(key, editable.toString());
                    } else if (type == 1) {
                        object1.put(key, editable.toString());
                    } else if (type == 2) {
                        object1.put(key, editable.toString());
                    }
                    // Removing and re-adding at the same index keeps the order; object1 is the
                    // same object, already updated by put.
                    mData.remove(position);//删除数组中的数据
                    mData.add(position, object1);
                }
            }
        };
        editText.addTextChangedListener(watcher);
        editText.setTag(watcher);
    }

    @Override
    public int getItemCount() { //返回条目总数
        // Counts entries in the shared array, which the delete label and the edit callbacks change
        // directly.
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title;
        public TextView tv_delete;
        public EditText et_1;
        public EditText et_2;
        public EditText et_3;
        public EditText et_4;
        public EditText et_5;
        public EditText et_6;
        public EditText et_7;
        public EditText et_8;
        public HorizontalScrollView imgHorizontalScrollView;
        public LinearLayout imagesLinearLayout;
        public ImageView cameraImageView;
        public RecyclerView rv_animal;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_delete = (TextView) itemView.findViewById(R.id.tv_delete);
            et_1 = (EditText) itemView.findViewById(R.id.et_1);
            et_2 = (EditText) itemView.findViewById(R.id.et_2);
            et_3 = (EditText) itemView.findViewById(R.id.et_3);
            et_4 = (EditText) itemView.findViewById(R.id.et_4);
            et_5 = (EditText) itemView.findViewById(R.id.et_5);
            et_6 = (EditText) itemView.findViewById(R.id.et_6);
            et_7 = (EditText) itemView.findViewById(R.id.et_7);
            et_8 = (EditText) itemView.findViewById(R.id.et_8);

            imgHorizontalScrollView = (HorizontalScrollView) itemView.findViewById(R.id.imgHorizontalScrollView);
            imagesLinearLayout = (LinearLayout) itemView.findViewById(R.id.imagesLinearLayout);
            rv_animal = (RecyclerView) itemView.findViewById(R.id.rv_animal);
            cameraImageView = (ImageView) itemView.findViewById(R.id.cameraImageView);

        }

    }
}
