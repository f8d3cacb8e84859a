/*
 * Lets the signed-in user record, upload, play back and delete one short voice clip for each of
 * five clip types, each shown in its own row. loadData fills audioList from the server. Every
 * later step (upload, delete, download and playback callbacks) changes an entry of that list in
 * place and then calls bindList. bindList redraws all rows from the list and from the shared
 * playback fields curentVoice and playDuration. An entry's UpStatuas picks its row's controls: 0
 * shows Play, 1 shows a spinner, 2 shows a retry button, and a missing entry shows Record.
 */
package com.dalrotia.tata.chat.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.umeng.analytics.MobclickAgent;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.chat.dialog.AudioItemDialog;
import com.dalrotia.tata.libs.Recorder;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.dialog.VoiceDialog;
import com.dalrotia.tata.libs.entity.RecordAudio;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.volleydownload.HttpCallback;
import com.dalrotia.tata.libs.volleydownload.HttpTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and long-click listener, so every button and row arrives in
 * onClick or onLongClick, which branch on the view id.
 */
public class ChatAudioSettingActivity extends BaseAcitivity implements View.OnClickListener, View.OnLongClickListener {
    private ImageView btnBack;
    private ProgressBar progHeader;
    /**
     * Row containers, one per clip type; a long press on any of them opens the delete or re-record
     * menu for that type.
     */
    private View llRewardLayout, llKissLayout, llHugLayout, llPleaseHugLayout, llPleaseKissLayout;
    /**
     * Within a row, bindList shows exactly one of Record, Play, Erro or the row's spinner for a
     * missing clip and for UpStatuas 0, 1 and 2; any other UpStatuas leaves the row as it was.
     */
    private View btnRewardRecord, btnRewardPlay, btnRewardErro;
    private View btnKissRecord, btnKissPlay, btnKissErro;
    private View btnHugRecord, btnHugPlay, btnHugErro;
    private View btnPleaseHugRecord, btnPleaseHugPlay, btnPleaseHugErro;
    private View btnPleaseKissRecord, btnPleaseKissPlay, btnPleaseKissErro;


    private View ProLoderReward;
    private View ProLoderHug;
    private View ProLoderKiss;
    /**
     * These two views act as the spinners of the please-hug and please-kiss rows, as bindList
     * shows.
     */
    private View ProPleaseHugErro;
    private View ProPleaseKissErro;
    /**
     * Every row is drawn from this list. It starts empty and is replaced whole by loadData's
     * parsed result. It otherwise grows only in creatAudio and shrinks only after a successful
     * loadDeleteAudio. findAudio takes the first entry of a type, so any later entry of the same
     * type is never shown.
     */
    private List<RecordAudio> audioList = new ArrayList<RecordAudio>();

    /**
     * Entry whose playback the Recorder is running. bindList compares it by reference to choose
     * the pause icon and the running seconds. Recorder callbacks set it back to null when this
     * clip's playback ends or fails.
     */
    private RecordAudio curentVoice = null;
    /**
     * The entry most recently passed to PlayVoice, set before any download starts. A finished
     * download starts playback only if this still points at its entry, so a late download cannot
     * play over a newer choice.
     */
    private RecordAudio curentVoice02 = null;

    /**
     * Seconds shown on the playing row, kept one ahead of the Recorder's progress value and reset
     * to 1 on every state change.
     */
    private int playDuration = 1;

    private int currentPotison = 0;
    /**
     * Created on the first download in PlayVoice and reused for later ones.
     */
    HttpTools httpTools;

