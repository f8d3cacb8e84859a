package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.activity.SelectTagActivity;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.Tag;
import com.dalrotia.tata.libs.entity.UserExtendInfo;
import com.dalrotia.tata.main.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit screen for the user's extended profile: a VIP photo grid plus hobby and tag buttons that
 * open SelectTagActivity.
 */
public class UserEditActivity extends BaseAcitivity implements View.OnClickListener
{
	private UserExtendInfo userExtendInfo=new UserExtendInfo();
	private ArrayList<Photo> VipPhotoArray=new ArrayList<Photo>();
	private int VipPhotoStatus=0; //0.正在加载中,1.加载出错,2.加载更多.3.没有更多
	/**
	 * VipPhotoStatus is compared against these four fields, so their values must stay equal to the
	 * codes listed above.
	 */
	private int PHOTO_LODING=0;
	private int PHOTO_ERROR=1;
	private int PHOTO_FINSH=2;
	private int PHOTO_END=3;
	private int Height4_4=0;
	class UserEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{	
		private DisplayImageOptions optionsPhoto=null;
		
		/**
		 * Binds one grid row of four photo cells. Row 1 holds the add button in cell 1 and photos
		 * 0 to 2 in cells 2 to 4. Every later row holds four consecutive photos starting at index
		 * 3.
		 */
		protected void bindVipPhotoHolder(PhotoMyHolder viewHolder, int position) 
		{
			// Every bind resets the four cell heights to Height4_4, so a recycled holder always
			// picks up the current value.
			viewHolder.reLayout01.getLayoutParams().height=Height4_4;
			viewHolder.reLayout02.getLayoutParams().height=Height4_4;
			viewHolder.reLayout03.getLayoutParams().height=Height4_4;
			viewHolder.reLayout04.getLayoutParams().height=Height4_4;
			
			int item=getVipPhotoItem(position);
			Photo mPhoto1=null;
			Photo mPhoto2=null;
			Photo mPhoto3=null;
			Photo mPhoto4=null;
			
			int itemPosition01=0;
			int itemPosition02=0;
			int itemPosition03=0;
			int itemPosition04=0;
			
			// The row numbered one past getVipPhotoItemCount() also shows the load-more footer,
			// and it still fills its photo cells below.
			if(item==getVipPhotoItemCount()+1)
			{
				viewHolder.viewBottom.setVisibility(View.VISIBLE);
				viewHolder.viewLine.setVisibility(View.VISIBLE);
				viewHolder.layMore.setVisibility(View.VISIBLE);
				viewHolder.proWheel.setVisibility(View.VISIBLE);
				if(VipPhotoStatus==PHOTO_ERROR)
				{
					viewHolder.txtMore.setText("加载错误");
					viewHolder.proWheel.setVisibility(View.GONE);
				}
				else if(VipPhotoStatus==PHOTO_LODING)
				{	
					viewHolder.txtMore.setText("正在加载中");
					viewHolder.proWheel.setVisibility(View.VISIBLE);
				}
				else if(VipPhotoStatus==PHOTO_FINSH)
				{
					viewHolder.proWheel.setVisibility(View.GONE);
					viewHolder.txtMore.setText("加载更多");
				}
				else if(VipPhotoStatus==PHOTO_END)
				{
					viewHolder.proWheel.setVisibility(View.GONE);
					viewHolder.txtMore.setText("没有更多了");
				}
				// With fewer than 19 photos, the footer text is hidden in every status.
				if(VipPhotoArray.size()<19)
				{
					viewHolder.txtMore.setVisibility(View.GONE);
				}
			}
			else
			{
				viewHolder.viewBottom.setVisibility(View.GONE);
				viewHolder.viewLine.setVisibility(View.GONE);
				viewHolder.layMore.setVisibility(View.GONE);
			}
			if(item==1)
			{
				viewHolder.txtTitle.setVisibility(View.VISIBLE);
				// The title shows the total photo count, not the count in this row.
				viewHolder.txtTitle.setText(String.format(getString(R.string.txt_my_vip_photo_title), VipPhotoArray.size()));
				if(VipPhotoArray!=null&&VipPhotoArray.size()>0)
				{
					itemPosition02=0;   
					mPhoto2=VipPhotoArray.get(0);
				}
				if(VipPhotoArray!=null&&VipPhotoArray.size()>1)
				{
					itemPosition03=1;
					mPhoto3=VipPhotoArray.get(1);
				}
				if(VipPhotoArray!=null&&VipPhotoArray.size()>2)
				{
					itemPosition04=2;
					mPhoto4=VipPhotoArray.get(2);
				}
			}
			else
			{
				viewHolder.txtTitle.setVisibility(View.GONE);
				// Each condition checks that the cell's index is below the list size. For row 2
				// the cells take indices 3, 4, 5 and 6. With 5 photos, maxCount is 2, so only
				// indices 3 and 4 are filled and cells 3 and 4 stay empty.
				int maxCount=VipPhotoArray.size()-3;
				if(maxCount>(item-1)*4-(4))
				{
					itemPosition01=(item-1)*4-(4)+3;
					mPhoto1=VipPhotoArray.get(itemPosition01);
				}
				if(maxCount>(item-1)*4-(3))
				{
					itemPosition02=(item-1)*4-(3)+3;
					mPhoto2=VipPhotoArray.get(itemPosition02);
				}
				if(maxCount>(item-1)*4-(2))
				{
					itemPosition03=(item-1)*4-(2)+3;
					mPhoto3=VipPhotoArray.get(itemPosition03);
				}
				if(maxCount>(item-1)*4-(1))
				{
					itemPosition04=(item-1)*4-(1)+3;
					mPhoto4=VipPhotoArray.get(itemPosition04);
				}
			}
			// Cell 1 of row 1 is always the add button, even when photos exist.
			if(item==1||mPhoto1==null)
			{
				viewHolder.btnPhoto01.setTag(null);
				if(item==1)
				{
					viewHolder.ProLoder01.setVisibility(View.GONE);
					viewHolder.imgErro01.setVisibility(View.GONE);
					viewHolder.imgMask01.setVisibility(View.GONE);
					viewHolder.btnPhoto01.setVisibility(View.INVISIBLE);
					
					viewHolder.btnPhotoPlus01.setVisibility(View.VISIBLE);
	    		}
				else
	        	{
	        		viewHolder.ProLoder01.setVisibility(View.GONE);
    				viewHolder.imgErro01.setVisibility(View.GONE);
					viewHolder.imgMask01.setVisibility(View.GONE);
	        	}
			}
			else
			{
				viewHolder.btnPhotoPlus01.setVisibility(View.INVISIBLE);
				viewHolder.btnPhoto01.setVisibility(View.VISIBLE);
	        	// SendStatus 0 shows the bare image, 1 shows the mask and error icon, and 2 shows
	        	// the mask and a progress bar. Any other value leaves these views as the recycled
	        	// holder last had them.
	        	if(mPhoto1.SendStatus==0)
				{
					viewHolder.ProLoder01.setVisibility(View.GONE);
					viewHolder.imgMask01.setVisibility(View.GONE);
					viewHolder.imgErro01.setVisibility(View.GONE);
	
	        	}
	        	else if(mPhoto1.SendStatus==1)
	        	{
	        		viewHolder.ProLoder01.setVisibility(View.GONE);
					viewHolder.imgMask01.setVisibility(View.VISIBLE);
					viewHolder.imgErro01.setVisibility(View.VISIBLE);
	        	}
	        	else if(mPhoto1.SendStatus==2)
	        	{
	        		viewHolder.ProLoder01.setVisibility(View.VISIBLE);
	        		viewHolder.imgErro01.setVisibility(View.GONE);
					viewHolder.imgMask01.setVisibility(View.VISIBLE);
					
	        		viewHolder.ProLoder01.setProgress(mPhoto1.Progress);
	        	}
				// The button tag carries the photo's index in VipPhotoArray. Empty cells get a
				// null tag instead.
				viewHolder.btnPhoto01.setTag(itemPosition01);
				ImageLoader.getInstance().displayImage(mPhoto1.Thumb, viewHolder.btnPhoto01, optionsPhoto);
			}
			if(mPhoto2!=null)
			{
				viewHolder.btnPhotoPlus02.setVisibility(View.INVISIBLE);
				viewHolder.btnPhoto02.setVisibility(View.VISIBLE);
				if(mPhoto2.SendStatus==0)
				{
					viewHolder.ProLoder02.setVisibility(View.GONE);
					viewHolder.imgErro02.setVisibility(View.GONE);
					viewHolder.imgMask02.setVisibility(View.GONE);
	        	}
	        	else if(mPhoto2.SendStatus==1)
	        	{
	        		viewHolder.ProLoder02.setVisibility(View.GONE);
					viewHolder.imgMask02.setVisibility(View.VISIBLE);
					viewHolder.imgErro02.setVisibility(View.VISIBLE);
	        	}
	        	else if(mPhoto2.SendStatus==2)
	        	{
	        		viewHolder.ProLoder02.setVisibility(View.VISIBLE);
	        		viewHolder.imgErro02.setVisibility(View.GONE);
					viewHolder.imgMask02.setVisibility(View.VISIBLE);
	        		viewHolder.ProLoder02.setProgress(mPhoto2.Progress);
	        	}
				viewHolder.btnPhoto02.setTag(itemPosition02);
				ImageLoader.getInstance().displayImage(mPhoto2.Thumb, viewHolder.btnPhoto02, optionsPhoto);
			}
			else
			{
				// An empty cell hides both the photo and the add button, so only cell 1 of row 1
				// ever offers adding.
				viewHolder.btnPhoto02.setTag(null);
				viewHolder.btnPhoto02.setVisibility(View.INVISIBLE);
				viewHolder.ProLoder02.setVisibility(View.GONE);
				viewHolder.imgErro02.setVisibility(View.GONE);
				viewHolder.imgMask02.setVisibility(View.GONE);
	        	viewHolder.btnPhotoPlus02.setVisibility(View.INVISIBLE);
			}
			if(mPhoto3!=null)
			{
				viewHolder.btnPhotoPlus03.setVisibility(View.INVISIBLE);
				viewHolder.btnPhoto03.setVisibility(View.VISIBLE);
				if(mPhoto3.SendStatus==0)
				{
					viewHolder.ProLoder03.setVisibility(View.GONE);
					viewHolder.imgErro03.setVisibility(View.GONE);
					viewHolder.imgMask03.setVisibility(View.GONE);
	        	}
	        	else if(mPhoto3.SendStatus==1)
	        	{
	        		viewHolder.imgErro03.setVisibility(View.VISIBLE);
	        		viewHolder.ProLoder03.setVisibility(View.GONE);
					viewHolder.imgMask03.setVisibility(View.VISIBLE);
	        	}
	        	else if(mPhoto3.SendStatus==2)
	        	{
	        		viewHolder.ProLoder03.setVisibility(View.VISIBLE);
	        		viewHolder.imgErro03.setVisibility(View.GONE);
					viewHolder.imgMask03.setVisibility(View.VISIBLE);
	        		viewHolder.ProLoder03.setProgress(mPhoto3.Progress);
	        	}
				viewHolder.btnPhoto03.setTag(itemPosition03);
				ImageLoader.getInstance().displayImage(mPhoto3.Thumb, viewHolder.btnPhoto03, optionsPhoto);
			}
			else
			{
				viewHolder.btnPhoto03.setTag(null);
				viewHolder.ProLoder03.setVisibility(View.GONE);
				viewHolder.imgErro03.setVisibility(View.GONE);
				viewHolder.imgMask03.setVisibility(View.GONE);
	        	viewHolder.btnPhoto03.setVisibility(View.INVISIBLE);
	        	viewHolder.btnPhotoPlus03.setVisibility(View.INVISIBLE);
			}
			
			if(mPhoto4!=null)
			{
				viewHolder.btnPhotoPlus04.setVisibility(View.INVISIBLE);
				viewHolder.btnPhoto04.setVisibility(View.VISIBLE);
				if(mPhoto4.SendStatus==0)
				{
					viewHolder.ProLoder04.setVisibility(View.GONE);
					viewHolder.imgErro04.setVisibility(View.GONE);
					viewHolder.imgMask04.setVisibility(View.GONE);
	        	}
	        	else if(mPhoto4.SendStatus==1)
	        	{
	        		viewHolder.ProLoder04.setVisibility(View.GONE);
					viewHolder.imgMask04.setVisibility(View.VISIBLE);
					viewHolder.imgErro04.setVisibility(View.VISIBLE);
	        	}
	        	else if(mPhoto4.SendStatus==2)
	        	{
	        		viewHolder.ProLoder04.setVisibility(View.VISIBLE);
	        		viewHolder.imgErro04.setVisibility(View.GONE);
					viewHolder.imgMask04.setVisibility(View.VISIBLE);
	        		viewHolder.ProLoder04.setProgress(mPhoto4.Progress);
	        	}
				viewHolder.btnPhoto04.setTag(itemPosition04);
				ImageLoader.getInstance().displayImage(mPhoto4.Thumb, viewHolder.btnPhoto04, optionsPhoto);
			}
			else
			{
				viewHolder.btnPhoto04.setTag(null);
				viewHolder.ProLoder04.setVisibility(View.GONE);
				viewHolder.imgErro04.setVisibility(View.GONE);
				viewHolder.imgMask04.setVisibility(View.GONE);
	        	viewHolder.btnPhotoPlus04.setVisibility(View.INVISIBLE);
	        	viewHolder.btnPhoto04.setVisibility(View.INVISIBLE);
			}
		}
		/**
		 * Tags are sent only when the list is non-null. The list is wrapped in a Tag's Tags field
		 * so that it travels as a single extra.
		 */
		protected void selectTags(String type,String title,String key,String addTag,boolean multiChoice,List<Tag> tags)
		{
			Intent tagIntent=new Intent(UserEditActivity.this, SelectTagActivity.class);
			tagIntent.putExtra("Title", title);
			// The "Key" extra receives type, and the "Text" extra receives key.
			tagIntent.putExtra("Key", type);
			tagIntent.putExtra("Text", key);
			tagIntent.putExtra("AddTagHint", addTag);
			tagIntent.putExtra("MultiChoice", multiChoice);
			if(tags!=null)
			{
				Tag params=new Tag();
				params.Tags=tags;
				tagIntent.putExtra("Tags", params);
			}
			// The chosen tags come back through onActivityResult under request code 20002.
			startActivityForResult(tagIntent,20002);
		}
		/**
		 * Splits the displayed text on the full-width comma, the separator replaceTagsComma
		 * produces, and drops blank pieces. An empty string yields an empty list rather than null.
		 * For example, "跑步，，游泳" becomes two tags. Multi-choice is always on.
		 */
		protected void selectTags(String type,String title,String key,String addTag,String tags)
		{
			List<Tag> tempTags=null;
			if(tags!=null)
			{
				String[] name=tags.split("，");
				tempTags=new ArrayList<Tag>();
				for (String temp : name)
				{
					if(temp.trim().length()>0)
						tempTags.add(new Tag(0, temp.trim(), 0));
				}
			}

			selectTags(type,title,key,addTag,true,tempTags);
		}
		protected void bindHobbyHolder(HobbyHolder viewHolder)
		{
			viewHolder.btnSports.setText(replaceTagsComma(userExtendInfo.Sports));
			viewHolder.btnMisuc.setText(replaceTagsComma(userExtendInfo.Music));
			viewHolder.btnBook.setText(replaceTagsComma(userExtendInfo.Book));
			viewHolder.btnCartoon.setText(replaceTagsComma(userExtendInfo.Cartoon));
			viewHolder.btnMovie.setText(replaceTagsComma(userExtendInfo.Movie));
			viewHolder.btnFood.setText(replaceTagsComma(userExtendInfo.Food));
			viewHolder.btnTravel.setText(replaceTagsComma(userExtendInfo.Travel));
		}	
		/**
		 * Stored values use ASCII commas, while buttons show full-width ones. A null value stays
		 * null.
		 */
		private String replaceTagsComma(String tags)
		{
			return tags!=null?tags.replace(",", "，"):null;
		}
		protected void bindTagHolder(TagHolder viewHolder)
		{
			viewHolder.btnTag.setText(replaceTagsComma(toTagString(userExtendInfo.Tag)));
		}
		
