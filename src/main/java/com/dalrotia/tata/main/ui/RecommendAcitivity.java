/*
 * Shows recommended users one group at a time, up to eight per group, lets the user tick or untick
 * each, and passes the ticked user ids on when it opens MainActivity. onCreate binds the views,
 * then loadData requests the groups for the current user and keeps a progress panel on screen
 * until a reply arrives. A successful reply is parsed into mRecommed. Its first group is drawn by
 * setDataRecoomend, which also stores that group in mRecommends, and tapping the skip label steps
 * through the other groups in a loop. A slot counts as ticked exactly while its imgRight view is
 * VISIBLE, and openMian reads that visibility back to build the id list, so the views themselves
 * hold the selection.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.Recommend;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

/**
 * 推荐
 *
 */
public class RecommendAcitivity extends BaseAcitivity implements
        View.OnClickListener {

    /**
     * txtTitle shows the current group's title; txtSkipTitle is the clickable label that moves to
     * the next group and names it.
     */
    private TextView txtSkipTitle, txtTitle;

    /**
     * layPro and layContent are shown one at a time: layPro while loading or after a failure, when
     * it also serves as the retry button, and layContent once data has arrived.
     */
    private LinearLayout layPro, layContent;
    private TextView txtPro;
    /**
     * Set to 1 while a request started by loadData is in flight and to 0 after an error; onClick
     * only reloads from layPro when it is not 1, so repeated taps do not stack requests.
     */
    private int proFlag = 0;

    /**
     * The group currently drawn; index i of its List belongs to slot i+1, and openMian reads ids
     * from it by that index.
     */
    Recommend.Recommends mRecommends;

    private Button btnOpen;

    /**
     * Eight fixed slots, numbered 01 to 08: each has a nickname, an avatar that toggles selection
     * when tapped, and a check mark whose visibility is the selection.
     */
    private TextView txtName01, txtName02, txtName03, txtName04, txtName05,
            txtName06, txtName07, txtName08;
    private ImageView imgRight01, imgRight02, imgRight03, imgRight04,
            imgRight05, imgRight06, imgRight07, imgRight08;
    private ImageView imgHead01, imgHead02, imgHead03, imgHead04, imgHead05,
            imgHead06, imgHead07, imgHead08;

    /**
     * The whole parsed reply; its list holds every group that skipRecomment cycles through.
     */
    private Recommend mRecommed;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared avatar options: the default user icon stands in while loading, for an empty url and
     * on failure, and resetViewBeforeLoading clears the previous group's picture from a reused
     * slot before the new one arrives. Images are cached in memory and on disk, decoded as RGB_565
     * and stretched to the view.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .showImageForEmptyUri(R.drawable.icon_user_default)
            .showImageOnFail(R.drawable.icon_user_default)
            .showImageOnLoading(R.drawable.icon_user_default).resetViewBeforeLoading(true)
            .cacheOnDisc(true).build();

    /**
     * initView must run before loadData, since loadData at once changes layContent, layPro and
     * txtPro.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);

        initView();

        loadData();

    }

    /**
     * Looks up every view and registers this activity as click listener for the skip label, the
     * open button, the progress panel and all eight avatars; onClick tells them apart by id.
     */
    private void initView() {
        txtSkipTitle = (TextView) findViewById(R.id.txtSkipTitle);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        layPro = (LinearLayout) findViewById(R.id.layPro);
        layContent = (LinearLayout) findViewById(R.id.layContent);
        layPro.setOnClickListener(this);
        txtPro = (TextView) findViewById(R.id.txtPro);

        btnOpen = (Button) findViewById(R.id.btnOpen);

        txtName01 = (TextView) findViewById(R.id.txtName01);
        txtName02 = (TextView) findViewById(R.id.txtName02);
        txtName03 = (TextView) findViewById(R.id.txtName03);
        txtName04 = (TextView) findViewById(R.id.txtName04);
        txtName05 = (TextView) findViewById(R.id.txtName05);
        txtName06 = (TextView) findViewById(R.id.txtName06);
        txtName07 = (TextView) findViewById(R.id.txtName07);
        txtName08 = (TextView) findViewById(R.id.txtName08);

        imgRight01 = (ImageView) findViewById(R.id.imgRight01);
        imgRight02 = (ImageView) findViewById(R.id.imgRight02);
        imgRight03 = (ImageView) findViewById(R.id.imgRight03);
        imgRight04 = (ImageView) findViewById(R.id.imgRight04);
        imgRight05 = (ImageView) findViewById(R.id.imgRight05);
        imgRight06 = (ImageView) findViewById(R.id.imgRight06);
        imgRight07 = (ImageView) findViewById(R.id.imgRight07);
        imgRight08 = (ImageView) findViewById(R.id.imgRight08);

        imgHead01 = (ImageView) findViewById(R.id.imgHead01);
        imgHead02 = (ImageView) findViewById(R.id.imgHead02);
        imgHead03 = (ImageView) findViewById(R.id.imgHead03);
        imgHead04 = (ImageView) findViewById(R.id.imgHead04);
        imgHead05 = (ImageView) findViewById(R.id.imgHead05);
        imgHead06 = (ImageView) findViewById(R.id.imgHead06);
        imgHead07 = (ImageView) findViewById(R.id.imgHead07);
        imgHead08 = (ImageView) findViewById(R.id.imgHead08);

        txtSkipTitle.setOnClickListener(this);
        btnOpen.setOnClickListener(this);
        imgHead01.setOnClickListener(this);
        imgHead02.setOnClickListener(this);
        imgHead03.setOnClickListener(this);
        imgHead04.setOnClickListener(this);
        imgHead05.setOnClickListener(this);
        imgHead06.setOnClickListener(this);
        imgHead07.setOnClickListener(this);
        imgHead08.setOnClickListener(this);
    }

    /**
     * Fills the eight slots from one group and records it in mRecommends; Title is the name of the
     * group that a skip will show next, appended to a fixed prefix on the skip label.
     */
    private void setDataRecoomend(Recommend.Recommends mRecommends, String Title) {
        this.mRecommends = mRecommends;
        txtTitle.setText(mRecommends.Title);
        txtSkipTitle.setText("换一批" + Title);
        // show and select every slot first; empty slots are hidden and unselected below
        imgRight01.setVisibility(View.VISIBLE);
        imgRight02.setVisibility(View.VISIBLE);
        imgRight03.setVisibility(View.VISIBLE);
        imgRight04.setVisibility(View.VISIBLE);
        imgRight05.setVisibility(View.VISIBLE);
        imgRight06.setVisibility(View.VISIBLE);
        imgRight07.setVisibility(View.VISIBLE);
        imgRight08.setVisibility(View.VISIBLE);
        imgHead01.setVisibility(View.VISIBLE);
        txtName01.setVisibility(View.VISIBLE);
        imgHead02.setVisibility(View.VISIBLE);
        txtName02.setVisibility(View.VISIBLE);
        imgHead03.setVisibility(View.VISIBLE);
        txtName03.setVisibility(View.VISIBLE);
        imgHead04.setVisibility(View.VISIBLE);
        txtName04.setVisibility(View.VISIBLE);
        imgHead05.setVisibility(View.VISIBLE);
        txtName05.setVisibility(View.VISIBLE);
        imgHead06.setVisibility(View.VISIBLE);
        txtName06.setVisibility(View.VISIBLE);
        imgHead07.setVisibility(View.VISIBLE);
        txtName07.setVisibility(View.VISIBLE);
        imgHead08.setVisibility(View.VISIBLE);
        txtName08.setVisibility(View.VISIBLE);
        // Slot n is filled only when List has more than n-1 entries; otherwise its avatar and
        // check are GONE and its name INVISIBLE, which keeps the name's space. With five users,
        // slots 01 to 05 are filled and start ticked, and slots 06 to 08 are hidden. A hidden
        // avatar cannot be tapped, so an empty slot's check cannot come back on and openMian does
        // not read past the end of List.
        if (mRecommends.List.size() > 0) {
            txtName01.setText(mRecommends.List.get(0).UserNick);
            imageLoader.displayImage(mRecommends.List.get(0).UserIcon, imgHead01, options);
        } else {
            imgHead01.setVisibility(View.GONE);
            txtName01.setVisibility(View.INVISIBLE);
            imgRight01.setVisibility(View.GONE);
        }

        if (mRecommends.List.size() > 1) {
            txtName02.setText(mRecommends.List.get(1).UserNick);
            imageLoader.displayImage(mRecommends.List.get(1).UserIcon, imgHead02, options);
        } else {
            imgHead02.setVisibility(View.GONE);
            txtName02.setVisibility(View.INVISIBLE);
            imgRight02.setVisibility(View.GONE);
        }
        if (mRecommends.List.size() > 2) {
            txtName03.setText(mRecommends.List.get(2).UserNick);
            imageLoader.displayImage(mRecommends.List.get(2).UserIcon, imgHead03,options);
        } else {
            imgHead03.setVisibility(View.GONE);
            txtName03.setVisibility(View.INVISIBLE);
            imgRight03.setVisibility(View.GONE);
        }

        if (mRecommends.List.size() > 3) {
            txtName04.setText(mRecommends.List.get(3).UserNick);
            imageLoader.displayImage(mRecommends.List.get(3).UserIcon, imgHead04, options);
        } else {
            imgHead04.setVisibility(View.GONE);
            txtName04.setVisibility(View.INVISIBLE);
            imgRight04.setVisibility(View.GONE);
        }
        if (mRecommends.List.size() > 4) {
            txtName05.setText(mRecommends.List.get(4).UserNick);
            imageLoader.displayImage(mRecommends.List.get(4).UserIcon, imgHead05,options);
        } else {
            imgHead05.setVisibility(View.GONE);
            txtName05.setVisibility(View.INVISIBLE);
            imgRight05.setVisibility(View.GONE);
        }
        if (mRecommends.List.size() > 5) {
            txtName06.setText(mRecommends.List.get(5).UserNick);
            imageLoader.displayImage(mRecommends.List.get(5).UserIcon,imgHead06,options);
        } else {
            imgHead06.setVisibility(View.GONE);
            txtName06.setVisibility(View.INVISIBLE);
            imgRight06.setVisibility(View.GONE);
        }
        if (mRecommends.List.size() > 6) {
            txtName07.setText(mRecommends.List.get(6).UserNick);
            imageLoader.displayImage(mRecommends.List.get(6).UserIcon, imgHead07,options);
        } else {
            imgHead07.setVisibility(View.GONE);
            txtName07.setVisibility(View.INVISIBLE);
            imgRight07.setVisibility(View.GONE);
        }

        if (mRecommends.List.size() > 7) {
            txtName08.setText(mRecommends.List.get(7).UserNick);
            imageLoader.displayImage(mRecommends.List.get(7).UserIcon,imgHead08,options);
        } else {
            txtName08.setVisibility(View.INVISIBLE);
            imgHead08.setVisibility(View.GONE);
            imgRight08.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the progress panel, marks a request as running, and sends the current user's id
     * to the recommendation endpoint through addRequest; the listener below handles the reply.
     */
    private void loadData() {
        proFlag = 1;
        layContent.setVisibility(View.GONE);
        layPro.setVisibility(View.VISIBLE);
        ApiParams apiParams = new ApiParams();
        // The numeric id is turned into a string by concatenating it with an empty string.
        apiParams.with("userId", "" + TataApplication.getTicket().UserId);
        txtPro.setText("正在加载中");
        addRequest(new Response.Listener<String>() {
            @Override
            public void onLoadingTotal(int progress, int maxProgress) {

            }

            @Override
            public void onResponse(String string) {
                // A reply is checked in order: first as an error object, whose Message is shown,
                // then for a body that does not start with a brace. Either case clears proFlag so
                // the panel can be tapped to retry.
                ResponseError error = ResponseError.parseJson(string);
                if (error != null) {
                    proFlag = 0;
                    txtPro.setText("加载错误，点击重新加载");
                    Utility.showToast(getApplicationContext(), error.Message,
                            Toast.LENGTH_LONG);
                } else if (!string.trim().startsWith("{")) {
                    proFlag = 0;
                    txtPro.setText("加载错误，点击重新加载");
                    Utility.showToast(getApplicationContext(),
                            R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                } else {

                    // Content is made visible before parsing, so from here on the progress panel
                    // stays hidden whether or not parsing yields any groups.
                    layContent.setVisibility(View.VISIBLE);
                    layPro.setVisibility(View.GONE);
                    mRecommed = Recommend.parseJsonArrary(string);
                    if (mRecommed != null) {

                        if (mRecommed.list != null && mRecommed.list.size() > 0) {
                            // With two or more groups the skip label names group 1; with a single
                            // group it could only name itself, so the label is hidden instead.
                            if (mRecommed.list.size() > 1) {
                                setDataRecoomend(mRecommed.list.get(0),
                                        mRecommed.list.get(1).Title);
                            } else {
                                setDataRecoomend(mRecommed.list.get(0),
                                        mRecommed.list.get(0).Title);
                                txtSkipTitle.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        Utility.showToast(getApplicationContext(),
                                R.string.error_JsonDataError, Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onError(String string) {
                // On a transport failure the content is hidden again, the panel shows a retry
                // message, and proFlag is cleared so a tap on the panel calls loadData.
                proFlag = 0;
                layContent.setVisibility(View.GONE);
                layPro.setVisibility(View.VISIBLE);
                txtPro.setText("加载错误，点击重新加载");
                Utility.showToast(getApplicationContext(), string,
                        Toast.LENGTH_SHORT);
            }

        }, "/api/user/get_recommend_users", apiParams);
    }

    /**
     * Index of the group shown; it starts at 0, which matches the group drawn after loading.
     */
    private int postion = 0;

    /**
     * Moves to the next group and labels the skip text with the one after it, wrapping round. With
     * three groups, the first tap makes postion 1, shows group 1 and names group 2. The second tap
     * shows group 2 and, as group 3 does not exist, names group 0. The third tap makes postion 3,
     * which is not below the size, so it resets to 0, shows group 0 and names group 1.
     */
    private void skipRecomment() {
        postion++;
        if (mRecommed != null && mRecommed.list != null
                && mRecommed.list.size() > 0) {
            if (mRecommed.list.size() > postion) {
                if (mRecommed.list.size() > (postion + 1)) {
                    setDataRecoomend(mRecommed.list.get(postion),
                            mRecommed.list.get(postion + 1).Title);
                } else {
                    setDataRecoomend(mRecommed.list.get(postion),
                            mRecommed.list.get(0).Title);
                }
            } else {
                // This wrap branch reads group 1, and it is reached only with two or more groups,
                // since loadData hides the skip label when there is a single group.
                postion = 0;
                setDataRecoomend(mRecommed.list.get(postion),
                        mRecommed.list.get(postion + 1).Title);
            }

        }
    }

    /**
     * Builds the ticked ids as a comma-joined string with a trailing comma: ticks on slots 01 and
     * 03 holding ids 12 and 40 give "12,40,". The extra is added only when at least one slot is
     * ticked, and if no group was ever drawn MainActivity opens without it.
     */
    public void openMian() {
        String recommend = "";
        Intent intent = new Intent(RecommendAcitivity.this, MainActivity.class);
        if (mRecommends != null) {
            if (imgRight01.getVisibility() == View.VISIBLE) {
                recommend += mRecommends.List.get(0).UserId + ",";
            }
            if (imgRight02.getVisibility() == View.VISIBLE) {
                recommend += mRecommends.List.get(1).UserId + ",";
            }
            if (imgRight03.getVisibility() == View.VISIBLE) {
                recommend += mRecommends.List.get(2).UserId + ",";
            }
            if (imgRight04.getVisibility() == View.VISIBLE) {
                recommend += mRecommends.List.get(3).UserId + ",";
            }
            if (imgRight05.getVisibility() == View.VISIBLE) {
                recommend += mRecommends.List.get(4).UserId + ",";
            }
            if (imgRight06.getVisibility() == View.VISIBLE) {
                recommend += mRecommends.List.get(5).UserId + ",";
            }
            if (imgRight07.getVisibility() == View.VISIBLE) {
                recommend += mRecommends.List.get(6).UserId + ",";
            }
            if (imgRight08.getVisibility() == View.VISIBLE) {
                recommend += mRecommends.List.get(7).UserId + ",";
            }
            if (recommend != null && !recommend.equals("")) {
                intent.putExtra("recommend", recommend);
            }
        }
        // finish removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Each avatar flips its own check mark between VISIBLE and GONE; after setDataRecoomend has
     * ticked every filled slot, this is the only way the selection changes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtSkipTitle) {
            skipRecomment();
        } else if (v.getId() == R.id.btnOpen) {
            openMian();
        } else if (v.getId() == R.id.imgHead01) {
            if (imgRight01.getVisibility() == View.VISIBLE) {
                imgRight01.setVisibility(View.GONE);
            } else {
                imgRight01.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.imgHead02) {
            if (imgRight02.getVisibility() == View.VISIBLE) {
                imgRight02.setVisibility(View.GONE);
            } else {
                imgRight02.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.imgHead03) {
            if (imgRight03.getVisibility() == View.VISIBLE) {
                imgRight03.setVisibility(View.GONE);
            } else {
                imgRight03.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.imgHead04) {
            if (imgRight04.getVisibility() == View.VISIBLE) {
                imgRight04.setVisibility(View.GONE);
            } else {
                imgRight04.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.imgHead05) {
            if (imgRight05.getVisibility() == View.VISIBLE) {
                imgRight05.setVisibility(View.GONE);
            } else {
                imgRight05.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.imgHead06) {
            if (imgRight06.getVisibility() == View.VISIBLE) {
                imgRight06.setVisibility(View.GONE);
            } else {
                imgRight06.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.imgHead07) {
            if (imgRight07.getVisibility() == View.VISIBLE) {
                imgRight07.setVisibility(View.GONE);
            } else {
                imgRight07.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.imgHead08) {
            if (imgRight08.getVisibility() == View.VISIBLE) {
                imgRight08.setVisibility(View.GONE);
            } else {
                imgRight08.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.layPro) {
            // Taps on the panel are ignored while a load is running.
            if (proFlag != 1) {
                loadData();
            }
        }
    }

}
