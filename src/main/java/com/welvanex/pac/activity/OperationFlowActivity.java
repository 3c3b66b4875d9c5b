/*
 * Lets the user choose how scanning proceeds from a list of scan modes shown in the configured
 * language. A tap opens a confirmation dialog. Only its YES button stores the choice in AppConfig,
 * saves it through CommonUtil, clears pending barcode data through DBManager and opens
 * SettingActivity. The hardware back key is swallowed, so the user leaves through the dialog or
 * through the action bar's home button, which also returns to SettingActivity.
 */
package com.welvanex.pac.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvanex.pac.R;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.BaseActivity;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.ScanModeNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationFlowActivity extends BaseActivity implements AdapterView.OnItemClickListener,
    AdapterView.OnItemSelectedListener {

  /**
   * Holds the labels the list shows; onCreate replaces this initial array with one of the
   * ScanModeNames arrays before the adapter is built.
   */
  private static String options[] = {"Photo First", "Scan First", "Manual"};
  private static List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

  private String TAG = "OperationFlowActivity";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.operation_flow);

    ListView listView = findViewById(R.id.operationFlowlist);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // A language of 1 selects the Chinese labels and any other value the English ones. The dialog
    // text below uses the same test.
    if (AppConfig.language == 1) {
      options = ScanModeNames.chineseScanModes;
    } else {
      options = ScanModeNames.englishScanModes;
    }

    for (int i = 0; i < options.length; i++) {
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("content", options[i]);
      list.add(map);
    }
    // 创建数组适配器
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
        R.layout.listview_1, options);
    // 将数组适配器绑定到列表中
    listView.setAdapter(adapter);
    // The adapter reads the options array directly, so row i is options[i] and onItemClick
    // receives that index. onItemSelected and onNothingSelected are empty, so only a tap changes
    // anything.
    listView.setOnItemClickListener(this);
    listView.setOnItemSelectedListener(this);
  }

  // 单击列表项
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
                          long id) {
    // The YES listener below captures position from this call, so the mode it applies is always
    // the row that was tapped.
    AlertDialog.Builder builder = new AlertDialog.Builder(OperationFlowActivity.this);
    String messageStr = "There are data not being send to server, change of operation flow will clear these data. Continue?";
    if (AppConfig.language == 1) {
      messageStr = "有没有被发送到服务器上的数据，操作流程变化将清除这些数据。是否继续？";
    }
    builder.setMessage(messageStr).setPositiveButton("YES",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            // Only YES changes the mode, so NO leaves the current one in force.
            AppConfig.operationFlowIndex = position;
            // The stored name always comes from the English array, whatever the display language,
            // so both ScanModeNames arrays must list the modes in the same order; for example,
            // tapping row 1 in the Chinese list stores englishScanModes[1].
            AppConfig.operationFlow = ScanModeNames.englishScanModes[position];
            Intent intent = new Intent();
            intent.setClass(OperationFlowActivity.this, SettingActivity.class);
            // 保存操作流程
            CommonUtil.saveOperationFlow(AppConfig.operationFlow, AppApplication.getInstance());

            // 清除未发送的条码数据
            DBManager.deleteBarcodeByTagStatus("N");
            DBManager.deleteBarcodeByTagStatus("F");
            DBManager.deleteBarcodeByTagStatus("S");
            // Barcode rows in N, F and S are deleted above, whereas picture rows are kept and
            // passed through updatePictureTagStatus from each of the same three statuses to Y.
            DBManager.updatePictureTagStatus("F", "Y");
            DBManager.updatePictureTagStatus("S", "Y");
            DBManager.updatePictureTagStatus("N", "Y");

            Log.i(TAG, "operation_flow====================" + AppConfig.operationFlow);
            // SettingActivity starts only after the choice is saved and the database calls return,
            // so it opens with the new AppConfig.operationFlow already set.
            startActivity(intent);
          }
        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        // NO leaves the mode, the saved setting and the database untouched, and only clears
        // AppConfig.isUploading.
        AppConfig.isUploading = false;
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true consumes the back key, so it cannot close this screen; every other key goes
    // to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position,
                             long id) {
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // CLEAR_TOP finishes the activities above an existing SettingActivity in the task, this
        // one included, rather than stacking another screen on top.
        Intent intent = new Intent(this, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        break;

      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
