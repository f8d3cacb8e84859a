package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.activity.PhotoBrowerActivity;
import com.dalrotia.tata.libs.adapter.ParallaxRecyclerAdapter;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;
import com.dalrotia.tata.main.R;
import java.util.ArrayList;

public class UserShowActivity extends BaseAcitivity implements View.OnClickListener {
    private int                  userId           = 0;
    private UserInfo             userInfo         = new UserInfo();
    private ArrayList<Photo> MyPhotoArray = new ArrayList<Photo>();
    private ArrayList<Photo> VipPhotoArray = new ArrayList<Photo>();
    /**
     * Both statuses start at 0, which equals PHOTO_LODING, so layMore taps do nothing until a load
     * result changes the status.
     */
    private int MyPhotoStatus = 0;
    private int VipPhotoStatus = 0;
    /**
     * These are the footer states shared by both lists.
     */
    private int PHOTO_LODING = 0;
    private int PHOTO_ERROR = 1;
    private int PHOTO_FINSH = 2;
    private int PHOTO_END = 3;
    private int Height4_4 = 0;
    /**
     * This builds the album rows for the parallax list. Each row shows four photo tiles, with a
     * title on the first row and a load-more footer on the last.
     */
    class UserAdapter implements View.OnClickListener, ParallaxRecyclerAdapter.RecyclerAdapterMethods {

        /**
         * VIP相册Holder
         */
        protected class PhotoVipHolder extends PhotoMyHolder {