    /**
     * initView must run before loadData, because loadData at once uses progHeader and, through
     * setEnabled, the row buttons that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_audio_setting);
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Recorder is a shared singleton. Stopping it and clearing its listener here keeps the
        // anonymous listener from PlayVoice from calling bindList on this destroyed activity's
        // views.
        Recorder.getInstance().stop();
        Recorder.getInstance().setOnStateChangedListener(null);
        super.onDestroy();
    }

    /**
     * Looks up all views and wires their listeners. All Record, Play and Erro buttons use this
     * activity as click listener, and the five rows use it as long-click listener.
     */
    private void initView() {
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        progHeader = (ProgressBar) findViewById(R.id.progHeader);

//录制布局
        llRewardLayout = findViewById(R.id.llRewardLayout);
        llKissLayout = findViewById(R.id.llKissLayout);
        llHugLayout = findViewById(R.id.llHugLayout);
        llPleaseHugLayout = findViewById(R.id.llPleaseHugLayout);
        llPleaseKissLayout = findViewById(R.id.llPleaseKissLayout);

        // The two request rows are always shown when the ticket's Gender equals "女". For any other
        // value they appear only if the Umeng online parameter AllowPleaseKiss equals "1"; any
        // other parameter value hides them.
        if (TataApplication.getTicket().Gender.equals("女")) {
            //女性不需要限制
            llPleaseKissLayout.setVisibility(View.VISIBLE);
            llPleaseHugLayout.setVisibility(View.VISIBLE);
        } else {
            if (MobclickAgent.getConfigParams(TataApplication.getContext(), "AllowPleaseKiss").equals("1")) {
                llPleaseKissLayout.setVisibility(View.VISIBLE);
                llPleaseHugLayout.setVisibility(View.VISIBLE);
            } else {
                llPleaseKissLayout.setVisibility(View.GONE);
                llPleaseHugLayout.setVisibility(View.GONE);
            }
        }

        // The long press is set on the whole row rather than on a button, so it fires whatever the
        // row currently shows; onLongItemSettingDialog then ignores it while that clip is busy.
        llRewardLayout.setOnLongClickListener(this);
        llKissLayout.setOnLongClickListener(this);
        llHugLayout.setOnLongClickListener(this);
        llPleaseHugLayout.setOnLongClickListener(this);
        llPleaseKissLayout.setOnLongClickListener(this);
//播放
        btnRewardPlay = findViewById(R.id.btnRewardPlay);
        btnRewardPlay.setOnClickListener(this);
        btnHugPlay = findViewById(R.id.btnHugPlay);
        btnHugPlay.setOnClickListener(this);
        btnKissPlay = findViewById(R.id.btnKissPlay);
        btnKissPlay.setOnClickListener(this);

        btnPleaseHugPlay = findViewById(R.id.btnPleaseHugPlay);
        btnPleaseHugPlay.setOnClickListener(this);
        btnPleaseKissPlay = findViewById(R.id.btnPleaseKissPlay);
        btnPleaseKissPlay.setOnClickListener(this);
//录音
        btnRewardRecord = findViewById(R.id.btnRewardRecord);
        btnRewardRecord.setOnClickListener(this);
        btnHugRecord = findViewById(R.id.btnHugRecord);
        btnHugRecord.setOnClickListener(this);
        btnKissRecord = findViewById(R.id.btnKissRecord);
        btnKissRecord.setOnClickListener(this);

        btnPleaseKissRecord = findViewById(R.id.btnPleaseKissRecord);
        btnPleaseKissRecord.setOnClickListener(this);
        btnPleaseHugRecord = findViewById(R.id.btnPleaseHugRecord);
        btnPleaseHugRecord.setOnClickListener(this);
//错误
        btnPleaseHugErro = findViewById(R.id.btnPleaseHugErro);
        btnPleaseHugErro.setOnClickListener(this);
        btnPleaseKissErro = findViewById(R.id.btnPleaseKissErro);
        btnPleaseKissErro.setOnClickListener(this);

        btnRewardErro = findViewById(R.id.btnRewardErro);
        btnRewardErro.setOnClickListener(this);
        btnKissErro = findViewById(R.id.btnKissErro);
        btnKissErro.setOnClickListener(this);
        btnHugErro = findViewById(R.id.btnHugErro);
        btnHugErro.setOnClickListener(this);
//进度
        ProLoderReward = findViewById(R.id.ProLoderReward);
        ProLoderHug = findViewById(R.id.ProLoderHug);
        ProLoderKiss = findViewById(R.id.ProLoderKiss);

        ProPleaseHugErro = findViewById(R.id.ProPleaseHugErro);
        ProPleaseKissErro = findViewById(R.id.ProPleaseKissErro);

    }