		protected class HobbyHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener
		{
			
			public Button btnSports;
			public Button btnMisuc;
			public Button btnBook;
			public Button btnCartoon;
			public Button btnFood;
			public Button btnTravel;
			public Button btnMovie;
			public HobbyHolder(View v)
			{
				super(v);
				btnSports=(Button) v.findViewById(R.id.btnSports);
				btnSports.setOnClickListener(this);
				btnMisuc=(Button) v.findViewById(R.id.btnMisuc);
				btnMisuc.setOnClickListener(this);
				btnBook=(Button) v.findViewById(R.id.btnBook);
				btnBook.setOnClickListener(this);
				btnCartoon=(Button) v.findViewById(R.id.btnCartoon);
				btnCartoon.setOnClickListener(this);
				btnFood=(Button) v.findViewById(R.id.btnFood);
				btnFood.setOnClickListener(this);
				btnTravel=(Button) v.findViewById(R.id.btnTravel);
				btnTravel.setOnClickListener(this);
				btnMovie=(Button) v.findViewById(R.id.btnMovie);
				btnMovie.setOnClickListener(this);
			}

			@Override
			public void onClick(View v)
			{
				if (v.getId() == R.id.btnSports)
				{
					Button tempBtn=(Button)v;
					// The button's tag is passed as the type, so it must be a String or null,
					// otherwise the cast throws. The current button text is sent back as the
					// preselected tags.
					selectTags((String) v.getTag(),"选择喜欢的运动","喜欢的运动","请输入你喜欢的运动",tempBtn.getText().toString());
				}
				else if (v.getId() == R.id.btnMisuc)
				{
					Button tempBtn=(Button)v;
					selectTags((String) v.getTag(),"选择喜欢的音乐","喜欢的音乐","请输入你喜欢的音乐",tempBtn.getText().toString());
				}
				else if (v.getId() == R.id.btnBook)
				{
					Button tempBtn=(Button)v;
					selectTags((String) v.getTag(),"选择喜欢的书籍","喜欢的书籍","请输入你喜欢的书籍",tempBtn.getText().toString());
				}
				else if (v.getId() == R.id.btnCartoon)
				{
					Button tempBtn=(Button)v;
					selectTags((String) v.getTag(),"选择喜欢的卡通","喜欢的卡通","请输入你喜欢的卡通",tempBtn.getText().toString());
				}
				else if (v.getId() == R.id.btnFood)
				{
					Button tempBtn=(Button)v;
					selectTags((String) v.getTag(),"选择喜欢的食物","喜欢的食物","请输入你喜欢的食物",tempBtn.getText().toString());
				}
				else if (v.getId() == R.id.btnTravel)
				{
					Button tempBtn=(Button)v;
					selectTags((String) v.getTag(),"选择旅行足迹","旅行足迹","请输入你的旅行足迹",tempBtn.getText().toString());
				}
				else if (v.getId() == R.id.btnMovie)
				{
					Button tempBtn=(Button)v;
					selectTags((String) v.getTag(),"选择喜欢的影视","喜欢的影视","请输入你喜欢的影视",tempBtn.getText().toString());
				}
			}
		}
		protected class TagHolder extends RecyclerView.ViewHolder implements
		View.OnClickListener
		{
			
			public Button btnTag;
			
			public TagHolder(View v)
			{
				super(v);
				btnTag=(Button) v.findViewById(R.id.btnTag);
				btnTag.setOnClickListener(this);
			}
			@Override
			public void onClick(View v)
			{
				if(v.getId()==R.id.btnTag)
				{
					Button	tempBtn=(Button)v;
					// Same flow as the hobby buttons, using the profile tag field.
					selectTags((String) v.getTag(),"选择我的标签","我的标签","请输入我的标签",tempBtn.getText().toString());
				}
			}
		}
		
	}
}
