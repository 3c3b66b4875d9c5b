/*
 * Lets the user pick a scene, grouped under locations, from an expandable list and makes that
 * scene the current one. Every list reload goes through uiHandler: the full list on start, name
 * searches typed into searchInput, and four letter-range buttons. The letter groupings behind
 * those buttons come from per-letter database queries in getLocationListByFirstLetter. Each reload
 * rebuilds the locations list and the parallel scenesByLocation list, then hands both to the
 * adapter. Tapping a scene opens a PasswordDialog; on confirmation the scene's name, id and prefix
 * go into AppState and AppConfig, are saved through CommonUtil and are shown in locationText. The
 * letter groupings must exist before any letter button is handled, and initViews queues that work
 * right after the first full load.
 */
package com.welvanex.pac.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvanex.pac.R;
import com.welvanex.pac.adapter.LocationExpandableAdapter;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.AppState;
import com.welvanex.pac.base.BaseActivity;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.LocationInfo;
import com.welvanex.pac.base.PasswordDialog;
import com.welvanex.pac.base.SceneInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationSelectActivity extends BaseActivity {
    private static final String LOG_TAG = "LocationSelectActivity";
    private List<LocationInfo> locations;
    private LocationExpandableAdapter adapter;
    private List<List<SceneInfo>> scenesByLocation;
    private EditText searchInput;
    private ExpandableListView listView;
    /**
     * Positions of the confirmed group and child, with -1 meaning nothing is selected. Screen
     * start, searches and letter-column loads reset both to -1. Being public static, they outlive
     * this activity instance.
     */
    public static int selectedGroup = 0;
    public static int selectedChild = -1;
    /**
     * True while the search box replaces the letter bar; the search button in onClickView flips
     * it.
     */
    private boolean isEditing = false;
    private LinearLayout searchLayout;
    private LinearLayout letterLayout;
    private ImageView searchButton;
    /**
     * Upper-case initials queried one by one in getLocationListByFirstLetter; an index here is
     * also the index of that letter's list in locationsByLetter.
     */
    private String[] alphabet = new String[]{"A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private List<LocationInfo> locationsLetterA, locationsLetterB,
            locationsLetterC, locationsLetterD, locationsLetterE, locationsLetterF,
            locationsLetterG, locationsLetterH, locationsLetterI,
            locationsLetterJ, locationsLetterK, locationsLetterL,
            locationsLetterM, locationsLetterN, locationsLetterO,
            locationsLetterP, locationsLetterQ, locationsLetterR,
            locationsLetterS, locationsLetterT, locationsLetterU,
            locationsLetterV, locationsLetterW, locationsLetterX,
            locationsLetterY, locationsLetterZ;
    private List<LocationInfo> columnLocations0, columnLocations1, columnLocations2, columnLocations3;
    private TextView locationText, letterView1, letterView2, letterView3, letterView4;
    /**
     * One slot per alphabet letter at the same index; getLocationListByFirstLetter overwrites
     * every slot with the query result for that letter.
     */
    private List[] locationsByLetter = new List[]{locationsLetterA,
            locationsLetterB, locationsLetterC, locationsLetterD,
            locationsLetterE, locationsLetterF, locationsLetterG,
            locationsLetterH, locationsLetterI, locationsLetterJ,
            locationsLetterK, locationsLetterL, locationsLetterM,
            locationsLetterN, locationsLetterO, locationsLetterP,
            locationsLetterQ, locationsLetterR, locationsLetterS,
            locationsLetterT, locationsLetterU, locationsLetterV,
            locationsLetterW, locationsLetterX, locationsLetterY,
            locationsLetterZ};
    /**
     * Letter labels of each of the four columns, filled from index 0 in alphabet order; unused
     * slots stay null and buildLetterRanges skips them.
     */
    private String columnLabels0[], columnLabels1[], columnLabels2[], columnLabels3[];
    /**
     * The four column lists, indexed 0 to 3 to match letterView1 to letterView4 and the obj that
     * onClickView sends.
     */
    private List<List<LocationInfo>> locationsByColumn;
    /**
     * What codes for uiHandler. The handler is created with the activity, so its work runs on the
     * main thread, and the views and lists are touched only there.
     */
    private static final int UPDATE_ALL_LOCATION_UI = 10000;
    private static final int UPDATE_LOCATION_BY_LETTER_LAYOUT_UI = 10004;
    private static final int UPDATE_LOCATION_BY_LETTER_UI = 10005;
    private static final int UPDATE_LOCATION_BY_LETTER = 10001;
    private static final int SELECT_LOCATION = 10003;// 选择地点后
    private static final int LOCATION_NOT_EXIST = 10006;// 选择的地点不存在时
    private static final int PASSWORD_ERROR = 10007; // 密码错误

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_ALL_LOCATION_UI:
                    // Replaces the locations field with a fresh query result. When that result is
                    // null or empty nothing else changes, so the adapter keeps its previous
                    // content and the search button keeps its visibility.
                    locations = DBManager.queryAllLocationByGroup();
                    if (locations != null && locations.size() > 0) {
                        searchButton.setVisibility(View.VISIBLE);
                        scenesByLocation.clear();
                        for (int i = 0; i < locations.size(); i++) {
                            // Each location's scenes come from a separate query; a null or empty
                            // result becomes an empty list, so the adapter gets a non-null child
                            // list for every group.
                            List<SceneInfo> scenes = DBManager.queryScenesByLocation(locations.get(i).getId());
                            if (scenes == null || scenes.size() <= 0) {
                                scenes = new ArrayList<SceneInfo>();
                            }
                            // The location object keeps the queried list while scenesByLocation
                            // gets a separate list with the same SceneInfo elements, so adding or
                            // removing in one list does not change the other.
                            List<SceneInfo> scenesCopy = new ArrayList<SceneInfo>();
                            scenesCopy.addAll(scenes);
                            locations.get(i).setScenes_list(scenes);
                            // The list was emptied above, so entry i holds the scenes of
                            // locations.get(i). showConfirmDialog relies on this alignment.
                            scenesByLocation.add(i, scenesCopy);
                        }
                        adapter.refresh(locations, scenesByLocation);
                    }
                    break;
                case UPDATE_LOCATION_BY_LETTER:// 搜索框地点名newText
                    // The trimmed, non-empty search text posted by the TextWatcher.
                    String newText = msg.obj.toString();
                    // Empties the current list in place; getLocationListByLetter then assigns its
                    // query result to the locations field before addAll runs on it.
                    locations.removeAll(locations);
                    locations.addAll(getLocationListByLetter(newText));
                    if (locations != null && locations.size() > 0) {
                        scenesByLocation.clear();
                        for (int i = 0; i < locations.size(); i++) {
                            List<SceneInfo> scenes = DBManager.queryScenesByLocation(locations.get(i).getId());
                            if (scenes == null || scenes.size() <= 0) {
                                scenes = new ArrayList<SceneInfo>();
                            }
                            List<SceneInfo> scenesCopy = new ArrayList<SceneInfo>();
                            scenesCopy.addAll(scenes);
                            locations.get(i).setScenes_list(scenes);
                            scenesByLocation.add(i, scenesCopy);
                        }
                    }
                    // Positions from before the search no longer match, so the selection is
                    // cleared; the adapter is refreshed here even when nothing matched.
                    selectedGroup = -1;
                    selectedChild = -1;
                    adapter.refresh(locations, scenesByLocation);
                    break;
                case UPDATE_LOCATION_BY_LETTER_LAYOUT_UI:
                    getLocationListByFirstLetter();
                    break;
                case UPDATE_LOCATION_BY_LETTER_UI:
                    // locationsByColumn must already exist at this point; the
                    // UPDATE_LOCATION_BY_LETTER_LAYOUT_UI message queued in initViews builds it.
                    Log.v(LOG_TAG, "==handler UPDATE_LOCATION_BY_LETTER_UI: 总size()" + locationsByColumn.size());
                    int position = (int) msg.obj;
                    locations.removeAll(locations);
                    Log.v(LOG_TAG, "==handler UPDATE_LOCATION_BY_LETTER_UI: position" + position);
                    // Copies the chosen column into the current list, so the column list itself
                    // stays intact for later taps.
                    locations.addAll(locationsByColumn.get(position));
                    Log.v(LOG_TAG, "==handler UPDATE_LOCATION_BY_LETTER_UI: 显示的size()" + locations.size());
                    if (locations != null && locations.size() > 0) {
                        scenesByLocation.clear();
                        for (int i = 0; i < locations.size(); i++) {
                            List<SceneInfo> scenes = DBManager.queryScenesByLocation(locations.get(i).getId());
                            if (scenes == null || scenes.size() <= 0) {
                                scenes = new ArrayList<SceneInfo>();
                            }
                            List<SceneInfo> scenesCopy = new ArrayList<SceneInfo>();
                            scenesCopy.addAll(scenes);
                            locations.get(i).setScenes_list(scenes);
                            scenesByLocation.add(i, scenesCopy);
                        }
                        adapter.refresh(locations, scenesByLocation);
                    }
                    selectedGroup = -1;
                    selectedChild = -1;
                    break;
                case SELECT_LOCATION:
                    // Shows the scene name that the confirm listener in showConfirmDialog has just
                    // stored.
                    locationText.setText(AppState.sceneName);
                    adapter.refresh(locations, scenesByLocation);
                    break;
                case LOCATION_NOT_EXIST:
                    String message;
                    // Messages test language == 1 for Chinese, while names test language == 0
                    // for English. Any other value shows English text with Chinese names.
                    if (AppConfig.language == 1) {
                        message = "该地点不存在,请联系技术人员。";
                    } else {
                        message = "The location not found. Please contact technical personal.";
                    }
                    // Clears the current scene name, prefix and id, not just the failed choice;
                    // the values saved through CommonUtil are not touched here.
                    AppState.sceneName = "";
                    AppConfig.filePrefix = "";
                    AppState.sceneId = "";
                    Toast.makeText(LocationSelectActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                // Posted by the PasswordDialog failure callback; the current scene and selection
                // stay as they were.
                case PASSWORD_ERROR:
                    String message2;
                    if (AppConfig.language == 1) {
                        message2 = "验证失败. ";
                    } else {
                        message2 = "verification failed. ";
                    }
                    Toast.makeText(LocationSelectActivity.this, message2, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.loaction_select_layout);
        // Shows the up arrow, whose tap onOptionsItemSelected turns into a return to
        // PictureActivity.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        // Shows the stored scene name at start when one is set; otherwise the layout's own text
        // stays.
        locationText = findViewById(R.id.show_location_tv);
        if (AppState.sceneName != null && !AppState.sceneName.equals("")) {
            locationText.setText(AppState.sceneName);
        }
        letterLayout = findViewById(R.id.select_letter_layout);
        searchLayout = findViewById(R.id.search_layout_bg);
        searchInput = findViewById(R.id.input_letter_edt);
        letterView1 = findViewById(R.id.letter1);
        letterView2 = findViewById(R.id.letter2);
        letterView3 = findViewById(R.id.letter3);
        letterView4 = findViewById(R.id.letter4);
        searchButton = findViewById(R.id.search_btn);

        listView = findViewById(R.id.expandable_list);
        // Both lists start empty and are filled by the UPDATE_ALL_LOCATION_UI message queued at
        // the end of this method.
        locations = new ArrayList<LocationInfo>();
        scenesByLocation = new ArrayList<List<SceneInfo>>();
        adapter = new LocationExpandableAdapter(getApplicationContext(),
                locations, scenesByLocation, new LocationExpandableAdapter.OnExpandableListener() {

            // The adapter passes in a group's current state and the list inverts it: an expanded
            // group collapses, a collapsed one expands.
            @Override
            public void doIsExpandableListener(int position,
                                               boolean isExpanded) {
                Log.v(LOG_TAG, "==doIsExpandableListener: groupPostion " + position);
                if (isExpanded) {
                    listView.collapseGroup(position);
                } else {
                    listView.expandGroup(position);
                }
            }
        });
        selectedGroup = -1;
        selectedChild = -1;
        listView.setAdapter(adapter);

        listView.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                Log.v(LOG_TAG, "==onGroupClick: groupPostion " + groupPosition);
                // Returning false lets the list run its own expand or collapse when a group header
                // is tapped.
                return false;
            }
        });

        listView.setOnGroupExpandListener(new OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other expanded group, so at most one group is open at a time.
                // hideInput sits inside the loop, so it runs once per group.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (i != groupPosition && listView.isGroupExpanded(i)) {
                        listView.collapseGroup(i);// 这里是采用手动收缩其他列表项的方法
                    }
                    hideInput();
                }
            }
        });

        listView.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Only the positions are handed on; the scene is looked up when the dialog is
                // confirmed, and returning false leaves default click handling in place.
                showConfirmDialog(groupPosition, childPosition);
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or blank text is ignored, so clearing the box keeps the last results on
                // screen.
                final String newText = s.toString().trim();

                if (!TextUtils.isEmpty(newText)) {
                    Log.v(LOG_TAG, "==onTextChanged" + newText);
                    // The thread only posts a message, and the database search itself runs in
                    // handleMessage on the main thread. A new thread is started for each non-empty
                    // text change.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            android.os.Message message = uiHandler.obtainMessage(UPDATE_LOCATION_BY_LETTER);
                            message.obj = newText;
                            uiHandler.sendMessage(message);
                        }
                    }).start();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Both messages enter the same queue and run in order after onCreate returns: first the
        // full list, then the letter grouping and the labels on the four letter views.
        uiHandler.sendEmptyMessage(UPDATE_ALL_LOCATION_UI);
        android.os.Message message = uiHandler.obtainMessage(UPDATE_LOCATION_BY_LETTER_LAYOUT_UI);
        uiHandler.sendMessage(message);

    }

    /**
     * 展示对话框
     * @param groupPosition
     * @param childPosition
     */
    public void showConfirmDialog(final int groupPosition, final int childPosition) {

        String message;
        if (AppConfig.language == 1) {
            message = "你确定更换地点？";
        } else {
            message = "Are you sure change location?";
        }

        // A failed password check only posts PASSWORD_ERROR; the scene change happens in the
        // confirm listener.
        new PasswordDialog(this, message).setOnVerificationFailedListener(new PasswordDialog.VerificationFailedListener() {
            @Override
            public void onVerificationFailedListener() {
                uiHandler.sendEmptyMessage(PASSWORD_ERROR);
            }
        })
                .setOnClickConfirmListener(new PasswordDialog.ConfirmListener() {

                    @Override
                    public void onConfirmListener() {
                        // groupPosition and childPosition index scenesByLocation, whose order
                        // follows locations, so the scene is picked from the list as it stands
                        // when the user confirms.
                        SceneInfo scene = scenesByLocation.get(groupPosition).get(childPosition);
                        if (scene == null) {
                            return;
                        }
                        String location = "";
                        // language 0 picks the English name, and any other value the Chinese name.
                        // Example: with language 0 and an empty English name, LOCATION_NOT_EXIST
                        // is sent even if the Chinese name is set.
                        if (AppConfig.language == 0) {
                            location = scene.getNameEN();
                        } else {
                            location = scene.getName();
                        }

                        // A scene is accepted only with both a name and an id; the prefix is taken
                        // as it is, even when empty.
                        if (!TextUtils.isEmpty(location) && !TextUtils.isEmpty(scene.getId())) {
                            AppState.sceneName = location;
                            AppState.sceneId = scene.getId();
                            AppConfig.filePrefix = scene.getPrefix();
                            Log.v(LOG_TAG, "showConfirmDialog AppContext.location" + AppState.sceneName);
                            Log.v(LOG_TAG, "showConfirmDialog AppContext.senceId" + AppState.sceneId);
                            Log.v(LOG_TAG, "showConfirmDialog AppContext.PREFIX" + AppConfig.filePrefix);
                            selectedGroup = groupPosition;
                            selectedChild = childPosition;

                            // Passes the scene's app server, FTP server and FTP login to
                            // CommonUtil, then saves scene and prefix, all before the screen
                            // update is posted.
                            CommonUtil.updateAutoData(scene.getAppServerIp(), scene.getFtpServerIp(),
                                    scene.getFtpUser(), scene.getFtpPwd(), LocationSelectActivity.this);
                            CommonUtil.saveScene(AppState.sceneId, AppState.sceneName, LocationSelectActivity.this);
                            CommonUtil.savePrefix(AppConfig.filePrefix, LocationSelectActivity.this);
                            uiHandler.sendEmptyMessage(SELECT_LOCATION);
                        } else {
                            Log.i(LOG_TAG, "showConfirmDialoglocation 为空");
                            uiHandler.sendEmptyMessage(LOCATION_NOT_EXIST);
                        }
                    }
                });

    }

    /**
     * 根据字母获取地点
     *
     * @param newText
     * @return
     */
    public List<LocationInfo> getLocationListByLetter(String newText) {
        Log.v(LOG_TAG, "==getLocationListByLetter");
        // Uses the English-name query when language is 0 and the Chinese one otherwise. The result
        // is also stored in the locations field, replacing the list held there, and then returned.
        if (AppConfig.language == 0) {
            // 城市匹配搜索，英语
            locations = DBManager.queryLocationByLetterByGroupEN(newText);
        } else {
            // 城市匹配搜索，中文
            locations = DBManager.queryLocationByLetterByGroup(newText);
        }

        Log.v(LOG_TAG, "==getLocationListByLetter size: " + locations.size());
        return locations;
    }

    /**
     * Splits all locations that have an initial into four columns of about equal size and labels
     * letterView1 to letterView4 with each column's letter range. Letters are handed in alphabet
     * order to the current column until its count reaches totalcount / 4; then the next column
     * starts, and column 3 takes whatever remains.
     */
    public void getLocationListByFirstLetter() {

        Log.v(LOG_TAG, "==getLocationListByFirstLetter");
        // Fresh column lists keep a repeated call from appending to the previous grouping.
        initLetterLocation();
        int alphabetLength = alphabet.length;
        int totalcount = 0;

        for (int i = 0; i < alphabetLength; i++) {
            if (AppConfig.language == 0) {
                locationsByLetter[i] = DBManager.queryLocationByFirstLetterEN(alphabet[i]);
            } else {
                locationsByLetter[i] = DBManager.queryLocationByFirstLetter(alphabet[i]);
            }
            // The sum sizes the label arrays; a column holds at most one label per non-empty
            // letter, so totalcount slots are always enough.
            totalcount = totalcount + locationsByLetter[i].size();
        }
        columnLabels0 = new String[totalcount];
        columnLabels1 = new String[totalcount];
        columnLabels2 = new String[totalcount];
        columnLabels3 = new String[totalcount];

        String[][] columnLabels = new String[][]{columnLabels0, columnLabels1, columnLabels2, columnLabels3};
        List[] columnLocations = new List[]{ columnLocations0,columnLocations1, columnLocations2, columnLocations3};
        int columnCount = 4;
        int columnPosition = 0;// 第几列
        int letterPosition = 0;
        int columnLocationCount = 0;
        int locationColumn = 0;
        // Integer division: 10 locations give a target of 2. Example: A 3, B 1, C 1, D 5 gives
        // column 0 A (3 reaches 2), column 1 B and C (1, then 2), column 2 D, and column 3 empty.
        // With fewer than 4 locations the target is 0, so each non-empty letter closes its column.
        int averageCount = totalcount / columnCount;

        for (int i = 0; i < alphabetLength; i++) {
            // Letters without locations take no label slot and add nothing to a column.
            if (locationsByLetter[i] == null || locationsByLetter[i].size() <= 0)
                continue;
            columnLabels[columnPosition][letterPosition] = alphabet[i];
            columnLocations[locationColumn].addAll(locationsByLetter[i]);
            letterPosition++;
            int locationsSize = locationsByLetter[i].size();
            columnLocationCount = columnLocationCount + locationsSize;
            // 当前列的地点数达到平均数时换到下一列
            if (columnLocationCount >= averageCount) {
                // Both indices advance together and stop at column 3. The advance into column 3
                // resets letterPosition, but later threshold hits do not, so further letters are
                // appended after the earlier ones there.
                if (columnPosition < columnCount - 1) {
                    columnPosition++;
                }
                if (locationColumn < columnCount - 1) {
                    letterPosition = 0;
                    locationColumn++;
                }
                columnLocationCount = 0;
            }
        }
        locationsByColumn = new ArrayList<>();
        for (int i = 0; i < columnCount; i++) {
            locationsByColumn.add(i, columnLocations[i]);
        }

        // Each view shows firstLetter plus endLetter, such as B-C, or just A for a one-letter
        // column. A column with no letters hides its view with INVISIBLE, which keeps its space in
        // the layout.
        List<Map<String, String>> letterRange = buildLetterRanges(columnLabels);
        if (letterRange.get(0).get("firstLetter") != null
                && !letterRange.get(0).get("firstLetter").equals("")) {
            letterView1.setVisibility(View.VISIBLE);
            letterView1.setText(letterRange.get(0).get("firstLetter")
                    + letterRange.get(0).get("endLetter"));
        } else {
            letterView1.setText("");
            letterView1.setVisibility(View.INVISIBLE);
        }
        if (letterRange.get(1).get("firstLetter") != null
                && !letterRange.get(1).get("firstLetter").equals("")) {
            letterView2.setVisibility(View.VISIBLE);
            letterView2.setText(letterRange.get(1).get("firstLetter")
                    + letterRange.get(1).get("endLetter"));
        } else {
            letterView2.setText("");
            letterView2.setVisibility(View.INVISIBLE);
        }
        if (letterRange.get(2).get("firstLetter") != null
                && !letterRange.get(2).get("firstLetter").equals("")) {
            letterView3.setVisibility(View.VISIBLE);
            letterView3.setText(letterRange.get(2).get("firstLetter")
                    + letterRange.get(2).get("endLetter"));
        } else {
            letterView3.setText("");
            letterView3.setVisibility(View.INVISIBLE);
        }
        if (letterRange.get(3).get("firstLetter") != null
                && !letterRange.get(3).get("firstLetter").equals("")) {
            letterView4.setVisibility(View.VISIBLE);
            letterView4.setText(letterRange.get(3).get("firstLetter")
                    + letterRange.get(3).get("endLetter"));
        } else {
            letterView4.setText("");
            letterView4.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * For each of the four columns, takes the first non-empty label as firstLetter and the last
     * later one, prefixed with a dash, as endLetter; both default to empty. Example: labels B, C,
     * null give B and -C. letterTitles must have at least four rows.
     */
    private List<Map<String, String>> buildLetterRanges(String[][] letterTitles) {
        List<Map<String, String>> letterRange = new ArrayList<Map<String, String>>();
        for (int i = 0; i < 4; i++) {
            Map<String, String> everyLineRange = new HashMap<String, String>();
            boolean isFirstLetter = true;
            String firstLetter = "";
            String endLetter = "";
            for (int j = 0; j < letterTitles[i].length; j++) {
                String nowLetter = letterTitles[i][j];
                if (nowLetter != null && !nowLetter.equals("")) {
                    if (isFirstLetter) {
                        firstLetter = nowLetter;
                        isFirstLetter = false;
                    } else {
                        endLetter = "-" + nowLetter;
                    }
                }
            }
            everyLineRange.put("firstLetter", firstLetter);
            everyLineRange.put("endLetter", endLetter);
            letterRange.add(i, everyLineRange);
        }
        return letterRange;
    }

    /**
     * Puts empty lists into the four column fields that getLocationListByFirstLetter fills next,
     * and new lists into the per-letter fields.
     */
    public void initLetterLocation() {
        columnLocations0 = new ArrayList<>();
		columnLocations1 = new ArrayList<>();
		columnLocations2 = new ArrayList<>();
		columnLocations3 = new ArrayList<>();
		locationsLetterA = new ArrayList<>();
		locationsLetterB = new ArrayList<>();
		locationsLetterC = new ArrayList<>();
		locationsLetterD = new ArrayList<>();
		locationsLetterE = new ArrayList<>();
		locationsLetterF = new ArrayList<>();
		locationsLetterG = new ArrayList<>();
		locationsLetterH = new ArrayList<>();
		locationsLetterI = new ArrayList<>();
		locationsLetterJ = new ArrayList<>();
		locationsLetterK = new ArrayList<>();
		locationsLetterL = new ArrayList<>();
		locationsLetterM = new ArrayList<>();
		locationsLetterN = new ArrayList<>();
		locationsLetterO = new ArrayList<>();
		locationsLetterP = new ArrayList<>();
		locationsLetterQ = new ArrayList<>();
		locationsLetterR = new ArrayList<>();
		locationsLetterS = new ArrayList<>();
		locationsLetterT = new ArrayList<>();
		locationsLetterU = new ArrayList<>();
		locationsLetterV = new ArrayList<>();
		locationsLetterW = new ArrayList<>();
		locationsLetterX = new ArrayList<>();
		locationsLetterY = new ArrayList<>();
		locationsLetterZ = new ArrayList<>();

    }

    /**
     * 点击事件
     * @param v
     */
    public void onClickView(View v) {
        Log.v(LOG_TAG, "==onClickView");
        // The keyboard is hidden before any button is handled.
        hideInput();
        switch (v.getId()) {
            case R.id.search_btn:// 点击搜索框
                // Leaving search mode brings back the letter bar and reloads the full list.
                if (isEditing) {
                    Log.v(LOG_TAG, "==onClickView not edit");
                    isEditing = false;
                    letterLayout.setVisibility(View.VISIBLE);
                    searchInput.setVisibility(View.GONE);
                    searchLayout.setBackgroundResource(R.color.transparent);
                    searchButton.setImageResource(R.drawable.seach_btn);
                    uiHandler.sendEmptyMessage(UPDATE_ALL_LOCATION_UI);
                } else {// 正在编辑
                    Log.v(LOG_TAG, "==onClickView edit");
                    isEditing = true;
                    letterLayout.setVisibility(View.GONE);
                    searchInput.setVisibility(View.VISIBLE);
                    // Clearing the box fires onTextChanged with empty text, which posts nothing,
                    // so the current list stays until the user types.
                    searchInput.setText("");
                    searchLayout.setBackgroundResource(R.drawable.login_boder_bg);
                    searchButton.setImageResource(R.drawable.cancel_btn);
                }
                // In both modes every letter view loses its highlight.
                letterView1.setBackgroundResource(R.color.transparent);
                letterView2.setBackgroundResource(R.color.transparent);
                letterView3.setBackgroundResource(R.color.transparent);
                letterView4.setBackgroundResource(R.color.transparent);
                break;
            case R.id.letter1:
                Log.v(LOG_TAG, "==onClickView letter1");
                letterView1.setBackgroundResource(R.drawable.select_letter_bg);
                letterView2.setBackgroundResource(R.color.transparent);
                letterView3.setBackgroundResource(R.color.transparent);
                letterView4.setBackgroundResource(R.color.transparent);
                // obj is the column index 0 to 3 that UPDATE_LOCATION_BY_LETTER_UI looks up in
                // locationsByColumn.
                android.os.Message message1 = uiHandler.obtainMessage(UPDATE_LOCATION_BY_LETTER_UI);
                message1.obj = 0;
                uiHandler.sendMessage(message1);
                break;
            case R.id.letter2:
                Log.v(LOG_TAG, "==onClickView letter2");
                letterView1.setBackgroundResource(R.color.transparent);
                letterView2.setBackgroundResource(R.drawable.select_letter_bg);
                letterView3.setBackgroundResource(R.color.transparent);
                letterView4.setBackgroundResource(R.color.transparent);
                android.os.Message message2 = uiHandler.obtainMessage(UPDATE_LOCATION_BY_LETTER_UI);
                message2.obj = 1;
                uiHandler.sendMessage(message2);
                break;
            case R.id.letter3:
                Log.v(LOG_TAG, "==onClickView letter3");
                letterView1.setBackgroundResource(R.color.transparent);
                letterView2.setBackgroundResource(R.color.transparent);
                letterView3.setBackgroundResource(R.drawable.select_letter_bg);
                letterView4.setBackgroundResource(R.color.transparent);
                android.os.Message message3 = uiHandler.obtainMessage(UPDATE_LOCATION_BY_LETTER_UI);
                message3.obj = 2;
                uiHandler.sendMessage(message3);
                break;
            case R.id.letter4:
                Log.v(LOG_TAG, "==onClickView letter4");
                letterView1.setBackgroundResource(R.color.transparent);
                letterView2.setBackgroundResource(R.color.transparent);
                letterView3.setBackgroundResource(R.color.transparent);
                letterView4.setBackgroundResource(R.drawable.select_letter_bg);
                android.os.Message message4 = uiHandler.obtainMessage(UPDATE_LOCATION_BY_LETTER_UI);
                message4.obj = 3;
                uiHandler.sendMessage(message4);
                break;
        }
    }

    /**
     * 关闭输入框
     */
    public void hideInput() {
        try {
            // If nothing has focus, getCurrentFocus returns null; the resulting exception is
            // caught and printed, and the keyboard stays as it is.
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager.isActive()) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    /**
     * 按钮监听
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter and Back are consumed for both key-down and key-up events. Enter only hides the
        // keyboard and Back does nothing, so this screen is left through the up arrow.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            hideInput();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With CLEAR_TOP, a PictureActivity already in the task is brought forward and the
                // activities above it, this one included, are finished.
                Intent intent = new Intent(this, PictureActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
