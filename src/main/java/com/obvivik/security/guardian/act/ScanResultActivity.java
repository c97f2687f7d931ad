/*
 * Shows the outcome of a security or deep scan as a list of result cards and guides the user
 * through fixing them. onCreate reads the scan level and builds resultItems in initScanState. A
 * SAFETY result goes straight to ResultSafetyActivity; any other level gets its header, colours,
 * list and entrance animation. Cards are cleared one at a time from the adapter callbacks, or in
 * turn from the process button, where processNextItem handles the card at currentIndex and each
 * removal schedules MSG_NEXT_ITEM to continue. Steps that leave the page (uninstall, detail pages,
 * usage access settings) come back through onActivityResult, and itemHandled decides whether that
 * return finishes one card or continues the sequence. Each removal recomputes the level from the
 * first remaining card and recolours the header, and an empty list plays the exit animation and
 * opens the safe result page.
 */
package com.obvivik.security.guardian.act;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anti.security.adapter.ScanResultAdapter;
import com.anti.security.constant.Constant;
import com.anti.security.entity.AppEntity;
import com.anti.security.event.ScanResultEvent;
import com.anti.security.mgr.ScanManager;
import com.anti.security.view.ScanResultDialog;
import com.anti.security.view.ToUsageDialog;
import com.obvivik.security.guardian.MyApp;
import com.obvivik.security.guardian.R;
import com.obvivik.security.guardian.locker.act.AppLockerActivity;
import com.dr.avl.DALConstants;
import com.dr.avl.entity.info.AppInfo;
import com.dr.avl.entity.info.VirusEntity;

import dr.security.drlibrary.LibConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import ns.BaseActivity;
import ns.CleanupTask;
import ns.CommonUtils;
import ns.DeepScanStats;
import ns.FileUtils;
import ns.PackageUtils;
import ns.RecyclerViewUtils;
import ns.ResultItem;
import ns.ResultItemAnimator;
import ns.ScanResultStats;
import ns.SecuritySettings;

/**
 * 扫描结果页
 */

