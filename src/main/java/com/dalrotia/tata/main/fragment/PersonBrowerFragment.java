/*
 * Runs a pull-to-refresh feed of topics and user entries, with filters, posting of text, photo and
 * video topics, and greeting, pay-chat and moderation actions on feed items. One list,
 * mTopicArrary, is shared with the adapter and the video visibility calculator; each load, append
 * or optimistic post changes it in place and then notifies the adapter. InitData replaces the
 * first page and caches the raw reply, moreData appends later pages when the scroll listener asks
 * for them, and the filter code in CurrentTypeTopic picks the endpoint and parameters for both.
 * Posting runs through chained activity results that end in an upload request. The
 * PersonalBrowerListener methods are reached through this fragment, which is handed to the
 * adapter.
 */
package com.dalrotia.tata.main.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.desmond.squarecamera.CameraActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.learnncode.mediachooser.MediaChooser;
import com.learnncode.mediachooser.activity.BucketHomeFragmentActivity;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.yalantis.guillotine.animation.GuillotineAnimation;
import com.yalantis.guillotine.interfaces.GuillotineListener;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.listener.PersonalBrowerListener;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.LoginHelper;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.dialog.ItemDialog;
import com.dalrotia.tata.libs.dialog.PayTimeDialog;
import com.dalrotia.tata.libs.entity.AnimType;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.PriceList;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.Tag;
import com.dalrotia.tata.libs.entity.Topic;
import com.dalrotia.tata.libs.eventbus.PersonBrowerEvent;
import com.dalrotia.tata.libs.eventbus.PersonPuaseVideoEvent;
import com.dalrotia.tata.libs.fragment.BaseFragment;
import com.dalrotia.tata.libs.media.video.VideoRecordActivity;
import com.dalrotia.tata.libs.utils.ImageUtil;
import com.dalrotia.tata.libs.utils.MediaUri;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.ItemsPositionGetter;
import com.dalrotia.tata.libs.view.ListItem;
import com.dalrotia.tata.libs.view.ListItemsVisibilityCalculator;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;
import com.dalrotia.tata.libs.view.SingleListViewItemActiveCalculator;
import com.dalrotia.tata.libs.volleydownload.HttpTools;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.adapter.PersonBrowerAdapter;
import com.dalrotia.tata.main.dialog.MainMenuDialog;
import com.dalrotia.tata.main.ui.MainActivity;
import com.dalrotia.tata.main.ui.RedEnvelopeNew1Activity;
import com.dalrotia.tata.main.ui.SendTopicVideoActivity;
import com.dalrotia.tata.main.ui.UserEditActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import library.FloatingActionMenu;
import library.SubActionButton;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Besides being the fragment, this class is its own click handler, its own load-more target, the
 * callback that the single-item calculator uses to start and stop list items, and the
 * ItemsPositionGetter that the calculator reads list geometry from.
 */
