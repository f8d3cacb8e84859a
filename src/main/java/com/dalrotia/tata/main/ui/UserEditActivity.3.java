package com.dalrotia.tata.main.ui;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soundcloud.android.crop.Crop;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.UserExtendInfo;
import com.dalrotia.tata.libs.utils.ImageUtil;
import com.dalrotia.tata.libs.utils.MediaUri;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class UserEditActivity extends BaseAcitivity implements View.OnClickListener{
	private RecyclerView recyclerView;
	private UserExtendInfo userExtendInfo=new UserExtendInfo();
	private ArrayList<Photo> MyPhotoArray =new ArrayList<Photo>();
	private ArrayList<Photo> VipPhotoArray =new ArrayList<Photo>();
	private int VipPhotoStatus=0;
	private int PHOTO_LODING=0;
	private int PHOTO_ERROR=1;
	private int PHOTO_FINSH=2;
	private int PHOTO_END=3;
	private Photo ModifyPhoto;
	
	//加载VIP照片列表
	public void postVipPhoto(final int categoryId,int startId,int size){
		// The loading state is shown before the request, so the list redraws its footer
		// immediately.
		VipPhotoStatus=PHOTO_LODING;
		recyclerView.getAdapter().notifyDataSetChanged();
		ApiParams mApiParams=new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId+"");
		mApiParams.with("categoryId",categoryId+"");
		mApiParams.with("startId",startId+"");
		mApiParams.with("pageSize",size+"");
		mApiParams.with("operator", TataApplication.getTicket().UserId+"");
		addRequest(new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				ResponseError mError=ResponseError.parseJson(response);
				// A parsed error wins, and the body is not read as a photo list.
				if(mError!=null){
					Utility.showToast(getApplicationContext(), mError.Message, 1);
					VipPhotoStatus=PHOTO_ERROR;
					recyclerView.getAdapter().notifyDataSetChanged();
				}else{
				Photo.Photos photos=Photo.parseJsonArrary(response);
				if(photos!=null){
					if(photos.result!=null){
						VipPhotoArray.addAll(photos.result);
						// A total count larger than what is held means more pages remain
						// (PHOTO_FINSH). Otherwise the list is complete (PHOTO_END).
						if(photos.count>VipPhotoArray.size()){
						  VipPhotoStatus=PHOTO_FINSH;
						}else{
						  VipPhotoStatus=PHOTO_END;
						}
						recyclerView.getAdapter().notifyDataSetChanged();	
					}else if(photos.count!=null){
						if(photos.count>VipPhotoArray.size()){
							VipPhotoStatus=PHOTO_FINSH;
						}else{
							VipPhotoStatus=PHOTO_END;
						}
						recyclerView.getAdapter().notifyDataSetChanged();	
					}
				}
				}
			}
			@Override
			public void onLoadingTotal(int loading, int total) {
			}
			@Override
			public void onError(String error) {
				VipPhotoStatus=PHOTO_ERROR;
				recyclerView.getAdapter().notifyDataSetChanged();
			}
		}, "/api/photo/list", mApiParams);
		
	}
	
	//删除头像删除图片
	public void postPhotoDelete(final Photo mPhotod,final int category){
		ApiParams mApiParams=new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId+"");
		mApiParams.with("photoId",mPhotod.PhotoId+"");
		addRequest(new Response.Listener<String>() {
          
			@Override
			public void onResponse(String response) {
				ResponseError mError=ResponseError.parseJson(response);
				if(mError!=null){
					Utility.showToast(getApplicationContext(), mError.Message, 1);				
				}else{
					// 1 = userExtendInfo.Photo, 2 = MyPhotoArray, 3 = VipPhotoArray. Any other
					// value removes nothing but still refreshes.
					if(category==1){
					userExtendInfo.Photo.remove(mPhotod);
					}else if(category==2){
						MyPhotoArray.remove(mPhotod);	
					}else if(category==3){
						VipPhotoArray.remove(mPhotod);	
					}
					recyclerView.getAdapter().notifyDataSetChanged();
				}		
			}
			@Override
			public void onLoadingTotal(int loading, int total) {
				
			}
			
			@Override
			public void onError(String error) {
				Utility.showToast(getApplicationContext(), error, 1);
				recyclerView.getAdapter().notifyDataSetChanged();
			}
		}, "/api/photo/delete", mApiParams);
	}
	//修改头像
	public void postModityHead(final Photo mPhotod){
		ApiParams mApiParams=new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId+"");
		mApiParams.with("photoId",mPhotod.PhotoId+"");
		addRequest(new Response.Listener<String>() {
		
			@Override
			public void onResponse(String response) {
				ResponseError mError=ResponseError.parseJson(response);
				if(mError!=null){
					Utility.showToast(getApplicationContext(), mError.Message, 1);				
				}else{
					Utility.showToast(getApplicationContext(), "设置成功", 1);
					userExtendInfo.Photo.remove(mPhotod);
					// Remove then insert moves the photo to index 0. If it was not in the list,
					// this adds it instead.
					userExtendInfo.Photo.add(0, mPhotod);
					recyclerView.getAdapter().notifyDataSetChanged();;
				}
			}
			@Override
			public void onLoadingTotal(int loading, int total) {
				
			}
			
			@Override
			public void onError(String error) {
				Utility.showToast(getApplicationContext(), error, 1);
				recyclerView.getAdapter().notifyDataSetChanged();
			}
		}, "/api/photo/set_to_usericon", mApiParams);
	}
	

	
	
	
	//剪切图片
	private void clipPhoto(Uri uri,int Type){
		Intent intent=new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*"); // uri是已经选择的图片Uri
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		// Type is the output width and height in pixels. With aspect 1:1 the result is square.
		intent.putExtra("outputX", Type); // 输出图片大小
		intent.putExtra("outputY", Type);
		// return-data asks for the cropped bitmap in the result intent, which arrives under
		// request code 20007.
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true); // 黑边
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 输出图片格式
		intent.putExtra("noFaceDetection", true); // 关闭人脸识别
		startActivityForResult(intent, 20007);
	}
	private void beginCrop(Uri source) {
		// The name is the MD5 of "dalrotia" plus the current millis, stored in the image loader's
		// disk cache. Two crops in the same millisecond would share a file.
		String uuidPhoto="dalrotia"+System.currentTimeMillis();
		Md5FileNameGenerator mc=new Md5FileNameGenerator();
		uuidPhoto=mc.generate(uuidPhoto);
		Uri destination = Uri.fromFile(new File(ImageLoader.getInstance().getDiskCache().getDirectory(), uuidPhoto));
		new Crop(source).withMaxSize(1024, 1024).output(destination).asSquare().start(this);
	}
	
	/**
	 * Same as beginCrop, but with the caller's request code so the result can be routed to
	 * handleCropModify.
	 */
	private void beginCropModify(Uri source,int requestCode) {
		String uuidPhoto="dalrotia"+System.currentTimeMillis();
		Md5FileNameGenerator mc=new Md5FileNameGenerator();
		uuidPhoto=mc.generate(uuidPhoto);
		Uri destination = Uri.fromFile(new File(ImageLoader.getInstance().getDiskCache().getDirectory(), uuidPhoto));
		new Crop(source).withMaxSize(1024, 1024).output(destination).asSquare().start(this, requestCode);
	}

	private void handleCrop(int resultCode, Intent result,int Type) {
		if (resultCode == RESULT_OK) {
			Uri imgeUri=Crop.getOutput(result);
		
			String img_path=CreatChatPhotoModify(imgeUri);
			Photo mPhoto=new Photo();
			mPhoto.PhotoId=0;
			mPhoto.UserId=TataApplication.getTicket().UserId;
			// Url, Thumb and HdImage all point at the local JPEG, so the image loader reads it
			// from disk.
			mPhoto.Url="file://"+img_path;
			mPhoto.Thumb="file://"+img_path;
			mPhoto.HdImage="file://"+img_path;
			mPhoto.Pubtime=System.currentTimeMillis();
			mPhoto.Progress=0;
			// The list is created lazily, so the add below never meets null.
			if(userExtendInfo.Photo==null){
				userExtendInfo.Photo=new ArrayList<Photo>();
			}
			if(Type==1){
			userExtendInfo.Photo.add(mPhoto);
			recyclerView.getAdapter().notifyItemChanged(0);
			postPhoto(mPhoto);
			}else if(Type==2){
				MyPhotoArray.add(0,mPhoto);
				// Starts at row 1 (the first my-photo row). The second argument is a row count.
				recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size()/4+1);
				postMyPhoto(mPhoto);

			}else if(Type==3){
				VipPhotoArray.add(0,mPhoto);
				recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size()/4+1,MyPhotoArray.size()/4+1+VipPhotoArray.size()/4+1);
				postVipPhoto(mPhoto);
				
			}
		
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private void handleCropModify(int resultCode, Intent result,int Type) {
		if (resultCode == RESULT_OK) {
			Uri imgeUri=Crop.getOutput(result);
			// ModifyPhoto must already be set. It is edited in place and keeps its PhotoId, and
			// the crop output URI is used as is, without re-encoding.
			ModifyPhoto.Thumb=imgeUri.toString();
			ModifyPhoto.Url=imgeUri.toString();
			ModifyPhoto.HdImage=imgeUri.toString();
			ModifyPhoto.Pubtime=System.currentTimeMillis();
			ModifyPhoto.Progress=0;
			if(userExtendInfo.Photo==null){
				userExtendInfo.Photo=new ArrayList<Photo>();
			}
			if(Type==1){
				postPhotoModify(ModifyPhoto);
				recyclerView.getAdapter().notifyItemChanged(0);
			}else if(Type==2){
				postMyPhotoModify(ModifyPhoto);
				recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size()/4+1);
			}else if(Type==3){
				postVipPhotoModify(ModifyPhoto);
				recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size()/4+1,MyPhotoArray.size()/4+1+VipPhotoArray.size()/4+1);
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	public String CreatChatPhotoModify(Uri uri){	
		String img_path=MediaUri.getPath(getApplicationContext(), uri);
	    String uuidPhoto="dalrotia"+System.currentTimeMillis();
		Md5FileNameGenerator mc=new Md5FileNameGenerator();
		uuidPhoto=mc.generate(uuidPhoto);
		String ImgePath=ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath()+"/"+uuidPhoto;
		Bitmap bitmap=ImageUtil.zoomBitmap(img_path, 1024, 1024);
		int Degree=ImageUtil.getPictureDegree(img_path);
		// Rotation is applied only when the read degree is not zero.
		if(Degree!=0){
			bitmap=ImageUtil.rotate(bitmap, Degree, true);
		}
		try {
			// On an exception the trace is printed and ImgePath is still returned, though the file
			// may be missing or partial. The bitmap is recycled only after a successful write.
			FileOutputStream out = new FileOutputStream(ImgePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			bitmap.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		return ImgePath;
	}
	
	
	
	class UserEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		
    	public static final int TYPE_TOP_PHOTO = 0;
		public static final int TYPE_MY_PHOTO = 1;
		public static final int TYPE_VIP_PHOTO = 2;
		public static final int TYPE_VERIFY = 3;
		public static final int TYPE_USER_INFO = 4;
		public static final int TYPE_HOBBY = 5;
		public static final int TYPE_TAG = 6;
		private DisplayImageOptions optionsPhoto;
		private Photo curentVoice;
		private int playDuration=1;
		public UserEditAdapter() {
		    // RGB_565 uses half the memory of ARGB_8888 and drops alpha. resetViewBeforeLoading
		    // clears a recycled view before the new image arrives.
		    optionsPhoto = optionsPhoto = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.showImageForEmptyUri(R.drawable.icon_default_photo).showImageOnFail(R.drawable.icon_default_photo)
					.showImageOnLoading(R.drawable.icon_default_photo).resetViewBeforeLoading(true)
					.cacheOnDisc(true).build();
			curentVoice=null;
		}
		
	
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder mHolder = null;
			View v;
			switch (viewType) {
			case TYPE_TOP_PHOTO:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_photo, null);
				mHolder = new PhotoHolder(v);
				break;
			case TYPE_MY_PHOTO:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_my_photo, null);
				mHolder = new PhotoMyHolder(v);
				break;	
			case TYPE_VIP_PHOTO:
				// VIP rows reuse the my-photo layout and differ only in their holder.
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_my_photo, null);
				mHolder = new PhotoVipHolder(v);
				break;	
			case TYPE_VERIFY:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_verify, null);
				mHolder = new VerifyHolder(v);
				break;	
			case TYPE_USER_INFO:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_info, null);
				mHolder = new UserInfoHolder(v);
				break;	
			case TYPE_HOBBY:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_hobby, null);
				mHolder = new HobbyHolder(v);
				break;	
			case TYPE_TAG:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_tag, null);
				mHolder = new TagHolder(v);
				break;	
			// Unknown types fall back to the top-photo layout.
			default:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_photo, null);
				mHolder = new PhotoHolder(v);
				break;
			}	
			return mHolder;
		}

	
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Each cast relies on onCreateViewHolder having built the matching holder for the same
			// type.
			switch (getItemViewType(position)) {
			case TYPE_TOP_PHOTO:
				bindPhotoHolder((PhotoHolder) holder, position);
				break;
			case TYPE_MY_PHOTO:
				bindMyPhotoHolder((PhotoMyHolder) holder, position);
				break;	
			case TYPE_VIP_PHOTO:
				bindVipPhotoHolder((PhotoVipHolder) holder, position);
				break;	
			case TYPE_VERIFY:
				bindVerifyHolder((VerifyHolder) holder);
				break;	
			case TYPE_USER_INFO:
				bindUserInfoHolder((UserInfoHolder) holder);
				break;	
			case TYPE_HOBBY:
				bindHobbyHolder((HobbyHolder) holder);
				break;	
			case TYPE_TAG:
				bindTagHolder((TagHolder) holder);
				break;	
			default:
				break;
			}
		}
		
	
	
		//7个固定行,每组照片超过3张后每4张再多占一行
		@Override
		public int getItemCount() {
			int count=7;
			if(MyPhotoArray!=null&&MyPhotoArray.size()>3){
				int size=MyPhotoArray.size()-3;
				count=count+size/4;
				if(size%4!=0){
					count++;
				}
			}
			if(VipPhotoArray!=null&&VipPhotoArray.size()>3){
				int size=VipPhotoArray.size()-3;
				count=count+size/4;
				if(size%4!=0){
					count++;
				}
			}
			
			return count;
		}
		
		/**
		 * Layout: row 0 is the top photo, rows 1..1+getMyPhotoItemCount() are my-photo rows, the
		 * next 1+getVipPhotoItemCount() rows are VIP rows, and the fixed rows follow. With three
		 * or fewer photos per group, positions 1 and 2 are the photo rows and 3..6 map to verify,
		 * info, hobby and tag.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position >= 1&&getMyPhotoItemCount()-(position-1)>=0) {
				return TYPE_MY_PHOTO;
			}else if(position >=getMyPhotoItemCount()+2&&getVipPhotoItemCount()-(position-getMyPhotoItemCount()-2)>=0){
				return TYPE_VIP_PHOTO;
			}else if(position ==0){
				return TYPE_TOP_PHOTO;
			}
			// Subtracting the extra rows turns a trailing position into its type, so
			// TYPE_VERIFY..TYPE_TAG must stay consecutive values 3..6 in the same order as the
			// rows.
			return position - getMyPhotoItemCount()-getVipPhotoItemCount();
		}
		
		
		/**
		 * Extra rows beyond the first for a group: ceil((n-3)/4) when n > 3, otherwise 0. This
		 * must match the arithmetic in getItemCount.
		 */
		public int getMyPhotoItemCount(){
			int count =0;
			if(MyPhotoArray!=null&&MyPhotoArray.size()>3){
				int size=MyPhotoArray.size()-3;
				count=count+size/4;
				if(size%4!=0){
					count++;
				}
			}
			return count;
		}
		public int getVipPhotoItemCount(){
			int count =0;
			if(VipPhotoArray!=null&&VipPhotoArray.size()>3){
				int size=VipPhotoArray.size()-3;
				count=count+size/4;
				if(size%4!=0){
					count++;
				}
			}
			return count;
		}
		
		/**
		 * c - (c - postion) equals postion, so this returns the adapter position unchanged.
		 */
		public int getMyPhotoItem(int postion){
          int count=getMyPhotoItemCount()+1;
          count=count-(count-postion);
		  return count;
		}
		
		/**
		 * Reduces to postion - getMyPhotoItemCount() - 1. With at most three my photos, position 2
		 * gives 1, so the first VIP row is numbered 1.
		 */
		public int getVipPhotoItem(int postion){
	          int VipCount=getVipPhotoItemCount()+1;
	          int myCount=getMyPhotoItemCount()+1;
	          int count=myCount+VipCount;
	          count=VipCount-(count-postion);
	          System.out.println("postion  :"+count);
			  return count;
			}
		
		
		protected class TagHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			public Button btnTag;
			public TagHolder(View v) {
				super(v);
				btnTag=(Button) v.findViewById(R.id.btnTag);
				btnTag.setOnClickListener(this);
			}
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.btnTag){
					Button btn=(Button) v;
					// The tag string stored on the button is passed on, together with its current
					// text.
					selectTags((String) v.getTag(),"选择我的标签","我的标签","请输入我的标签",btn.getText().toString());
				
				}
			}
			
		}
		
		protected class VerifyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			public Button btnVerify;
			public VerifyHolder(View v) {
				super(v);
				btnVerify=(Button) v.findViewById(R.id.btnVerify);
				btnVerify.setOnClickListener(this);
			}
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.btnVerify){
					Intent intent = new Intent(getApplicationContext(), VerifyReadyActivity.class);
					// The result comes back under request code 20009.
					startActivityForResult(intent, 20009);				
				}
			}
			
		}
	
	}

}
