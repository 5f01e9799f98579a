package com.britelin.spt.mobile.db;

import android.content.Context;

/**
 * Images of an animal population record: table animal_images(img_id = collection id, img_name, img_up_name),
 * created by DBHelper; same shape as ImagesDBTools, whose insert it uses.
 */
public class PopulationImagesDBTools {

    public static void addImageName(Context mContext, String imgId, String imgName, String imgUpName) {
        ImagesDBTools.insert(mContext, "animal_images", new String[]{"img_id", "img_name", "img_up_name"}, imgId, imgName, imgUpName);
    }
}