public class ScanResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in bindViews, which onCreate must call before initScanState, because the SAFETY branch
     * there already uses rootLayout, coordinatorLayout and buttonLayout.
     */
    private Toolbar toolbar;
    private ViewGroup rootLayout;
    private AppBarLayout appBar;
    private TextView titleView;
    private RelativeLayout whiteListLayout;
    private TextView stateView;
    private TextView problemsView;
    private ImageView backgroundImage;
    private LinearLayout topContent;
    private CoordinatorLayout coordinatorLayout;
    private RelativeLayout buttonLayout;

    private final int ACTION_NONE = 0;

    /**
     * Request codes for child pages. For the browsing, search, privacy and vulnerability pages,
     * onActivityResult treats a result code equal to the request code as "the page finished its
     * work"; for example, BrowsingHistoryActivity returning 33 finishes the BROWSING card.
     */
    private final int REQUEST_GARBAGE = 11;
    private final int REQUEST_CLIPBOARD = 22;
    private final int REQUEST_BROWSING = 33;
    private final int REQUEST_SEARCH = 44;
    private final int REQUEST_PRIVACY = 55;
    private final int REQUEST_UNINSTALL = 66;

    /**
     * MSG_NEXT_ITEM continues the process-button sequence, and the two progress ids drive the 30
     * ms progress-bar ticks; the unnamed id 0 starts the entrance animation.
     */
    private final int MSG_NEXT_ITEM = 100;
    private final int MSG_SCAN_PROGRESS = 200;
    private final int MSG_VULN_PROGRESS = 250;
    private final int REQUEST_USAGE = 77;

    private final int REQUEST_APPLOCK_ONE = 88;
    private final int REQUEST_APPLOCK_TWO = 99;
    private final int REQUEST_VULNERABILITY = 111;

    /**
     * Ordered cards shown in the list. The same list instance is handed to ScanResultAdapter, so
     * each add or remove here must be followed by the matching adapter notify call. Build order
     * puts danger cards first, then privacy cards, then garbage, then the VIRUS/PERMISSION
     * markers, and computeSecurityLevel depends on that order.
     */
    private List<ResultItem> resultItems = new ArrayList<>();
    /**
     * True when the user acted on a single card from its own button, false while the process
     * button walks the list; returns from uninstall and usage access use it to choose between
     * removing only that card and continuing to the next.
     */
    private boolean itemHandled = false;
    /**
     * Position of the card being processed. Removing a card does not advance it, so the next card
     * shifts into the same index; it is only incremented when an uninstall is declined during the
     * sequence.
     */
    private int currentIndex = 0;
    /**
     * Level the page opened with. It is not reassigned after initScanState, so the update methods
     * compare each newly computed level against this starting point.
     */
    private VirusEntity.SecurityLevel securityLevel;
    /**
     * Holds a colour resource id, not a resolved colour. It is the start value for the next
     * background animation and is moved to the target after each animation.
     */
    private int baseColor;
    private int lastColor;
    /**
     * Set to false when a PERMISSION card is added; the problem counts then subtract one more
     * item.
     */
    private boolean permissionOk = true;
    private int problemCount;

    private ScanResultAdapter adapter;
    private RecyclerView recyclerView;
    private Button processButton;
    /**
     * Tick counter shared by both progress animations, stepped by 10 and reset to 0 when a card
     * finishes.
     */
    private int progress;
    /**
     * Remaining garbage size shown on the GARBAGE card while it is being cleaned; the
     * MSG_SCAN_PROGRESS ticks count it down.
     */
    private long garbageSize;
    private ScanManager scanManager;
    private AppEntity.ProcessType processType;
    private CleanupTask cleanupTask;

    /**
     * Time of the last accepted card click, used to ignore clicks less than a second apart.
     */
    private long lastClickTime;

    /**
     * Runs on the looper of the thread that creates the activity, which is the main thread, so all
     * list and view changes it triggers stay on the UI thread. onDestroy removes its pending
     * messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:

                    // Three slides from below to rest: the list starts 1.5 of its own height down,
                    // and the app bar and button row start 1.4 down. The button row waits until
                    // the list has landed.
                    TranslateAnimation slideBackInAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                            0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, 1.5f, TranslateAnimation.RELATIVE_TO_SELF, 0);

                    TranslateAnimation slideDownAnimation =
                            new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                                    0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                                    TranslateAnimation.RELATIVE_TO_SELF, 1.4f, TranslateAnimation.RELATIVE_TO_SELF, 0);

                    final TranslateAnimation slideUpAnimation =
                            new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                                    0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                                    TranslateAnimation.RELATIVE_TO_SELF, 1.4f, TranslateAnimation.RELATIVE_TO_SELF, 0);

                    // App bar 500 ms, list 700 ms, then the button row 100 ms after the list ends,
                    // so the entrance takes about 800 ms.
                    slideDownAnimation.setDuration(500);
                    slideBackInAnimation.setDuration(700);
                    slideUpAnimation.setDuration(100);

                    slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The toolbar was hidden in playEntranceAnimation and reappears only
                            // once the app bar is in place.
                            toolbar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    slideBackInAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Starts at the first card so the list comes in showing the top.
                            recyclerView.scrollToPosition(0);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // buttonLayout has been INVISIBLE until now; it is made visible before
                            // its own slide starts so that the slide can be seen.
                            buttonLayout.setVisibility(View.VISIBLE);
                            buttonLayout.startAnimation(slideUpAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    appBar.startAnimation(slideDownAnimation);
                    recyclerView.startAnimation(slideBackInAnimation);

                    break;

                // Continues the process-button sequence. removeCurrentItem schedules this message
                // 250 ms after a removal so the removal animation can play first.
                case MSG_NEXT_ITEM:
                    if (resultItems.size() >= 0) {
                        processNextItem();
                    }

                    break;

                case MSG_SCAN_PROGRESS:

                    // The holder is found by adapter position. If the card at currentIndex is not
                    // bound as a CleanViewHolder, no next tick is posted and the animation stops
                    // here.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentIndex);
                    if (holder instanceof ScanResultAdapter.CleanViewHolder) {

                        ScanResultAdapter.CleanViewHolder cleanHolder = (ScanResultAdapter.CleanViewHolder) holder;
                        cleanHolder.progressBar.setProgress(progress);

                        //如果当前处理的是垃圾清理，逐渐清理中大小也逐渐减少，进度条上升，大小文字减少
                        if (resultItems.get(currentIndex).getType().equals("GARBAGE")) {
                            // Shrinks the shown size by the current progress fraction on each
                            // tick; for example, 1000 bytes becomes 900 at progress 10, 720 at 20,
                            // 504 at 30 and 0 at 100.
                            garbageSize = (long) (garbageSize * (1 - (float) progress / 100));
                            cleanHolder.sizeView.setText(CommonUtils.formatSize(garbageSize));
                        }

                        // Progress values 0, 10, …, 100 are drawn with 30 ms between ticks. The
                        // step to 110 resets the counter to 0 and removes the card, about 320 ms
                        // after the first 20 ms-delayed message.
                        progress += 10;
                        if (progress > 100) {
                            progress = 0;
                            removeCurrentItem();
                        } else {
                            handler.sendEmptyMessageDelayed(MSG_SCAN_PROGRESS, 30);
                        }
                    }
                    break;

                // The same tick loop for the VULNERABILITY card, without a size label, using the
                // shared progress counter.
                case MSG_VULN_PROGRESS:

                    RecyclerView.ViewHolder holder1 = recyclerView.findViewHolderForAdapterPosition(currentIndex);
                    if (holder1 instanceof ScanResultAdapter.VulnerabilityViewHolder) {

                        ScanResultAdapter.VulnerabilityViewHolder viewHolder = (ScanResultAdapter.VulnerabilityViewHolder) holder1;
                        viewHolder.progressBar.setProgress(progress);
                        progress += 10;
                        if (progress > 100) {
                            progress = 0;
                            removeCurrentItem();
                        } else {
                            handler.sendEmptyMessageDelayed(MSG_VULN_PROGRESS, 30);
                        }
                    }
                    break;

            }
        }

    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: views come first, then items and level, then the header counts, which
        // need permissionOk and resultItems. The list comes next, because the entrance animation
        // and listeners use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_scan_result);
        bindViews();
        initScanState();

        // For SAFETY, initScanState has already opened the safe result page and called finish, so
        // nothing else is set up.
        if (securityLevel != VirusEntity.SecurityLevel.SAFETY) {
            applyResultState();
            setupRecyclerView();
            playEntranceAnimation();
            setupListeners();

            ScanResultStats.onPageShown(); //安全检测总结页PV 统计
        }
    }

    /**
     * Hands over to ResultSafetyActivity and closes this page. The HideSafeResultActivity event is
     * posted before the new page starts. autoTransform is true only on the direct SAFETY path and
     * adds scanState "safe", and the zero transition switches pages without animation.
     */
    private void openSafeResult(boolean autoTransform) {
        EventBus.getDefault().post(new ScanResultEvent.HideSafeResultActivity());

        Intent activity = new Intent(this, ResultSafetyActivity.class);
        activity.putExtra(Constant.ProcessKey.ProcessTypeSource, processTypeSource);
        if (autoTransform) {
            activity.putExtra("scanState", "safe");
        }
        activity.putExtra(Constant.ProcessKey.ProcessType, processType);
        startActivity(activity);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The launching intent must carry the ProcessType extra; a missing extra leaves processType
     * null, and the equals call below then throws.
     */
    private void initScanState() {
        processType = (AppEntity.ProcessType) getIntent().getSerializableExtra(Constant.ProcessKey.ProcessType);
        scanManager = ScanManager.getInstance();

        // A SECURITY_SCAN reuses the level stored in ScanManager; other scan types derive it from
        // the virus and privacy maps in resolveScanLevel.
        if (processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
            securityLevel = scanManager.getSecurityLevel();
        } else {
            securityLevel = resolveScanLevel();
        }

        // Builds the card list for the level. For example, a RISK security scan with privacy apps
        // and browsing history, but no search history, clipboard data or garbage, gives PRIVACY,
        // BROWSING, VIRUS.
        switch (securityLevel) {
            case SAFETY: //没发现问题后的显示
                rootLayout.setBackgroundColor(ContextCompat.getColor(MyApp.getAppContext(), R.color.blue_main));
                coordinatorLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                // SAFETY paints the page blue, hides the list and buttons, and leaves at once for
                // the safe result page.
                openSafeResult(true);
                finish();
                break;
            case OPTIMIZABLE:
                if (processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
                    addGarbageItem();
                }
                addVirusItems();
                break;
            case RISK:
                addPrivacyItems();
                addVirusItems();
                break;
            case DANGER:
                addThreatItems();
                addVirusItems();
                break;
        }

        //扫描结束，此处处理扫描完成统计
        if (processType == AppEntity.ProcessType.SECURITY_SCAN) {
            scanManager.setSecurityLevel(securityLevel);
        }

    }

    /**
     * Builds the DANGER card list. The guide cards (app lock, usage, protection) and VULNERABILITY
     * are only added for security scans. Each entry in the virus map becomes a TROJAN card for
     * security scans and a TROJAN_FILE card otherwise. Privacy cards are appended last, so the
     * danger cards come first.
     */
    private void addThreatItems() {
        if (processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {

            if (scanManager.shouldShowAppLockOne()) {
                addResultItem("APPLOCK_ONE", null);
                // The show time is stored at the moment the card is added to the list.
                preferences.setAppLockOneTime(System.currentTimeMillis());
            }

            if (scanManager.shouldShowAppLockTwo()) {
                addResultItem("APPLOCK_TWO", null);
                preferences.setAppLockTwoTime(System.currentTimeMillis());
            }

            if (scanManager.shouldShowUsageGuide()) {
                addResultItem("USEAGE", null);
            }

            //实时防护
            if (!SecuritySettings.getInstance().isProtectionEnabled()) {
                addResultItem("PROTECTION", null);
            }
        }

        //危险APP，文件
        if (scanManager.hasVirus()) {

            Map<String, AppInfo> virus = scanManager.getVirusApps();
            for (String key : virus.keySet()) {
                AppInfo app = virus.get(key);
                if (processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
                    addResultItem("TROJAN", app);
                } else {
                    addResultItem("TROJAN_FILE", app);
                }
            }
        }

        if (scanManager.hasVulnerability() && processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
            addResultItem("VULNERABILITY", null);
        }

        //其他隐私
        addPrivacyItems();
    }

    /**
     * PRIVACY carries the privacy app collection as its data. BROWSING, SEARCH and CLIPBOARD carry
     * their records and, like the GARBAGE card added here, are only offered for security scans.
     */
    private void addPrivacyItems() {
        //权限
        if (scanManager.hasPrivacyRisk()) {
            addResultItem("PRIVACY", scanManager.getPrivacyApps());
        }

        //浏览记录，搜索记录，复制版
        if (processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
            if (scanManager.hasBrowsingHistory()) {
                addResultItem("BROWSING", scanManager.getBrowsingHistory());
            }

            if (scanManager.hasSearchHistory()) {
                addResultItem("SEARCH", scanManager.getSearchHistory());
            }

            if (scanManager.hasClipboardData()) {
                addResultItem("CLIPBOARD", scanManager.getClipboardData());
            }

            addGarbageItem();
        }

    }

    /**
     * The size is kept both as the card data and in garbageSize, which the clearing animation
     * counts down.
     */
    private void addGarbageItem() {
        if (scanManager.hasGarbage()) {
            addResultItem("GARBAGE", scanManager.getGarbageSize());
            garbageSize = scanManager.getGarbageSize();
        }
    }

    /**
     * VIRUS is added for every level except DANGER, and PERMISSION is added whenever there is no
     * privacy risk. These two are marker cards that the problem counts leave out.
     */
    private void addVirusItems() {

        if (securityLevel != VirusEntity.SecurityLevel.DANGER) {
            addResultItem("VIRUS", null);
        }

        //添加权限项
        if (!scanManager.hasPrivacyRisk()) {
            permissionOk = false;
            addResultItem("PERMISSION", null);
        }
    }

    //添加扫描项目
    private void addResultItem(String type, Object param) {
        // Cards are identified by their type string, and the handlers in this class compare
        // against the same literals. A new card type therefore needs matching branches in
        // processNextItem, computeSecurityLevel and recordAnalyseResults.
        ResultItem item = new ResultItem();
        item.setType(type);
        item.setData(param);
        resultItems.add(item);
    }

    /**
     * Binds the fixed header views and applies the title gradient. The navigation button posts
     * HandleDatas before closing, the same as the back key.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        rootLayout = findViewById(R.id.root);
        appBar = findViewById(R.id.app_bar);
        titleView = findViewById(R.id.toobar_title);
        whiteListLayout = findViewById(R.id.rl_white_list);
        stateView = findViewById(R.id.tv_result_state);
        problemsView = findViewById(R.id.tv_result_problems);
        backgroundImage = findViewById(R.id.im_background);
        topContent = findViewById(R.id.ll_top_content);
        coordinatorLayout = findViewById(R.id.coordinator);
        buttonLayout = findViewById(R.id.rl_btn);

        applyTitleGradient();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ScanResultEvent.HandleDatas());
                finish();
            }
        });
    }

    /**
     * Vertical gradient from the start to the end title colour over one text height; MIRROR
     * repeats it reversed beyond that height.
     */
    private void applyTitleGradient() {
        Shader shader = new LinearGradient(0, 0, 0, stateView.getPaint().getTextSize(),
                ContextCompat.getColor(MyApp.getAppContext(), R.color.result_title_start),
                ContextCompat.getColor(MyApp.getAppContext(), R.color.result_title_end),
                Shader.TileMode.MIRROR);
        stateView.getPaint().setShader(shader);
    }

    /**
     * Sets title, count and colours for the opening level. Worked counts: RISK with PRIVACY,
     * BROWSING, VIRUS gives 3 − 1 = 2; DANGER with TROJAN, PROTECTION, PERMISSION has permissionOk
     * false and also gives 3 − 1 = 2.
     */
    private void applyResultState() {
        switch (securityLevel) {

            case OPTIMIZABLE:
                updateHeader(getResourceText(R.string.result_state_optimizable),
                        getResourceText(R.string.result_state_optimizable), 0, true);
                setBaseColor(R.color.blue_main);

                rootLayout.setBackgroundColor(ContextCompat.getColor(MyApp.getAppContext(), R.color.blue_main));
                appBar.setBackgroundColor(ContextCompat.getColor(MyApp.getAppContext(), R.color.blue_main));
                // The count shown is irrelevant for OPTIMIZABLE, because updateHeader hides it
                // when state_gone is true.
                problemCount = 1;
                break;

            case RISK://发现风险

                // VIRUS 与 PERMISSION 项不计入问题数
                if (permissionOk) {
                    // A RISK list always holds a VIRUS card, so one item is dropped, plus one more
                    // when a PERMISSION card is present.
                    problemCount = resultItems.size() - 1;
                } else {
                    problemCount = resultItems.size() - 2;
                }

                updateHeader(getResourceText(R.string.result_state_risk),
                        getResourceText(R.string.result_state_risk),
                        problemCount,
                        false);
                setBaseColor(R.color.yellow_main);

                rootLayout.setBackgroundColor(ContextCompat.getColor(MyApp.getAppContext(), R.color.yellow_main));
                appBar.setBackgroundColor(ContextCompat.getColor(MyApp.getAppContext(), R.color.yellow_main));

                break;

            case DANGER: //发现危险

                if (permissionOk) {
                    // A DANGER list has no VIRUS card, so only a PERMISSION card is left out.
                    problemCount = resultItems.size();
                } else {
                    problemCount = resultItems.size() - 1;
                }

                updateHeader(getResourceText(R.string.result_state_danger),
                        getResourceText(R.string.result_state_danger),
                        problemCount,
                        false);
                setBaseColor(R.color.red_main);

                rootLayout.setBackgroundColor(ContextCompat.getColor(MyApp.getAppContext(), R.color.red_main));
                appBar.setBackgroundColor(ContextCompat.getColor(MyApp.getAppContext(), R.color.red_main));

                break;
        }
    }

    /**
     * titleState goes to the collapsed toolbar title and state to the large header text. With
     * state_gone set or a zero count, the count line is hidden and 0 is stored in ScanManager for
     * security scans; otherwise it shows "count + label" and stores the count.
     */
    private void updateHeader(String titleState, String state, int problemCount, boolean state_gone) {

        titleView.setText(titleState);
        stateView.setText(state);

        if (state_gone || problemCount == 0) {
            problemsView.setVisibility(View.GONE);
            if (processType == AppEntity.ProcessType.SECURITY_SCAN) {
                scanManager.setProblemCount(0);
            }
        } else {
            problemsView.setText(problemCount + " " + getResourceText(R.string.result_top_problems_num));
            if (processType == AppEntity.ProcessType.SECURITY_SCAN) {
                scanManager.setProblemCount(problemCount);
            }
        }
    }

    /**
     * Both fields take the resource id; only baseColor is moved on later by the state updates.
     */
    private void setBaseColor(int colorId) {
        this.baseColor = colorId;
        this.lastColor = colorId;
    }

    /**
     * The scroll listener records which card types were on screen each time scrolling stops, and
     * onDestroy reports the collected set. processButton is looked up here, so setupListeners must
     * run after this method.
     */
    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.result_desc);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        adapter = new ScanResultAdapter(this, resultItems, processType);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new ResultItemAnimator());
        recyclerView.setAdapter(adapter);
        processButton = findViewById(R.id.btn_process);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) { //列表停止滑动

                    recordAnalyseResults(RecyclerViewUtils.getVisiblePositions(ScanResultActivity.this,
                            ScanResultActivity.this.recyclerView));
                }
            }
        });
    }

    /**
     * Wires the white-list entry, the process button, the header collapse and the two adapter
     * callbacks. Card-body clicks open details or dialogs, while onFinshed and onIgnore handle
     * each card's own action and ignore buttons.
     */
    private void setupListeners() {
        whiteListLayout.setOnClickListener(this);
        processButton.setOnClickListener(this);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Collapse fraction: a range of 300 with offset −150 gives 0.5, half-fading the
                // top content, and −300 gives 1, which shows the toolbar title. A zero range makes
                // the division NaN or infinite, and updateToolbarAlpha then takes the fully
                // collapsed branch.
                int totalScrollRange = appBarLayout.getTotalScrollRange();

                //控制工具条的Alpha
                float scale = (float) Math.abs(verticalOffset) / totalScrollRange;
                updateToolbarAlpha(scale);
            }
        });

        adapter.setOnItemClickListener(new ScanResultAdapter.OnRecycleViewItemClickListener() {
            @Override
            public void onItemClick(View view, String key) {

                // Clicks within one second of the last accepted click are dropped, so a double tap
                // cannot open two pages.
                if (System.currentTimeMillis() - lastClickTime >= 1000) {

                    lastClickTime = System.currentTimeMillis();

                    // PRIVACY, BROWSING and SEARCH open detail pages whose return is handled in
                    // onActivityResult. CLIPBOARD and GARBAGE open a confirmation dialog instead.
                    if (key.equals("PRIVACY")) {
                        Intent intent = new Intent(ScanResultActivity.this, UninstallAppActivity.class);
                        intent.putExtra(Constant.ProcessKey.ProcessType, processType);
                        startActivityForResult(intent, REQUEST_PRIVACY);

                        ScanResultStats.onItemClick(LibConstants.AnalyseScanResultEnum.PERMISSION);

                    } else if (key.equals("BROWSING")) {
                        Intent intent = new Intent(ScanResultActivity.this, BrowsingHistoryActivity.class);
                        startActivityForResult(intent, REQUEST_BROWSING);
                        ScanResultStats.onItemClick(LibConstants.AnalyseScanResultEnum.BROWSING);

                    } else if (key.equals("SEARCH")) {
                        Intent intent = new Intent(ScanResultActivity.this, SearchHistoryActivity.class);
                        startActivityForResult(intent, REQUEST_SEARCH);
                        ScanResultStats.onItemClick(LibConstants.AnalyseScanResultEnum.SEARCH);

                    } else if (key.equals("CLIPBOARD")) {
                        showCleanDialog(REQUEST_CLIPBOARD, key);
                        scanManager.onClipboardViewed();
                        ScanResultStats.onItemClick(LibConstants.AnalyseScanResultEnum.CLIP);

                    } else if (key.equals("GARBAGE")) {
                        showCleanDialog(REQUEST_GARBAGE, key);
                        ScanResultStats.onItemClick(LibConstants.AnalyseScanResultEnum.JUNK);
                    }
                }
            }
        });


        adapter.setOnProcessDangerListener(new ScanResultAdapter.OnProcessDangerListener() {
            // Per-card action button. The TROJAN, TROJAN_FILE, USEAGE and APPLOCK_TWO branches set
            // itemHandled, so returns from other pages finish only this card instead of continuing
            // the process-button sequence.
            @Override
            public void onFinshed(String key, int index) {

                if ("PROTECTION".equalsIgnoreCase(key)) {

                    // Protection is switched on at once, and the card leaves after the short delay
                    // in finishItemLater.
                    ScanManager.getInstance().enableProtection();
                    finishItemLater(key);
                    ScanResultStats.onItemClick(LibConstants.AnalyseScanResultEnum.REAL_TIME_PROTECTION);

                } else if ("TROJAN".equalsIgnoreCase(key)) {
                    // currentIndex points at this card so the REQUEST_UNINSTALL result looks at
                    // the right item. The system uninstall screen only opens if the package is
                    // still installed.
                    itemHandled = true;
                    if (index < resultItems.size()) {

                        currentIndex = index;
                        AppInfo app = (AppInfo) resultItems.get(index).getData();
                        if (app != null && PackageUtils.isInstalled(ScanResultActivity.this, app.getPackageName())) {
                            uninstallApp(app.getPackageName());

                            List<String> packNames = new ArrayList<>();
                            packNames.add(app.getPackageName());
                            ScanResultStats.onTrojanAction("0", "0", packNames);
                        }
                    }

                } else if (key.equalsIgnoreCase("TROJAN_FILE")) {
                    // The app is passed to scanManager.removeVirus and the card is removed
                    // straight away, with no other page involved.
                    itemHandled = true;

                    if (index < resultItems.size()) {

                        currentIndex = index;
                        AppInfo app = (AppInfo) resultItems.get(index).getData();
                        if (app == null) {
                            return;
                        }
                        List<String> packNames = new ArrayList<>();
                        packNames.add(app.getPackageName());
                        ScanResultStats.onTrojanAction("0", "2", packNames);

                        scanManager.removeVirus(app);
                    }
                    removeItemAt(index);

                } else if (key.equals("USEAGE")) {
                    itemHandled = true;
                    checkUsageAccess(REQUEST_USAGE);
                    ScanResultStats.onItemClick(LibConstants.AnalyseScanResultEnum.USAGE);
                    ScanResultStats.onUsageGuide("3");


                } else if (key.equals("APPLOCK_ONE")) {

                    // 应用锁的标记
                    SecuritySettings.getInstance().setAppLockGuided(true);

                    // This branch leaves itemHandled unchanged. The card is finished in
                    // onActivityResult for REQUEST_APPLOCK_ONE, whatever result the locker page
                    // returns.
                    scanManager.setSpecialScanState(ScanManager.SpecailScanType.LOCK_STATE, true);

                    Intent intent = new Intent(ScanResultActivity.this, AppLockerActivity.class);
                    intent.putExtra(Constant.ProcessKey.ProcessTypeSource,
                            Constant.ProcessKey.ProcessTypeFromSource.fromScanResultUsageCard);
                    startActivityForResult(intent, REQUEST_APPLOCK_ONE);

                    ScanResultStats.onItemClick(LibConstants.AnalyseScanResultEnum.APP_LOCK_GUIDE);

                } else if (key.equals("APPLOCK_TWO")) {
                    itemHandled = true;

                    scanManager.setSpecialScanState(ScanManager.SpecailScanType.LOCKER_USAGE_STATE, true);

                    // Polling runs through usageCheckRunnable, and the outcome is read in
                    // handlePermissionReturn.
                    checkUsageAccess(REQUEST_APPLOCK_TWO);
                    ScanResultStats.onUsageGuide("3");
                    ScanResultStats.onItemClick(LibConstants.AnalyseScanResultEnum.APP_LOCK_USAGE);

                } else if (key.equals("VULNERABILITY")) {
                    // The details page reports a fix by returning REQUEST_VULNERABILITY as its
                    // result code.
                    Intent intent = new Intent(ScanResultActivity.this, VulnerabilityDetailsActivity.class);
                    startActivityForResult(intent, REQUEST_VULNERABILITY);
                    ScanResultStats.onItemClick(LibConstants.AnalyseScanResultEnum.VULNERABILITY);

                }
            }

            // Ignore button. TROJAN marks the app IGNORED, hands it to scanManager.ignoreVirus and
            // removes the card. USEAGE and APPLOCK_TWO clear their guide flag and finish the card.
            // Any exception ends the branch without reaching the caller.
            @Override
            public void onIgnore(String key, int index) {

                try {
                    if ("TROJAN".equals(key)) {

                        if (index < resultItems.size()) {

                            AppInfo app = (AppInfo) resultItems.get(index).getData();
                            if (app != null) {
                                app.setType(DALConstants.AppType.IGNORED);
                                scanManager.ignoreVirus(app);

                                List<String> packNames = new ArrayList<>();
                                packNames.add(app.getPackageName());
                                ScanResultStats.onTrojanAction("0", "1", packNames);

                                removeItemAt(index);
                            }
                        }

                    } else if ("USEAGE".equals(key)) {

                        scanManager.setSpecialScanState(ScanManager.SpecailScanType.USAGE_PERMISSION_GUID, false);
                        finishItemLater(key);
                    } else if ("APPLOCK_TWO".equals(key)) {

                        scanManager.setSpecialScanState(ScanManager.SpecailScanType.LOCKER_USAGE_STATE, false);
                        finishItemLater(key);
                    }

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Opens the system uninstall screen. The outcome is judged under REQUEST_UNINSTALL by whether
     * the package is still installed, not by the result code.
     */
    private void uninstallApp(String packageName) {
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        startActivityForResult(intent, REQUEST_UNINSTALL);
    }

    /**
     * The action code tells ScanResultDialog which data to clear (REQUEST_GARBAGE or
     * REQUEST_CLIPBOARD). The card is removed only through the dataCleaned callback.
     */
    private void showCleanDialog(int action, final String key) {

        final ScanResultDialog cleanDialog = new ScanResultDialog(this, action);
        final ScanResultDialog.ProcessData callBack = new ScanResultDialog.ProcessData() {

            @Override
            public void dataCleaned() {
                finishItemLater(key);
            }
        };

        cleanDialog.setProcessData(callBack);
        cleanDialog.show();
    }

    /**
     * Hides the toolbar and button row so the entrance animation can reveal them.
     */
    private void playEntranceAnimation() {
        toolbar.setVisibility(View.INVISIBLE);
        buttonLayout.setVisibility(View.INVISIBLE);
        if (securityLevel != VirusEntity.SecurityLevel.SAFETY) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The process button restarts from the first card and walks the whole list through
     * processNextItem.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.rl_white_list:
                startActivity(new Intent(this, WhiteListActivity.class));
                break;
            case R.id.btn_process:
                currentIndex = 0;
                processNextItem();

                // 统计确定按钮点击
                ScanResultStats.onProcessClick();

                break;
        }
    }

    /**
     * 处理当前索引对应的项目，全部处理完后退出
     */
    private void processNextItem() {
        if (resultItems.size() == 0) {
            playExitAnimation();

            // A DEEP_SCAN also reports that all cards were processed.
            if (processType.equals(AppEntity.ProcessType.DEEP_SCAN)) {
                DeepScanStats.onAllProcessed();
            }

        } else if (resultItems.size() > currentIndex) {
            recyclerView.scrollToPosition(currentIndex);

            // Each branch either removes the card at once through removeCurrentItem, starts a
            // progress animation whose last tick calls removeCurrentItem, or opens a page or
            // dialog whose outcome decides the removal. removeCurrentItem then schedules
            // MSG_NEXT_ITEM, which calls back here with the next card already shifted into
            // currentIndex.
            String key = resultItems.get(currentIndex).getType();
            if (key.equals("APPLOCK_ONE")) {
                // In the sequence the app lock guide is not opened; its LOCK_STATE flag is cleared
                // and the card is dropped.
                scanManager.setSpecialScanState(ScanManager.SpecailScanType.LOCK_STATE, false);
                removeCurrentItem();
            } else if (key.equals("APPLOCK_TWO")) {
                // With itemHandled false, handlePermissionReturn calls removeCurrentItem, which
                // continues the sequence when the user comes back.
                itemHandled = false;
                checkUsageAccess(REQUEST_APPLOCK_TWO);
                ScanResultStats.onUsageGuide("3");
            } else if (key.equals("VULNERABILITY")) {
                // The fix is requested before the progress animation starts, and the animation's
                // last tick removes the card.
                scanManager.fixVulnerability();
                handler.sendEmptyMessageDelayed(MSG_VULN_PROGRESS, 20);
            } else if (key.equals("USEAGE")) {
                itemHandled = false;
                // The user confirms before leaving for settings. Cancelling clears the guide flag
                // and moves to the next card without asking for access.
                ToUsageDialog dialog = new ToUsageDialog(this);
                dialog.setOnBtnClickListener(new ToUsageDialog.OnBtnClickListener() {
                    @Override
                    public void onContinue() {
                        checkUsageAccess(REQUEST_USAGE);
                        ScanResultStats.onUsageGuide("3");
                    }

                    @Override
                    public void onCancel() {
                        scanManager.setSpecialScanState(ScanManager.SpecailScanType.USAGE_PERMISSION_GUID, false);
                        removeCurrentItem();
                    }
                });
                dialog.show();
                ScanResultStats.onUsageDialogShown("0"); //使用情况访问权限弹框统计

            } else if (key.equals("PROTECTION")) {
                scanManager.enableProtection();
                removeCurrentItem();
            } else if (key.equals("TROJAN")) {
                // The card stays until REQUEST_UNINSTALL returns. There, a removed package drops
                // the card and a kept one skips to the next index.
                itemHandled = false;
                AppInfo app = (AppInfo) resultItems.get(currentIndex).getData();
                uninstallApp(app.getPackageName());

                List<String> packNames = new ArrayList<>();
                packNames.add(app.getPackageName());
                ScanResultStats.onTrojanAction("0", "0", packNames);
            } else if (key.equals("TROJAN_FILE")) {
                // The file at the stored path is deleted if it exists, and the card is removed
                // whether or not a file was found.
                itemHandled = false;
                AppInfo app = (AppInfo) resultItems.get(currentIndex).getData();
                String path = app.getFilePath();
                if (FileUtils.exists(path)) {
                    FileUtils.delete(path);
                }
                removeCurrentItem();

                List<String> packNames = new ArrayList<>();
                packNames.add(app.getPackageName());
                ScanResultStats.onTrojanAction("0", "2", packNames);

            } else if (key.equals("PRIVACY")) {
                // Security scans and other scan types use different privacy routines in
                // ScanManager.
                if (processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
                    scanManager.processPrivacy();
                } else {
                    scanManager.processAppPrivacy();
                }
                removeCurrentItem();

            } else if (key.equals("BROWSING")) {
                scanManager.clearBrowsingHistory();
                handler.sendEmptyMessageDelayed(MSG_SCAN_PROGRESS, 20);

            } else if (key.equals("SEARCH")) {
                scanManager.clearSearchHistory();
                handler.sendEmptyMessageDelayed(MSG_SCAN_PROGRESS, 20);

            } else if (key.equals("CLIPBOARD")) {
                scanManager.clearClipboard();
                removeCurrentItem();

            } else if (key.equals("GARBAGE")) {
                scanManager.cleanGarbage();
                handler.sendEmptyMessageDelayed(MSG_SCAN_PROGRESS, 20);

            } else if (key.equals("VIRUS") || key.equals("PERMISSION")) {
                // VIRUS and PERMISSION are markers with no work to do, so they are only removed.
                removeCurrentItem();
            }
        }

        // Posted on every call, including when currentIndex is past the end and nothing was
        // processed.
        EventBus.getDefault().post(new ScanResultEvent.HandleDatas());
    }

    /**
     * Hides the list and buttons, turns the background blue and moves the app bar down by five of
     * its own heights over 300 ms. setFillAfter keeps it in that end position until the
     * animation-end callback replaces the page.
     */
    private void playExitAnimation() {

        // When the collapsed title is showing, the toolbar stays and only the white-list entry is
        // hidden; otherwise the whole toolbar is hidden.
        if (titleView.getVisibility() == View.VISIBLE) {
            whiteListLayout.setVisibility(View.INVISIBLE);
        } else {
            toolbar.setVisibility(View.INVISIBLE);
        }


        buttonLayout.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        rootLayout.setBackgroundResource(R.color.blue_main);
        appBar.setBackgroundResource(R.color.blue_main);

        TranslateAnimation slideUpAnimation =
                new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                        0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 5);
        slideUpAnimation.setDuration(300);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                openSafeResult(false);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        slideUpAnimation.setFillAfter(true);
        appBar.startAnimation(slideUpAnimation);
        // Resets the index even though the page is about to close.
        currentIndex = 0;
    }

    /**
     * Equal resource ids mean no animation and no colour change. ObjectAnimator drives the view's
     * setBackgroundColor through the "backgroundColor" property name.
     */
    private void animateBackgroundColor(View view, int duration, int start, int end) {

        if (start != end) {
            int startColor = ContextCompat.getColor(MyApp.getAppContext(), start);
            int endColor = ContextCompat.getColor(MyApp.getAppContext(), end);
            ObjectAnimator valueAnimator = ObjectAnimator.ofInt(view, "backgroundColor", new int[]{
                    startColor, endColor});
            valueAnimator.setDuration(duration);
            // ArgbEvaluator blends the channels. Plain int interpolation would pass through
            // unrelated colours.
            valueAnimator.setEvaluator(new ArgbEvaluator());

            valueAnimator.start();
        }
    }

    /**
     * Removes the card at currentIndex when the index is valid, then schedules MSG_NEXT_ITEM after
     * 250 ms and refreshes the header. The next-item message is sent even when nothing was
     * removed, and exceptions are swallowed.
     */
    private void removeCurrentItem() {

        try {
            if (currentIndex >= 0 && currentIndex < resultItems.size()) {
                resultItems.remove(currentIndex);
                adapter.notifyItemRemoved(currentIndex);
            }
            // The full refresh after notifyItemRemoved rebinds the remaining cards against the
            // shortened list.
            adapter.notifyDataSetChanged();

            handler.sendEmptyMessageDelayed(MSG_NEXT_ITEM, 250);

            updateStateAfterProcess(250);
        } catch (Exception e) {

        }
    }

    /**
     * Only the first card counts, so the build order matters: danger cards, then privacy cards,
     * then garbage, then markers. Worked examples: [BROWSING, GARBAGE, VIRUS] gives RISK,
     * [GARBAGE, VIRUS] gives OPTIMIZABLE, [VIRUS] or [PERMISSION] gives SAFETY, and an empty list
     * returns null.
     */
    private VirusEntity.SecurityLevel computeSecurityLevel() {

        VirusEntity.SecurityLevel level = null;

        // 只根据第一项判断
        for (ResultItem item : resultItems) {

            // Guide, protection, trojan and vulnerability cards count as DANGER.
            if (!item.getType().equals("PROTECTION") && !item.getType().equals("TROJAN_FILE") && !item.getType().equals("TROJAN")
                    && !item.getType().equals("USEAGE") && !item.getType().equals("APPLOCK_ONE") && !item.getType().equals("APPLOCK_TWO") && !item.getType().equals("VULNERABILITY")) {

                if (item.getType().equals("PRIVACY") || item.getType().equals("BROWSING") || item.getType().equals("SEARCH") || item.getType().equals("CLIPBOARD")) {
                    level = VirusEntity.SecurityLevel.RISK;
                } else {
                    if (item.getType().equals("GARBAGE")) {
                        level = VirusEntity.SecurityLevel.OPTIMIZABLE;
                    } else {
                        level = VirusEntity.SecurityLevel.SAFETY;
                    }
                }
            } else {
                level = VirusEntity.SecurityLevel.DANGER;
            }
            break;
        }

        return level;
    }

    /**
     * Used after removeCurrentItem. A page that opened at DANGER may turn blue for OPTIMIZABLE or
     * refresh its count under the danger or risk title; a RISK page turns blue or refreshes the
     * risk count. SAFETY, null and an OPTIMIZABLE start leave the header as is.
     */
    private void updateStateAfterProcess(final int animateTime) {
        VirusEntity.SecurityLevel current = computeSecurityLevel();
        if (processType == AppEntity.ProcessType.SECURITY_SCAN) {
            // For security scans the new level, null for an empty list, is passed back to
            // ScanManager.
            scanManager.setSecurityLevel(current);
        }

        if (securityLevel == VirusEntity.SecurityLevel.DANGER) {

            if (current == VirusEntity.SecurityLevel.OPTIMIZABLE) {

                showOptimizableState(animateTime);

            } else if (current == VirusEntity.SecurityLevel.DANGER) {
                //问题数量更新
                showDangerOrRiskState(true);

            } else if (current == VirusEntity.SecurityLevel.RISK) {
                //问题数量更新
                showDangerOrRiskState(false);
            }

        } else if (securityLevel == VirusEntity.SecurityLevel.RISK) {

            if (current == VirusEntity.SecurityLevel.OPTIMIZABLE) {
                showOptimizableState(animateTime);
            } else if (current == VirusEntity.SecurityLevel.RISK) {
                //更新问题数量
                updateRiskState(animateTime, false, false);
            }

        }
    }

    /**
     * Used after card removals outside the sequence. Unlike updateStateAfterProcess, a DANGER page
     * dropping to RISK animates to yellow through updateRiskState, and SAFETY is shown the same as
     * OPTIMIZABLE.
     */
    private void updateStateAfterRemoval(final int animateTime) {
        VirusEntity.SecurityLevel current = computeSecurityLevel();
        if (processType == AppEntity.ProcessType.SECURITY_SCAN) {
            scanManager.setSecurityLevel(current);
        }

        if (securityLevel == VirusEntity.SecurityLevel.DANGER) {

            if (current == VirusEntity.SecurityLevel.DANGER) {
                //问题数量更新
                showDangerOrRiskState(true);

            } else if (current == VirusEntity.SecurityLevel.RISK) {
                updateRiskState(animateTime, true, true);

            } else if (current == VirusEntity.SecurityLevel.OPTIMIZABLE) {
                showOptimizableState(animateTime);

            } else if (current == VirusEntity.SecurityLevel.SAFETY) {
                showOptimizableState(animateTime);
            }

        } else if (securityLevel == VirusEntity.SecurityLevel.RISK) {

            if (current == VirusEntity.SecurityLevel.RISK) {
                //更新问题数量
                updateRiskState(animateTime, false, false);
            } else if (current == VirusEntity.SecurityLevel.OPTIMIZABLE) {

                showOptimizableState(animateTime);

            } else if (current == VirusEntity.SecurityLevel.SAFETY) {
                showOptimizableState(animateTime);
            }

        } else if (securityLevel == VirusEntity.SecurityLevel.OPTIMIZABLE) {

        }
    }

    /**
     * Only called for pages that opened at DANGER, whose lists hold no VIRUS card. The count is
     * the list size less a PERMISSION card if one is present; for example, [TROJAN, PRIVACY,
     * PERMISSION] gives 2.
     */
    private void showDangerOrRiskState(boolean isDanger) {
        int stateResId;
        if (isDanger) {
            stateResId = R.string.result_state_danger;
        } else {
            stateResId = R.string.result_state_risk;
        }


        int problemNum;
        // PERMISSION 项不计入问题数
        if (permissionOk) {
            problemNum = resultItems.size();
        } else {
            problemNum = resultItems.size() - 1;
        }

        updateHeader(getResourceText(stateResId), getResourceText(stateResId), problemNum, false);
    }

    /**
     * tDanger animates from the current colour to yellow when a DANGER page drops to RISK. tRisk
     * means the list has no VIRUS card because the page opened at DANGER; otherwise one VIRUS card
     * is subtracted too. For example, a RISK page with [BROWSING, VIRUS, PERMISSION] gives 3 − 2 =
     * 1.
     */
    private void updateRiskState(final int animateTime, boolean tDanger, boolean tRisk) {

        if (tDanger) {
            animateBackgroundColor(rootLayout, animateTime, baseColor, R.color.yellow_main);
            animateBackgroundColor(appBar, animateTime, baseColor, R.color.yellow_main);
            baseColor = R.color.yellow_main;
        }

        int problemsNum;
        // VIRUS 与 PERMISSION 项不计入问题数
        if (tRisk) {

            if (permissionOk) {
                problemsNum = resultItems.size();
            } else {
                problemsNum = resultItems.size() - 1;
            }
        } else {
            if (permissionOk) {
                problemsNum = resultItems.size() - 1;
            } else {
                problemsNum = resultItems.size() - 2;
            }
        }
        updateHeader(getResourceText(R.string.result_state_risk), getResourceText(R.string.result_state_risk), problemsNum, false);
    }

    /**
     * Blue background and the optimizable title with no count; baseColor follows, so a later
     * animation starts from blue.
     */
    private void showOptimizableState(final int animateTime) {
        animateBackgroundColor(rootLayout, animateTime, baseColor, R.color.blue_main);
        animateBackgroundColor(appBar, animateTime, baseColor, R.color.blue_main);
        baseColor = R.color.blue_main;
        updateHeader(getResourceText(R.string.result_state_optimizable), getResourceText(R.string.result_state_optimizable), 0, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_BROWSING:
                // Completion is signalled by the page returning its own request code as the result
                // code; any other result keeps the card.
                if (resultCode == requestCode) {
                    finishItemLater("BROWSING");
                }
                break;

            case REQUEST_SEARCH:
                if (resultCode == requestCode) {
                    finishItemLater("SEARCH");
                }
                break;

            case REQUEST_PRIVACY:
                if (resultCode == requestCode) {
                    finishItemLater("PRIVACY");
                }
                // The privacy card is refreshed on every return, whatever the result code.
                refreshPrivacyItem();
                break;

            case REQUEST_APPLOCK_ONE:
                // The app lock guide card is finished whatever the locker page returns.
                finishItemLater("APPLOCK_ONE");
                break;

            case REQUEST_APPLOCK_TWO:
                handlePermissionReturn(REQUEST_APPLOCK_TWO, "APPLOCK_TWO");
                break;

            case REQUEST_USAGE:
                handlePermissionReturn(REQUEST_USAGE, "USEAGE");
                break;

            case REQUEST_VULNERABILITY:
                if (resultCode == requestCode) {
                    scanManager.fixVulnerability();
                    finishItemLater("VULNERABILITY");
                }
                break;

            // Decided by whether the package is still installed. If it is, the sequence skips to
            // the next card, and a single-card action resets currentIndex to 0. If it is gone, the
            // app goes to removeVirus, and 500 ms later the card is removed by index or through
            // removeCurrentItem, which continues the sequence.
            case REQUEST_UNINSTALL:
                if (resultItems.size() > currentIndex) {
                    ResultItem item = resultItems.get(currentIndex);

                    // Only a TROJAN card at currentIndex is handled; anything else at that
                    // position leaves the result unused.
                    if (item.getType().equalsIgnoreCase("TROJAN")) {
                        AppInfo app = (AppInfo) item.getData();
                        if (PackageUtils.isInstalled(this, app.getPackageName())) {
                            if (!itemHandled) {
                                currentIndex++;
                                processNextItem();
                            } else {
                                currentIndex = 0;
                            }
                        } else {

                            scanManager.removeVirus(app);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (itemHandled) {
                                        removeItemAt(currentIndex);
                                        currentIndex = 0;
                                    } else {
                                        removeCurrentItem();
                                    }
                                }
                            }, 500);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Updates the PRIVACY card with the current privacy apps, but only when its view holder is
     * bound; a card scrolled off screen is left untouched.
     */
    private void refreshPrivacyItem() {
        int index = findPrivacyIndex();
        if (index != -1) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
            if (holder instanceof ScanResultAdapter.PrivacyViewHolder) {
                adapter.updatePrivacyItem(scanManager.getPrivacyApps(), index);
            }
        }
    }

    // 查找出所有项目中的隐私的索引
    private int findPrivacyIndex() {
        // Stays −1 when no PRIVACY card exists; the caller then does nothing.
        int index = -1;
        for (int i = 0; i < resultItems.size(); i++) {
            if (resultItems.get(i).getType().equals("PRIVACY")) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 延迟移除指定类型的项目，剩余处理项为 0 时继续处理
     */
    private void finishItemLater(final String key) {

        // For example, finishItemLater("SEARCH") waits 350 ms and finishItemLater("CLIPBOARD") 200
        // ms. When the card types still needing work reach 0, control passes to processNextItem,
        // which works from the current currentIndex.
        final int delay = (key.equals("PRIVACY") || key.equals("SEARCH") || key.equals("BROWSING")
                || key.equals("TROJAN") || key.equals("TROJAN_FILE")) ? 350 : 200;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeItemsOfType(key);
                EventBus.getDefault().post(new ScanResultEvent.HandleDatas());

                if (countRemainingThreats() == 0) {
                    processNextItem();
                }

            }
        }, delay);
    }

    /**
     * Starts from the list size and subtracts the marker cards, flooring at zero. finishItemLater
     * and removeItemAt hand over to processNextItem only when this returns 0.
     */
    private int countRemainingThreats() {
        int size = resultItems.size();
        for (ResultItem item : resultItems) {
            if (item.getType() == "PERMISSION" || item.getType() == "VIRUS") { // 这 2 个不算入处理项
                size--;
            }
        }
        if (size < 0) {
            size = 0;
        }
        return size;
    }

    /**
     * Removes cards of the given type, recomputing the header through updateStateAfterRemoval
     * after each removal. A full refresh follows 250 ms later, once the item animations have run.
     */
    private void removeItemsOfType(String key) {

        for (int i = 0; i < resultItems.size(); i++) {

            if (resultItems.get(i).getType().equals(key)) {

                resultItems.remove(i);
                adapter.notifyItemRemoved(i);
                updateStateAfterRemoval(250);

            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 250);
    }

    /**
     * index must lie within the list, otherwise remove throws. The header update and HandleDatas
     * event happen at once. The full refresh, after setNeedRefresh, follows 250 ms later, and so
     * does a processNextItem call when no actionable cards remain.
     */
    private void removeItemAt(final int index) {
        resultItems.remove(index);
        adapter.notifyItemRemoved(index);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setNeedRefresh(true);
                adapter.notifyDataSetChanged();
            }
        }, 250);
        updateStateAfterRemoval(250);

        EventBus.getDefault().post(new ScanResultEvent.HandleDatas());

        if (countRemainingThreats() == 0) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processNextItem();
                }
            }, 250);
        }

    }

    private String getResourceText(int resourceId) {
        return getResources().getString(resourceId);
    }

    /**
     * A scale in [0, 1) fades topContent from opaque to clear and keeps the toolbar title hidden;
     * 0.25, for example, gives alpha 0.75. Any other value, as when fully collapsed, shows the
     * title instead.
     */
    private void updateToolbarAlpha(float scale) {

        if (scale >= 0 && scale < 1) {

            topContent.setAlpha(1 - scale);
            titleView.setVisibility(View.INVISIBLE);

        } else {

            topContent.setAlpha(0);
            titleView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected boolean shouldShowToolbar() {
        return true;
    }

    /**
     * Cancels cleanupTask if it is set and reports the card types seen on screen. Clearing the
     * handler drops pending progress ticks, next-item steps, delayed removals and usage polling,
     * so none of them runs on a destroyed page.
     */
    @Override
    protected void onDestroy() {
        if (cleanupTask != null) {
            cleanupTask.cancel();
        }
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (analyseResults.size() > 0) {
            ScanResultStats.onItemsViewed(analyseResults);
        }
    }

    /**
     * Back posts HandleDatas and closes the page, like the toolbar arrow. True is returned for
     * every key, so no key event reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            EventBus.getDefault().post(new ScanResultEvent.HandleDatas());
            finish();
        }

        return true;
    }

    //根据病毒和隐私数据判断当前扫描结果页的类型
    public VirusEntity.SecurityLevel resolveScanLevel() {
        // Any virus app gives DANGER, otherwise any privacy app gives RISK, otherwise SAFETY; this
        // method never returns OPTIMIZABLE.
        VirusEntity.SecurityLevel state = VirusEntity.SecurityLevel.SAFETY;
        if (scanManager.getVirusApps().size() > 0) {
            state = VirusEntity.SecurityLevel.DANGER;
        } else if (scanManager.getPrivacyApps().size() > 0) {
            state = VirusEntity.SecurityLevel.RISK;
        }

        return state;
    }

    /**
     * 记录列表停止滑动时显示过的项目类型
     */

    List<LibConstants.AnalyseScanResultEnum> analyseResults = new ArrayList<>();

    /**
     * Maps each visible position to its analytics type and adds each type once, and a position
     * past the list end stops the loop. VIRUS and PERMISSION have no type of their own, so they
     * reuse the previous card's type, or NONE if they come first; for example, visible [TROJAN,
     * VIRUS] adds only TORJAN.
     */
    private void recordAnalyseResults(List<Integer> results) {

        LibConstants.AnalyseScanResultEnum target = LibConstants.AnalyseScanResultEnum.NONE;
        int size = results.size();
        for (int i = 0; i < size; i++) {
            int index = results.get(i);
            if (index >= resultItems.size()) {
                break;
            }

            String key = resultItems.get(index).getType();

            if (key.equals("PROTECTION")) {

                target = LibConstants.AnalyseScanResultEnum.REAL_TIME_PROTECTION;

            } else if (key.equals("TROJAN") || key.equals("TROJAN_FILE")) {

                target = LibConstants.AnalyseScanResultEnum.TORJAN;

            } else if (key.equals("PRIVACY")) {

                target = LibConstants.AnalyseScanResultEnum.PERMISSION;

            } else if (key.equals("BROWSING")) {

                target = LibConstants.AnalyseScanResultEnum.BROWSING;

            } else if (key.equals("SEARCH")) {

                target = LibConstants.AnalyseScanResultEnum.SEARCH;

            } else if (key.equals("CLIPBOARD")) {

                target = LibConstants.AnalyseScanResultEnum.CLIP;

            } else if (key.equals("GARBAGE")) {

                target = LibConstants.AnalyseScanResultEnum.JUNK;

            } else if (key.equals("USEAGE")) {

                target = LibConstants.AnalyseScanResultEnum.USAGE;

            } else if (key.equals("APPLOCK_ONE")) {

                target = LibConstants.AnalyseScanResultEnum.APP_LOCK_GUIDE;

            } else if (key.equals("APPLOCK_TWO")) {

                target = LibConstants.AnalyseScanResultEnum.APP_LOCK_USAGE;

            } else if (key.equals("VULNERABILITY")) {

                target = LibConstants.AnalyseScanResultEnum.VULNERABILITY;

            }

            if (!analyseResults.contains(target)) {
                analyseResults.add(target);
            }
        }
    }

    /**
     * Passes the handler and usageCheckRunnable to CommonUtils for polling, with the request code
     * passed through unchanged.
     */
    private void checkUsageAccess(int request) {
        CommonUtils.requestUsageAccess(this, "", handler, usageCheckRunnable, request);
    }

    /**
     * Polls every 500 ms until usage access is granted, then brings this page (singleTask) back to the front. On
     * devices where usage access cannot be offered, it opens the page at once. The runnable's own
     * callbacks are cleared first so that only one copy is ever pending.
     */
    Runnable usageCheckRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(usageCheckRunnable);
            if (CommonUtils.isUsageAccessAvailable(ScanResultActivity.this)) {
                if (!CommonUtils.isUsageAccessGranted(ScanResultActivity.this)) {
                    handler.postDelayed(usageCheckRunnable, 500);
                } else {
                    restartActivity();
                }
            } else {
                restartActivity();
            }
        }
    };

    private void restartActivity() {

        handler.removeCallbacks(usageCheckRunnable);
        startActivity(new Intent(this, ScanResultActivity.class));

    }

    /**
     * Stops the polling first. Where usage access can be offered, the matching flag records
     * whether it was granted. The card is then finished by type if its own button started the
     * request, or through removeCurrentItem so the sequence continues. Where access cannot be
     * offered, the card stays.
     */
    private void handlePermissionReturn(int requestCode, String key) {
        handler.removeCallbacks(usageCheckRunnable);
        if (CommonUtils.isUsageAccessAvailable(this)) {


            if (!CommonUtils.isUsageAccessGranted(this)) {
                switch (requestCode) {
                    case REQUEST_APPLOCK_TWO:
                        scanManager.setSpecialScanState(
                                ScanManager.SpecailScanType.LOCKER_USAGE_STATE, false);
                        break;
                    case REQUEST_USAGE:
                        scanManager.setSpecialScanState(
                                ScanManager.SpecailScanType.USAGE_PERMISSION_GUID, false);
                        break;

                }

            } else {
                switch (requestCode) {
                    case REQUEST_APPLOCK_TWO:
                        scanManager.setSpecialScanState(
                                ScanManager.SpecailScanType.LOCKER_USAGE_STATE, true);
                        break;

                    case REQUEST_USAGE:
                        scanManager.setSpecialScanState(
                                ScanManager.SpecailScanType.USAGE_PERMISSION_GUID, true);
                        break;
                }
            }

            if (itemHandled) {
                finishItemLater(key);
            } else {
                removeCurrentItem();
            }

        }
    }


}
