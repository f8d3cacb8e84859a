package com.dalrotia.tata.main.ui;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.main.R;
import java.util.ArrayList;

/**
 * Hosts the user edit screen; the adapter below lays out the user's own photos four to a row.
 */
public class UserEditActivity extends BaseAcitivity implements View.OnClickListener {

    private ArrayList<Photo> MyPhotoArray = new ArrayList<Photo>();  //本人图片收藏
    private int MyPhotoStatus = 0;  //0为正加载，１为上次加载失败，2为加载完成并为跳页成功，３为没有更多了

    /**
     * These four values are the only states MyPhotoStatus is compared against when the footer is
     * bound.
     */
    private int PHOTO_LODING = 0;
    private int PHOTO_ERROR = 1;
    private int PHOTO_FINSH = 2;
    private int PHOTO_END = 3;

    private int Height4_4 = 0;//4:4页面下的图片高度

    // 用户信息界面适配器
    class UserEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private DisplayImageOptions optionsPhoto;

        // 绑定本人相册信息
        protected void bindMyPhotoHolder(PhotoMyHolder viewHolder, int position) {

            // 获取当前索引对应的条目
            int item = getMyPhotoItem(position);
            // Row 1 shows the title, the add button in slot 1 and photos 0 to 2 in slots 2 to 4.
            // Each later row shows four photos, so row n starts at index 4n - 5. For example, row
            // 2 holds indices 3 to 6 and row 3 holds 7 to 10. An empty slot keeps its itemPosition
            // at 0, but that value is not used because its tag is set to null.
            Photo mPhoto1 = null;
            Photo mPhoto2 = null;
            Photo mPhoto3 = null;
            Photo mPhoto4 = null;
            int itemPosition01 = 0;
            int itemPosition02 = 0;
            int itemPosition03 = 0;
            int itemPosition04 = 0;
            // Every cell is set to the same height on each bind, so a recycled holder always gets
            // Height4_4.
            viewHolder.reLayout01.getLayoutParams().height = Height4_4;
            viewHolder.reLayout02.getLayoutParams().height = Height4_4;
            viewHolder.reLayout03.getLayoutParams().height = Height4_4;
            viewHolder.reLayout04.getLayoutParams().height = Height4_4;
            // 判断是否展示更多界面
            if (item == getMyPhotoItemCount() + 1) {
                viewHolder.viewBottom.setVisibility(View.VISIBLE);
                viewHolder.viewLine.setVisibility(View.VISIBLE);
                viewHolder.layMore.setVisibility(View.VISIBLE);
                viewHolder.proWheel.setVisibility(View.VISIBLE);
                // 根据加载状态显示不同的提示
                if (MyPhotoStatus == PHOTO_ERROR) {
                    viewHolder.txtMore.setText("\u52a0\u8f7d\u9519\u8bef");
                    viewHolder.proWheel.setVisibility(View.GONE);
                } else if (MyPhotoStatus == PHOTO_LODING) {
                    viewHolder.txtMore.setText("\u6b63\u5728\u52a0\u8f7d\u4e2d");
                    viewHolder.proWheel.setVisibility(View.VISIBLE);
                } else if (MyPhotoStatus == PHOTO_FINSH) {
                    viewHolder.proWheel.setVisibility(View.GONE);
                    viewHolder.txtMore.setText("\u52a0\u8f7d\u66f4\u591a");
                } else if (MyPhotoStatus == PHOTO_END) {
                    viewHolder.proWheel.setVisibility(View.GONE);
                    viewHolder.txtMore.setText("\u6ca1\u6709\u66f4\u591a\u4e86");
                }
                // With fewer than 19 photos the footer text is hidden, whatever the status.
                if (MyPhotoArray.size() < 19) {
                    viewHolder.txtMore.setVisibility(View.GONE);
                }

            } else {
                viewHolder.viewBottom.setVisibility(View.GONE);
                viewHolder.viewLine.setVisibility(View.GONE);
                viewHolder.layMore.setVisibility(View.GONE);
            }
            //判断是否为第一行，第一行为相册标题
            if (item == 1) {
                viewHolder.txtTitle.setVisibility(View.VISIBLE);
                // The title shows the total photo count, including photos shown on later rows.
                viewHolder.txtTitle.setText(String.format(getString(R.string.txt_my_photo_title), MyPhotoArray.size()));
                if (MyPhotoArray != null && MyPhotoArray.size() > 0) {
                    itemPosition02 = 0;
                    mPhoto2 = MyPhotoArray.get(0);
                }
                if (MyPhotoArray != null && MyPhotoArray.size() > 1) {
                    itemPosition03 = 1;
                    mPhoto3 = MyPhotoArray.get(1);
                }
                if (MyPhotoArray != null && MyPhotoArray.size() > 2) {
                    itemPosition04 = 2;
                    mPhoto4 = MyPhotoArray.get(2);
                }
            } else {
                viewHolder.txtTitle.setVisibility(View.GONE);
                // size counts the photos beyond the three in row 1. Each check below keeps the
                // index under MyPhotoArray.size(). For example, with 5 photos size is 2, so row 2
                // fills slots 1 and 2 with indices 3 and 4 and leaves slots 3 and 4 empty.
                int size = (int) MyPhotoArray.size() - 3;
                if (size > (item - 1) * 4 - 4) {
                    itemPosition01 = (item - 1) * 4 - 4 + 3;
                    mPhoto1 = MyPhotoArray.get(itemPosition01);
                }
                if (size > (item - 1) * 4 - 3) {
                    itemPosition02 = (item - 1) * 4 - 3 + 3;
                    mPhoto2 = MyPhotoArray.get(itemPosition02);
                }
                if (size > (item - 1) * 4 - 2) {
                    itemPosition03 = (item - 1) * 4 - 2 + 3;
                    mPhoto3 = MyPhotoArray.get(itemPosition03);
                }
                if (size > (item - 1) * 4 - 1) {
                    itemPosition04 = (item - 1) * 4 - 1 + 3;
                    mPhoto4 = MyPhotoArray.get(itemPosition04);
                }
            }

            // 绑定第一张图片信息
            if (item != 1 && mPhoto1 != null) {
                viewHolder.btnPhotoPlus01.setVisibility(View.INVISIBLE);
                viewHolder.btnPhoto01.setVisibility(View.VISIBLE);
                // SendStatus 0 shows the plain thumbnail. Status 1 adds the mask and the error
                // icon. Status 2 adds the mask and a progress bar set from Progress.
                if (mPhoto1.SendStatus == 0) {
                    viewHolder.ProLoder01.setVisibility(View.GONE);
                    viewHolder.imgMask01.setVisibility(View.GONE);
                    viewHolder.imgErro01.setVisibility(View.GONE);
                } else if (mPhoto1.SendStatus == 1) {
                    viewHolder.ProLoder01.setVisibility(View.GONE);
                    viewHolder.imgMask01.setVisibility(View.VISIBLE);
                    viewHolder.imgErro01.setVisibility(View.VISIBLE);
                } else if (mPhoto1.SendStatus == 2) {
                    viewHolder.ProLoder01.setVisibility(View.VISIBLE);
                    viewHolder.imgErro01.setVisibility(View.GONE);
                    viewHolder.imgMask01.setVisibility(View.VISIBLE);
                    viewHolder.ProLoder01.setProgress(mPhoto1.Progress);
                }
                // The tag carries the photo's index in MyPhotoArray; empty slots get a null tag
                // instead.
                viewHolder.btnPhoto01.setTag(itemPosition01);
                ImageLoader.getInstance().displayImage(mPhoto1.Thumb, viewHolder.btnPhoto01, optionsPhoto);
            } else {
                viewHolder.btnPhoto01.setTag(null);
                // In row 1, slot 1 is turned into the visible add button and its photo view is
                // hidden.
                if (item == 1) {
                    viewHolder.ProLoder01.setVisibility(View.GONE);
                    viewHolder.imgErro01.setVisibility(View.GONE);
                    viewHolder.imgMask01.setVisibility(View.GONE);
                    viewHolder.btnPhoto01.setVisibility(View.INVISIBLE);
                    viewHolder.btnPhotoPlus01.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ProLoder01.setVisibility(View.GONE);
                    viewHolder.imgErro01.setVisibility(View.GONE);
                    viewHolder.imgMask01.setVisibility(View.GONE);
                }
            }
            // 绑定第二张图片信息
            if (mPhoto2 != null) {
                viewHolder.btnPhotoPlus02.setVisibility(View.INVISIBLE);
                viewHolder.btnPhoto02.setVisibility(View.VISIBLE);
                if (mPhoto2.SendStatus == 0) {
                    viewHolder.ProLoder02.setVisibility(View.GONE);
                    viewHolder.imgErro02.setVisibility(View.GONE);
                    viewHolder.imgMask02.setVisibility(View.GONE);
                } else if (mPhoto2.SendStatus == 1) {
                    viewHolder.ProLoder02.setVisibility(View.GONE);
                    viewHolder.imgMask02.setVisibility(View.VISIBLE);
                    viewHolder.imgErro02.setVisibility(View.VISIBLE);
                } else if (mPhoto2.SendStatus == 2) {
                    viewHolder.ProLoder02.setVisibility(View.VISIBLE);
                    viewHolder.imgErro02.setVisibility(View.GONE);
                    viewHolder.imgMask02.setVisibility(View.VISIBLE);
                    viewHolder.ProLoder02.setProgress(mPhoto2.Progress);
                }
                viewHolder.btnPhoto02.setTag(itemPosition02);
                ImageLoader.getInstance().displayImage(mPhoto2.Thumb, viewHolder.btnPhoto02, optionsPhoto);
            } else {
                viewHolder.btnPhoto02.setTag(null);
                // An empty slot is made INVISIBLE rather than GONE, so it keeps its space in the
                // row. Its add button is hidden as well.
                viewHolder.btnPhoto02.setVisibility(View.INVISIBLE);
                viewHolder.ProLoder02.setVisibility(View.GONE);
                viewHolder.imgErro02.setVisibility(View.GONE);
                viewHolder.imgMask02.setVisibility(View.GONE);
                viewHolder.btnPhotoPlus02.setVisibility(View.INVISIBLE);
            }
            // 绑定第三张图片信息
            if (mPhoto3 != null) {
                viewHolder.btnPhotoPlus03.setVisibility(View.INVISIBLE);
                viewHolder.btnPhoto03.setVisibility(View.VISIBLE);
                if (mPhoto3.SendStatus == 0) {
                    viewHolder.ProLoder03.setVisibility(View.GONE);
                    viewHolder.imgErro03.setVisibility(View.GONE);
                    viewHolder.imgMask03.setVisibility(View.GONE);
                } else if (mPhoto3.SendStatus == 1) {

                    viewHolder.imgErro03.setVisibility(View.VISIBLE);
                    viewHolder.ProLoder03.setVisibility(View.GONE);
                    viewHolder.imgMask03.setVisibility(View.VISIBLE);
                } else if (mPhoto3.SendStatus == 2) {
                    viewHolder.ProLoder03.setVisibility(View.VISIBLE);
                    viewHolder.imgErro03.setVisibility(View.GONE);
                    viewHolder.imgMask03.setVisibility(View.VISIBLE);
                    viewHolder.ProLoder03.setProgress(mPhoto3.Progress);
                }
                viewHolder.btnPhoto03.setTag(itemPosition03);
                ImageLoader.getInstance().displayImage(mPhoto3.Thumb, viewHolder.btnPhoto03, optionsPhoto);
            } else {
                viewHolder.btnPhoto03.setTag(null);
                viewHolder.ProLoder03.setVisibility(View.GONE);
                viewHolder.imgErro03.setVisibility(View.GONE);
                viewHolder.imgMask03.setVisibility(View.GONE);
                viewHolder.btnPhoto03.setVisibility(View.INVISIBLE);
                viewHolder.btnPhotoPlus03.setVisibility(View.INVISIBLE);
            }
            // 绑定第四张图片信息
            if (mPhoto4 != null) {
                viewHolder.btnPhotoPlus04.setVisibility(View.INVISIBLE);
                viewHolder.btnPhoto04.setVisibility(View.VISIBLE);
                if (mPhoto4.SendStatus == 0) {
                    viewHolder.ProLoder04.setVisibility(View.GONE);
                    viewHolder.imgErro04.setVisibility(View.GONE);
                    viewHolder.imgMask04.setVisibility(View.GONE);
                } else if (mPhoto4.SendStatus == 1) {
                    viewHolder.ProLoder04.setVisibility(View.GONE);
                    viewHolder.imgMask04.setVisibility(View.VISIBLE);
                    viewHolder.imgErro04.setVisibility(View.VISIBLE);
                } else if (mPhoto4.SendStatus == 2) {
                    viewHolder.ProLoder04.setVisibility(View.VISIBLE);
                    viewHolder.imgErro04.setVisibility(View.GONE);
                    viewHolder.imgMask04.setVisibility(View.VISIBLE);
                    viewHolder.ProLoder04.setProgress(mPhoto4.Progress);
                }
                viewHolder.btnPhoto04.setTag(itemPosition04);
                ImageLoader.getInstance().displayImage(mPhoto4.Thumb, viewHolder.btnPhoto04, optionsPhoto);
            } else {
                viewHolder.btnPhoto04.setTag(null);
                viewHolder.ProLoder04.setVisibility(View.GONE);
                viewHolder.imgErro04.setVisibility(View.GONE);
                viewHolder.imgMask04.setVisibility(View.GONE);
                viewHolder.btnPhotoPlus04.setVisibility(View.INVISIBLE);
                viewHolder.btnPhoto04.setVisibility(View.INVISIBLE);
            }
        }

    }

}
