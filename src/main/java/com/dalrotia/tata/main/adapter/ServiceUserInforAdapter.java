/*
 * Lists topics and lets the viewer act on each one from its button. getView binds title, price,
 * buyer count and image, and stores the row position in the button's tag; the adapter itself is
 * the click listener for every button. On click, a topic with ServiceType 1 goes to requstCall,
 * which asks the server for call status and then either opens the video call screen or shows the
 * server's error. Any other type is handed to the onServiceTopicLisener supplied by the owner.
 * mActivity is used to start screens and dialogs.
 */
package com.dalrotia.tata.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.VolleyManager.RequestManager;
import com.dalrotia.tata.libs.activity.VideoCallStreamAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.Topic;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.util.ArrayList;

public class ServiceUserInforAdapter extends BaseAdapter implements View.OnClickListener {

    public ArrayList<Topic> arrayList;
    /**
     * Receives non-video topics on click; it is called without a null check, so the owner must
     * pass a non-null listener.
     */
    private onServiceTopicLisener mOnServiceTopicLisener;
    private Activity mActivity;

    public ServiceUserInforAdapter(ArrayList<Topic> arrayList,
                                   onServiceTopicLisener mOnServiceTopicLisener, Activity activity) {
        this.arrayList = arrayList;
        this.mOnServiceTopicLisener = mOnServiceTopicLisener;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {

        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHold mViewHold;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_service_user_infor_item, null, false);
            mViewHold = new ViewHold();
            mViewHold.btnMake = (TextView) convertView.findViewById(R.id.btnMake);
            mViewHold.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            mViewHold.txtMoney = (TextView) convertView.findViewById(R.id.txtMoney);
            mViewHold.txtBuyPerson = (TextView) convertView.findViewById(R.id.txtBuyPerson);
            mViewHold.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            // Registered once per inflated row; because the same button is reused across
            // positions, onClick reads the position from the tag rather than from a captured
            // variable.
            mViewHold.btnMake.setOnClickListener(this);
            convertView.setTag(mViewHold);
        } else {
            mViewHold = (ViewHold) convertView.getTag();
        }
        mViewHold.txtTitle.setText(arrayList.get(position).Title);
        mViewHold.txtBuyPerson.setText(parent.getResources().getString(R.string.txt_topic_buy_person,
                arrayList.get(position).SuccessedCount));
        float money = arrayList.get(position).Money / 100f;
        mViewHold.txtMoney
                .setText("" + String.format("%.2f", money) + "/" + arrayList.get(position).TimeText);
        // Must be reset on every bind, since a recycled row would otherwise report the position it
        // held before.
        mViewHold.btnMake.setTag(position);
        ImageLoader.getInstance().displayImage(arrayList.get(position).ServiceImage, mViewHold.imgHead, optionsUser);

        // ServiceType 1 marks a topic as an instant video call (label 立即视频); any other value shows
        // the booking label 立即预约.
        if (arrayList.get(position).ServiceType == 1) {
            mViewHold.btnMake.setText("立即视频");
        } else {
            mViewHold.btnMake.setText("立即预约");
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnMake) {
            // Example: tapping the button of row 3 whose topic has ServiceType 1 calls requstCall
            // with that topic's UserId as text, action 1 and its ServiceId.
            int postion = (Integer) v.getTag();
            if (arrayList.get(postion).ServiceType == 1) {
                requstCall(arrayList.get(postion).UserId + "", 1, arrayList.get(postion).ServiceId);
            } else {
                mOnServiceTopicLisener.postAdapterTopicBuyService(arrayList.get(postion));
            }
        }
    }

    public class ViewHold {
        public TextView txtTitle;
        public TextView txtMoney;
        public TextView txtBuyPerson;
        public ImageView imgHead;
        public TextView btnMake;
    }

    public interface onServiceTopicLisener {
        public void postAdapterTopicBuyService(Topic mTopic);
    }

    private DisplayImageOptions optionsUser = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
            .resetViewBeforeLoading(true).cacheOnDisc(true).build();

    /**
     * Posts the caller's id, the target user id and the action to the video live status endpoint;
     * serviceId is only sent when positive, so 0 leaves it out. The outcome is handled in the
     * listener below, not returned.
     */
    private void requstCall(final String toUserId, final int action, final int serviceId) {
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId + "");
        apiParams.with("toUserId", toUserId);
        apiParams.with("action", "" + action);
        if (serviceId > 0)
            apiParams.with("serviceId", "" + serviceId);

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onLoadingTotal(int op, int total) {
            }

            @Override
            public void onError(String tag) {
            }

            @Override
            public void onResponse(String response) {
                // A reply that parses into a ResponseError counts as a failure; null means the
                // call may proceed.
                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    Utility.showToast(TataApplication.getContext(), error.Message, Toast.LENGTH_LONG);
                    // Code 600 also opens a confirm dialog whose confirm button starts the pay
                    // screen by class name, so that class must exist in the app.
                    if (error.Code == 600) {
                        // 余额不足时提示去充值
                        Utility.showConfirmDialog(mActivity, mActivity.getResources()
                                        .getString(R.string.txt_dialog_pay_no_money_hide),
                                mActivity.getResources().getString(R.string.txt_dialog_pay_no_money_canfirm),
                                mActivity.getResources().getString(R.string.txt_dialog_pay_no_money_cancle),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClassName(mActivity, "com.dalrotia.tata.main.ui.PayActivity");
                                        mActivity.startActivity(intent);
                                    }
                                });
                    }
                } else {
                    // Starts the call screen as the caller: the extras carry both user ids as
                    // strings, ServiceId as an int and Call set to true.
                    if (mActivity != null) {
                        Intent intentCall = new Intent(mActivity, VideoCallStreamAcitivity.class);
                        intentCall.putExtra("UserId", TataApplication.getTicket().UserId + "");
                        intentCall.putExtra("ToUserId", toUserId + "");
                        intentCall.putExtra("ServiceId", serviceId);
                        intentCall.putExtra("Call", true);
                        mActivity.startActivity(intentCall);
                    }
                }
            }
        };
        RequestManager.addApplicationRequest(listener, "/api/payservice/video_live_status", apiParams);
    }
}
