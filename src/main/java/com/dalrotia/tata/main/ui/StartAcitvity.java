/*
 * Runs the start screen: a four-page ViewPager (three background pages, then a person-browsing
 * page) with check boxes as the page indicator, a weather panel, and login/register buttons that
 * route by the stored ticket. When the network is up it fetches registration parameters, which
 * supply the weather panel and the RealUser value passed on to the registration screens; a device
 * log is posted one second after creation. initDrawable, once the views are measured, places three
 * avatar groups on the grid of the photo-wall background and starts an endless animation loop. The
 * loop runs fade-in, pop-up, two bounces, a two-second pause on mHandler and fade-out for each
 * avatar in turn, and the third hands back to the first. onDestroy stops the bounces, clears
 * mHandler's queue and unregisters from EventBus.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.LoginHelper;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.adapter.ViewPagerAdapter;
import com.dalrotia.tata.libs.entity.DeviceLog;
import com.dalrotia.tata.libs.entity.RegistParam;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.entity.Weather;
import com.dalrotia.tata.libs.eventbus.StartBackEvent;
import com.dalrotia.tata.libs.fragment.StartBgFragment;
import com.dalrotia.tata.libs.utils.NetworkUtil;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.fragment.PersonBrowerFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StartAcitvity extends BaseAcitivity implements View.OnClickListener {
    /**
     * Shared loader, used here only to show the weather icon from the URL in the weather reply.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Stretches the icon to the view, decodes it as RGB_565 (two bytes per pixel), caches it in
     * memory and on disc, and blanks the view before each load.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).resetViewBeforeLoading(true)
            .cacheOnDisc(true).build();

    private ViewPager viewPager;
    private LinearLayout pnlRdo, aniLay01, aniLay02, aniLay03;
    private TextView txtHead01, txtHead02, txtHead03;
    private RelativeLayout pnlWeather;
    private RadioGroup rdoGroup;
    private CheckBox chk0, chk1, chk2;
    private ImageView imgBg, imgBgNew, imgHead01, imgHead02, imgHead03, imgWeather;
    private Button btnEnter;
    private TextView txtWeatherInfo;
    private TextView txtTemprature;
    private int DrawWidth, DrawHeight;// 原始图片经过缩放的宽度、高度
    /**
     * Measured size of imgBg, read by initDrawable; with DrawWidth and DrawHeight it gives how
     * much of the scaled background is cropped.
     */
    private int Width, Height;
    private int GridWidth;// 网格图的大小
    /**
     * Each pair starts as the offset from imgBg's top-left corner to the first visible grid line,
     * then gets a per-avatar shift in initDrawable before being written as layout margins.
     */
    private int left, top, left2, top2, left3, top3;
    /**
     * Handles to the current bounce of each avatar label, kept so onDestroy can stop whichever
     * bounce is running.
     */
    private YoYo.YoYoString rope, rope2, rope3;
    private boolean isUiInited;
    /**
     * RealUser from the registration-parameter reply, passed as an extra to Reg1Activity and
     * Reg2Activity; it stays 0 if no reply arrived, for example with no network.
     */
    private long realUser;

    /**
     * Stays null until a reply with weather arrives; checkRadio uses it to decide whether leaving
     * the last page may show the weather panel again.
     */
    private Weather weather;

    /**
     * Carries the two-second pauses of the avatar loop; onDestroy removes every callback on it,
     * which ends the loop.
     */
    private final Handler mHandler = new Handler();

    // 淡出第一个头像后开始第二个头像的动画
    public Runnable mDDRunnable01 = new Runnable() {
        @Override
        public void run() {
            // Posted by ddAnimationStart two seconds after the second bounce of the first label.
            AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            mAlphaAnimation.setDuration(600);
            mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Without fillAfter the view springs back to full opacity when the fade ends,
                    // so both views are hidden here to keep them out of sight until the next
                    // cycle.
                    txtHead01.setVisibility(View.INVISIBLE);
                    aniLay01.setVisibility(View.INVISIBLE);
                    startAnimation2();
                }
            });
            aniLay01.startAnimation(mAlphaAnimation);
        }
    };

    // 淡出第二个头像后开始第三个头像的动画
    public Runnable mDDRunnable02 = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            mAlphaAnimation.setDuration(600);
            mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden for the same reason as the first group, before the third avatar
                    // starts.
                    txtHead02.setVisibility(View.INVISIBLE);
                    aniLay02.setVisibility(View.INVISIBLE);
                    startAnimation3();
                }
            });
            aniLay02.startAnimation(mAlphaAnimation);
        }
    };

    // 淡出第三个头像后重新从第一个头像开始
    public Runnable mDDRunnable03 = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            mAlphaAnimation.setDuration(600);
            mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Restarting from the first avatar closes the cycle, so the three avatars take
                    // turns until mHandler's callbacks are removed.
                    txtHead03.setVisibility(View.INVISIBLE);
                    aniLay03.setVisibility(View.INVISIBLE);
                    startAnimation();
                }
            });
            aniLay03.startAnimation(mAlphaAnimation);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initView();
        // Lets onEventMainThread receive StartBackEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        // A new Handler is used here rather than mHandler, so onDestroy's
        // removeCallbacksAndMessages does not cancel this post.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Skips the device log when the activity is already closing one second later.
                if (isFinishing()) return;
                postDeviceLog();

            }
        }, 1000);
    }

    /**
     * Needs imgBg and the three head labels already measured, because every value comes from
     * measured sizes; with zero sizes GridWidth is 0 and the % steps throw ArithmeticException.
     * The background is scaled to cover imgBg, cut into a 5-by-5 grid, and each avatar group gets
     * margins that put its picture on a grid cell, after which the animation loop starts.
     */
    public void initDrawable() {
        Width = imgBg.getMeasuredWidth();
        Height = imgBg.getMeasuredHeight();
        Drawable draw = getResources().getDrawable(R.drawable.bg_photo_wall);
        int drawHeight = draw.getIntrinsicHeight();
        int drawWidth = draw.getIntrinsicWidth();

        float scale;
        // 按图片宽高来计算缩放的倍数,计算结果保证了缩放后的宽大于等于 容器宽，高大于等于容器高
        if (Height * drawWidth > Width * drawHeight) {
            scale = (float) Height / (float) drawHeight;
        } else {
            scale = (float) Width / (float) drawWidth;
        }

        // Casting to int truncates, so the scaled size can fall up to a pixel short of the
        // container in the scaled dimension.
        DrawHeight = (int) (drawHeight * scale);
        DrawWidth = (int) (drawWidth * scale);

        GridWidth = DrawWidth / 5;// 网格图在这里分成5行5列

        // Assumes the overflow is cropped equally at both edges. h1 % GridWidth is the part of a
        // cell cut off at the top, and GridWidth minus it is the gap from imgBg's top edge down to
        // the next full grid line.
        int h = DrawHeight - Height;
        int h1 = h / 2;// 去掉上下等量的图片后剩下部分的高度
        int h3 = h1 % GridWidth;// 计算上边的元素

        // A remainder of 0 means a grid line falls exactly on the top edge, so the offset is 0,
        // not a full cell.
        if (h3 == 0) {
            top = 0;
            top2 = 0;
            top3 = 0;

        } else {
            top = GridWidth - h3;
            top2 = GridWidth - h3;
            top3 = GridWidth - h3;
        }

        // Same reasoning horizontally. Continuing the example: w = 840, w1 = 420, GridWidth =
        // 1920/5 = 384, w3 = 420 % 384 = 36, so left = 384 - 36 = 348.
        int w = DrawWidth - Width;
        int w1 = w / 2;// 去掉左右等量的图片后剩下部分的宽度
        int w3 = w1 % GridWidth;// 计算左边的元素

        if (w3 == 0) {
            left = 0;
            left2 = 0;
            left3 = 0;
        } else {
            left = GridWidth - w3;
            left2 = GridWidth - w3;
            left3 = GridWidth - w3;
        }

        // 15dp in pixels, used with each label's measured height to find where its picture sits;
        // each picture is also resized to exactly one grid cell.
        int position = Utility.dip2px(StartAcitvity.this, 15);

        // 头像
        imgHead01.setLayoutParams(new LinearLayout.LayoutParams(GridWidth, GridWidth));
        imgHead02.setLayoutParams(new LinearLayout.LayoutParams(GridWidth, GridWidth));
        imgHead03.setLayoutParams(new LinearLayout.LayoutParams(GridWidth, GridWidth));

        // left01 centers a cell-wide picture in the label's width, and top01 is the label height
        // plus 15dp minus one cell.
        int left01 = (txtHead01.getMeasuredWidth() - GridWidth) / 2;
        int top01 = txtHead01.getMeasuredHeight() + position - GridWidth;
        // Adds the part of a cell needed to round that offset up to a cell boundary. Unlike the
        // step above, a remainder of 0 adds a full cell, and a negative top01 gives a negative
        // Java remainder, so more than one cell is added.
        top += (GridWidth - (top01 % GridWidth));
        left += (GridWidth - (left01 % GridWidth));
        // The margins are written into the view's existing LayoutParams object.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) aniLay01.getLayoutParams();
        params.topMargin = top;
        // The first group is moved one cell to the right of its aligned spot.
        params.leftMargin = left + GridWidth;

        int left011 = (txtHead02.getMeasuredWidth() - GridWidth) / 2;
        int top011 = txtHead02.getMeasuredHeight() + position - GridWidth;
        top2 += (GridWidth - (top011 % GridWidth));
        left2 += (GridWidth - (left011 % GridWidth));
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) aniLay02.getLayoutParams();
        // The second group is moved one cell down, the third one cell down and one right, so the
        // three avatars sit on different cells.
        params2.topMargin = top2 + GridWidth;
        params2.leftMargin = left2;

        int left012 = (txtHead03.getMeasuredWidth() - GridWidth) / 2;
        int top012 = txtHead03.getMeasuredHeight() + position - GridWidth;
        top3 += (GridWidth - (top012 % GridWidth));
        left3 += (GridWidth - (left012 % GridWidth));
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) aniLay03.getLayoutParams();
        params3.topMargin = top3 + GridWidth;
        params3.leftMargin = left3 + GridWidth;

        // Starts the loop only after every margin is set.
        startAnimation();
    }

    /**
     * Views are looked up before bindView, because the page-change listener added there reads chk0
     * to chk2, btnEnter, pnlRdo and pnlWeather.
     */
    private void initView() {
        txtWeatherInfo = (TextView) findViewById(R.id.txtWeatherInfo);
        txtTemprature = (TextView) findViewById(R.id.txtTemprature);
        imgWeather = (ImageView) findViewById(R.id.imgWeather);
        // The weather request below runs only when connected; without it pnlWeather keeps its
        // layout visibility and realUser stays 0.
        pnlWeather = (RelativeLayout) findViewById(R.id.pnlWeather);

        if (NetworkUtil.isNetworkConnected(this))
            initWeather();

        btnEnter = (Button) this.findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(this);

        // /////////////////////////homepage///////////////////////////////
        pnlRdo = (LinearLayout) findViewById(R.id.pnlRdo);
        imgBg = (ImageView) findViewById(R.id.imgBg);
        imgBgNew = (ImageView) findViewById(R.id.imgBgNew);
        aniLay01 = (LinearLayout) findViewById(R.id.aniLay01);
        aniLay02 = (LinearLayout) findViewById(R.id.aniLay02);
        aniLay03 = (LinearLayout) findViewById(R.id.aniLay03);
        txtHead01 = (TextView) findViewById(R.id.txtHead01);
        txtHead02 = (TextView) findViewById(R.id.txtHead02);
        txtHead03 = (TextView) findViewById(R.id.txtHead03);
        imgHead01 = (ImageView) findViewById(R.id.imgHead01);
        imgHead02 = (ImageView) findViewById(R.id.imgHead02);
        imgHead03 = (ImageView) findViewById(R.id.imgHead03);

        // Slowly zooms the background to 110% around its center over three seconds.
        ScaleAnimation sa = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(3000);
        sa.setFillAfter(true); // 动画完成后保持
        imgBgNew.startAnimation(sa);

        chk0 = (CheckBox) findViewById(R.id.chk0);
        chk1 = (CheckBox) findViewById(R.id.chk1);
        chk2 = (CheckBox) findViewById(R.id.chk2);

        Button btnReg1 = (Button) this.findViewById(R.id.btnReg1);
        btnReg1.setOnClickListener(this);

        Button btnLogin1 = (Button) this.findViewById(R.id.btnLogin1);
        btnLogin1.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Must run after viewPager is assigned.
        bindView();
    }

    /**
     * Fetches the registration parameters. A parsed ResponseError means failure and nothing
     * changes; onError is empty too, so failures leave weather null and realUser 0.
     */
    private void initWeather() {
        ApiParams apiParams = new ApiParams();
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                ResponseError error = ResponseError.parseJson(result);
                if (error == null) {
                    // Writes the raw reply to standard output.
                    System.out.println("================注册参数：" + result);
                    RegistParam registParam = RegistParam.parseJson(result);

                    if (registParam != null) {
                        realUser = registParam.RealUser;
                        weather = registParam.Weather;
                        if (weather != null) {
                            pnlWeather.setVisibility(View.VISIBLE);
                            txtWeatherInfo.setText(weather.City + " " + weather.WeatherInfo);
                            txtTemprature.setText(weather.Temprature);
                            imageLoader.displayImage(weather.Url, imgWeather, options);

                            // Fades the panel in over 2.5 seconds after its text and icon are set.
                            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                            aa.setDuration(2500);
                            pnlWeather.startAnimation(aa);
                        } else {
                            pnlWeather.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onLoadingTotal(int progress, int total) {
            }

            @Override
            public void onError(String result) {
            }
        }, "/api/sys/get_regist_param", apiParams);
    }

    /**
     * Page order matters: checkRadio treats indices 0 to 2 as the background pages and 3 as the
     * person page.
     */
    private void bindView() {
        List<Fragment> tabPages = new ArrayList<Fragment>();
        tabPages.add(StartBgFragment.newInstance(0));
        tabPages.add(StartBgFragment.newInstance(1));
        tabPages.add(StartBgFragment.newInstance(2));
        tabPages.add(new PersonBrowerFragment());
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), tabPages);

        // The listener fires only when the page changes, so before the first swipe the check boxes
        // and panels show their layout state.
        viewPager.setAdapter(adapter);
        // 当用户滑动ViewPager时，相应更改CheckBox的状态
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps indicator, enter button and panels in step with the page the user lands
                // on.
                checkRadio(position);
            }
        });
    }

    /**
     * Page 3 matches none of the first three checks, so the boxes keep their page-2 state while
     * the indicator row is hidden. Example: page 2 checks chk2 and shows btnEnter; page 3 hides
     * btnEnter, pnlRdo and pnlWeather.
     */
    private void checkRadio(int page) {
        if (page == 0) {
            chk0.setChecked(true);
            chk1.setChecked(false);
            chk2.setChecked(false);
        }
        if (page == 1) {
            chk0.setChecked(false);
            chk1.setChecked(true);
            chk2.setChecked(false);
        }
        if (page == 2) {
            chk0.setChecked(false);
            chk1.setChecked(false);
            chk2.setChecked(true);
            btnEnter.setVisibility(View.VISIBLE);
        } else {
            btnEnter.setVisibility(View.GONE);
        }
        // Returning from page 3 shows the weather panel again only when weather has been loaded.
        if (page == 3) {
            pnlRdo.setVisibility(View.GONE);
            pnlWeather.setVisibility(View.GONE);
        } else {
            pnlRdo.setVisibility(View.VISIBLE);
            if (weather != null)
                pnlWeather.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades aniLay01 in over 600 ms, then shows txtHead01 and grows it from nothing with the pivot
     * at its bottom center over 300 ms, then hands over to ddAnimationStart.
     */
    public void startAnimation() {
        aniLay01.setVisibility(View.VISIBLE);
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAlphaAnimation.setDuration(600);
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txtHead01.setVisibility(View.VISIBLE);

                // Pivot (0.5, 1.0) relative to the view makes the label grow upward from its
                // bottom edge.
                ScaleAnimation mScaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
                mScaleAnimation.setDuration(300);
                mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        ddAnimationStart();
                    }
                });
                txtHead01.startAnimation(mScaleAnimation);
            }
        });
        aniLay01.startAnimation(mAlphaAnimation);
    }

    /**
     * Same steps as startAnimation for the second group, ending in ddAnimationStart2.
     */
    public void startAnimation2() {
        aniLay02.setVisibility(View.VISIBLE);
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAlphaAnimation.setDuration(600);
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txtHead02.setVisibility(View.VISIBLE);

                ScaleAnimation mScaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
                mScaleAnimation.setDuration(300);
                mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        ddAnimationStart2();
                    }
                });
                txtHead02.startAnimation(mScaleAnimation);
            }
        });
        aniLay02.startAnimation(mAlphaAnimation);
    }

    /**
     * Same steps for the third group, but with the times swapped: a 300 ms fade-in and a 600 ms
     * pop-up.
     */
    public void startAnimation3() {
        aniLay03.setVisibility(View.VISIBLE);
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAlphaAnimation.setDuration(300);
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txtHead03.setVisibility(View.VISIBLE);

                ScaleAnimation mScaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
                mScaleAnimation.setDuration(600);
                mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        ddAnimationStart3();
                    }
                });
                txtHead03.startAnimation(mScaleAnimation);
            }
        });
        aniLay03.startAnimation(mAlphaAnimation);
    }

    /**
     * Plays two 500 ms bounces on txtHead01 one after another, the second started from the first's
     * end listener, then schedules the fade-out two seconds later on mHandler.
     */
    public void ddAnimationStart() {
        rope = YoYo.with(Techniques.Bounce).duration(500)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // rope is replaced with the second bounce so that onDestroy stops the one
                        // actually running.
                        rope = YoYo.with(Techniques.Bounce).duration(500)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // Going through mHandler means onDestroy's
                                        // removeCallbacksAndMessages can cancel the pause.
                                        mHandler.postDelayed(mDDRunnable01, 2000);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator arg0) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator arg0) {
                                    }
                                }).playOn(txtHead01);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }
                }).playOn(txtHead01);
    }

    /**
     * Same two bounces and pause for txtHead02, ending in mDDRunnable02.
     */
    public void ddAnimationStart2() {
        rope2 = YoYo.with(Techniques.Bounce).duration(500)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        rope2 = YoYo.with(Techniques.Bounce).duration(500)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        mHandler.postDelayed(mDDRunnable02, 2000);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator arg0) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator arg0) {
                                    }
                                }).playOn(txtHead02);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }
                }).playOn(txtHead02);
    }

    /**
     * Same two bounces and pause for txtHead03, ending in mDDRunnable03, which restarts the loop.
     */
    public void ddAnimationStart3() {
        rope3 = YoYo.with(Techniques.Bounce).duration(500)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        rope3 = YoYo.with(Techniques.Bounce).duration(500)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        mHandler.postDelayed(mDDRunnable03, 2000);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator arg0) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator arg0) {
                                    }
                                }).playOn(txtHead03);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }
                }).playOn(txtHead03);
    }

    /**
     * Checked on every resume, so returning from login or registration closes this screen once the
     * user is logged in and the ticket's Complete is above zero.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (LoginHelper.isLogin() && TataApplication.getTicket().Complete > 0) {
            finish();
        }
    }

    /**
     * The ids are tested one after another rather than with else, and the early returns only skip
     * tests that could not match.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin1) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }

        if (v.getId() == R.id.btnReg1) {
            // A logged-in user without a nickname goes to Reg2Activity. One with a nickname but a
            // mobile that is null or shorter than 5 characters goes to BindMobileActivity.
            // Otherwise the user goes to MainActivity.
            if (LoginHelper.isLogin()) {
                UserInfo userInfo = TataApplication.getTicket();

                // 没有昵称
                if (userInfo.UserNick == null || userInfo.UserNick.trim().length() <= 0) {
                    Intent intent = new Intent(this, Reg2Activity.class);
                    intent.putExtra("RealUser", realUser);
                    startActivity(intent);
                } else {
                    // This screen stays open under the binding screen, so onResume decides later
                    // whether to close it.
                    if ((userInfo.Mobile == null || userInfo.Mobile.length() < 5)) {
                        Intent intent = new Intent(this, BindMobileActivity.class);
                        intent.putExtra("flagSpik", true);
                        startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(this, MainActivity.class);
                    // 清除栈中主页之上的页面
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Closes the start screen so Back from the main screen does not return to it.
                    finish();
                    return;
                }
            } else {

                // A user who is not logged in starts registration at Reg1Activity, carrying
                // realUser.
                Intent intent = new Intent(this, Reg1Activity.class);
                intent.putExtra("RealUser", realUser);
                startActivity(intent);
            }

        }
        // The enter button, shown only on page 2, scrolls smoothly to the person page.
        if (v.getId() == R.id.btnEnter) {
            viewPager.setCurrentItem(3, true);
        }
    }

    /**
     * Builds a DeviceLog from the screen's pixel width and height and posts it as JSON under the
     * "deviceLog" parameter.
     */
    private void postDeviceLog() {
        TataApplication.getAppSetting();
        DeviceLog deviceLog = AppSetting.getDevice(getWindowManager().getDefaultDisplay().getWidth(),
                getWindowManager().getDefaultDisplay().getHeight());

        ApiParams apiParams = new ApiParams();
        apiParams.with("deviceLog", deviceLog.toJson());
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                // Nothing on this screen depends on the reply, and errors are ignored as well.
                ResponseError.parseJson(result);
            }

            @Override
            public void onLoadingTotal(int progress, int total) {
            }

            @Override
            public void onError(String result) {
            }
        }, "/api/log/post_devicelog", apiParams);

    }

    /**
     * greenrobot EventBus calls this on the main thread for each StartBackEvent posted while this
     * activity is registered, closing the start screen.
     */
    public void onEventMainThread(StartBackEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no StartBackEvent reaches an activity being destroyed.
        EventBus.getDefault().unregister(this);

        // stop(true) stops each bounce that was started and resets the label.
        if (rope != null) {
            rope.stop(true);
        }
        if (rope2 != null) {
            rope2.stop(true);
        }
        if (rope3 != null) {
            rope3.stop(true);
        }
        // A null token removes every pending runnable on mHandler, including any queued fade-out,
        // which breaks the avatar loop.
        mHandler.removeCallbacksAndMessages(null);
        // Ends the zoom held by fillAfter and any running weather fade-in.
        imgBgNew.clearAnimation();
        pnlWeather.clearAnimation();
        super.onDestroy();
    }

}
