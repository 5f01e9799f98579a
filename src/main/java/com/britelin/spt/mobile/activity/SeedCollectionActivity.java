/*
 * Gives TendingFormActivity the title, store key, broadcast action and server path for this
 * record, plus seven fields, col1 to col7. Only col4, the collected quantity, carries the "number"
 * flag, so only it gets a decimal keypad.
 */
package com.britelin.spt.mobile.activity;

/**
 * Seed collection record (种子采集), kept under seedCollectionJSON and posted to /api/tending/saveSeedCollects.
 */
public class SeedCollectionActivity extends TendingFormActivity {

    @Override
    protected String title() {
        return "种子采集";
    }

    @Override
    protected String recordsKey() {
        return "seedCollectionJSON";
    }

    @Override
    protected String action() {
        return "SEED_UPDATE_SUCCESS";
    }

    @Override
    protected String uploadPath() {
        return "/api/tending/saveSeedCollects";
    }

    @Override
    protected String[][] fields() {
        return new String[][]{{"col1", "林种名称"}, {"col2", "树种"}, {"col3", "采集地点"}, {"col4", "采集数量(kg)", "number"},
                {"col5", "地形名称"}, {"col6", "采集人"}, {"col7", "备注"}};
    }
}
