/*
 * Shows one pull-to-refresh list that merges money tasks from the app's own API with ad-wall app
 * entries from an ad service. loadData starts both requests at once. Each response replaces its
 * own list and calls bindList, which creates the AppAdapter over the two shared lists on first use
 * and afterwards only refreshes it. The adapter shows task rows first and ad rows after them, and
 * offers a download or run button based on the installed-package snapshot taken in onResume. It
 * also records the first show of each ad by name, and those records are saved to the database and
 * announced by broadcast when the fragment is destroyed.
 */
package com.dalrotia.tata.main.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.goddess.library.util.ApiUtils;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.entity.AdAction;
import com.dalrotia.tata.libs.entity.AdItem;
import com.dalrotia.tata.libs.entity.DeviceLog;
import com.dalrotia.tata.libs.entity.MoneyTask;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.fragment.BaseFragment;
import com.dalrotia.tata.libs.sqilte.DBAdAction;
import com.dalrotia.tata.libs.utils.NetworkUtil;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.AppDownloader;
import com.dalrotia.tata.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayFreeAppFragment extends BaseFragment {

    private LinearLayout pnlWaiting;
    private LinearLayout pnlEmpty;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;

    /**
     * Shared with AppAdapter by reference. loadTaskData clears and refills it, so rows update
     * without a new adapter.
     */
    private List<MoneyTask> taskList=new ArrayList<MoneyTask>();
    /**
     * Ad entries, shared with AppAdapter the same way. Their rows come after all task rows.
     */
    private List<AdItem> adList =new ArrayList<AdItem>();

    private AppAdapter adapter=null;
    /**
     * Snapshot of installed packages taken in onResume and read by hasInstalledPackage. Until the
     * first resume it is null, and every ad row then shows the download button.
     */
    private List<PackageInfo> pkgList;
    /**
     * First show action per ad Name, filled in getView and flushed in onDestroy. Because Name is
     * the key, two ads with the same name record only one show.
     */
    private Map<String, AdAction> adShowActions=new HashMap<String, AdAction>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_freeapp, container, false);
        initView(view);
        Utility.println("PayFreeAppFragment.onCreateView");
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView(View view)
    {
        pnlWaiting=(LinearLayout)view.findViewById(R.id.pnlWaiting);
        pnlEmpty=(LinearLayout)view.findViewById(R.id.pnlEmpty);
        pullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.main_refresh_list);
        // The list stays hidden behind pnlWaiting until bindList or an error handler makes it
        // visible.
        pullToRefreshListView.setVisibility(View.GONE);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
        pullToRefreshListView.onRefreshComplete();

        listView= pullToRefreshListView.getRefreshableView();
        listView.setFooterDividersEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Utility.println("PayFreeAppFragment.onActivityCreated");
        // With no adapter yet, this is a fresh start and both feeds are loaded. If an adapter
        // exists but the list has none, the view was rebuilt while this instance kept its data. In
        // that case the old adapter is reattached without a new request.
        if(adapter==null) {
            loadData();
        }
        else if(listView!=null && listView.getAdapter()==null){
            listView.setAdapter(adapter);
            pnlWaiting.setVisibility(View.GONE);
            pullToRefreshListView.setVisibility(View.VISIBLE);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Taken on every resume, so rows drawn afterwards reflect apps installed or removed while
        // the fragment was in the background.
        loadInstalledPackages();
    }

    private void loadInstalledPackages()
    {
        pkgList = this.getActivity().getPackageManager().getInstalledPackages(0);
    }

    /**
     * The two requests run independently. Whichever answers first creates the adapter in bindList,
     * and the other only triggers a refresh.
     */
    private void loadData(){
        this.loadTaskData();
        this.loadAppData();
    }

    private void loadTaskData(){
        Utility.println("PayFreeAppFragment.loadTaskData");
        ApiParams apiParams=new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        apiParams.with("channel", Utility.getChannel());
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The waiting panel is hidden on any response, before the body is checked.
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                ResponseError error = ResponseError.parseJson(response);
                if (null != error) {
                    Utility.showToast(getActivity().getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                } else {
                    // A body that does not start with [ after trimming is not a JSON array. It is
                    // reported as a network error, and the task list stays as it was.
                    if(!response.trim().startsWith("[")){
                        Utility.showToast(getActivity().getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    }
                    else{
                        List<MoneyTask> list=MoneyTask.parseJsonArray(response);
                        // A null parse result keeps the previous tasks, while an empty list clears
                        // them.
                        if(list!=null)
                        {
                            taskList.clear();
                            taskList.addAll(list);
                            bindList();
                        }
                    }
                }
            }
            @Override
            public void onLoadingTotal(int progress, int total) {
            }
            @Override
            public void onError(String error) {
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                // Errors still reveal the list, so any earlier rows and pull-to-refresh stay
                // usable.
                pullToRefreshListView.setVisibility(View.VISIBLE);
                Utility.showToast(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/log/get_moneytask_list", apiParams);
    }

    private void loadAppData(){
        Utility.println("PayFreeAppFragment.loadAppData");
        TataApplication.getAppSetting();
        //设备信息
        DeviceLog device = AppSetting.getDevice(this.getActivity().getWindowManager().getDefaultDisplay().getWidth(), this.getActivity().getWindowManager().getDefaultDisplay().getHeight());
        ApiParams apiParams=new ApiParams();
        apiParams.with("appkey","APP_KEY_PLACEHOLDER");
        apiParams.with("device",device.toJson());
        ApiUtils.packagingAdArgument(apiParams);

        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                ResponseError error = ResponseError.parseJson(response);
                if (null != error) {
                    Utility.showToast(getActivity().getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                } else {
                    if(!response.trim().startsWith("[")){
                        Utility.showToast(getActivity().getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    }
                    else{
                        // Parsed the same way as the task feed: a null result keeps the previous
                        // ads, and an empty list clears them.
                        List<AdItem> list=AdItem.parseJsonArray(response);
                        if(list!=null)
                        {
                            adList.clear();
                            adList.addAll(list);
                            bindList();
                        }
                    }
                }
            }
            @Override
            public void onLoadingTotal(int progress, int total) {
            }
            @Override
            public void onError(String error) {
                // Mirrors the task error path, so a failure in either feed shows the list with
                // whatever rows are already loaded.
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                pullToRefreshListView.setVisibility(View.VISIBLE);
                Utility.showToast(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "https://ad.example/?json=get_ad_wall_list", apiParams);
    }

    /**
     * Called after either feed arrives. The adapter is built once over the shared lists. Later
     * calls only notify, because the adapter already sees the replaced contents. The empty panel
     * is hidden here even when both lists are empty.
     */
    private void bindList(){
        pnlWaiting.setVisibility(View.GONE);
        pullToRefreshListView.setVisibility(View.VISIBLE);
        pnlEmpty.setVisibility(View.GONE);
        if(adapter==null) {
            adapter=new AppAdapter(adList,taskList);
            listView.setAdapter(adapter);
        }
        else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy(){
        // Show actions are saved only if at least one ad row was drawn. The AD_ACTIONS broadcast
        // follows the database write.
        if(adShowActions.size()>0){
            DBAdAction db=new DBAdAction(getActivity());
            db.saveList(adShowActions.values());
            getActivity().sendBroadcast(new Intent("com.dalrotia.intent.action.AD_ACTIONS"));
        }
        super.onDestroy();
    }

    /**
     * Adapter over two lists, with tasks first and then ads. It also handles the download and run
     * buttons itself, reading the AdItem that getView stores in each button's tag.
     */
    protected class AppAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Taken from the activity when the adapter is built, so the adapter has to be created
         * while the fragment is attached.
         */
        private LayoutInflater inflater = getActivity().getLayoutInflater();
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private List<AdItem> appList;
        private List<MoneyTask> taskList;

        public AppAdapter(List<AdItem> list,List<MoneyTask> taskList) {
            appList = list;
            this.taskList=taskList;
        }

        /**
         * Total rows are tasks plus ads, each list counted only when it exists. For example, 3
         * tasks and 5 ads give 8 rows.
         */
        @Override
        public int getCount() {
            int n=0;
            if(this.taskList!=null){
                n+=this.taskList.size();
            }
            if(this.appList!=null)
            {
                n+=this.appList.size();
            }
            return n;
        }

        @Override
        public Object getItem(int position) {
            if(position<this.getCount()){
                // Positions below the task count map to tasks, and the rest map to ads offset by
                // that count. With 3 tasks, position 4 is ad index 1.
                return position < this.taskList.size() ? this.taskList.get(position) : this.appList.get(position - this.taskList.size());
            }
            else{
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make ListView recycle task rows and ad rows separately, so a
            // convertView always matches the layout chosen by getItemViewType.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is an ad row and type 0 a task row, split at the task count.
            if(position >= this.taskList.size()){
                return 1;
            }
            else{
                return 0;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=convertView;
            switch (getItemViewType(position)){
                case 1:
                    final AdItem app = (AdItem) this.getItem(position);
                    if (convertView == null) {
                        view = inflater.inflate(R.layout.item_appwall, null);
                        AppViewHolder holder = new AppViewHolder();
                        holder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                        holder.labName = (TextView) view.findViewById(R.id.labName);
                        holder.labIntro = (TextView) view.findViewById(R.id.labIntro);
                        holder.labSize = (TextView) view.findViewById(R.id.labSize);
                        holder.labMoney = (TextView) view.findViewById(R.id.labMoney);
                        holder.btnDownload = (Button) view.findViewById(R.id.btnDownload);
                        // Listeners are set once per inflated row. The current AdItem is swapped
                        // into the button tags on each bind below.
                        holder.btnDownload.setOnClickListener(this);
                        holder.btnRun = (Button) view.findViewById(R.id.btnRun);
                        holder.btnRun.setOnClickListener(this);
                        view.setTag(holder);
                    } else {
                        view = convertView;
                    }
                    AppViewHolder holder = (AppViewHolder) view.getTag();
                    holder.labName.setText(app.Name);
                    holder.labSize.setText(StringUtils.formatFileSize(app.Size.longValue()));
                    holder.labIntro.setText(app.Intro);
                    holder.labMoney.setText(getString(R.string.freeapp_get_money, app.Score));
                    if (app.Icon != null) {
                        // Clearing first stops a recycled row from showing the previous ad's icon
                        // while the new one loads.
                        holder.imgIcon.setImageDrawable(null);
                        imageLoader.displayImage(app.Icon, holder.imgIcon,
                                TataApplication.getAppSetting().userIconOptions,
                                TataApplication.getAppSetting().imageLoadingListener);
                    } else {
                        holder.imgIcon.setImageDrawable(null);
                    }
                    // Both buttons are hidden and then one is shown, since a recycled row may
                    // still carry the other state.
                    holder.btnDownload.setVisibility(View.GONE);
                    holder.btnRun.setVisibility(View.GONE);
                    // Installed apps get the run button and others the download button. The tag
                    // carries the item to onClick.
                    if(hasInstalledPackage(app.Package)){
                        holder.btnRun.setVisibility(View.VISIBLE);
                        holder.btnRun.setTag(app);
                    }
                    else{
                        holder.btnDownload.setVisibility(View.VISIBLE);
                        holder.btnDownload.setTag(app);
                    }

                    // A show record is created only the first time an ad Name is drawn, stamped
                    // with that time. Scrolling back to the row adds nothing.
                    if(!adShowActions.containsKey(app.Name)){
                        AdAction adAction=new AdAction();
                        adAction.AdId=app.AdId;
                        adAction.AdAction="show";
                        adAction.Created= System.currentTimeMillis();
                        adShowActions.put(app.Name, adAction);
                    }
                    break;
                case 0:
                    final MoneyTask t=(MoneyTask)this.getItem(position);
                    // Unlike the ad branch, the holder is read from the tag only for recycled
                    // rows, since new rows already have it in hand.
                    TaskViewHolder taskholder;
                    if (convertView == null) {
                        view = inflater.inflate(R.layout.item_daytask, null);
                        taskholder = new TaskViewHolder();
                        taskholder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                        taskholder.labName = (TextView) view.findViewById(R.id.labName);
                        taskholder.labStatus = (TextView) view.findViewById(R.id.labStatus);
                        taskholder.pnlBottom=view.findViewById(R.id.pnlBottom);
                        view.setTag(taskholder);
                    } else {
                        view = convertView;
                        taskholder = (TaskViewHolder)view.getTag();
                    }
                    taskholder.labName.setText(t.TaskName);
                    // A ResultCode of zero or below shows the server message together with the
                    // icon. A positive code shows a fixed status text and hides the icon.
                    if(t.ResultCode.intValue()<=0){
                        taskholder.labStatus.setText(t.ResultMessage);
                        taskholder.imgIcon.setVisibility(View.VISIBLE);
                    }
                    else{
                        taskholder.imgIcon.setVisibility(View.GONE);
                        taskholder.labStatus.setText("已完成");
                    }
                    // The bottom panel appears only on the last task row, marking the end of the
                    // tasks before the ads. With 3 tasks it shows at position 2.
                    if(position==this.taskList.size()-1){
                        taskholder.pnlBottom.setVisibility(View.VISIBLE);
                    }
                    else{
                        taskholder.pnlBottom.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            return view;
        }

        /**
         * Case-insensitive search through the resume snapshot. Returns false for a null or empty
         * name, or when pkgList is not loaded yet.
         */
        private boolean hasInstalledPackage(String packageName){
            if(pkgList!=null && packageName!=null && packageName.length()>0){
                for (int i = 0; i < pkgList.size(); i++) {
                    PackageInfo pi = pkgList.get(i);
                    if (pi.packageName.equalsIgnoreCase(packageName))
                        return true;
                }
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.btnDownload) {
                // On Wi-Fi the download starts at once. On any other network the user must confirm
                // first, and the confirm callback calls the same downloadAd.
                if (NetworkUtil.usingWifi(getActivity())) {
                    final AdItem app = (AdItem) v.getTag();
                    Utility.println("btnDownload app.Name=" + app.Name);
                    this.downloadAd(app);
                } else {
                    //不是wifi就提示
                    final AdItem app = (AdItem) v.getTag();
                    Utility.showConfirmDialog(getActivity(), getString(R.string.game_2g_prompt), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadAd(app);
                        }
                    });
                }
            }
            else if(v.getId()==R.id.btnRun){
                AdItem app = (AdItem)v.getTag();
                String pkgName=app.Package;
                // A null or empty package name does nothing: no launch and no toast.
                if(pkgName!=null && pkgName.length()>0){
                    try{
                        PackageManager pm =  getActivity().getPackageManager();
                        Intent intent = new Intent();
                        // getLaunchIntentForPackage returns null when the package has no
                        // launchable activity. That case gets the same not-found toast as an
                        // exception.
                        intent = pm.getLaunchIntentForPackage(pkgName);
                        if(intent==null){
                            Utility.showToast(getActivity().getApplicationContext(), R.string.game_app_notfound, Toast.LENGTH_SHORT);
                        }
                        else{
                            startActivity(intent);
                            Utility.showToast(getActivity().getApplicationContext(), R.string.game_torun_app, Toast.LENGTH_SHORT);
                        }
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                        Utility.showToast(getActivity().getApplicationContext(), R.string.game_app_notfound, Toast.LENGTH_SHORT);
                    }
                }

            }
        }

        private void downloadAd(AdItem app){
            // Url and Name are trimmed before they are passed to the downloader, together with the
            // icon, ad id and package.
            AppDownloader myappdownloader = new AppDownloader(getActivity().getApplicationContext(), app.Url.trim(), app.Name.trim(), app.Icon, app.AdId, app.Package);
            myappdownloader.download();

            //广告点击
            Intent intent=new Intent("com.dalrotia.intent.action.AD_ACTION");
            // After the download starts, a hit action for the ad is broadcast. This is separate
            // from the show records kept in adShowActions.
            intent.putExtra("AdId", app.AdId);
            intent.putExtra("Action","hit");
            getActivity().sendBroadcast(intent);
        }

        /**
         * Views of an ad row, stored in the row's tag so recycled rows skip findViewById.
         */
        private class AppViewHolder {
            ImageView imgIcon;
            TextView labName;
            TextView labIntro;
            TextView labSize;
            TextView labMoney;
            Button btnDownload;
            Button btnRun;
        }

        /**
         * Views of a task row. pnlBottom is toggled per position, not per item.
         */
        private class TaskViewHolder{
            ImageView imgIcon;
            TextView labName;
            TextView labStatus;
            View pnlBottom;
        }
    }

}