public class PersonBrowerFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, PersonalBrowerListener,
        OnScrollMoreListener.OnLoadMoreListener, SingleListViewItemActiveCalculator.Callback<ListItem>, ItemsPositionGetter {

    /**
     * Filter codes. Each one is stored through setMainTopicType when chosen from a menu, read back
     * into CurrentTypeTopic in onCreateView, and checked in InitData and moreData to choose the
     * endpoint and request parameters.
     */
    public final static int MAN_TOPIC = 1;
    public final static int WOMAN_TOPIC = 2;
    public final static int NEW_TOPIC = 3;
    public final static int NEARBY_TOPIC = 4;
    /**
     * NEW_MAN and MOENY_MAN switch the feed to the user-list endpoint, sending type 0 and type 1
     * respectively instead of a gender value.
     */
    public final static int NEW_MAN = 5;
    public final static int MOENY_MAN = 6;
    private View mView;
    private HttpTools httpTools;
    private PersonBrowerAdapter mAdapter;
    private PullToRefreshListView pullList;
    private ListView mListView;
    private FloatingActionButton mFloatingActionButton;
    GuillotineAnimation guillotineAnimation;
    FloatingActionMenu rightLowerMenu;
    ImageView rlIcon1;
    ImageView rlIcon2;
    ImageView rlIcon3;
    private FrameLayout personrReLayout;
    Button btnGloadSearch;
    private LinearLayout layloding;
    /**
     * Counts down the remaining loops of the hug animation; playHugGif resets it, so starting a
     * new hug replaces any count that is still running.
     */
    private int AnimationCount = 0; // 帧动画次数
    private Button btnTopic, btnSearch;
    private MaterialProgressWheel ProLoder;
    private TextView txtLoding;
    private RelativeLayout pnlTitle;
    private TextView txtAll, txtGrid, txtBoy, txtNewMan, txtMoneyMan,
            txtNearly;
    /**
     * This single instance is given to the adapter and to the visibility calculator, so it is
     * never reassigned; loads clear it and refill it, and any change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Topic> mTopicArrary = new ArrayList<>();
    private GifImageView mGifImageView;
    private ImageView imgTrans;
    /**
     * Starts at 0, which InitData handles in its final else branch: the topic-list endpoint with
     * no gender value. onCreateView replaces it with the stored filter before the first load.
     */
    public int CurrentTypeTopic=0;
    /**
     * EventBus delivers this on the main thread because of the method name. If the floating menu
     * is open it is closed with animation; otherwise nothing is done.
     */
    public void onEventMainThread(PersonBrowerEvent event) {
        if (rightLowerMenu.isOpen()) {
            rightLowerMenu.close(true);
        } else if (rightLowerMenu.getAnimationHandler().isAnimating()) {
            return;
        }
    }

    /**
     * Type 0 calls onResume directly to refresh the list and re-activate the visible video item;
     * type 1 pauses the adapter's video; any other type is ignored.
     */
    public void onEventMainThread(PersonPuaseVideoEvent event) {
        if (event.Type == 0) {
            onResume();
        } else if (event.Type == 1) {
            if (mAdapter != null) {
                mAdapter.onPuaseVideo();
            }
        }
    }

    /**
     * Depends on field initialization order: mTopicArrary is declared above, so it is already set
     * when this initializer runs. Declaring the list below this field would pass null to the
     * calculator.
     */
    private final ListItemsVisibilityCalculator mVideoVisibilityCalculator =
            new SingleListViewItemActiveCalculator(this, mTopicArrary);

    /**
     * Loading-view states. Only LODING_ERROR makes a tap on the loading view retry InitData; start
     * and finish only change the spinner and the text.
     */
    private int LODING_ERROR = 1;
    private int LODING_START = 2;
    private int LODING_FINISH = 3;
    private int LodingCurrent = LODING_START;
    /**
     * Calls onLoadMore on this fragment when the list scrolls near its end; the reply handlers
     * clear its loading-more flag so that another page can be requested.
     */
    OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(this);
    /**
     * Last scroll state, kept so that onScroll can pass it to the calculator, because AbsListView
     * gives onScroll no state of its own.
     */
    private int mScrollState;

    /**
     * Forwarded through onScrollMoreListener. It feeds the visibility calculator, which decides
     * which single list item is active and so which video plays.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mScrollState = scrollState;
            // The active item is picked again only when scrolling stops, using the visible range;
            // an empty list is skipped so the calculator never looks at rows that have no topic.
            if (scrollState == SCROLL_STATE_IDLE && !mTopicArrary.isEmpty()) {
                mVideoVisibilityCalculator.onScrollStateIdle(PersonBrowerFragment.this, view.getFirstVisiblePosition(),
                        view.getLastVisiblePosition());
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Runs on every scroll frame while the list has data, letting the calculator follow
            // the item under the viewport during a fling or drag.
            if (!mTopicArrary.isEmpty()) {
                mVideoVisibilityCalculator
                        .onScroll(PersonBrowerFragment.this, firstVisibleItem, visibleItemCount, mScrollState);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The guard stops a second registration if the view is created again while the fragment is
        // still registered; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        httpTools = new HttpTools(getActivity());
        // Must run before getSaveData and InitData below, which read CurrentTypeTopic to build the
        // first request.
        CurrentTypeTopic = TataApplication.getAppSetting().getMainTopicType();
        mView = inflater.inflate(R.layout.fragment_person_brower, null, false);
        pullList = (PullToRefreshListView) mView.findViewById(R.id.pullList);
        layloding = (LinearLayout) mView.findViewById(R.id.layloding);
        mGifImageView = (GifImageView) mView.findViewById(R.id.imgGif);
        personrReLayout = (FrameLayout) mView.findViewById(R.id.personrReLayout);
        mFloatingActionButton = (FloatingActionButton) mView.findViewById(R.id.fab);
        ProLoder = (MaterialProgressWheel) mView.findViewById(R.id.ProLoder);
        txtLoding = (TextView) mView.findViewById(R.id.txtLoding);
        btnTopic = (Button) mView.findViewById(R.id.btnTopic);
        btnTopic.setOnClickListener(this);
        btnSearch = (Button) mView.findViewById(R.id.btnSearch);
        pnlTitle = (RelativeLayout) mView.findViewById(R.id.pnlTitle);
        btnSearch.setOnClickListener(this);
        layloding.setOnClickListener(this);
        // PullToRefreshListView wraps a plain ListView; the adapter, empty view and listeners all
        // go on that inner view.
        mListView = pullList.getRefreshableView();
        mListView.setHeaderDividersEnabled(false);
        onScrollMoreListener.setOnscroll(onScrollListener);
        // The loading layout is shown by the list only while the adapter is empty, so its spinner,
        // error text and retry tap are seen only when there are no rows.
        mListView.setEmptyView(layloding);
        mAdapter = new PersonBrowerAdapter(mListView, mTopicArrary, this, getActivity(), httpTools);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        imgTrans = (ImageView) mView.findViewById(R.id.imgTrans);
        imgTrans.setVisibility(View.GONE);

        // A pull reloads the first page for the current filter and replaces the list; it does not
        // append.
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                InitData();
            }
        });
        // The filter menu is inflated and added into personrReLayout; GuillotineAnimation then
        // opens and closes it from the two search buttons and animates the title bar.
        View guillotineMenu = LayoutInflater.from(getActivity()).inflate(R.layout.guitine_fragment_layout, null);
        personrReLayout.addView(guillotineMenu);
        txtAll = (TextView) guillotineMenu.findViewById(R.id.txtAll);
        txtAll.setOnClickListener(onClickRegion);
        txtGrid = (TextView) guillotineMenu.findViewById(R.id.txtGrid);
        txtGrid.setOnClickListener(onClickRegion);
        txtBoy = (TextView) guillotineMenu.findViewById(R.id.txtBoy);
        txtBoy.setOnClickListener(onClickRegion);
        txtNewMan = (TextView) guillotineMenu.findViewById(R.id.txtNewMan);
        txtNewMan.setOnClickListener(onClickRegion);
        txtMoneyMan = (TextView) guillotineMenu.findViewById(R.id.txtMoneyMan);
        txtMoneyMan.setOnClickListener(onClickRegion);
        txtNearly = (TextView) guillotineMenu.findViewById(R.id.txtNearly);
        txtNearly.setOnClickListener(onClickRegion);
        btnGloadSearch = (Button) guillotineMenu.findViewById(R.id.btnSearch);
        guillotineAnimation = new GuillotineAnimation.GuillotineBuilder(guillotineMenu,
                guillotineMenu.findViewById(R.id.btnSearch), mView.findViewById(R.id.btnSearch))
                .setStartDelay(250)
                .setActionBarViewForAnimation(mView.findViewById(R.id.pnlTitle)).setClosedOnStart(true).setGuillotineListener(new GuillotineListener() {
                    @Override
                    public void onGuillotineOpened() {
                        mAdapter.onPuaseVideo();
                        rightLowerMenu.close(true);
                    }

                    @Override
                    public void onGuillotineClosed() {
                        onResume();
                    }
                }).build();
        // One builder is reused for all three sub-buttons; each build call after setContentView
        // makes a separate button around a different icon.
        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(getActivity());
        final ImageView rlIcon1 = new ImageView(getActivity());
        final ImageView rlIcon2 = new ImageView(getActivity());
        final ImageView rlIcon3 = new ImageView(getActivity());
        // Shared handler for the three floating-menu icons, told apart by identity against the
        // local final views captured here.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login gate: the ticket must exist and hold a nickname with at least one
                // non-space character; otherwise only a login toast is shown.
                if (TataApplication.getTicket() != null && TataApplication.getTicket().UserNick != null && TataApplication.getTicket().UserNick.trim().length() > 0) {
                    if (rlIcon1 == v) {
                        // A Complete value of 0 or less blocks posting. Once the message dialog is
                        // dismissed, the profile editor opens instead of the topic screen.
                        if (TataApplication.getTicket().Complete<=0) {
                            Utility.showMessageDialog(getActivity(), "用户资料不全，不能发布话题哦~", "完善资料",
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            Intent intent = new Intent(getActivity(), UserEditActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                        } else {
                            creatTopic();
                        }
                    } else if (rlIcon2 == v) {
                        // Photo posting needs IsVip above 0 or IsQueen equal to 1; for example
                        // IsVip 0 with IsQueen 1 passes, and IsVip 0 with IsQueen 0 only shows the
                        // toast.
                        if(TataApplication.getTicket().IsVip<=0&&TataApplication.getTicket().IsQueen!=1) {
                            Utility.showToast(getActivity(), "视频和照片话题，正在测试阶段，请申请女王和vip来抢先体验。 ", Toast.LENGTH_SHORT);
                        }else {
                            ArrayList<String> arrayList = new ArrayList<>();
                            arrayList.add("拍照片");
                            arrayList.add("选照片");
                            ItemDialog mReportDialog = new ItemDialog(getActivity(), "选择照片类型", arrayList, new ItemDialog.OnSeclectItemDialog() {
                                @Override
                                public void onItem(int Type) {
                                    // Item 0 opens the square camera with result code 50012; any
                                    // other item opens the single-image gallery picker with result
                                    // code 50015, whose result is cropped before posting.
                                    if (Type == 0) {
                                        Intent startCustomCameraIntent = new Intent(getActivity(), CameraActivity.class);
                                        startActivityForResult(startCustomCameraIntent,50012);
                                    } else {
                                        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                                        // 是否显示拍摄图片
                                        intent.putExtra("show_camera", false);
                                        // 最大可选择图片数量
                                        intent.putExtra("max_select_count", 1);
                                        // 图片选择模式
                                        intent.putExtra("select_count_mode", 1);
                                        startActivityForResult(intent,50015);
                                    }
                                }
                            });
                            mReportDialog.show();
                            // The dialog width is the screen width minus Utility.dip2px(40), with
                            // the height wrapping its content; for example, if dip2px returns 120
                            // on a 1080-pixel screen, the width is 960 pixels. It is applied after
                            // show().
                            mReportDialog.getWindow().setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(getActivity(), 40), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                    } else if (rlIcon3 == v) {
                        // Same VIP or queen check as for photos, with the same toast.
                        if(TataApplication.getTicket().IsVip<=0&&TataApplication.getTicket().IsQueen!=1) {
                            Utility.showToast(getActivity(), "视频和照片话题，正在测试阶段，请申请女王和vip来抢先体验。 ", Toast.LENGTH_SHORT);
                        }else{
                            ArrayList<String> arrayList = new ArrayList<>();
                            arrayList.add("拍视频");
                            arrayList.add("选视频");
                            ItemDialog mReportDialog = new ItemDialog(getActivity(), "选择视频类型", arrayList, new ItemDialog.OnSeclectItemDialog() {
                                @Override
                                public void onItem(int Type) {
                                    // Item 0 records a clip through VideoRecordActivity with the
                                    // extras mix 3 and max 10 and result code 50013; otherwise
                                    // MediaChooser is limited to one item and its gallery returns
                                    // under 50014.
                                    if (Type == 0) {
                                        Intent intent = new Intent(getActivity(), VideoRecordActivity.class);
                                        intent.putExtra("mix", 3);//mix是视频的最低长度
                                        intent.putExtra("max", 10);//max是视频的最高长度
                                        startActivityForResult(intent,50013);
                                    } else {
                                        MediaChooser.setSelectionLimit(1);
                                        Intent intent = new Intent(getActivity(), BucketHomeFragmentActivity.class);
                                        startActivityForResult(intent,50014);
                                    }
                                }
                            });
                            mReportDialog.show();
                            mReportDialog.getWindow().setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(getActivity(), 40), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                    }
                } else {
                    Utility.showToast(getActivity().getApplicationContext(), "想看更多内容，请登录", Toast.LENGTH_LONG);
                }
            }
        };
        rlIcon1.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_chat_light));
        rlIcon2.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_camera_light));
        rlIcon3.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_video_light));
        // Three sub-buttons fan out around the floating button, with an end angle of 270 and a
        // radius taken from resources.
        rightLowerMenu = new FloatingActionMenu.Builder(getActivity())
                .addSubActionView(rLSubBuilder.setContentView(rlIcon1).build())
                .addSubActionView(rLSubBuilder.setContentView(rlIcon2).build())
                .addSubActionView(rLSubBuilder.setContentView(rlIcon3).build())
                .setEndAngle(270)
                .setRadius(getResources().getDimensionPixelSize(R.dimen.radius_medium))
                .attachTo(mFloatingActionButton)
                .build();
        rightLowerMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                // Setting the start rotation first makes each animation run from a known value, 0
                // to 45 degrees when opening and 45 back to 0 when closing, even if the previous
                // animation had not finished.
                mFloatingActionButton.setRotation(0);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(mFloatingActionButton, pvhR);
                animation.start();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            public void onMenuClosed(FloatingActionMenu menu) {
                mFloatingActionButton.setRotation(45);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(mFloatingActionButton, pvhR);
                animation.start();
            }
        });
        // The floating button follows the list's scroll direction, and a scroll either way closes
        // an open menu. onScrollMoreListener goes in as the list's scroll listener here, so
        // load-more and the video callbacks depend on this call.
        mFloatingActionButton.attachToListView(mListView, new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
                if (rightLowerMenu.isOpen()) {
                    rightLowerMenu.close(true);
                }
            }

            @Override
            public void onScrollUp() {
                if (rightLowerMenu.isOpen()) {
                    rightLowerMenu.close(true);
                }
            }
        }, onScrollMoreListener);
        // The listeners are attached after the menu is built, so the three ImageViews passed to
        // the builder are the ones that respond.
        rlIcon1.setOnClickListener(onClickListener);
        rlIcon2.setOnClickListener(onClickListener);
        rlIcon3.setOnClickListener(onClickListener);
        // Order matters here. The list is emptied, the cached page is shown at once, and InitData
        // fetches fresh data over it; setRefreshing shows the header until the reply (this
        // pull-to-refresh calls its listener only on a pull).
        mTopicArrary.clear();
        getSaveData();
        pullList.setRefreshing();
        return mView;
    }

    /**
     * Shows the page cached by the last successful InitData, if there is one, then loads the
     * first page fresh.
     */
    private void getSaveData() {
        // Parses the reply string that InitData saved last time; if nothing was saved or parsing
        // gives no result, the list stays empty and only the network load fills it.
        Topic.Topics mTopics = Topic.parseJsonArrary(AppSetting.getInitListTopic());
        if (mTopics != null && mTopics.result != null) {
            mTopicArrary.addAll(mTopics.result);
            mAdapter.notifyDataSetChanged();
        }
        // Called with the cached page already in place; InitData's reply clears the list and
        // replaces it.
        InitData();
    }
    /**
     * Also called directly from the event handler and the filter menu's close callback, so it
     * serves as a refresh-and-reactivate step as well as the lifecycle callback.
     */
    @Override
    public void onResume() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (!mTopicArrary.isEmpty()) {
            // Posted to the list so it runs after the pending layout pass, when the first and last
            // visible positions describe the rows now on screen.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mVideoVisibilityCalculator.onScrollStateIdle(
                            PersonBrowerFragment.this, mListView.getFirstVisiblePosition(), mListView.getLastVisiblePosition());
                }
            });
        }
        super.onResume();
    }

    /**
     * Each filter entry sets CurrentTypeTopic, stores it in settings so the next onCreateView
     * restores it, reloads the first page and closes the filter menu. The mapping is txtAll to
     * NEW_TOPIC, txtGrid to WOMAN_TOPIC, txtBoy to MAN_TOPIC, txtNewMan to NEW_MAN, txtMoneyMan to
     * MOENY_MAN and txtNearly to NEARBY_TOPIC.
     */
    public View.OnClickListener onClickRegion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txtAll) {
                CurrentTypeTopic=NEW_TOPIC;
                TataApplication.getAppSetting().setMainTopicType(CurrentTypeTopic);
                InitData();
                guillotineAnimation.close();
            } else if (v.getId() == R.id.txtGrid) {
                CurrentTypeTopic=WOMAN_TOPIC;
                TataApplication.getAppSetting().setMainTopicType(CurrentTypeTopic);
                InitData();
                guillotineAnimation.close();
            } else if (v.getId() == R.id.txtBoy) {
                CurrentTypeTopic=MAN_TOPIC;
                TataApplication.getAppSetting().setMainTopicType(CurrentTypeTopic);
                InitData();
                guillotineAnimation.close();
            } else if (v.getId() == R.id.txtNewMan) {
                CurrentTypeTopic=NEW_MAN;
                TataApplication.getAppSetting().setMainTopicType(CurrentTypeTopic);
                InitData();
                guillotineAnimation.close();
            } else if (v.getId() == R.id.txtMoneyMan) {
                CurrentTypeTopic=MOENY_MAN;
                TataApplication.getAppSetting().setMainTopicType(CurrentTypeTopic);
                InitData();
                guillotineAnimation.close();
            } else if (v.getId() == R.id.txtNearly) {
                CurrentTypeTopic=NEARBY_TOPIC;
                TataApplication.getAppSetting().setMainTopicType(CurrentTypeTopic);
                InitData();
                guillotineAnimation.close();
            }
        }
    };


    /**
     * Shows the spinner and the start text; the loading view itself shows only when the list is
     * empty.
     */
    void startLodingLayout() {
        LodingCurrent = LODING_START;
        ProLoder.setVisibility(View.VISIBLE);
        txtLoding.setText(getString(R.string.loding_start));
    }

    /**
     * The spinner is hidden and the text cleared. The loading view shows only while the list is
     * empty.
     */
    void finishLodingLayout() {
        LodingCurrent = LODING_FINISH;
        ProLoder.setVisibility(View.GONE);
        txtLoding.setText("");
    }

    /**
     * Puts the loading view into the error state, the only state in which a tap on it calls
     * InitData again.
     */
    void errorLodingLayout() {
        LodingCurrent = LODING_ERROR;
        ProLoder.setVisibility(View.GONE);
        txtLoding.setText(getString(R.string.loding_error));
    }

    /**
     * Requests the first page for the current filter. The path is chosen first: nearby uses
     * list_nearby and also asks MainActivity, if that is the host, to update the location; the two
     * user filters use get_users_list; every other value uses the plain topic list.
     */
    public void InitData() {
        startLodingLayout();
        String sApi = "/api/topic/list";
        if (CurrentTypeTopic == NEARBY_TOPIC) {
            btnSearch.setText("筛选(附近)");
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).updateLocation();
            }
            sApi = "/api/topic/list_nearby";
        } else if (CurrentTypeTopic == NEW_MAN || CurrentTypeTopic == MOENY_MAN) {
            sApi = "/api/user/get_users_list";
        }
        ApiParams mApiParams = new ApiParams();
        // userId is sent only when a ticket with a user id exists, so a request without login goes
        // out without it.
        if (TataApplication.getTicket() != null && TataApplication.getTicket().UserId != null) {
            mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        }
        // Each filter sets the labels on both search buttons and adds its own parameter: gender
        // for the three topic filters, type 0 or 1 for the two user lists, nothing extra for
        // nearby or any unknown value.
        if (CurrentTypeTopic == MAN_TOPIC) {
            btnSearch.setText("筛选(靓仔)");
            btnGloadSearch.setText("筛选(靓仔)");
            mApiParams.with("gender", "男");
        } else if (CurrentTypeTopic == WOMAN_TOPIC) {
            btnSearch.setText("筛选(靓女)");
            btnGloadSearch.setText("筛选(靓女)");
            mApiParams.with("gender", "女");
        } else if (CurrentTypeTopic == NEW_TOPIC) {
            btnSearch.setText("筛选(精选)");
            btnGloadSearch.setText("筛选(精选)");
            mApiParams.with("gender", "all");
        } else if (CurrentTypeTopic == NEW_MAN) {
            mApiParams.with("type", "0");
            btnSearch.setText("筛选(最新)");
            btnGloadSearch.setText("筛选(最新)");
        } else if (CurrentTypeTopic == MOENY_MAN) {
            mApiParams.with("type", "1");
            btnSearch.setText("筛选(土豪)");
            btnGloadSearch.setText("筛选(土豪)");
        } else if (CurrentTypeTopic == NEARBY_TOPIC) {
            btnSearch.setText("筛选(附近)");
            btnGloadSearch.setText("筛选(附近)");
        } else {
            btnSearch.setText("筛选(精选)");
            btnGloadSearch.setText("筛选(精选)");
        }
        // A first page always sends count 0 and startId 0, and sends score 0 only when the list
        // already holds rows, such as a cached page or a page from an earlier load.
        if (mTopicArrary != null) {
            mApiParams.with("count", "" + 0);
            if (mTopicArrary.size() > 0) {
                mApiParams.with("score", "" + 0);
            }
        }
        mApiParams.with("startId", "" + 0);
        mApiParams.with("pageSize", "" + 20);
        // Any reply ends the pull-to-refresh header and clears the load-more flag. A reply that
        // parses as an error shows its message and the error state; otherwise the list is replaced
        // and the raw string is saved for getSaveData.
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                pullList.onRefreshComplete();
                onScrollMoreListener.setLoadingMore(false);
                ResponseError mResponseError = ResponseError.parseJson(s);
                if (mResponseError != null) {
                    errorLodingLayout();
                    Utility.showToast(getActivity().getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                } else {
                    finishLodingLayout();
                    Topic.Topics mTopics = Topic.parseJsonArrary(s);
                    // If the body does not parse into a result, the rows already shown stay and
                    // nothing is cached.
                    if (mTopics != null && mTopics.result != null) {
                        mTopicArrary.clear();
                        mTopicArrary.addAll(mTopics.result);
                        mAdapter.notifyDataSetChanged();
                        AppSetting.setInitListTopic(s);
                    }
                }
            }

            @Override
            public void onLoadingTotal(int PercentageLoaded, int LoadedNumber) {

            }

            // A transport error shows the error state and the message, and ends the refresh
            // header.
            @Override
            public void onError(String s) {
                errorLodingLayout();
                pullList.onRefreshComplete();
                Utility.showToast(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT);
            }
        }, sApi, mApiParams);
    }

    /**
     * Appends the next page after the last row. The cursor depends on the filter: nearby sends the
     * current row count as startId, for example 40 after two pages of 20, while every other filter
     * sends the TopicId of the last row.
     */
    public void moreData() {
        startLodingLayout();
        ApiParams mApiParams = new ApiParams();
        String sApi = "/api/topic/list";
        if (CurrentTypeTopic == NEARBY_TOPIC) {
            sApi = "/api/topic/list_nearby";
            mApiParams.with("startId", "" + mTopicArrary.size());
        } else if (CurrentTypeTopic == NEW_MAN || CurrentTypeTopic == MOENY_MAN) {
            sApi = "/api/user/get_users_list";
            mApiParams.with("startId", "" + mTopicArrary.get(mTopicArrary.size() - 1).TopicId);
        } else {
            mApiParams.with("startId", "" + mTopicArrary.get(mTopicArrary.size() - 1).TopicId);
        }
        if (TataApplication.getTicket() != null && TataApplication.getTicket().UserId != null) {
            mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        }
        // count is the number of rows already loaded, and score is the Score of the last row, sent
        // with the startId cursor.
        if (mTopicArrary != null) {
            mApiParams.with("count", "" + mTopicArrary.size());
            if (mTopicArrary.size() > 0) {
                mApiParams.with("score", "" + mTopicArrary.get(mTopicArrary.size() - 1).Score);
            }
        }
        // Gender is sent only for the three topic filters and type only for the two user lists, as
        // in InitData; the nearby filter sends neither.
        if (CurrentTypeTopic == MAN_TOPIC) {
            mApiParams.with("gender", "男");
        } else if (CurrentTypeTopic == WOMAN_TOPIC) {
            mApiParams.with("gender", "女");
        } else if (CurrentTypeTopic == NEW_TOPIC) {
            mApiParams.with("gender", "all");
        }
        if (CurrentTypeTopic == NEW_MAN) {
            mApiParams.with("type", "0");
        } else if (CurrentTypeTopic == MOENY_MAN) {
            mApiParams.with("type", "1");
        }
        mApiParams.with("pageSize", "" + 20);
        // Same reply handling as InitData, except that a good page is added to the end of the list
        // instead of replacing it, and it is not cached.
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                pullList.onRefreshComplete();
                onScrollMoreListener.setLoadingMore(false);
                ResponseError mResponseError = ResponseError.parseJson(s);
                if (mResponseError != null) {
                    errorLodingLayout();
                    Utility.showToast(getActivity().getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                } else {
                    finishLodingLayout();
                    Topic.Topics mTopics = Topic.parseJsonArrary(s);
                    if (mTopics != null && mTopics.result != null) {
                        mTopicArrary.addAll(mTopics.result);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onLoadingTotal(int PercentageLoaded, int LoadedNumber) {

            }

            @Override
            public void onError(String s) {
                onScrollMoreListener.setLoadingMore(false);
                errorLodingLayout();
                pullList.onRefreshComplete();
                Utility.showToast(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT);
            }
        }, sApi, mApiParams);
    }

    /**
     * Unregisters from EventBus to match the registration in onCreateView, then cancels pending
     * requests through httpTools and stops its download queue before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        mView = null;
        EventBus.getDefault().unregister(this);
        if (httpTools != null) {
            httpTools.cancelAllRequest();
            httpTools.quitDownloadQueue();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * All three buttons handled here share the login gate used by the floating menu; without a
     * nickname only the login toast appears.
     */
    @Override
    public void onClick(View v) {
        if (TataApplication.getTicket() != null && TataApplication.getTicket().UserNick != null && TataApplication.getTicket().UserNick.trim().length() > 0) {
            if (v.getId() == R.id.btnTopic) {
                if (TataApplication.getTicket().Complete<=0) {
                    Utility.showMessageDialog(getActivity(), "用户资料不全，不能发布话题哦~", "完善资料", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent = new Intent(getActivity(), UserEditActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    creatTopic();
                }
            } else if (v.getId() == R.id.layloding) {
                // Taps on the loading view do nothing while a load is running or after it has
                // finished; only the error state retries.
                if (LodingCurrent == LODING_ERROR) {
                    InitData();
                }
            } else if (v.getId() == R.id.btnSearch) {
                // The search menu offers the same filters as the filter menu. The red-envelope
                // entry opens its screen with CLEAR_TOP when logged in and otherwise starts the
                // login flow.
                MainMenuDialog dialog = new MainMenuDialog(getActivity(), new MainMenuDialog.OnClickListener() {
                    @Override
                    public void onSearchGirlClicked(View v) {
                        CurrentTypeTopic=WOMAN_TOPIC;
                        TataApplication.getAppSetting().setMainTopicType(CurrentTypeTopic);
                        InitData();
                    }

                    @Override
                    public void onSearchBoyClicked(View v) {
                        CurrentTypeTopic=MAN_TOPIC;
                        TataApplication.getAppSetting().setMainTopicType(CurrentTypeTopic);
                        InitData();
                    }

                    @Override
                    public void onRedEnvelopeClicked(View v) {
                        if (LoginHelper.isLogin()) {
                            Intent intent = new Intent(getActivity(), RedEnvelopeNew1Activity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            LoginHelper mLoginHelper = new LoginHelper(getActivity());
                            mLoginHelper.readyLogin();
                        }
                    }

                    @Override
                    public void onSearchAllClicked(View v) {
                        CurrentTypeTopic=NEW_TOPIC;
                        TataApplication.getAppSetting().setMainTopicType(CurrentTypeTopic);
                        InitData();
                    }

                    @Override
                    public void onSearchNearbyClicked(View v) {
                        CurrentTypeTopic=NEARBY_TOPIC;
                        InitData();
                    }

                    @Override
                    public void onCancelClicked(View v) {

                    }

                    @Override
                    public void onDismiss() {
                        imgTrans.setVisibility(View.GONE);
                    }
                });
                // The dialog is placed under the title bar: y is the bar's measured height and x
                // is 0, and after show() the window is made full width with top gravity.
                Window win = dialog.getWindow();
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.x = 0;//这里是x轴位置
                params.y = pnlTitle.getMeasuredHeight();//这里是y轴位置
                win.setAttributes(params);
                dialog.getWindow().setWindowAnimations(R.style.dialog_filtrate_style);  // 添加动画
                dialog.show();
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.TOP);
                // imgTrans is shown while the dialog is open and hidden again in onDismiss.
                imgTrans.setVisibility(View.VISIBLE);
            }
        } else {
            Utility.showToast(getActivity().getApplicationContext(), "想看更多内容，请登录", Toast.LENGTH_LONG);
        }
    }


    /**
     * Opens the tag screen through an implicit action with the title, text, hint and key "Topic";
     * its result under 20002 carries the chosen Tag, which postTopic publishes.
     */
    public void creatTopic() {
        Intent intent = new Intent("com.dalrotia.tata.tag");
        intent.putExtra("Title", getString(R.string.txt_release_topic_title));
        intent.putExtra("Text", getString(R.string.txt_release_topic_Text));  // 文本
        intent.putExtra("Key", "Topic");
        intent.putExtra("AddTagHint", getString(R.string.txt_release_topic_hint));
        startActivityForResult(intent, 20002);
    }

    /**
     * Request codes chain as follows. Text: 20002 posts a topic. Photo: 50012 (camera) goes
     * straight to SendTopicVideoActivity, while 50015 (gallery) goes through cropping as 30012
     * first; both end at 50017, which posts the photo topic. Video: 50013 (recorded) and 50014
     * (chosen) build a thumbnail and open SendTopicVideoActivity, which returns under 50016 to
     * post the video topic. Any result other than RESULT_OK is ignored, except that a crop error
     * is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20002 && resultCode == Activity.RESULT_OK) {
            Tag mTag = (Tag) data.getSerializableExtra("Tag");
            postTopic(mTag);
        } else if (50013 == requestCode && resultCode == Activity.RESULT_OK) { // 视频-拍摄
            CreatPayChatVideo(data);
        } else if (50016 == requestCode && resultCode == Activity.RESULT_OK) { // 视频-创建话题回调
            Tag mTag = (Tag) data.getSerializableExtra("Tag");
            postVideoTopicp(mTag);
        } else if (50014 == requestCode && resultCode == Activity.RESULT_OK) { // 视频-选择
            // The chooser returns paths under "list"; only the first path is used, and an empty
            // list does nothing.
            ArrayList<String> ab = data.getStringArrayListExtra("list");
            if (ab.size() >= 1) {
                CreatPayChatVideo(ab.get(0));
            }
        } else if (50012 == requestCode && resultCode == Activity.RESULT_OK) { // 图片-拍摄
            CreatPayChatPhoto(data);
        } else if (50015 == requestCode && resultCode == Activity.RESULT_OK) { //图片选择
            // 获取返回的图片列表
            ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
            // Only the first selected path is used; it is wrapped as a file URI and sent to the
            // crop screen under 30012.
            Uri outputUri = Uri.fromFile(new File(mSelectPath.get(0)));
            beginCropModify(outputUri, 30012);
        } else if (50017 == requestCode && resultCode == Activity.RESULT_OK) { //图片话题回调
            Tag mTag = (Tag) data.getSerializableExtra("Tag");
            postPhotoTopicp(mTag);
        } else if (30012 == requestCode) { //图片裁剪
            handleCropModify(resultCode, data,1);
        }

    }
    /**
     * A successful crop opens SendTopicVideoActivity with the cropped file's URI and result code
     * 50017; a crop error shows the library's message, and a cancel does nothing.
     */
    private void handleCropModify(int resultCode, Intent result, int Type) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            Intent intent = new Intent(getActivity(), SendTopicVideoActivity.class);
            intent.putExtra("IMG_VIDEO_FILE", uri.toString());
            startActivityForResult(intent, 50017);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(getActivity().getApplicationContext(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The requestCode argument is the request code for the crop screen. The output goes to
     * the image loader's disk cache directory, named by the MD5 of "dalrotia" plus the current time
     * in milliseconds, so each crop gets a new file. The crop is square and at most 1024 by 1024.
     */
    private void beginCropModify(Uri source, int requestCode) {
        String s = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String s1 = md5.generate(s);
        Uri outputUri = Uri.fromFile(new File(ImageLoader.getInstance().getDiskCache().getDirectory(), s1));
        Crop mcrop = Crop.of(source, outputUri).withMaxSize(1024, 1024).asSquare();
        startActivityForResult(mcrop.getIntent(getActivity()), requestCode);
    }
    /**
     * The camera returns its picture as the intent's data URI, which MediaUri turns into a file
     * path for decoding.
     */
    public void CreatPayChatPhoto(Intent intent) {
        Uri uri = intent.getData();
        String img_path = MediaUri.getPath(getActivity().getApplicationContext(), uri);
        creatPayChatPhoto(img_path);
    }
    /**
     * Scales the picture within 1024 by 1024 through ImageUtil, turns it by the angle
     * getPictureDegree reads from the file when that angle is non-zero, and writes it as a JPEG at
     * quality 90 to a new file named by an MD5 hash in the image loader's disk cache.
     */
    private void creatPayChatPhoto(String img_path) {
        String s = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String s1 = md5.generate(s);
        Bitmap bitmap = ImageUtil.zoomBitmap(img_path, 1024, 1024);
        int Degree = ImageUtil.getPictureDegree(img_path);
        if (Degree != 0) {
            bitmap = ImageUtil.rotate(bitmap, Degree, true);
        }
        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + s1;
        FileOutputStream out;
        try {
            out = new FileOutputStream(ImgePath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                // The stream is closed in the finally block even when compress or flush throws;
                // the exception then reaches the catch blocks below.
                out.close();
            }
            bitmap.recycle();
            // The send screen opens only after the file is written; if writing fails the error is
            // only logged and no screen opens.
            Intent intent = new Intent(getActivity(), SendTopicVideoActivity.class);
            intent.putExtra("IMG_VIDEO_FILE", "file://" + ImgePath);
            startActivityForResult(intent, 50017);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * The recorder returns the saved video path in the "File" extra.
     */
    public void CreatPayChatVideo(Intent intent) {
        String dataPath = intent.getStringExtra("File");
        CreatPayChatVideo(dataPath);
    }
    /**
     * Builds a thumbnail from the video and opens SendTopicVideoActivity with both paths. The
     * duration is read in milliseconds; a source with no duration counts as 0.
     */
    public void CreatPayChatVideo(String dataPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(dataPath);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        int seconds = (time == null ? 0 : Integer.valueOf(time)) / 1000;
        int i = seconds * 24;
        String s = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String s1 = md5.generate(s);
        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + s1;
        // The frame is taken at 2,000,000 microseconds, which is two seconds into the video,
        // choosing the nearest sync frame.
        Bitmap bitmap = retriever.getFrameAtTime(2000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        // Any failure while saving the thumbnail is only logged; the send screen still opens below
        // with the thumbnail path.
        try {
            retriever.release();
            FileOutputStream fos = new FileOutputStream(ImgePath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            } finally {
                fos.close();
            }
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(getActivity(), SendTopicVideoActivity.class);
        intent.putExtra("VIDEO_FILE", dataPath);
        intent.putExtra("IMG_VIDEO_FILE", "file://" + ImgePath);
        startActivityForResult(intent, 50016);
    }
    /**
     * Adds the video topic to the top of the list at once with SubmitStuas 1, then uploads it; the
     * reply sets 0 on success or 2 on an error reply or a transport error, and the adapter is
     * notified each time.
     */
    public void postVideoTopicp(Tag mTag) {
        final Topic mTopic = new Topic();
        // Type 3 marks a video topic here, and postPhotoTopicp uses 2; postTopic leaves Type at
        // its default.
        mTopic.Type=3;
        mTopic.CreateTime = System.currentTimeMillis();
        mTopic.Birthday = TataApplication.getTicket().Birthday;
        mTopic.IsVip = TataApplication.getTicket().IsVip;
        mTopic.City = TataApplication.getTicket().City;
        mTopic.Gender = TataApplication.getTicket().Gender;
        mTopic.Title = mTag.Name;
        mTopic.TopicImage = mTag.Image;
        // Url holds the video path from the Tag, while TopicImage holds the thumbnail.
        mTopic.Url = mTag.Files;
        mTopic.UserIcon = TataApplication.getTicket().UserIcon;
        mTopic.UserNick = TataApplication.getTicket().UserNick;
        mTopic.IsVerify = TataApplication.getTicket().IsVerify;
        mTopic.UserId = TataApplication.getTicket().UserId;
        mTopic.SubmitStuas = 1;
        mTopicArrary.add(0, mTopic);
        mAdapter.notifyDataSetChanged();
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("topic", mTag.Name);
        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError mResponseError = ResponseError.parseJson(s);
                if (mResponseError != null) {
                    Utility.showToast(getActivity().getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                    mTopic.SubmitStuas = 2;
                } else {
                    // The success message is chosen by the poster's gender value: one text for the
                    // male value, another for any other value.
                    if (TataApplication.getTicket().Gender.equals("男")) {
                        Utility.showToast(getActivity().getApplicationContext(), "发布成功啦！坐等一大波美人来袭~", Toast.LENGTH_SHORT);
                    } else {
                        Utility.showToast(getActivity().getApplicationContext(), "发布成功啦！坐等一大波土豪来袭~", Toast.LENGTH_SHORT);
                    }
                    mTopic.SubmitStuas = 0;
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadingTotal(int PercentageLoaded, int LoadedNumber) {

            }

            @Override
            public void onError(String s) {
                mTopic.SubmitStuas = 2;
                mAdapter.notifyDataSetChanged();
            }
        }, "/api/topic/pub_video", mApiParams, mTag.Files.replaceAll("file://", ""), "videoFile", "video/mp4");
    }
    /**
     * Same optimistic add and status handling as postVideoTopicp, for a single photo.
     */
    public void postPhotoTopicp(Tag mTag) {
        final Topic mTopic = new Topic();
        mTopic.Type=2;
        mTopic.CreateTime = System.currentTimeMillis();
        mTopic.Birthday = TataApplication.getTicket().Birthday;
        mTopic.IsVip = TataApplication.getTicket().IsVip;
        mTopic.City = TataApplication.getTicket().City;
        mTopic.Gender = TataApplication.getTicket().Gender;
        mTopic.Title = mTag.Name;
        mTopic.TopicImage = mTag.Image;
        mTopic.UserIcon = TataApplication.getTicket().UserIcon;
        mTopic.UserNick = TataApplication.getTicket().UserNick;
        mTopic.IsVerify = TataApplication.getTicket().IsVerify;
        mTopic.UserId = TataApplication.getTicket().UserId;
        mTopic.SubmitStuas = 1;
        mTopicArrary.add(0, mTopic);
        mAdapter.notifyDataSetChanged();
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("topic", mTag.Name);
        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError mResponseError = ResponseError.parseJson(s);
                if (mResponseError != null) {
                    Utility.showToast(getActivity().getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                    mTopic.SubmitStuas = 2;
                } else {
                    if (TataApplication.getTicket().Gender.equals("男")) {
                        Utility.showToast(getActivity().getApplicationContext(), "发布成功啦！坐等一大波美人来袭~", Toast.LENGTH_SHORT);
                    } else {
                        Utility.showToast(getActivity().getApplicationContext(), "发布成功啦！坐等一大波土豪来袭~", Toast.LENGTH_SHORT);
                    }
                    mTopic.SubmitStuas = 0;
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadingTotal(int PercentageLoaded, int LoadedNumber) {

            }

            @Override
            public void onError(String s) {
                mTopic.SubmitStuas = 2;
                mAdapter.notifyDataSetChanged();
            }
        }, "/api/topic/pub_pic", mApiParams, mTag.Image.replaceAll("file://", ""), "photoFile", "image/jpeg");
    }
    /**
     * Text topics follow the same flow without a file: the row is added with status 1 and the pub
     * endpoint decides between 0 and 2.
     */
    public void postTopic(Tag mTag) {
        final Topic mTopic = new Topic();
        mTopic.CreateTime = System.currentTimeMillis();
        mTopic.Birthday = TataApplication.getTicket().Birthday;
        mTopic.IsVip = TataApplication.getTicket().IsVip;
        mTopic.City = TataApplication.getTicket().City;
        mTopic.Gender = TataApplication.getTicket().Gender;
        mTopic.Title = mTag.Name;
        mTopic.UserIcon = TataApplication.getTicket().UserIcon;
        mTopic.UserNick = TataApplication.getTicket().UserNick;
        mTopic.IsVerify = TataApplication.getTicket().IsVerify;
        mTopic.UserId = TataApplication.getTicket().UserId;
        mTopic.SubmitStuas = 1;
        mTopicArrary.add(0, mTopic);
        mAdapter.notifyDataSetChanged();
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("topic", mTag.Name);
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError mResponseError = ResponseError.parseJson(s);
                if (mResponseError != null) {
                    Utility.showToast(getActivity().getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                    mTopic.SubmitStuas = 2;
                } else {
                    if (TataApplication.getTicket().Gender.equals("男")) {
                        Utility.showToast(getActivity().getApplicationContext(), "发布成功啦！坐等一大波美人来袭~", Toast.LENGTH_SHORT);
                    } else {
                        Utility.showToast(getActivity().getApplicationContext(), "发布成功啦！坐等一大波土豪来袭~", Toast.LENGTH_SHORT);
                    }
                    mTopic.SubmitStuas = 0;
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadingTotal(int PercentageLoaded, int LoadedNumber) {

            }

            @Override
            public void onError(String s) {
                mTopic.SubmitStuas = 2;
                mAdapter.notifyDataSetChanged();
            }
        }, "/api/topic/pub", mApiParams);
    }


    /**
     * Retry for a topic already in the list, most likely one left in status 2: it is marked 1
     * again and its title is resent to the same pub endpoint. Unlike the first post, success shows
     * no message.
     */
    @Override
    public void postTopicReset(final Topic mTopic) {
        mTopic.SubmitStuas = 1;
        mAdapter.notifyDataSetChanged();
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("topic", mTopic.Title);
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError mResponseError = ResponseError.parseJson(s);
                if (mResponseError != null) {
                    Utility.showToast(getActivity().getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                    mTopic.SubmitStuas = 2;
                } else {
                    mTopic.SubmitStuas = 0;
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadingTotal(int PercentageLoaded, int LoadedNumber) {

            }

            @Override
            public void onError(String s) {
                mTopic.SubmitStuas = 2;
                mAdapter.notifyDataSetChanged();
            }
        }, "/api/topic/pub", mApiParams);
    }


    //招呼，亲吻，拥抱
    @Override
    public void postHi(final Topic mTopic, final int Type,final int postion) {
        mAdapter.notifyDataSetChanged();
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("type", "" + Type);
        mApiParams.with("to", "" + mTopic.UserId);
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError mResponseError = ResponseError.parseJson(s);
                if (mResponseError != null) {
                    Utility.showToast(getActivity().getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                    // Code 600 offers a dialog whose confirm button opens the pay screen by class
                    // name.
                    if (mResponseError.Code == 600) {
                        Utility.showConfirmDialog(getActivity(),getString(R.string.txt_dialog_pay_no_money_hide), getString(R.string.txt_dialog_pay_no_money_canfirm), getString(R.string.txt_dialog_pay_no_money_cancle), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClassName(v.getContext(), "com.dalrotia.tata.main.ui.PayActivity");
                                v.getContext().startActivity(intent);
                            }
                        });
                    }
                } else {
                    if(Type==3) {
                        playKissGif();
                    }else if(Type==1){
                        playHiGif(postion);
                        Utility.showToast(getActivity().getApplicationContext(), "招呼已发出，等待回复吧！", Toast.LENGTH_LONG);
                    }else if(Type==2){
                        playHugGif();
                    }
                    //更新用户余额
                    try {
                        // The reply may carry the new balance under Money; when present it is
                        // written into the ticket and stored again through setTicket.
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.isNull("Money")) {
                            int money = jsonObject.getInt("Money");
                            TataApplication.getTicket().Money = money;
                            TataApplication.setTicket(TataApplication.getTicket());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 放入聊天记录
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialogue mMessageDialogue = new MessageDialogue();
                            mMessageDialogue.UserId = TataApplication.getTicket().UserId;
                            mMessageDialogue.OppositeId = -3;
                            mMessageDialogue.OppositeNick ="";
                            mMessageDialogue.LastTime = System.currentTimeMillis();
                            mMessageDialogue.LastType = 5;
                            mMessageDialogue.NotSeeCount = 0;
                            if(Type==3) {
                                mMessageDialogue.LastContent = String.format(getString(R.string.my_give_kiss), mTopic.UserNick);
                            }else if(Type==1){
                                mMessageDialogue.LastContent = String.format(getString(R.string.my_give_hi), mTopic.UserNick);
                            }else if(Type==2){
                                mMessageDialogue.LastContent = String.format(getString(R.string.my_give_hug), mTopic.UserNick);
                            }
                            TataApplication.getDbSevice().insertLockMessageDialogue(mMessageDialogue);
                        }
                    }).start();
                }
            }

            @Override
            public void onLoadingTotal(int PercentageLoaded, int LoadedNumber) {

            }

            @Override
            public void onError(String s) {
                // Transport errors are shown only for kisses; the other types fail without a
                // message.
                if(Type==3){
                    Utility.showToast(getActivity().getApplicationContext(), s, Toast.LENGTH_LONG);
                }
            }
        }, "/api/chat/hi", mApiParams);
    }

    /**
     * Type 1 hides the topic and type 2 blocks its author; any other value does nothing.
     */
    @Override
    public void manageTopic(Topic mTopic, int Type) {
        if (Type == 1) {
            postTopicHide(mTopic);
        } else if (Type == 2) {
            postTopicDisable(mTopic);
        }
    }

    /**
     * Fetches the pay-chat price list for the topic's author and shows it in a dialog that does
     * not close on an outside touch; picking an entry buys that price through postBuyPayTime.
     * Errors without a reply body are ignored.
     */
    @Override
    public void postPayTime(final Topic mTopic) {
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("toUserId", "" + mTopic.UserId);
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError mResponseError = ResponseError.parseJson(s);
                if (mResponseError != null) {
                    Utility.showToast(getActivity().getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.isNull("result")) {
                            String results = jsonObject.getString("result");
                            final ArrayList<PriceList> result = PriceList.parseJsonArrary(results);
                            PayTimeDialog mPayTimeDialog = new PayTimeDialog(getActivity(), result, new PayTimeDialog.OnSeclectChatPersonDialgItem() {
                                @Override
                                public void onItem(int postion) {
                                    postBuyPayTime(result.get(postion), mTopic.UserId);
                                }
                            });
                            mPayTimeDialog.show();
                            mPayTimeDialog.setCanceledOnTouchOutside(false);
                            mPayTimeDialog.getWindow().setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(getActivity(), 40), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadingTotal(int PercentageLoaded, int LoadedNumber) {

            }

            @Override
            public void onError(String s) {

            }
        }, "/api/chat/paychat_price_list", mApiParams);
    }

    /**
     * Buys pay-chat time with the chosen entry's id and amount. A reply with a ChatLog stores that
     * log, then looks up the dialogue between the current user and toUserId and opens ChatActivity
     * on it.
     */
    public void postBuyPayTime(PriceList mPriceList, final int toUserId) {
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("toUserId", "" + toUserId);
        mApiParams.with("moneyId", "" + mPriceList.MoneyId);
        mApiParams.with("money", "" + mPriceList.Money);
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError mResponseError = ResponseError.parseJson(s);
                if (mResponseError != null) {
                    Utility.showToast(getActivity().getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.isNull("ChatLog")) {
                            //载入返回信息，并加入db
                            ChatLog mChatLog = ChatLog.parseJson(jsonObject.getString("ChatLog"));
                            TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                            MessageDialogue mMessageDialogue = TataApplication.getDbSevice().getMessageDialogue(TataApplication.getTicket().UserId, toUserId);
                            //跳转到聊天界面
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("MESSAGE_DIALOGUE", mMessageDialogue);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadingTotal(int PercentageLoaded, int LoadedNumber) {

            }

            @Override
            public void onError(String s) {

            }
        }, "/api/chat/buy_paychat", mApiParams);
    }

    /**
     * Hides one topic by its TopicId; code 600 offers the same pay-screen dialog as postHi.
     */
    public void postTopicHide(final Topic mTopic) {
        mAdapter.notifyDataSetChanged();
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("topicId", "" + mTopic.TopicId);
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError mResponseError = ResponseError.parseJson(s);
                if (mResponseError != null) {
                    Utility.showToast(getActivity().getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                    if (mResponseError.Code == 600) {
                        Utility.showConfirmDialog(getActivity(),getString(R.string.txt_dialog_pay_no_money_hide), getString(R.string.txt_dialog_pay_no_money_canfirm), getString(R.string.txt_dialog_pay_no_money_cancle), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClassName(v.getContext(), "com.dalrotia.tata.main.ui.PayActivity");
                                v.getContext().startActivity(intent);
                            }
                        });
                    }
                } else {
                    Utility.showToast(getActivity().getApplicationContext(), "隐藏成功", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onLoadingTotal(int PercentageLoaded, int LoadedNumber) {

            }

            @Override
            public void onError(String s) {
                Utility.showToast(getActivity().getApplicationContext(), s, Toast.LENGTH_LONG);
            }
        }, "/api/topic/hide", mApiParams);
    }

    /**
     * Sends the topic author's UserId as targetId, so this acts on the user rather than on the
     * single topic.
     */
    public void postTopicDisable(final Topic mTopic) {
        mAdapter.notifyDataSetChanged();
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("targetId", "" + mTopic.UserId);
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError mResponseError = ResponseError.parseJson(s);
                if (mResponseError != null) {
                    Utility.showToast(getActivity().getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                    if (mResponseError.Code == 600) {
                        Utility.showConfirmDialog(getActivity(),getString(R.string.txt_dialog_pay_no_money_hide), getString(R.string.txt_dialog_pay_no_money_canfirm), getString(R.string.txt_dialog_pay_no_money_cancle), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClassName(v.getContext(), "com.dalrotia.tata.main.ui.PayActivity");
                                v.getContext().startActivity(intent);
                            }
                        });
                    }
                } else {
                    Utility.showToast(getActivity().getApplicationContext(), "屏蔽成功", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onLoadingTotal(int PercentageLoaded, int LoadedNumber) {

            }

            @Override
            public void onError(String s) {
                Utility.showToast(getActivity().getApplicationContext(), s, Toast.LENGTH_LONG);
            }
        }, "/api/topic/disable_user", mApiParams);
    }


    /**
     * Looks up the row's GIF view by the tag "imgGif" plus the position, for example "imgGif4" for
     * position 4; if that row is not on screen nothing plays.
     */
    private void playHiGif(int postion) {
        View view = mListView.findViewWithTag("imgGif" + postion);
        if(view!=null){
            GifImageView imageView = (GifImageView) view;
            // The old drawable is recycled before it is replaced, which frees its native buffer;
            // the new GIF recycles itself when its animation completes.
            GifDrawable gifDrawable2 = (GifDrawable) imageView.getDrawable();
            if (gifDrawable2 != null && !gifDrawable2.isRecycled()) {
                gifDrawable2.recycle();
            }
            try {
                final GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.anim_hi_gif);
                gifDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted() {
                        gifDrawable.stop();
                        if (!gifDrawable.isRecycled()) {
                            gifDrawable.recycle();
                        }
                    }
                });
                imageView.setImageDrawable(gifDrawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 发送亲亲
    private void playKissGif() {
        // The settings choose the scale: "Scale" gives FIT_CENTER and "Fill" gives CENTER_CROP;
        // any other value keeps the view's current scale type.
        AnimType mAnimType = AppSetting.getGifAnimationKiss();
        if (mAnimType.DrawbleType.equals("Scale")) {
            mGifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (mAnimType.DrawbleType.equals("Fill")) {
            mGifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        GifDrawable gifDrawable2 = (GifDrawable) mGifImageView.getDrawable();
        if (gifDrawable2 != null && !gifDrawable2.isRecycled()) {
            gifDrawable2.recycle();
        }
        try {
            final GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.anim_kiss_gif);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted() {
                    gifDrawable.stop();
                    if (!gifDrawable.isRecycled()) {
                        gifDrawable.recycle();
                    }
                }
            });
            mGifImageView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //发送拥抱
    private void playHugGif() {
        // LooperCount sets how many extra loops run: each completed loop decreases the count and
        // the GIF stops at 0. With LooperCount 2 the first two completions bring it to 1 and then
        // 0, and the third stops it.
        AnimType mAnimType = AppSetting.getGifAnimationHug();
        AnimationCount = mAnimType.LooperCount;
        if (mAnimType.DrawbleType.equals("Scale")) {
            mGifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (mAnimType.DrawbleType.equals("Fill")) {
            mGifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        GifDrawable gifDrawable2 = (GifDrawable) mGifImageView.getDrawable();
        if (gifDrawable2 != null && !gifDrawable2.isRecycled()) {
            gifDrawable2.recycle();
        }
        try {
            final GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.anim_hug_gif);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted() {
                    if (AnimationCount == 0) {
                        gifDrawable.stop();
                        if (!gifDrawable.isRecycled()) {
                            gifDrawable.recycle();
                        }
                    } else {
                        AnimationCount--;
                    }
                }
            });
            mGifImageView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Every load-more request goes through moreData with the current filter.
     */
    @Override
    public void onLoadMore(AbsListView view) {
        moreData();
    }

    @Override
    public void onActivateNewCurrentItem(final ListItem newListItem, final View currentView, final int position) {
        // Playback is started 10 ms later on the main looper rather than inside the calculator's
        // call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
            @Override
            public void run() {
                // Positions above 0 are lowered by one before reaching the adapter, so list
                // positions 0 and 1 both map to adapter index 0, and position 5 maps to 4.
                if (position == 0) {
                    mAdapter.playItem(newListItem, currentView, position);
                } else {
                    mAdapter.playItem(newListItem, currentView, position - 1);
                }
            }
        },10);

    }

    @Override
    public void onDeactivateCurrentItem(ListItem listItemToDeactivate, View view, int position) {
        // Uses the same position mapping as onActivateNewCurrentItem, so the item stopped matches
        // the one that was started.
        if (position == 0) {
            mAdapter.stopItem(listItemToDeactivate, view, position);
        } else {
            mAdapter.stopItem(listItemToDeactivate, view, position - 1);
        }
    }

    /**
     * Video is paused whenever the fragment pauses; onResume or the pause event's type 0
     * re-activates it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.onPuaseVideo();
        }
    }

    @Override
    public View getChildAt(int position) {
        return mListView.getChildAt(position);
    }

    /**
     * Clamps the child index to the row count, so with 5 rows a child at index 7 is reported as 5.
     */
    @Override
    public int indexOfChild(View view) {
        int postion = mListView.indexOfChild(view);
        if (postion >= mTopicArrary.size()) {
            postion = mTopicArrary.size();
        }
        return postion;
    }

    @Override
    public int getChildCount() {
        return mListView.getChildCount();
    }

    @Override
    public int getLastVisiblePosition() {
        return mListView.getLastVisiblePosition();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mListView.getFirstVisiblePosition();
    }

}