            /**
             * This reuses the parent's view lookup and listener wiring. Only the tap handling
             * differs, adding the VIP gate and using category 3 with VipPhotoArray.
             */
            public PhotoVipHolder(View itemView) {
                super(itemView);

            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.layMore) {
                    if (VipPhotoStatus == PHOTO_FINSH || VipPhotoStatus == PHOTO_ERROR) {
                        // The status is set to loading before the request so that further taps are
                        // ignored until a result moves it back to PHOTO_FINSH or PHOTO_ERROR. A
                        // tap in PHOTO_LODING or PHOTO_END never sends a request.
                        VipPhotoStatus = PHOTO_LODING;
                        // The paging cursor is the PhotoId of the second-to-last entry, not the
                        // last one. With 21 entries it is the PhotoId at index 19. With one entry
                        // or none the request starts from 0 and asks for 19 instead of 20.
                        if (VipPhotoArray.size() > 1) {
                            postVipPhoto(3, VipPhotoArray.get(VipPhotoArray.size() - 2).PhotoId, 20);
                        } else {
                            postVipPhoto(3, 0, 19);
                        }
                    }

                } else if (v.getId() == R.id.btnPhoto01 || v.getId() == R.id.btnPhoto02 || v.getId() == R.id.btnPhoto03 || v.getId() == R.id.btnPhoto04) {
                    if (v.getTag() != null) {
                        int tag = (Integer) v.getTag();
                        Photo mPhoto = VipPhotoArray.get(tag);

                        if (mPhoto.TypePhoto == 1) {
                            postPhotoRequsetUpdate(3);
                        } else {
                            // This is the same gate as in the bind. A non-VIP viewer of another
                            // user's album gets a dialog whose confirm opens VipActivity, while
                            // VIP viewers and the owner go straight to the browser.
                            if (TataApplication.getTicket().IsVip <= 0 && !TataApplication.getTicket().UserId.equals(userId)) {
                                Utility.showConfirmDialog(UserShowActivity.this, getString(R.string.txt_dialog_photo_vip_hide), getString(R.string.txt_dialog_photo_vip_canfirm), getString(R.string.txt_dialog_photo_vip_cancel), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getApplicationContext(), VipActivity.class);
                                        startActivity(intent);
                                    }
                                });


                            } else {
                                Intent intent = new Intent(UserShowActivity.this, PhotoBrowerActivity.class);
                                // The browser gets the tag as the start index together with the
                                // whole list, so tags must stay indexes into VipPhotoArray.
                                intent.putExtra("postion", tag);
                                intent.putExtra("arrary_photo", VipPhotoArray);
                                startActivity(intent);
                            }
                        }

                    }

                } else if (v.getId() == R.id.layVip01 || v.getId() == R.id.layVip02 || v.getId() == R.id.layVip03 || v.getId() == R.id.layVip04) {
                    // There is no null check here, because layVip is visible only when its slot
                    // holds a photo, and that is also when its tag is set.
                    int tag = (Integer) v.getTag();
                    Photo mPhoto = VipPhotoArray.get(tag);
                    if (mPhoto.TypePhoto == 1) {
                        postPhotoRequsetUpdate(3);
                    } else {
                        if (TataApplication.getTicket().IsVip <= 0 && !TataApplication.getTicket().UserId.equals(userId)) {
                            Utility.showConfirmDialog(UserShowActivity.this, getString(R.string.txt_dialog_photo_vip_hide), getString(R.string.txt_dialog_photo_vip_canfirm), getString(R.string.txt_dialog_photo_vip_cancel), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getApplicationContext(), VipActivity.class);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            Intent intent = new Intent(UserShowActivity.this, PhotoBrowerActivity.class);
                            intent.putExtra("postion", tag);
                            intent.putExtra("arrary_photo", VipPhotoArray);
                            startActivity(intent);

                        }

                    }
                }
            }

            @Override
            public boolean onLongClick(View v) {

                // Returning false leaves the long press unconsumed, so the tap handler still runs
                // when the finger lifts.
                return false;
            }

        }

        /**
         * 绑定VIP的相册
         * @param viewHolder
         * @param position
         */
        protected void bindVipPhotoHolder(PhotoVipHolder viewHolder, int position) {
            // Heights are set on every bind because holders are recycled, so no row keeps a size
            // from an earlier bind.
            viewHolder.reLayout01.getLayoutParams().height = Height4_4;
            viewHolder.reLayout02.getLayoutParams().height = Height4_4;
            viewHolder.reLayout03.getLayoutParams().height = Height4_4;
            viewHolder.reLayout04.getLayoutParams().height = Height4_4;

            int item = getVipPhotoItem(position);
            int itemPosition01 = 0;
            int itemPosition02 = 0;
            int itemPosition03 = 0;
            int itemPosition04 = 0;
            int size = VipPhotoArray.size();
            Photo mPhoto01 = null;
            Photo mPhoto02 = null;
            Photo mPhoto03 = null;
            Photo mPhoto04 = null;

            // This sets the overlay on every tile for a non-VIP viewer of someone else's album. It
            // must run before the per-slot code, which forces the overlay on for invite entries
            // and off for empty slots. Moving it after that code would undo both.
            if (TataApplication.getTicket().IsVip <= 0 && !TataApplication.getTicket().UserId.equals(userId)) {
                viewHolder.layVip01.setVisibility(View.VISIBLE);
                viewHolder.layVip02.setVisibility(View.VISIBLE);
                viewHolder.layVip03.setVisibility(View.VISIBLE);
                viewHolder.layVip04.setVisibility(View.VISIBLE);
            } else {
                viewHolder.layVip01.setVisibility(View.GONE);
                viewHolder.layVip02.setVisibility(View.GONE);
                viewHolder.layVip03.setVisibility(View.GONE);
                viewHolder.layVip04.setVisibility(View.GONE);
            }

            // The load-more footer appears only on the row whose index equals
            // getVipPhotoItemCount(). Every other row hides it, which a recycled holder needs.
            if (item == getVipPhotoItemCount()) {
                viewHolder.viewBottom.setVisibility(View.VISIBLE);
                viewHolder.viewLine.setVisibility(View.VISIBLE);
                viewHolder.layMore.setVisibility(View.VISIBLE);
                viewHolder.proWheel.setVisibility(View.VISIBLE);
                // The wheel is made visible above and hidden again for every state except loading.
                if (VipPhotoStatus == PHOTO_ERROR) {
                    //异常错误
                    viewHolder.txtMore.setText("加载错误");
                    viewHolder.proWheel.setVisibility(View.GONE);
                } else if (VipPhotoStatus == PHOTO_LODING) {
                    //正在加载中
                    viewHolder.txtMore.setText("正在加载中");
                    viewHolder.proWheel.setVisibility(View.VISIBLE);
                } else if (VipPhotoStatus == PHOTO_FINSH) {
                    //加载完成
                    viewHolder.proWheel.setVisibility(View.GONE);
                    viewHolder.txtMore.setText("加载更多");
                } else if (VipPhotoStatus == PHOTO_END) {
                    viewHolder.proWheel.setVisibility(View.GONE);
                    viewHolder.txtMore.setText("没有更多了");
                }

                //没有更多了
                if (VipPhotoArray.size() < 20) {
                    viewHolder.txtMore.setVisibility(View.GONE);
                }


            } else {
                viewHolder.viewBottom.setVisibility(View.GONE);
                viewHolder.viewLine.setVisibility(View.GONE);
                viewHolder.layMore.setVisibility(View.GONE);
            }
            viewHolder.txtTitle.setVisibility(View.GONE);
            // The title appears on row 0 only. Its count is size - 1, so 5 entries show 4. The
            // viewer's own album gets its own wording. Otherwise the wording follows Gender "男" or
            // "女", with a neutral fallback when userInfo is null or the gender is anything else.
            if (item == 0) {
                viewHolder.txtTitle.setVisibility(View.VISIBLE);
                if (userId == TataApplication.getTicket().UserId) {
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_my_vip_photo_title), (VipPhotoArray.size() - 1)));
                } else if (userInfo != null && userInfo.Gender.equals("男")) {
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_other_he_vip_photo_title), (VipPhotoArray.size() - 1)));
                } else if (userInfo != null && userInfo.Gender.equals("女")) {
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_other_she_vip_photo_title), (VipPhotoArray.size() - 1)));
                } else {
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_other_vip_photo_title), (VipPhotoArray.size() - 1)));
                }
            }

            // Each row holds four slots, for entries item*4 to item*4+3. Row 2 with 10 entries
            // fills slots 1 and 2 with entries 8 and 9 and leaves slots 3 and 4 empty.
            if (size > item * 4) {
                mPhoto01 = VipPhotoArray.get(item * 4);
                itemPosition01 = item * 4;
            }

            if (size > item * 4 + 1) {
                mPhoto02 = VipPhotoArray.get(item * 4 + 1);
                itemPosition02 = item * 4 + 1;
            }

            if (size > item * 4 + 2) {
                mPhoto03 = VipPhotoArray.get(item * 4 + 2);
                itemPosition03 = item * 4 + 2;
            }
            if (size > item * 4 + 3) {
                mPhoto04 = VipPhotoArray.get(item * 4 + 3);
                itemPosition04 = item * 4 + 3;
            }
            //铺第一张图
            if (mPhoto01 != null) {
                viewHolder.btnPhoto01.setVisibility(View.VISIBLE);
                viewHolder.layVip01.setTag(itemPosition01);
                viewHolder.btnPhoto01.setTag(itemPosition01);
                ImageLoader.getInstance().displayImage(mPhoto01.Thumb, viewHolder.btnPhoto01, optionsPhoto);
                // A TypePhoto 1 entry gets the yellow invite style whatever the viewer's VIP
                // status. Tapping it calls postPhotoRequsetUpdate instead of opening the browser.
                if (mPhoto01.TypePhoto == 1) {
                    viewHolder.layVip01.setVisibility(View.VISIBLE);
                    viewHolder.txtInvite01.setVisibility(View.VISIBLE);
                    viewHolder.layVip01.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon01.setImageResource(R.drawable.icon_photo_uploder_invite);
                } else {
                    viewHolder.txtInvite01.setVisibility(View.GONE);
                    viewHolder.layVip01.setBackgroundResource(R.drawable.draw_btn_trans_circular_red);
                    viewHolder.imgVipIcon01.setImageResource(R.drawable.icon_photo_vip_photo);
                }
            } else {
                // For an empty slot the tag is cleared, so a tap on the tile is ignored. INVISIBLE
                // rather than GONE keeps the space, so the filled tiles stay in their columns.
                viewHolder.btnPhoto01.setTag(null);
                viewHolder.btnPhoto01.setVisibility(View.INVISIBLE);
                viewHolder.layVip01.setVisibility(View.GONE);
            }

            if (mPhoto02 != null) {
                viewHolder.btnPhoto02.setVisibility(View.VISIBLE);
                viewHolder.layVip02.setTag(itemPosition02);
                viewHolder.btnPhoto02.setTag(itemPosition02);
                ImageLoader.getInstance().displayImage(mPhoto02.Thumb, viewHolder.btnPhoto02, optionsPhoto);
                if (mPhoto02.TypePhoto == 1) {
                    viewHolder.txtInvite02.setVisibility(View.VISIBLE);
                    viewHolder.layVip02.setVisibility(View.VISIBLE);
                    viewHolder.layVip02.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon02.setImageResource(R.drawable.icon_photo_uploder_invite);
                } else {
                    viewHolder.txtInvite02.setVisibility(View.GONE);
                    viewHolder.layVip02.setBackgroundResource(R.drawable.draw_btn_trans_circular_red);
                    viewHolder.imgVipIcon02.setImageResource(R.drawable.icon_photo_vip_photo);
                }
            } else {
                viewHolder.btnPhoto02.setTag(null);
                viewHolder.btnPhoto02.setVisibility(View.INVISIBLE);
                viewHolder.layVip02.setVisibility(View.GONE);
            }

            if (mPhoto03 != null) {
                viewHolder.btnPhoto03.setVisibility(View.VISIBLE);
                viewHolder.layVip03.setTag(itemPosition03);
                viewHolder.btnPhoto03.setTag(itemPosition03);
                ImageLoader.getInstance().displayImage(mPhoto03.Thumb, viewHolder.btnPhoto03, optionsPhoto);
                if (mPhoto03.TypePhoto == 1) {
                    viewHolder.txtInvite03.setVisibility(View.VISIBLE);
                    viewHolder.layVip03.setVisibility(View.VISIBLE);
                    viewHolder.layVip03.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon03.setImageResource(R.drawable.icon_photo_uploder_invite);
                } else {
                    viewHolder.txtInvite03.setVisibility(View.GONE);
                    viewHolder.layVip03.setBackgroundResource(R.drawable.draw_btn_trans_circular_red);
                    viewHolder.imgVipIcon03.setImageResource(R.drawable.icon_photo_vip_photo);
                }
            } else {
                viewHolder.btnPhoto03.setTag(null);
                viewHolder.layVip03.setVisibility(View.GONE);
                viewHolder.btnPhoto03.setVisibility(View.INVISIBLE);
            }

            if (mPhoto04 != null) {
                viewHolder.btnPhoto04.setVisibility(View.VISIBLE);
                viewHolder.layVip04.setTag(itemPosition04);
                viewHolder.btnPhoto04.setTag(itemPosition04);
                ImageLoader.getInstance().displayImage(mPhoto04.Thumb, viewHolder.btnPhoto04, optionsPhoto);
                if (mPhoto04.TypePhoto == 1) {
                    viewHolder.txtInvite04.setVisibility(View.VISIBLE);
                    viewHolder.layVip04.setVisibility(View.VISIBLE);
                    viewHolder.layVip04.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon04.setImageResource(R.drawable.icon_photo_uploder_invite);
                } else {
                    viewHolder.txtInvite04.setVisibility(View.GONE);
                    viewHolder.layVip04.setBackgroundResource(R.drawable.draw_btn_trans_circular_red);
                    viewHolder.imgVipIcon04.setImageResource(R.drawable.icon_photo_vip_photo);
                }
            } else {
                viewHolder.btnPhoto04.setTag(null);
                viewHolder.layVip04.setVisibility(View.GONE);
                viewHolder.btnPhoto04.setVisibility(View.INVISIBLE);
            }


        }

        /**
         * 我的相册Holder
         *
         */
        protected class PhotoMyHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public ImageView btnPhoto01;
            public ImageView btnPhoto02;
            public ImageView btnPhoto03;
            public ImageView btnPhoto04;
            public LinearLayout layVip01;
            public LinearLayout layVip02;
            public LinearLayout layVip03;
            public LinearLayout layVip04;
            public ImageView    imgVipIcon01;
            public ImageView    imgVipIcon02;
            public ImageView    imgVipIcon03;
            public ImageView    imgVipIcon04;
            public RelativeLayout reLayout01;
            public RelativeLayout reLayout02;
            public RelativeLayout reLayout03;
            public RelativeLayout reLayout04;
            public TextView txtInvite01;
            public TextView txtInvite02;
            public TextView txtInvite03;
            public TextView txtInvite04;
            public TextView               txtMore;
            public MaterialProgressWheel proWheel;
            public TextView               txtTitle;
            public View                   viewLine;
            public View viewBottom;
            public LinearLayout           layMore;

            /**
             * The holder itself listens to every tile, overlay and the footer. The onClick of the
             * runtime class, this one or PhotoVipHolder, therefore decides which list a tap acts
             * on.
             */
            public PhotoMyHolder(View view) {
                super(view);
                btnPhoto01 = (ImageView) view.findViewById(R.id.btnPhoto01);
                btnPhoto01.setOnClickListener(this);
                btnPhoto01.setOnLongClickListener(this);

                btnPhoto02 = (ImageView) view.findViewById(R.id.btnPhoto02);
                btnPhoto02.setOnClickListener(this);
                btnPhoto02.setOnLongClickListener(this);

                btnPhoto03 = (ImageView) view.findViewById(R.id.btnPhoto03);
                btnPhoto03.setOnClickListener(this);
                btnPhoto03.setOnLongClickListener(this);

                btnPhoto04 = (ImageView) view.findViewById(R.id.btnPhoto04);
                btnPhoto04.setOnClickListener(this);
                btnPhoto04.setOnLongClickListener(this);

                layVip01 = (LinearLayout) view.findViewById(R.id.layVip01);
                layVip01.setOnClickListener(this);

                layVip02 = (LinearLayout) view.findViewById(R.id.layVip02);
                layVip02.setOnClickListener(this);

                layVip03 = (LinearLayout) view.findViewById(R.id.layVip03);
                layVip03.setOnClickListener(this);

                layVip04 = (LinearLayout) view.findViewById(R.id.layVip04);
                layVip04.setOnClickListener(this);
                imgVipIcon01 = (ImageView) view.findViewById(R.id.imgVipIcon01);
                imgVipIcon02 = (ImageView) view.findViewById(R.id.imgVipIcon02);
                imgVipIcon03 = (ImageView) view.findViewById(R.id.imgVipIcon03);
                imgVipIcon04 = (ImageView) view.findViewById(R.id.imgVipIcon04);
                reLayout01 = (RelativeLayout) view.findViewById(R.id.reLayout01);
                reLayout02 = (RelativeLayout) view.findViewById(R.id.reLayout02);
                reLayout03 = (RelativeLayout) view.findViewById(R.id.reLayout03);
                reLayout04 = (RelativeLayout) view.findViewById(R.id.reLayout04);

                txtInvite01 = (TextView) view.findViewById(R.id.txtInvite01);
                txtInvite02 = (TextView) view.findViewById(R.id.txtInvite02);
                txtInvite03 = (TextView) view.findViewById(R.id.txtInvite03);
                txtInvite04 = (TextView) view.findViewById(R.id.txtInvite04);

                txtMore = (TextView) view.findViewById(R.id.txtMore);
                proWheel = (MaterialProgressWheel) view.findViewById(R.id.proWheel);
                txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                viewLine = view.findViewById(R.id.viewLine);
                viewBottom = view.findViewById(R.id.viewBottom);
                layMore = (LinearLayout) view.findViewById(R.id.layMore);
                layMore.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.layMore) {
                    if (MyPhotoStatus == PHOTO_FINSH || MyPhotoStatus == PHOTO_ERROR) {
                        MyPhotoStatus = PHOTO_LODING;
                        // This uses the same paging rule as the VIP list, with category 2 instead
                        // of 3.
                        if (MyPhotoArray.size() > 1) {
                            postMyPhoto(2, MyPhotoArray.get(MyPhotoArray.size() - 2).PhotoId, 20);
                        } else {
                            postMyPhoto(2, 0, 19);
                        }
                    }

                } else if (v.getId() == R.id.btnPhoto01 || v.getId() == R.id.btnPhoto02 || v.getId() == R.id.btnPhoto03 || v.getId() == R.id.btnPhoto04) {
                    if (v.getTag() != null) {
                        int tag = (Integer) v.getTag();
                        Photo mPhoto = MyPhotoArray.get(tag);

                        // The own album has no VIP gate, and it uses category 2 where the VIP
                        // holder uses 3.
                        if (mPhoto.TypePhoto == 1) {
                            postPhotoRequsetUpdate(2);
                        } else {
                            Intent intent = new Intent(UserShowActivity.this, PhotoBrowerActivity.class);
                            intent.putExtra("postion", tag);
                            intent.putExtra("arrary_photo", MyPhotoArray);
                            startActivity(intent);
                        }

                    }

                } else if (v.getId() == R.id.layVip01 || v.getId() == R.id.layVip02 || v.getId() == R.id.layVip03 || v.getId() == R.id.layVip04) {
                    // As in the VIP holder, an overlay is visible only when its slot has a photo,
                    // so its tag is set.
                    int tag = (Integer) v.getTag();
                    Photo mPhoto = MyPhotoArray.get(tag);

                    if (mPhoto.TypePhoto == 1) {
                        postPhotoRequsetUpdate(2);
                    } else {
                        Intent intent = new Intent(UserShowActivity.this, PhotoBrowerActivity.class);
                        intent.putExtra("postion", tag);
                        intent.putExtra("arrary_photo", MyPhotoArray);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public boolean onLongClick(View v) {
                if (v.getId() == R.id.btnPhoto01 || v.getId() == R.id.btnPhoto02 || v.getId() == R.id.btnPhoto03 || v.getId() == R.id.btnPhoto04) {
                    if (v.getTag() != null) {
                        int tag = (Integer) v.getTag();
                    }
                }
                return false;
            }
        }
    }
}
