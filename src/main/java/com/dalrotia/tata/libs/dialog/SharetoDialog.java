/*
 * Shows a share sheet whose four text labels come from a share scheme string in the app settings,
 * and whose buttons hand sharing to the Umeng social controller passed in. Which scheme is used
 * depends on the ticket's agent rating or an app-wide agent flag. Each button either posts a share
 * to one platform or, for the "more" button, opens a web page in another activity. Every click
 * then closes the dialog.
 */
package com.dalrotia.tata.libs.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SharetoDialog extends BaseDialog implements View.OnClickListener {

    private Context context = null;
    private UMSocialService mController;

    public SharetoDialog(Context context, UMSocialService mController) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.mController = mController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lib_dialog_shareto);

        TextView labTitle = (TextView) findViewById(R.id.labTitle);
        TextView labSubTitle = (TextView) findViewById(R.id.labSubTitle);
        TextView labContent = (TextView) findViewById(R.id.labContent);
        TextView labNote = (TextView) findViewById(R.id.labNote);

        String shareScheme;
        //0 未开通 1开通
        if ( (TataApplication.getTicket().AgentRating > 0) || (TataApplication.getAppSetting().isOpenAgent())) {
            //已开通
            shareScheme = TataApplication.getAppSetting().getShareSchemeAgent1();
        } else {
            //未开通
            shareScheme = TataApplication.getAppSetting().getShareSchemeAgent0();
        }

        //取出shareScheme中所有大括号内的值，依次赋给4个Label
        Pattern p = Pattern.compile("\\{(.*?)\\}", Pattern.DOTALL);
        // The lazy group with DOTALL takes the text inside each brace pair, even across line
        // breaks. For example, "{Title}{Sub}{}{Note}" yields four items, the third of them empty.
        Matcher m = p.matcher(shareScheme);
        List<String> texts = new ArrayList<String>();
        while(m.find()) {
            texts.add(m.group(1));
        }
        // The labels are set only when exactly four groups are found. Any other count leaves the
        // layout's default texts in place.
        if(texts.size() == 4) {
            labTitle.setText(texts.get(0));
            labSubTitle.setText(texts.get(1));
            labContent.setText(texts.get(2));
            // An empty or whitespace-only content group hides that label with GONE, so it takes no
            // space, as with the third item in the example above.
            if(labContent.getText().toString().trim().length() <= 0){
                labContent.setVisibility(View.GONE);
            }
            labNote.setText(texts.get(3));
        }

        findViewById(R.id.btnWeiXin).setOnClickListener(this);
        findViewById(R.id.btnWXCircle).setOnClickListener(this);
        findViewById(R.id.btnQQ).setOnClickListener(this);
        findViewById(R.id.btnQZone).setOnClickListener(this);
        findViewById(R.id.btnWeibo).setOnClickListener(this);
        findViewById(R.id.btnTXWeibo).setOnClickListener(this);
        findViewById(R.id.btnYiXin).setOnClickListener(this);
        findViewById(R.id.btnYXCircle).setOnClickListener(this);
        findViewById(R.id.btnMore).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnWeiXin) {
            mController.postShare(context, SHARE_MEDIA.WEIXIN, null);
        } else if (v.getId() == R.id.btnWXCircle) {
            mController.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, null);
        } else if (v.getId() == R.id.btnQQ) {
            mController.postShare(context, SHARE_MEDIA.QQ, null);
        } else if (v.getId() == R.id.btnQZone) {
            mController.postShare(context, SHARE_MEDIA.QZONE, null);
        } else if (v.getId() == R.id.btnWeibo) {
            mController.postShare(context, SHARE_MEDIA.SINA, null);
        } else if (v.getId() == R.id.btnTXWeibo) {
            mController.postShare(context, SHARE_MEDIA.TENCENT, null);
        } else if (v.getId() == R.id.btnYiXin) {
            mController.postShare(context, SHARE_MEDIA.YIXIN, null);
        } else if (v.getId() == R.id.btnYXCircle) {
            mController.postShare(context, SHARE_MEDIA.YIXIN_CIRCLE, null);
        } else if (v.getId() == R.id.btnMore) {
            // The page URL comes from an online config parameter. A null value, or one of five
            // characters or fewer, counts as missing and is replaced by the built-in default.
            String strUrl = MobclickAgent.getConfigParams(context, "MoneyWayPage");
            if (strUrl == null || strUrl.length() <= 5) {
                strUrl = "http://www.app.example/more-money-way.html";//动态参数，如果没有取到参数，则给一个默认值
            }

            // The page opens through an implicit intent action with the URL in the "Url" extra.
            // Some activity must declare that action, or startActivity throws
            // ActivityNotFoundException.
            Intent intent = new Intent("com.dalrotia.tata.web");
            intent.putExtra("Url", strUrl);
            context.startActivity(intent);
        }
        this.dismiss();
    }


}
