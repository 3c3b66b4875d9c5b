/*
 * Shows the pictures in the upload folder one at a time in a swipeable pager and lets the user
 * step through them, return to PictureActivity or send the current picture for upload. onCreate
 * shows a progress dialog and starts a worker thread. That thread lists the files, looks up each
 * picture's upload status through DBManager and sets curIndex to the last picture. It then posts
 * message 1000 to the handler, which hands the list and statuses to PhotoPagerAdapter on the main
 * thread. curIndex is shared by the arrow buttons, the page listener and the handler, which keeps
 * the pager and the name label in step; the hardware back key is swallowed.
 */
package com.welvanex.pac.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welvanex.example.viewpager.HackyViewPager;
import com.welvanex.pac.R;
import com.welvanex.pac.adapter.PhotoPagerAdapter;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.BaseActivity;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.PictureRecord;
import com.welvanex.pac.service.PictureFileHelper;
import com.welvanex.pac.service.UploadDispatcher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoViewPagerActivity extends BaseActivity implements View.OnClickListener {

  private HackyViewPager viewPager; // 图片预览
  private PhotoPagerAdapter pagerAdapter;
  private ImageView backButton, leftButton, rightButton;
  /**
   * Replaced on the worker thread by a new list from PictureFileHelper, so the adapter sees the
   * loaded files only after refresh is called with them.
   */
  private List<File> pictureFiles; // 图片set
  private int curIndex = 0; // 当前图片index,default 0
  /**
   * Comes from getUploadPictureCountByFileName; the arrow buttons wrap within 0 to pictureCount -
   * 1 and do nothing when it is 0.
   */
  private int pictureCount; // 当天的图片数
  private TextView pictureNameView, submitView; // 显示当前选中的图片名字 / 提交按钮
  private static DisplayImageOptions displayOptions; // 图片显示选项
  private ImageView magicButton;
  /**
   * Filled on the worker thread: true for a picture whose DBManager record has uploadStatus "Y",
   * otherwise false. The same map object goes to the adapter at construction and again in refresh.
   */
  private Map<File, Boolean> uploadStatusMap = new HashMap<File, Boolean>(); // 记录照片上传图片的状态
  private ProgressDialog progressDialog;
  private String TAG = "PhotoViewPagerActivity";
  private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); // 日期格式
  private String todayDate = df.format(new Date());
  /**
   * Read once when the activity object is created, so the folder stays fixed while this screen
   * lives.
   */
  private String uploadDir = CommonUtil.getUploadDir();
  // 图片加载完成后回调
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {

      // The handler is built without a Looper argument on the thread that creates the activity, so
      // this method runs on the main thread, where views may be touched.
      switch (msg.what) {
        case 1000: // 图片加载完成
          // With no pictures the dialog is only dismissed, and the pager stays on the empty list
          // the adapter was built with.
          if (pictureFiles != null && pictureFiles.size() > 0) {
            pagerAdapter.refresh(pictureFiles, uploadStatusMap);
            // 显示当前图片并设置其名字
            viewPager.setScrollbarFadingEnabled(true);
            // The worker set curIndex to pictureCount - 1, so the pager opens on the last picture;
            // for 5 pictures that is index 4.
            viewPager.setCurrentItem(curIndex);
            pictureNameView.setText(pictureFiles.get(curIndex).getName().toString());
            progressDialog.dismiss();
          } else {
            progressDialog.dismiss();
          }
          break;
        default:
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.photo_view_pager_layout);
    initViews();
  }

  private void initViews() {
    getSupportActionBar().hide(); // 隐藏
    viewPager = findViewById(R.id.photo_view_pager);

    pictureFiles = new ArrayList<File>();
    uploadStatusMap.clear();
    // The adapter starts with the empty list and map so that setAdapter has data; the loaded
    // contents arrive later through refresh in the handler.
    pagerAdapter = new PhotoPagerAdapter(pictureFiles, uploadStatusMap, this);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOnPageChangeListener(new PageChangeListener());
    leftButton = findViewById(R.id.left_photo_btn);
    rightButton = findViewById(R.id.right_photo_btn);
    magicButton = findViewById(R.id.magic_btn);
    pictureNameView = findViewById(R.id.picture_name);
    if (!AppConfig.useNewApi) {
      magicButton.setVisibility(View.GONE);
    }
    backButton = findViewById(R.id.back);
    submitView = findViewById(R.id.submit);
    // With automatic upload the manual submit button is hidden, so the submit case in onClick is
    // reachable only when autoUpload is false.
    if (AppConfig.autoUpload) {
      // 自动上传时隐藏提交按钮
      submitView.setVisibility(View.GONE);
    } else {
      submitView.setVisibility(View.VISIBLE);
    }

    // 魔术
    magicButton.setOnClickListener(this);
    // 左右按钮
    leftButton.setOnClickListener(this);
    rightButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    submitView.setOnClickListener(this);

    // display options
    displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
        .cacheInMemory(true)
        .build();

    // progressDialog must be assigned before the handler gets message 1000, because both branches
    // there dismiss it.
    showProgress();
    loadPictures();
  }

  private void showProgress() {
    String messageStr = "Please wait ... ";
    if (AppConfig.language == 1) {
      messageStr = "请稍后...";
    }
    progressDialog = ProgressDialog.show(PhotoViewPagerActivity.this, "",
        messageStr, true);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  // 获取当天图片资源
  private void loadPictures() {
    // 获取上传目录下的图片
    Thread thread = new Thread(new Runnable() {

      @Override
      public void run() {
        // This count is taken separately from the file list below; curIndex is derived from it,
        // while the pager and name label index pictureFiles.
        pictureCount = PictureFileHelper.getUploadPictureCountByFileName(uploadDir); // 获取当前文件夹的图片数量
        Log.i(TAG, "getUploadPictureCount====SDcard 图片数量:" + pictureCount);

        pictureFiles = PictureFileHelper.getUploadPictureFiles(uploadDir);
        for (int i = 0; i < pictureFiles.size(); i++) {
          File pictureFile = pictureFiles.get(i);
          PictureRecord rec = DBManager.queryPictureByPictureName(pictureFile.getName());
          // A missing record counts as not uploaded, as does any status other than "Y"; for
          // example, "N" and "F" both map to false.
          if (rec == null || !rec.uploadStatus.equals("Y")) { // 未上传数据到服务器
            uploadStatusMap.put(pictureFile, false);
          } else {
            uploadStatusMap.put(pictureFile, true);// 上传成功
          }
        }
        Log.i(TAG, "getUploadAllPicture====获取当天文件夹中所有文件数量:" + pictureFiles.size());
        curIndex = pictureCount - 1; // 当前图片索引设为最后一张
        Log.i(TAG, "curIndex====当前图片索引:" + curIndex);
        Message message = handler.obtainMessage();
        message.what = 1000;
        handler.sendMessage(message);
      }
    });
    thread.start();
  }

  /**
   * Decodes at a quarter of the width and height (inSampleSize 4), so a 4000x3000 image comes out
   * at about 1000x750; any exception, such as a missing file, yields null.
   */
  public static Bitmap getBitmapByFile(File f) {
    Bitmap b;
    b = null;

    try {
      FileInputStream in = null;
      in = new FileInputStream(f);
      BufferedInputStream buf = null;
      buf = new BufferedInputStream(in);
      BitmapFactory.Options options = null;
      options = new BitmapFactory.Options();
      options.inSampleSize = 4; // 按1/4采样
      b = BitmapFactory.decodeStream(buf, null, options);
      buf.close();
      in.close();
    } catch (Exception e) {
    }
    return b;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Consumes the back key; this screen is left through the on-screen back or submit buttons.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back:
        Log.i(TAG, "Back button click==>>" + "00");
        Intent picturesIntent = new Intent(PhotoViewPagerActivity.this, PictureActivity.class);
        // CLEAR_TOP returns to an existing PictureActivity in the task and finishes this screen
        // instead of stacking a new one; the submit case below does the same.
        picturesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(picturesIntent);
        break;
      case R.id.left_photo_btn: // 考虑边界情况,如果小于0，则回到最后一个图片
        // With pictureCount 5 and curIndex 0, the decrement gives -1, which wraps to 4.
        if (pictureCount == 0) {
          break;
        }
        --curIndex;
        if (curIndex < 0) {
          curIndex = pictureCount - 1;
        }
        // When the page changes, setCurrentItem also fires onPageSelected, which sets curIndex and
        // the label again to the same values.
        viewPager.setScrollbarFadingEnabled(true);
        viewPager.setCurrentItem(curIndex);
        pictureNameView.setText(pictureFiles.get(curIndex).getName().toString());
        break;
      case R.id.right_photo_btn: // 考虑边界的情况,如果等于最后一个，则回到第一个
        if (pictureCount == 0) {
          break;
        }
        ++curIndex;
        // With pictureCount 5 and curIndex 4, the increment gives 5, which is past 4 and wraps to
        // 0.
        if (curIndex > pictureCount - 1) {
          curIndex = 0;
        }
        viewPager.setScrollbarFadingEnabled(true);
        viewPager.setCurrentItem(curIndex);
        pictureNameView.setText(pictureFiles.get(curIndex).getName().toString());
        break;
      case R.id.magic_btn: // 魔术
        // Only swaps the button's icon and stops further clicks; nothing else happens in this
        // class.
        magicButton.setImageResource(R.drawable.ic_magic_n);
        magicButton.setClickable(false);
        break;
      case R.id.submit: // 手动点击提交操作
        UploadDispatcher uploadSender = new UploadDispatcher();
        // The path is the adapter's current selection; the screen switches to PictureActivity as
        // soon as this call returns.
        uploadSender.startUploadFile(pagerAdapter.getSelectedFilePath());
        Intent picIntent = new Intent(PhotoViewPagerActivity.this, PictureActivity.class);
        picIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(picIntent);
        break;
      default:
        break;
    }
  }

  /**
   * ViewPager监听器,用来获取ViewPager的滑动页数
   * */
  public class PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
      // 记录滑动到当前的图片号
      curIndex = position;
      // Keeping curIndex in step with swipes lets the arrow buttons continue from the picture
      // swiped to, not from the last button position.
      pictureNameView.setText(pictureFiles.get(curIndex).getName().toString());
    }
  }
}
