/*
 * Shows the details of one picture whose name arrives as the "pictureName" extra: its name, upload
 * time and upload status, its tag upload status and its barcodes. onCreate first sizes each row
 * and label as fractions of the screen size, which it stores in ActivityFlags. It then reads
 * picture records through DBManager.queryByLikeName and barcode rows through getData. The first
 * barcode goes into a fixed text view and the remaining barcodes into a ListView through a
 * SimpleAdapter. The back key is swallowed, and the home button returns to HistorActivity.
 */
package com.welvanex.pac.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.view.WindowManager;

import com.welvanex.pac.R;
import com.welvanex.pac.base.BaseActivity;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.PictureRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureDetailActivity extends BaseActivity {

  private LinearLayout rootLayout, pictureNameLayout, dateLayout, tagStatusLayout, barcodeListLayout,
      barcodeLayout; // 布局
  private TextView dateLabel, pictureLabel, statusLabel, tagStatusLabelAlt, listLabel,
      tagStatusLabel, barcodeLabel; // 标签

  private TextView pictureNameText, dateText, statusText, tagStatusText, firstBarcodeText; // 图片详情
  private TextView tagText, ftpText; // 扫码详情
  private ListView barcodeList;
  private String TAG = "PictureDetailActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.picture_detail);

    barcodeList = findViewById(R.id.barcode_list);
    listLabel = findViewById(R.id.list_lable);

    pictureNameText = findViewById(R.id.picture_name);
    statusText = findViewById(R.id.status);
    tagText = findViewById(R.id.tagtxt);
    ftpText = findViewById(R.id.FTPtxt);
    dateText = findViewById(R.id.date);
    tagStatusText = findViewById(R.id.tagstatus);
    firstBarcodeText = findViewById(R.id.barcode_First);

    pictureLabel = findViewById(R.id.picture_lable);
    statusLabel = findViewById(R.id.status_lable);
    dateLabel = findViewById(R.id.date_lable);
    tagStatusLabelAlt = findViewById(R.id.tag_status_label);
    tagStatusLabel = findViewById(R.id.tag_status_label);
    barcodeLabel = findViewById(R.id.barcode_lable);

    rootLayout = findViewById(R.id.widget01);
    pictureNameLayout = findViewById(R.id.widget02);
    dateLayout = findViewById(R.id.widget03);
    tagStatusLayout = findViewById(R.id.widget05);
    barcodeListLayout = findViewById(R.id.widget06);
    barcodeLayout = findViewById(R.id.widget07);

    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    Bundle data = getIntent().getExtras();

    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    // The screen size is kept in static fields of ActivityFlags, and every width and height below
    // is computed from those fields.
    ActivityFlags.screenWidth = dm.widthPixels;// 宽
    ActivityFlags.screenHeight = dm.heightPixels;// 高

    // 根布局
    LayoutParams rootParams = new LinearLayout.LayoutParams((int) (ActivityFlags.screenWidth * 0.9F),
        (int) (ActivityFlags.screenHeight * 0.1F));
    rootParams.gravity = Gravity.CENTER;
    // Sizes are fractions of the screen cast to int, which truncates; on a 1080x1920 screen the
    // row above is 972 by 192 pixels and this margin is 38 (1920 × 0.02 = 38.4).
    rootParams.topMargin = (int) (ActivityFlags.screenHeight * 0.02F);
    rootLayout.setLayoutParams(rootParams);

    LayoutParams pictureLabelParams = new LinearLayout.LayoutParams(
        (int) (ActivityFlags.screenWidth * 0.3F), LayoutParams.WRAP_CONTENT);
    // Labels take 0.3 and values 0.6 of the screen width inside rows 0.9 wide; at 1080 pixels that
    // is 324 plus 648 inside a 972-pixel row.
    pictureLabelParams.gravity = Gravity.LEFT;
    pictureLabel.setLayoutParams(pictureLabelParams);

    LayoutParams nameParams = new LinearLayout.LayoutParams((int) (ActivityFlags.screenWidth * 0.6F),
        LayoutParams.WRAP_CONTENT);
    nameParams.gravity = Gravity.LEFT;
    pictureNameText.setLayoutParams(nameParams);

    // 图片布局
    LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(
        (int) (ActivityFlags.screenWidth * 0.9F), (int) (ActivityFlags.screenHeight * 0.05F));
    nameLayoutParams.gravity = Gravity.CENTER;
    pictureNameLayout.setLayoutParams(nameLayoutParams);

    LayoutParams dateLabelParams = new LinearLayout.LayoutParams(
        (int) (ActivityFlags.screenWidth * 0.3F), (int) (ActivityFlags.screenHeight * 0.05F));
    dateLabelParams.gravity = Gravity.BOTTOM;
    dateLabel.setLayoutParams(dateLabelParams);

    LayoutParams dateParams = new LinearLayout.LayoutParams(
        (int) (ActivityFlags.screenWidth * 0.6F), (int) (ActivityFlags.screenHeight * 0.05F));
    dateParams.gravity = Gravity.BOTTOM;
    dateText.setLayoutParams(dateParams);

    LayoutParams dateLayoutParams = new LinearLayout.LayoutParams(
        (int) (ActivityFlags.screenWidth * 0.9F), (int) (ActivityFlags.screenHeight * 0.05F));
    dateLayoutParams.gravity = Gravity.CENTER;
    dateLayout.setLayoutParams(dateLayoutParams);

    LayoutParams statusLabelParams = new LinearLayout.LayoutParams(
        (int) (ActivityFlags.screenWidth * 0.3F), (int) (ActivityFlags.screenHeight * 0.05F));
    statusLabelParams.gravity = Gravity.BOTTOM;
    statusLabel.setLayoutParams(statusLabelParams);

    LayoutParams statusParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        (int) (ActivityFlags.screenHeight * 0.05F));
    // The width follows the text, while the fixed height of 0.05 of the screen (96 pixels at 1920)
    // matches the other rows.
    statusParams.gravity = Gravity.BOTTOM;
    statusText.setLayoutParams(statusParams);

    // 扫码状态
    tagStatusLayout.setLayoutParams(dateLayoutParams);
    // These views share the dateLayoutParams, statusParams and statusLabelParams objects with the
    // rows above. Changing one of these objects changes every view that uses it.
    tagStatusText.setLayoutParams(statusParams);
    tagText.setLayoutParams(statusParams);
    ftpText.setLayoutParams(statusParams);
    tagStatusLabel.setLayoutParams(statusLabelParams);

    // ListView下标签布局
    LayoutParams barcodeListLayoutLayoutParams = new LinearLayout.LayoutParams(
        (int) (ActivityFlags.screenWidth * 0.9F), (int) (ActivityFlags.screenHeight * 0.08F));
    barcodeListLayoutLayoutParams.gravity = Gravity.CENTER;
    barcodeListLayout.setLayoutParams(barcodeListLayoutLayoutParams);

    // ListView的第一项
    LayoutParams firstBarcodeParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.FILL_PARENT);
    statusParams.gravity = Gravity.BOTTOM;
    // FILL_PARENT in both directions lets the first barcode take all the space its parent gives
    // it.
    firstBarcodeText.setLayoutParams(firstBarcodeParams);

    // 标签下方扫码布局
    LayoutParams barcodeLabelParams = new LinearLayout.LayoutParams(
        (int) (ActivityFlags.screenWidth * 0.3F), (int) (ActivityFlags.screenHeight * 0.9F));
    // This label is 0.9 of the screen height tall, which is 1728 pixels at 1920.
    barcodeLabelParams.gravity = Gravity.BOTTOM;
    barcodeLabel.setLayoutParams(barcodeLabelParams);

    LayoutParams barcodeLayoutParams = new LinearLayout.LayoutParams(
        (int) (ActivityFlags.screenWidth * 0.9F), LayoutParams.WRAP_CONTENT);
    barcodeLayoutParams.gravity = Gravity.CENTER;
    barcodeLayout.setLayoutParams(barcodeLayoutParams);

    // ListView
    LayoutParams listLabelParams = new LinearLayout.LayoutParams(
        (int) (ActivityFlags.screenWidth * 0.3F), LayoutParams.WRAP_CONTENT);
    listLabelParams.gravity = Gravity.BOTTOM;
    listLabel.setLayoutParams(listLabelParams);

    LayoutParams listParams = new LinearLayout.LayoutParams(
        (int) (ActivityFlags.screenWidth * 0.6F), LayoutParams.WRAP_CONTENT);
    listParams.gravity = Gravity.BOTTOM;
    barcodeList.setLayoutParams(listParams);

    String name = "";
    // Without extras the name stays empty; with extras but no "pictureName" key, getString returns
    // null.
    if (data != null) {
      name = data.getString("pictureName");
    }

    // 访问数据库


    List<PictureRecord> pictureBarcodeInfoList = DBManager.queryByLikeName(name);
    // The name is matched by a like query, so more than one record can come back.
    String statusUp = "";
    String dateUp = "";
    String pictureName = "";
    // Each record overwrites the three values, so the last record returned decides what is shown;
    // with no records all three stay empty.
    for (PictureRecord item : pictureBarcodeInfoList) {

      Log.i(TAG, "uploadStatus======" + item.uploadStatus);
      // Calling equals on the literal means a null status falls through to the last branch and
      // shows UPLOADING instead of throwing.
      if ("N".equals(item.uploadStatus)) {
        statusUp = "  PENDING";
      } else if ("F".equals(item.uploadStatus)) {
        statusUp = "  FAIL";
      } else if ("Y".equals(item.uploadStatus)) {
        statusText.setTextColor(Color.BLUE);
        statusUp = "  Success";
      } else {
        statusUp = "  UPLOADING";
      }
      dateUp = item.uploadTime;
      pictureName = item.name;
    }
    pictureNameText.setText(pictureName);
    statusText.setText(statusUp);
    dateText.setText(dateUp);

    // The SimpleAdapter copies each row's "barcode" value into the view R.id.item_barcode1 of
    // barcode_list_2.
    String[] barcodes = {"barcode"};
    int[] barcodesId = {R.id.item_barcode1};// list表格栏目名称
    List<Map<String, String>> list = getData(name);
    // 访问数据库Tag状态
    String tagstatus = "  NONE";
    // Only the first barcode row decides the tag status: "Y" gives Success in blue, any other
    // value gives FAIL, and no rows leave NONE.
    if (list != null && list.size() > 0) {
      Map<String, String> map = list.get(0);
      if (map.get("tagUploadStatus").equals("Y")) {
        tagstatus = "  Success";
        tagStatusText.setTextColor(Color.BLUE);
      } else {
        tagstatus = "  FAIL";
      }
    }
    tagStatusText.setText(tagstatus);

    List<Map<String, String>> otherRows = new ArrayList<Map<String, String>>();
    // A second, independent call to getData, so listData is a separate list from list even though
    // it holds the same rows.
    List<Map<String, String>> listData = getData(name);
    if (listData.size() != 0) {
      // With one row, its barcode goes to the text view and the ListView gets a single row of
      // empty strings. With rows A, B and C, the text view shows A and the list shows B and C.
      if (listData.size() == 1) {
        Map<String, String> map = list.get(0);


        firstBarcodeText.setText(map.get("barcode"));


        Map<String, String> m = new HashMap<String, String>();
        m.put("name", "");
        m.put("barcode", "");
        m.put("tagUploadStatus", "");
        otherRows.add(m);
      } else {
        for (int i = 0; i < listData.size(); i++) {
          // list and listData come from the same query, so index i stays within list.
          Map<String, String> map = list.get(i);
          if (i == 0) {
            firstBarcodeText.setText(map.get("barcode"));
          } else {
            otherRows.add(map);
          }
        }
      }
      // From here listData holds only the rows after the first, or the blank row; with no rows it
      // stays the empty query result and firstBarcodeText keeps its layout text.
      listData = otherRows;
    }


    SimpleAdapter adapter = new SimpleAdapter(PictureDetailActivity.this, listData,
        R.layout.barcode_list_2, barcodes, barcodesId);
    barcodeList.setAdapter(adapter);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Consumes the back key; this screen is left through the home button.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Builds a new list on each call, with one map per record from queryPictureBarcodeByLikeName.
   * Each map has the keys name, barcode and tagUploadStatus, which onCreate and the SimpleAdapter
   * read.
   */
  public List<Map<String, String>> getData(String name) {
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    for (PictureRecord item : DBManager.queryPictureBarcodeByLikeName(name)) {
      Map<String, String> map = new HashMap<String, String>();

      map.put("name", item.name);
      map.put("barcode", item.barcode);
      map.put("tagUploadStatus", item.tagUploadStatus);
      list.add(map);
    }
    return list;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // No menu items are inflated; returning true still tells the framework the options menu may be
    // shown.
    getMenuInflater();
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // CLEAR_TOP returns to an existing HistorActivity in the task and finishes the activities
        // above it, this one included.
        Intent intent = new Intent(this, HistorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        break;

      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