    /**
     * Fetches the current user's saved clips. While the request runs, the header spinner shows and
     * the Record and Play buttons are disabled. Both the response and the error callback undo this
     * before doing anything else.
     */
    private void loadData() {
        progHeader.setVisibility(View.VISIBLE);
        setEnabled(false);
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progHeader.setVisibility(View.GONE);
                setEnabled(true);
                // A body that parses as a ResponseError is the server's error report, and its
                // Message is shown as a toast; only other bodies are read as data.
                ResponseError res = ResponseError.parseJson(response);
                if (res != null) {
                    Utility.showToast(getApplicationContext(), res.Message, Toast.LENGTH_LONG);
                } else {
                    // A body that is not an error report but does not start with "{" is reported
                    // as a network error instead of being handed to JSONObject.
                    if (!response.trim().startsWith("{")) {
                        Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    } else {
                        try {
                            JSONObject object = new JSONObject(response.trim());

                            // When "result" is missing or null, or RecordAudio.parseJsonArray
                            // returns null, audioList stays as it was and bindList is not called.
                            if (!object.isNull("result")) {
                                List<RecordAudio> aleat = RecordAudio.parseJsonArray(object.getJSONArray("result"));
                                if (aleat != null) {
                                    audioList = aleat;
                                    bindList();
                                }
                            }

                        } catch (JSONException e) {
                            Utility.showToast(getApplicationContext(), R.string.txt_error_parseerror, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }

            @Override
            public void onLoadingTotal(int progress, int total) {

            }

            @Override
            public void onError(String error) {
                progHeader.setVisibility(View.GONE);
                setEnabled(true);
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/chat/list_recordaudio", apiParams);
    }

    /**
     * Uploads the entry's local recording and tracks the request on the entry itself. UpStatuas
     * becomes 1 and the rows are redrawn before the request, so the spinner replaces the row's
     * buttons at once. On success UpStatuas becomes 0 and the row shows Play. A server error
     * report or a transport error sets 2, which shows the retry button; that button calls this
     * method again with the same entry.
     */
    private void uploadSound(final RecordAudio mRecordAudio) {
        mRecordAudio.UpStatuas = 1;
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        apiParams.with("type", mRecordAudio.Type + "");
        apiParams.with("duration", mRecordAudio.Duration + "");
        bindList();
        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseError res = ResponseError.parseJson(response);
                if (res != null) {
                    // Status 2 makes bindList show this row's Erro button, which retries the
                    // upload.
                    mRecordAudio.UpStatuas = 2;
                    Utility.showToast(getApplicationContext(), res.Message, Toast.LENGTH_LONG);
                } else {
                    mRecordAudio.UpStatuas = 0;
                }

                bindList();

            }

            @Override
            public void onLoadingTotal(int progress, int total) {

            }

            @Override
            public void onError(String error) {
                mRecordAudio.UpStatuas = 2;
                bindList();
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/chat/post_recordaudio", apiParams, mRecordAudio.Url.replaceAll("file://", ""), "audioFile", "audio/amr");

    }

    /**
     * Sends userId, type and duration to post_recordaudio without a file, showing the row's
     * spinner meanwhile. On success the entry is removed from audioList, so bindList finds no clip
     * for the type and shows Record. On either kind of failure UpStatuas goes back to 0, so the
     * row shows the clip as playable again, not as failed.
     */
    private void loadDeleteAudio(final RecordAudio mRecordAudio) {
        mRecordAudio.UpStatuas = 1;
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        apiParams.with("type", mRecordAudio.Type + "");
        apiParams.with("duration", mRecordAudio.Duration + "");
        bindList();
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseError res = ResponseError.parseJson(response);
                if (res != null) {
                    mRecordAudio.UpStatuas = 0;
                    bindList();
                    Utility.showToast(getApplicationContext(), res.Message, Toast.LENGTH_LONG);

                } else {
                    audioList.remove(mRecordAudio);
                    bindList();
                }
            }

            @Override
            public void onLoadingTotal(int progress, int total) {

            }

            @Override
            public void onError(String error) {
                mRecordAudio.UpStatuas = 0;
                bindList();
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/chat/post_recordaudio", apiParams);
    }

    private void loadAudioStatues() {
    }

    /**
     * Redraws all five rows from audioList in one pass and is called after every change, including
     * each playback progress tick. Each block uses the same rules: no entry or a null Url shows
     * Record; UpStatuas 0 shows Play with its duration label; 1 shows the spinner; 2 shows Erro.
     */
    private void bindList() {

        RecordAudio mRecordAudio = findAudio(RecordAudio.TYPE_HUG);
        if (mRecordAudio != null && mRecordAudio.Url != null) {
            if (mRecordAudio.UpStatuas == 0) {
                // The entry is stored as the Play button's tag; onClick does not read it back but
                // looks the clip up again with findAudio.
                btnHugPlay.setTag(mRecordAudio);
                btnHugPlay.setVisibility(View.VISIBLE);
                btnHugRecord.setVisibility(View.GONE);
                btnHugErro.setVisibility(View.GONE);
                ProLoderHug.setVisibility(View.GONE);
                // Label and icon are found by view tag inside the Play button, so its children
                // need the tags "Duration" and "iconPlay"; otherwise these lookups return null and
                // the setText and setImageResource calls below fail.
                TextView labDuration = (TextView) btnHugPlay.findViewWithTag("Duration");
                ImageView iconPlay = (ImageView) btnHugPlay.findViewWithTag("iconPlay");
                // Only the very object being played gets the pause icon and the running counter.
                // Example with Duration 5: progress 2 gives playDuration 3 and the label reads 3″;
                // once playDuration reaches 5 or more, the label stays at 5″.
                if (mRecordAudio == curentVoice) {
                    iconPlay.setImageResource(R.drawable.icon_photo_pause);
                    if (playDuration < mRecordAudio.Duration) {
                        labDuration.setText(playDuration + "″");
                    } else {
                        labDuration.setText(mRecordAudio.Duration + "″");
                    }

                } else {
                    iconPlay.setImageResource(R.drawable.icon_photo_play);
                    labDuration.setText(mRecordAudio.Duration + "″");
                }
            } else {
                if (mRecordAudio.UpStatuas == 1) {
                    btnHugPlay.setVisibility(View.GONE);
                    btnHugErro.setVisibility(View.GONE);
                    ProLoderHug.setVisibility(View.VISIBLE);
                    btnHugRecord.setVisibility(View.GONE);
                } else if (mRecordAudio.UpStatuas == 2) {
                    btnHugPlay.setVisibility(View.GONE);
                    btnHugErro.setVisibility(View.VISIBLE);
                    ProLoderHug.setVisibility(View.GONE);
                    btnHugRecord.setVisibility(View.GONE);
                }

            }
        } else {
            btnHugPlay.setVisibility(View.GONE);
            btnHugRecord.setVisibility(View.VISIBLE);
            btnHugErro.setVisibility(View.GONE);
            ProLoderHug.setVisibility(View.GONE);
        }

        // Kiss row, with the same rules as the hug row above.
        mRecordAudio = findAudio(RecordAudio.TYPE_KISS);
        if (mRecordAudio != null && mRecordAudio.Url != null) {
            if (mRecordAudio.UpStatuas == 0) {
                btnKissPlay.setTag(mRecordAudio);
                btnKissPlay.setVisibility(View.VISIBLE);
                btnKissErro.setVisibility(View.GONE);
                ProLoderKiss.setVisibility(View.GONE);
                btnKissRecord.setVisibility(View.GONE);

                TextView labDuration = (TextView) btnKissPlay.findViewWithTag("Duration");
                ImageView iconPlay = (ImageView) btnKissPlay.findViewWithTag("iconPlay");
                if (mRecordAudio == curentVoice) {
                    iconPlay.setImageResource(R.drawable.icon_photo_pause);
                    if (playDuration < mRecordAudio.Duration) {
                        labDuration.setText(playDuration + "″");
                    } else {
                        labDuration.setText(mRecordAudio.Duration + "″");
                    }
                } else {
                    iconPlay.setImageResource(R.drawable.icon_photo_play);
                    labDuration.setText(mRecordAudio.Duration + "″");

                }
            } else {
                if (mRecordAudio.UpStatuas == 1) {
                    btnKissPlay.setVisibility(View.GONE);
                    btnKissErro.setVisibility(View.GONE);
                    ProLoderKiss.setVisibility(View.VISIBLE);
                    btnKissRecord.setVisibility(View.GONE);
                } else if (mRecordAudio.UpStatuas == 2) {
                    btnKissPlay.setVisibility(View.GONE);
                    btnKissErro.setVisibility(View.VISIBLE);
                    ProLoderKiss.setVisibility(View.GONE);
                    btnKissRecord.setVisibility(View.GONE);
                }

            }
        } else {
            btnKissPlay.setVisibility(View.GONE);
            btnKissErro.setVisibility(View.GONE);
            ProLoderKiss.setVisibility(View.GONE);
            btnKissRecord.setVisibility(View.VISIBLE);
        }


        // Reward row, with the same rules as the hug row.
        mRecordAudio = findAudio(RecordAudio.TYPE_REWARD);
        if (mRecordAudio != null && mRecordAudio.Url != null) {
            if (mRecordAudio.UpStatuas == 0) {
                btnRewardPlay.setTag(mRecordAudio);
                btnRewardPlay.setVisibility(View.VISIBLE);
                btnRewardRecord.setVisibility(View.GONE);
                btnRewardErro.setVisibility(View.GONE);
                ProLoderReward.setVisibility(View.GONE);

                TextView labDuration = (TextView) btnRewardPlay.findViewWithTag("Duration");
                ImageView iconPlay = (ImageView) btnRewardPlay.findViewWithTag("iconPlay");
                if (mRecordAudio == curentVoice) {
                    iconPlay.setImageResource(R.drawable.icon_photo_pause);
                    if (playDuration < mRecordAudio.Duration) {
                        labDuration.setText(playDuration + "″");
                    } else {
                        labDuration.setText(mRecordAudio.Duration + "″");
                    }
                } else {
                    iconPlay.setImageResource(R.drawable.icon_photo_play);
                    labDuration.setText(mRecordAudio.Duration + "″");

                }
            } else {
                if (mRecordAudio.UpStatuas == 1) {
                    btnRewardPlay.setVisibility(View.GONE);
                    btnRewardErro.setVisibility(View.GONE);
                    ProLoderReward.setVisibility(View.VISIBLE);
                    btnRewardRecord.setVisibility(View.GONE);
                } else if (mRecordAudio.UpStatuas == 2) {
                    btnRewardPlay.setVisibility(View.GONE);
                    btnRewardErro.setVisibility(View.VISIBLE);
                    ProLoderReward.setVisibility(View.GONE);
                    btnRewardRecord.setVisibility(View.GONE);
                }
            }
        } else {
            btnRewardPlay.setVisibility(View.GONE);
            btnRewardErro.setVisibility(View.GONE);
            ProLoderReward.setVisibility(View.GONE);
            btnRewardRecord.setVisibility(View.VISIBLE);
        }


        // Please-kiss row, with ProPleaseKissErro as its spinner.
        mRecordAudio = findAudio(RecordAudio.TYPE_PLEASE_KISS);
        if (mRecordAudio != null && mRecordAudio.Url != null) {
            if (mRecordAudio.UpStatuas == 0) {
                btnPleaseKissPlay.setTag(mRecordAudio);
                btnPleaseKissPlay.setVisibility(View.VISIBLE);
                btnPleaseKissRecord.setVisibility(View.GONE);
                btnPleaseKissErro.setVisibility(View.GONE);
                ProPleaseKissErro.setVisibility(View.GONE);

                TextView labDuration = (TextView) btnPleaseKissPlay.findViewWithTag("Duration");
                ImageView iconPlay = (ImageView) btnPleaseKissPlay.findViewWithTag("iconPlay");
                if (mRecordAudio == curentVoice) {
                    iconPlay.setImageResource(R.drawable.icon_photo_pause);
                    if (playDuration < mRecordAudio.Duration) {
                        labDuration.setText(playDuration + "″");
                    } else {
                        labDuration.setText(mRecordAudio.Duration + "″");
                    }

                } else {
                    iconPlay.setImageResource(R.drawable.icon_photo_play);
                    labDuration.setText(mRecordAudio.Duration + "″");
                }
            } else {
                if (mRecordAudio.UpStatuas == 1) {
                    btnPleaseKissPlay.setVisibility(View.GONE);
                    btnPleaseKissRecord.setVisibility(View.GONE);
                    btnPleaseKissErro.setVisibility(View.GONE);
                    ProPleaseKissErro.setVisibility(View.VISIBLE);

                } else if (mRecordAudio.UpStatuas == 2) {
                    btnPleaseKissPlay.setVisibility(View.GONE);
                    btnPleaseKissRecord.setVisibility(View.GONE);
                    btnPleaseKissErro.setVisibility(View.VISIBLE);
                    ProPleaseKissErro.setVisibility(View.GONE);
                }

            }
        } else {
            btnPleaseKissPlay.setVisibility(View.GONE);
            btnPleaseKissRecord.setVisibility(View.VISIBLE);
            btnPleaseKissErro.setVisibility(View.GONE);
            ProPleaseKissErro.setVisibility(View.GONE);

        }



        // Please-hug row, with ProPleaseHugErro as its spinner.
        mRecordAudio = findAudio(RecordAudio.TYPE_PLEASE_HUG);
        if (mRecordAudio != null && mRecordAudio.Url != null) {
            if (mRecordAudio.UpStatuas == 0) {
                btnPleaseHugPlay.setTag(mRecordAudio);
                btnPleaseHugPlay.setVisibility(View.VISIBLE);
                btnPleaseHugRecord.setVisibility(View.GONE);
                btnPleaseHugErro.setVisibility(View.GONE);
                ProPleaseHugErro.setVisibility(View.GONE);

                TextView labDuration = (TextView) btnPleaseHugPlay.findViewWithTag("Duration");
                ImageView iconPlay = (ImageView) btnPleaseHugPlay.findViewWithTag("iconPlay");
                if (mRecordAudio == curentVoice) {
                    iconPlay.setImageResource(R.drawable.icon_photo_pause);
                    if (playDuration < mRecordAudio.Duration) {
                        labDuration.setText(playDuration + "″");
                    } else {
                        labDuration.setText(mRecordAudio.Duration + "″");
                    }

                } else {
                    iconPlay.setImageResource(R.drawable.icon_photo_play);
                    labDuration.setText(mRecordAudio.Duration + "″");

                }
            } else {
                if (mRecordAudio.UpStatuas == 1) {
                    btnPleaseHugPlay.setVisibility(View.GONE);
                    btnPleaseHugRecord.setVisibility(View.GONE);
                    btnPleaseHugErro.setVisibility(View.GONE);
                    ProPleaseHugErro.setVisibility(View.VISIBLE);
                } else if (mRecordAudio.UpStatuas == 2) {
                    btnPleaseHugPlay.setVisibility(View.GONE);
                    btnPleaseHugRecord.setVisibility(View.GONE);
                    btnPleaseHugErro.setVisibility(View.VISIBLE);
                    ProPleaseHugErro.setVisibility(View.GONE);
                }

            }
        } else {
            btnPleaseHugPlay.setVisibility(View.GONE);
            btnPleaseHugRecord.setVisibility(View.VISIBLE);
            btnPleaseHugErro.setVisibility(View.GONE);
            ProPleaseHugErro.setVisibility(View.GONE);
        }
    }

    /**
     * Scans audioList in order and returns the first entry whose Type equals the given int, which
     * is boxed for the equals call. Returns null when nothing matches or the list is null. onClick
     * passes the result straight to PlayVoice or uploadSound. This is fine only because bindList
     * shows Play and Erro only for a row that has an entry.
     */
    private RecordAudio findAudio(int type) {
        if (audioList != null) {
            for (RecordAudio mRecordAudio : audioList) {
                if (mRecordAudio.Type.equals(type)) {
                    return mRecordAudio;
                }
            }
        }
        return null;
    }

    /**
     * Toggles only the Record and Play buttons of the five rows; loadData uses it to block them
     * while the list request runs.
     */
    private void setEnabled(boolean enabled) {
        btnHugRecord.setEnabled(enabled);
        btnKissRecord.setEnabled(enabled);
        btnRewardRecord.setEnabled(enabled);

        btnPleaseHugRecord.setEnabled(enabled);
        btnPleaseKissRecord.setEnabled(enabled);

        btnHugPlay.setEnabled(enabled);
        btnKissPlay.setEnabled(enabled);
        btnRewardPlay.setEnabled(enabled);

        btnPleaseHugPlay.setEnabled(enabled);
        btnPleaseKissPlay.setEnabled(enabled);
    }

    /**
     * Record buttons open the recording dialog for their type. Play buttons start or stop playback
     * of that type's clip. Erro buttons send the existing entry to uploadSound again.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnBack) {
            onBackPressed();
        } else if (v.getId() == R.id.btnRewardRecord) {
            recordAudioDialog(RecordAudio.TYPE_REWARD);

        } else if (v.getId() == R.id.btnHugRecord) {
            recordAudioDialog(RecordAudio.TYPE_HUG);

        } else if (v.getId() == R.id.btnKissRecord) {
            recordAudioDialog(RecordAudio.TYPE_KISS);

        } else if (v.getId() == R.id.btnPleaseKissRecord) {
            recordAudioDialog(RecordAudio.TYPE_PLEASE_KISS);

        } else if (v.getId() == R.id.btnPleaseHugRecord) {
            recordAudioDialog(RecordAudio.TYPE_PLEASE_HUG);

        } else if (v.getId() == R.id.btnHugPlay) {
            PlayVoice(findAudio(RecordAudio.TYPE_HUG));

        } else if (v.getId() == R.id.btnKissPlay) {
            PlayVoice(findAudio(RecordAudio.TYPE_KISS));

        } else if (v.getId() == R.id.btnRewardPlay) {
            PlayVoice(findAudio(RecordAudio.TYPE_REWARD));
        } else if (v.getId() == R.id.btnPleaseHugPlay) {
            PlayVoice(findAudio(RecordAudio.TYPE_PLEASE_HUG));

        } else if (v.getId() == R.id.btnPleaseKissPlay) {
            PlayVoice(findAudio(RecordAudio.TYPE_PLEASE_KISS));
        } else if (v.getId() == R.id.btnRewardErro) {
            uploadSound(findAudio(RecordAudio.TYPE_REWARD));

        } else if (v.getId() == R.id.btnHugErro) {
            uploadSound(findAudio(RecordAudio.TYPE_HUG));

        } else if (v.getId() == R.id.btnKissErro) {
            uploadSound(findAudio(RecordAudio.TYPE_KISS));
        } else if (v.getId() == R.id.btnPleaseHugErro) {
            uploadSound(findAudio(RecordAudio.TYPE_PLEASE_HUG));

        } else if (v.getId() == R.id.btnPleaseKissErro) {
            uploadSound(findAudio(RecordAudio.TYPE_PLEASE_KISS));
        }
    }

    /**
     * Reuses the first entry of the type if there is one and overwrites its path, type and
     * duration; otherwise it appends a new entry. UpStatuas is left alone, and uploadSound sets it
     * next. The returned object is the one held in audioList, so later status changes reach
     * bindList.
     */
    private RecordAudio creatAudio(VoiceDialog.VoiceInfo mVoiceInfo, int Type) {
        RecordAudio mRecordAudio = findAudio(Type);
        if (mRecordAudio == null) {
            mRecordAudio = new RecordAudio();
            mRecordAudio.Url = mVoiceInfo.FilePath;
            mRecordAudio.Type = Type;
            mRecordAudio.Duration = mVoiceInfo.Time;
            audioList.add(mRecordAudio);
        } else {
            mRecordAudio.Url = mVoiceInfo.FilePath;
            mRecordAudio.Type = Type;
            mRecordAudio.Duration = mVoiceInfo.Time;
        }
        return mRecordAudio;
    }

    /**
     * Plays a clip, downloading it first when needed, and stops it instead if that same clip is
     * playing. A remote Url maps to a cache file named by the MD5 of the Url, so a file downloaded
     * once is found again on later taps. A local Url is played from its own path. When the file is
     * missing, the method downloads it and calls itself again from the download callback, which
     * then takes the playback branch.
     */
    public void PlayVoice(final RecordAudio mRecordAudio) {

        final Recorder recorder = Recorder.getInstance();
        final Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        final String sFile;
        if (mRecordAudio.Url.contains("http://") || mRecordAudio.Url.contains("https://")) {
            sFile = FileUtils.creatFileCacheSound(this) + md5.generate(mRecordAudio.Url);

        } else {
            sFile = mRecordAudio.Url;
        }
        // Set before the existence check, so that an older download that finishes later sees a
        // different target and does not start playback.
        curentVoice02 = mRecordAudio;
        final String fileSname = sFile;
        if (FileUtils.isFileExist(sFile)) {

            // A second tap on the playing clip clears and stops the Recorder. curentVoice is not
            // reset here; only the listener callbacks below reset it.
            if (curentVoice != null && curentVoice == mRecordAudio) {
                recorder.clear();
                recorder.stop();
            } else {
                // curentVoice is switched before playback starts so that the first callback
                // already sees it. Each callback also checks curentVoice == mRecordAudio, so a
                // callback for an older clip does not touch the rows.
                recorder.clear();
                curentVoice = mRecordAudio;

                recorder.setOnStateChangedListener(new Recorder.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // Every state change restarts the counter at 1. State 2 redraws the rows
                        // to show the pause icon; any other state ends this clip's display if it
                        // is still current.
                        playDuration = 1;
                        // state 2: playback running
                        if (state == 2) {
                            bindList();
                        } else {
                            if (curentVoice != null && curentVoice == mRecordAudio) {
                                curentVoice = null;
                                bindList();
                            }
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        // The shown seconds are progress + 1; for example progress 0 shows 1″ and
                        // progress 4 shows 5″. Only the current clip causes a redraw.
                        playDuration = progress + 1;
                        if (curentVoice != null && curentVoice == mRecordAudio) {
                            bindList();
                        }
                    }

                    @Override
                    public void onError(int error) {
                        if (curentVoice != null && curentVoice == mRecordAudio) {

                            // error 1: the cached file cannot be played, delete it and fetch again
                            if (error == 1 && (mRecordAudio.Url.contains("http://") || mRecordAudio.Url.contains("https://"))) {
                                // After the cached file is deleted, the nested PlayVoice call
                                // finds it missing and starts a new download. The lines after this
                                // block still clear curentVoice; the playback that follows the
                                // download sets it again.
                                try {
                                    File file = new File(fileSname);
                                    file.delete();
                                    PlayVoice(mRecordAudio);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            curentVoice = null;
                            bindList();
                        }
                    }
                });
                recorder.startPlayback(sFile.replaceAll("file://", ""));
            }
        } else {
            // During the download, UpStatuas is 1 so the row shows its spinner. It returns to 0 on
            // finish, error or cancel, and every path except finish redraws the rows.
            if (httpTools == null) {
                httpTools = new HttpTools(this);
            }
            httpTools.download(mRecordAudio.Url, sFile, true, new HttpCallback() {
                @Override
                public void onStart() {
                    mRecordAudio.UpStatuas = 1;
                    bindList();
                }

                @Override
                public void onFinish() {
                    mRecordAudio.UpStatuas = 0;
                    // Playback starts again only if this is still the latest clip asked for and
                    // the cache file exists and is not empty. A zero-length file counts as a
                    // failed download.
                    if (curentVoice02 == mRecordAudio) {
                        if (FileUtils.isFileExist(fileSname)) {
                            File file = new File(fileSname);
                            if (file.length() > 0) {
                                PlayVoice(mRecordAudio);
                            } else {
                                bindList();
                                // The message depends on FileUtils.isEnoughForDownload(100000):
                                // the first toast when it returns false, the second otherwise.
                                if (!FileUtils.isEnoughForDownload(100000)) {
                                    Utility.showToast(getApplicationContext(), "存储空间不足", Toast.LENGTH_SHORT);
                                } else {
                                    Utility.showToast(getApplicationContext(), "文件下载错误", Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }


                }

                @Override
                public void onResult(String response) {

                }

                @Override
                public void onError(VolleyError error) {
                    mRecordAudio.UpStatuas = 0;

                    // The same storage check as in onFinish picks which message the toast shows.
                    if (!FileUtils.isEnoughForDownload(100000)) {
                        Utility.showToast(getApplicationContext(), "存储空间不足", Toast.LENGTH_SHORT);
                    } else {
                        Utility.showToast(getApplicationContext(), "文件下载错误", Toast.LENGTH_SHORT);
                    }
                    bindList();
                }

                @Override
                public void onCancelled() {
                    mRecordAudio.UpStatuas = 0;
                    bindList();
                }

                @Override
                public void onLoading(long total, long current) {

                }
            });
        }

    }

    /**
     * Opens the item menu for the row that was pressed. It returns false, so the long press is
     * reported as not consumed.
     */
    @Override
    public boolean onLongClick(View v) {

        if (v.getId() == R.id.llRewardLayout) {
            onLongItemSettingDialog(RecordAudio.TYPE_REWARD);
        } else if (v.getId() == R.id.llKissLayout) {
            onLongItemSettingDialog(RecordAudio.TYPE_KISS);
        } else if (v.getId() == R.id.llHugLayout) {
            onLongItemSettingDialog(RecordAudio.TYPE_HUG);
        } else if (v.getId() == R.id.llPleaseHugLayout) {
            onLongItemSettingDialog(RecordAudio.TYPE_PLEASE_HUG);
        } else if (v.getId() == R.id.llPleaseKissLayout) {
            onLongItemSettingDialog(RecordAudio.TYPE_PLEASE_KISS);
        }
        return false;
    }

    /**
     * Offers the menu only when the type has an entry whose UpStatuas is not 1; for a type with no
     * clip, or a busy one, a long press does nothing. DELETE passes a fresh lookup of the entry to
     * loadDeleteAudio. REPORT reopens the recording dialog, whose result overwrites the same entry
     * through creatAudio.
     */
    public void onLongItemSettingDialog(final int typeAudio) {

        RecordAudio mRecordAudio = findAudio(typeAudio);
        if (mRecordAudio != null && mRecordAudio.UpStatuas != 1) {


            AudioItemDialog mAudioItemDialog = new AudioItemDialog(this, new AudioItemDialog.OnAudioItemDialogLisenter() {
                @Override
                public void onItem(AudioItemDialog.AUDIO_ITEM type) {
                    if (type == AudioItemDialog.AUDIO_ITEM.DELETE) {
                        loadDeleteAudio(findAudio(typeAudio));
                    } else if (type == AudioItemDialog.AUDIO_ITEM.REPORT) {
                        recordAudioDialog(typeAudio);
                    }
                }
            });
            mAudioItemDialog.show();
            // After show, the dialog is set to the screen width minus 40 dp (converted by
            // Utility.dip2px), with its height wrapping the content.
            mAudioItemDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(this, 40.0F), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Opens the recording dialog for one type. When the dialog delivers a recording, creatAudio
     * stores it as the clip for that type and uploadSound sends it at once, with no step in
     * between.
     */
    public void recordAudioDialog(final int type) {
        VoiceDialog mVoiceDialog = new VoiceDialog(this, new VoiceDialog.OnVoiceListener() {
            @Override
            public void creatVoice(VoiceDialog.VoiceInfo mVoiceInfo) {
                RecordAudio mRecordAudio = creatAudio(mVoiceInfo, type);
                uploadSound(mRecordAudio);
            }

            @Override
            public void voiceStatuas(int statuas) {

            }
        }, 8);

        // The window is fetched before show, and the animation style, full width and bottom
        // gravity are applied to it after show.
        Window mWindow = mVoiceDialog.getWindow();
        mVoiceDialog.show();
        mWindow.setWindowAnimations(R.style.dialog_voice_style);
        mVoiceDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mVoiceDialog.getWindow().setGravity(Gravity.BOTTOM);

    }

}
