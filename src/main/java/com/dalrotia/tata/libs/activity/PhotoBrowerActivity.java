package com.dalrotia.tata.libs.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.dalrotia.listener.ActivityListener;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.fragment.fragmentImage;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class PhotoBrowerActivity extends BaseAcitivity implements View.OnClickListener, ActivityListener {
    /**
     * Intent keys: the serialized Photo list and the zero-based start page.
     */
    public static final String BROWER_INTENT_PUT = "arrary_photo";
    public static final String BROWER_INTENT_POSTION = "postion";
    private ImageView btnDown;
    private LinearLayout BtnBack;
    ArrayList<Photo> photos;
    HackyViewPager viewPager;
    private TextView textView, teView_content, textView_title;
    private LinearLayout linearLayout_Bottom_text;
    /**
     * Read from the SingleFlag extra; when true, AcitvityFinsh closes this screen.
     */
    private Boolean TapSingleFlag = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        TapSingleFlag = getIntent().getBooleanExtra("SingleFlag", false);
        setContentView(R.layout.photo_brower);
        ArrayList<String> array = getIntent().getStringArrayListExtra("Array");
        int postion = getIntent().getIntExtra(BROWER_INTENT_POSTION, 0);
        // The Array extra of local paths takes precedence; the serialized list is read only when
        // it is absent.
        if (array == null) {
            photos = (ArrayList<Photo>) getIntent().getSerializableExtra(BROWER_INTENT_PUT);
            // drop the trailing placeholder entry
            if (!photos.isEmpty() && photos.get(photos.size() - 1).TypePhoto == 1) {
                photos.remove(photos.size() - 1);
            }
        } else {
            photos = new ArrayList<Photo>();
            for (int i = 0; i < array.size(); i++) {
                Photo mPhoto = new Photo();
                mPhoto.HdImage = "file://" + array.get(i);
                mPhoto.Thumb = "file://" + array.get(i);
                mPhoto.Url = "file://" + array.get(i);
                photos.add(mPhoto);
            }
        }
        viewPager = (HackyViewPager) findViewById(R.id.photo_brower_jazzy_pager);
        textView = (TextView) findViewById(R.id.brower_count_text);
        btnDown = (ImageView) findViewById(R.id.btnDown);
        btnDown.setOnClickListener(this);
        BtnBack = (LinearLayout) findViewById(R.id.btnBack);
        BtnBack.setOnClickListener(this);
        linearLayout_Bottom_text = (LinearLayout) findViewById(R.id.photo_brower_layout);
        textView_title = (TextView) findViewById(R.id.photo_brower_textview_title);
        teView_content = (TextView) findViewById(R.id.photo_brower_photo_textview_title_content);

        // The counter is one-based: start position 0 of 3 photos shows "1 / 3".
        textView.setText(postion + 1 + " / " + photos.size());
        // Leaves a 30-pixel gap between pages.
        viewPager.setPageMargin(30);
        viewPager.setAdapter(new fragmentadapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(postion);
        // The page listener is attached only below, so the start page's panel must be filled here.
        // Pubtime is turned into a Date as epoch milliseconds.
        if (photos != null && photos.size() > postion && photos.get(postion).Intro != null && photos.get(postion).Intro.length() > 0) {
            textView_title.setText(StringUtils
                    .formatDateTime(new Date(photos.get(postion).Pubtime), "MM-dd HH:mm"));
            teView_content.setText(photos.get(postion).Intro);
            linearLayout_Bottom_text.setVisibility(View.VISIBLE);
        } else {
            linearLayout_Bottom_text.setVisibility(View.GONE);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                textView.setText(arg0 + 1 + " / " + photos.size());
                if (photos.get(arg0).Intro != null && photos.get(arg0).Intro.length() > 0) {
                    textView_title.setText(StringUtils
                            .formatDateTime(new Date(photos.get(arg0).Pubtime), "MM-dd HH:mm"));
                    teView_content.setText(photos.get(arg0).Intro);
                    linearLayout_Bottom_text.setVisibility(View.VISIBLE);
                } else {
                    linearLayout_Bottom_text.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Returns the external storage root only when it is mounted and writable, otherwise null.
     */
    public static String getExternalStoragePath() {
        // 获取SdCard状态
        String state = android.os.Environment.getExternalStorageState();
        // 判断SdCard是否存在并且是可用的
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            if (android.os.Environment.getExternalStorageDirectory().canWrite()) {
                return android.os.Environment.getExternalStorageDirectory().getPath();
            }
        }
        return null;
    }

    /**
     * Queues mUrl with the system DownloadManager over mobile or Wi-Fi but not while roaming, with
     * a visible notification.
     */
    private void notifiDownloder(String mUrl) {
        Uri uri = Uri.parse(mUrl);
        DownloadManager downloadManager = null;
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 设置下载网络类型
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // 设置是否允许漫游
        request.setAllowedOverRoaming(false);
        // 获取mimeString
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type is guessed from the URL's file extension and can be null when the
        // extension is missing or unknown.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mUrl));
        request.setMimeType(mimeString);
        // 设置是否在状态栏显示
        request.setShowRunningNotification(true);
        // 是否可以在UI里显示
        request.setVisibleInDownloadsUi(true);
        // The folder under Pictures is created only when external storage is mounted and writable.
        if (getExternalStoragePath() != null) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/tataDownload/HdImg");
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        // The current time is mixed into the MD5 file name, so downloading the same image twice
        // makes two files. The notification title hashes the URL alone and stays the same.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/tataDownload/HdImg/" + new Md5FileNameGenerator().generate(mUrl + System.currentTimeMillis()) + ".jpg");
        request.setTitle(new Md5FileNameGenerator().generate(mUrl));

        // 将下载请求放入队列
        downloadManager.enqueue(request);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.btnDown) {
            System.out.println(photos.get(viewPager.getCurrentItem()).HdImage);
            if (photos.get(viewPager.getCurrentItem()).HdImage.contains("http://") || photos.get(viewPager.getCurrentItem()).HdImage.contains("https://")) {
                notifiDownloder(photos.get(viewPager.getCurrentItem()).HdImage);
            } else {
                Utility.showToast(getApplicationContext(), "图片已存在本地", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void AcitvityFinsh() {
        if (TapSingleFlag == true) {
            finish();
        }
    }

    @Override
    public void GoneVisivitly() {

    }

    @Override
    public void PhotoVisivitly() {

        // Taps on photos without an intro change nothing, matching the page-change logic that
        // hides the panel for them.
        if (photos.get(viewPager.getCurrentItem()).Intro != null && photos.get(viewPager.getCurrentItem()).Intro.length() > 0) {
            if (linearLayout_Bottom_text.getVisibility() == View.VISIBLE) {
                linearLayout_Bottom_text.setVisibility(View.GONE);
            } else {
                linearLayout_Bottom_text.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pages away from the current one are destroyed and rebuilt on demand. Each page's fragment
     * gets that photo's Url under the bundle key "url".
     */
    public class fragmentadapter extends FragmentStatePagerAdapter {
        public fragmentadapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {

            fragmentImage fargment = new fragmentImage();
            Bundle bundle = new Bundle();
            bundle.putString("url", photos.get(arg0).Url);
            fargment.setArguments(bundle);

            return fargment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((Fragment) object).getView());
            getSupportFragmentManager().beginTransaction().remove((Fragment) object);
            super.destroyItem(container, position, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // String objects are matched through the view's tag; otherwise a view belongs to a
            // page when it is that fragment's root view.
            if (object instanceof String) {
                return view.getTag().toString().equals(object.toString());
            } else {
                return view.equals(((Fragment) object).getView());
            }
        }

        @Override
        public int getCount() {
            // Gives zero pages when no photo list was loaded.
            return photos != null ? photos.size() : 0;
        }
    }


}
