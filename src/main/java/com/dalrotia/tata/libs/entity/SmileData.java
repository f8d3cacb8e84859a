/*
 * Turns emoticon codes of the form /:xiNN/ in chat text into inline images, and links and user
 * nicknames into clickable spans. A lazily created singleton holds 75 codes and a map from each
 * code to a drawable resource. The static helpers scan text with the pattern /:(.+?)/, look each
 * match up in that map and, on a hit, lay a scaled ImageSpan over the match in a
 * SpannableStringBuilder before setting it on the view. textSmileUrl and textUserId also wrap URL
 * matches and nicknames in click spans that start activities by action string, and textSmileNotify
 * swaps codes for a plain-text placeholder.
 */
package com.dalrotia.tata.libs.entity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrotia.tata.libs.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileData {
	/**
	 * Set by getInstance on first use and returned by every later call.
	 */
	public static SmileData smileData;
	public HashMap<String, Integer> smileMap=new HashMap<String, Integer>();
	/**
	 * This initializer runs while smileName is still null, so initSmileName builds the array here
	 * during construction.
	 */
	public String[] smileName=initSmileName();

	/**
	 * The second initSmileName call finds the array already built and its result is discarded.
	 * InitMap must run after the names exist because it indexes smileName by position.
	 */
	public static SmileData getInstance() {
		if (smileData != null) {
			return smileData;
		}
		smileData = new SmileData();
		smileData.initSmileName();
		smileData.InitMap();
		return smileData;
	}

	private String[] initSmileName(){
		
		String[] smileName;
		// length>=0 holds for any array, so any non-null array is returned as it is.
		if(this.smileName!=null&&this.smileName.length>=0){
			return this.smileName;
		}
		
		// Indexes below 10 get a leading zero so every code has two digits: index 3 becomes
		// /:xi03/ and index 42 becomes /:xi42/.
		smileName=new String[75];
		
		for(int i=0;i<75;i++){
			if(i<10){
				smileName[i]="/:xi0"+i+"/";
			}else{
				smileName[i]="/:xi"+i+"/";
			}
		}
		return smileName;
	}
	
	/**
	 * Pairs each code with a drawable by array position. The resource numbers skip values, so a
	 * code's index and its resource number drift apart; index 7 maps to f_static_009.
	 */
	private void InitMap() { 
		
		smileMap.put(smileName[0],R.drawable.f_static_000);
		smileMap.put(smileName[1],R.drawable.f_static_001);
		smileMap.put(smileName[2],R.drawable.f_static_002);
		smileMap.put(smileName[3],R.drawable.f_static_003);
		smileMap.put(smileName[4],R.drawable.f_static_004);
		smileMap.put(smileName[5],R.drawable.f_static_005);
		smileMap.put(smileName[6],R.drawable.f_static_006);
		smileMap.put(smileName[7],R.drawable.f_static_009);
		smileMap.put(smileName[8],R.drawable.f_static_010);
		smileMap.put(smileName[9],R.drawable.f_static_011);
		smileMap.put(smileName[10],R.drawable.f_static_012);
		smileMap.put(smileName[11],R.drawable.f_static_013);
		smileMap.put(smileName[12],R.drawable.f_static_014);
		smileMap.put(smileName[13],R.drawable.f_static_015);
		smileMap.put(smileName[14],R.drawable.f_static_017);
		smileMap.put(smileName[15],R.drawable.f_static_018);
		smileMap.put(smileName[16],R.drawable.f_static_019);
		smileMap.put(smileName[17],R.drawable.f_static_020);
		smileMap.put(smileName[18],R.drawable.f_static_021);
		smileMap.put(smileName[19],R.drawable.f_static_022);
		smileMap.put(smileName[20],R.drawable.f_static_023);
		smileMap.put(smileName[21],R.drawable.f_static_024);
		smileMap.put(smileName[22],R.drawable.f_static_025);
		smileMap.put(smileName[23],R.drawable.f_static_026);
		smileMap.put(smileName[24],R.drawable.f_static_027);
		smileMap.put(smileName[25],R.drawable.f_static_029);
		smileMap.put(smileName[26],R.drawable.f_static_030);
		smileMap.put(smileName[27],R.drawable.f_static_031);
		smileMap.put(smileName[28],R.drawable.f_static_033);
		smileMap.put(smileName[29],R.drawable.f_static_034);
		smileMap.put(smileName[30],R.drawable.f_static_035);
		smileMap.put(smileName[31],R.drawable.f_static_036);
		smileMap.put(smileName[32],R.drawable.f_static_037);
		smileMap.put(smileName[33],R.drawable.f_static_040);
		smileMap.put(smileName[34],R.drawable.f_static_041);
		smileMap.put(smileName[35],R.drawable.f_static_042);
		smileMap.put(smileName[36],R.drawable.f_static_043);
		smileMap.put(smileName[37],R.drawable.f_static_044);
		smileMap.put(smileName[38],R.drawable.f_static_045);
		smileMap.put(smileName[39],R.drawable.f_static_046);
		smileMap.put(smileName[40],R.drawable.f_static_048);
		smileMap.put(smileName[41],R.drawable.f_static_049);
		smileMap.put(smileName[42],R.drawable.f_static_050);
		smileMap.put(smileName[43],R.drawable.f_static_051);
		smileMap.put(smileName[44],R.drawable.f_static_052);
		smileMap.put(smileName[45],R.drawable.f_static_053);
		smileMap.put(smileName[46],R.drawable.f_static_054);
		smileMap.put(smileName[47],R.drawable.f_static_055);
		smileMap.put(smileName[48],R.drawable.f_static_056);
		smileMap.put(smileName[49],R.drawable.f_static_059);
		smileMap.put(smileName[50],R.drawable.f_static_061);
		smileMap.put(smileName[51],R.drawable.f_static_062);
		smileMap.put(smileName[52],R.drawable.f_static_063);
		smileMap.put(smileName[53],R.drawable.f_static_065);
		smileMap.put(smileName[54],R.drawable.f_static_066);
		smileMap.put(smileName[55],R.drawable.f_static_070);
		smileMap.put(smileName[56],R.drawable.f_static_072);
		smileMap.put(smileName[57],R.drawable.f_static_073);
		smileMap.put(smileName[58],R.drawable.f_static_074);
		smileMap.put(smileName[59],R.drawable.f_static_077);
		smileMap.put(smileName[60],R.drawable.f_static_094);
		smileMap.put(smileName[61],R.drawable.f_static_106);
		smileMap.put(smileName[62],R.drawable.f_static_081);
		smileMap.put(smileName[63],R.drawable.f_static_082);
		smileMap.put(smileName[64],R.drawable.f_static_083);
		smileMap.put(smileName[65],R.drawable.f_static_084);
		smileMap.put(smileName[66],R.drawable.f_static_085);
		smileMap.put(smileName[67],R.drawable.f_static_086);
		smileMap.put(smileName[68],R.drawable.f_static_087);
		smileMap.put(smileName[69],R.drawable.f_static_088);
		smileMap.put(smileName[70],R.drawable.f_static_089);
		smileMap.put(smileName[71],R.drawable.f_static_090);
		smileMap.put(smileName[72],R.drawable.f_static_091);
		smileMap.put(smileName[73],R.drawable.f_static_092);
		smileMap.put(smileName[74],R.drawable.f_static_093);
	}
	
	/**
	 * @param text EditText内容
	 * @param postion start
	 * @param length count
	 * @param mEditText
	 */
	public static void EditSmile(String text,int postion,int length,EditText mEditText){
		

		// The lazy .+? ends each match at the first slash after "/:", so "/:xi01//:xi02/" yields
		// two matches. Matches not found in smileMap stay as plain text.
		String regex = "/:(.+?)/";

		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(text);
		
		SpannableStringBuilder builder = new SpannableStringBuilder(
				text);
		Boolean flg=false;
		while (matcher.find()) {
			String temp = matcher.group(0);
			if (SmileData.getInstance().smileMap.get(temp) != null) {				
				flg=true;
				// Drawable
				Drawable drawable = mEditText.getContext().getResources()
						.getDrawable(SmileData.getInstance().smileMap.get(temp));
				// Shrinks the image to two thirds of its intrinsic size with integer truncation; a
				// 48x48 drawable becomes 32x32.
				drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()/1.5), (int)(drawable.getIntrinsicHeight()/1.5));
				ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
				// With an inclusive end, text inserted right after the code falls inside the span.
				builder.setSpan(imageSpan, matcher.start(0), matcher.start(0)
						+ temp.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		// The text is reset only when at least one code was replaced, so ordinary typing leaves
		// the field and cursor alone. The cursor then goes to postion+length, which must lie
		// within the text or setSelection throws.
		if(flg==true){
			mEditText.setText(builder);
			mEditText.setSelection(postion+length);
		}
	}
	
	/**
	 * Same scan as EditSmile but against the view's resources, and the text is always set, even
	 * when nothing matched.
	 */
	public static void textSmile(TextView view,String Content){
		String regex = "/:(.+?)/";   
		  
        Pattern p=Pattern.compile(regex);   
        Matcher m = p.matcher(Content);   
          
        SpannableStringBuilder builder = new SpannableStringBuilder(Content); 
        while (m.find()) {    
            String temp=m.group(0); 
            if(SmileData.getInstance().smileMap.get(temp)!=null){
              
              //Drawable
              Drawable drawable=view.getResources().getDrawable(SmileData.getInstance().smileMap.get(temp));   
              drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()/1.5), (int)(drawable.getIntrinsicHeight()/1.5));   
              //ImageSpan
              ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);   
              builder.setSpan(imageSpan, m.start(0), m.start(0)+temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
            }  
        }        
        view.setText(builder);
	}
	
	/**
	 * Lays emoticon images first, then wraps each http or https match in a MyClickSpan. The URL
	 * regex runs on Content rather than the builder, which works because no characters were
	 * changed and the offsets are the same in both.
	 */
	public static void textSmileUrl(TextView view,String Content){
		String regex = "/:(.+?)/";   
		  
        Pattern p=Pattern.compile(regex);   
        Matcher m = p.matcher(Content);   
          
        SpannableStringBuilder builder = new SpannableStringBuilder(Content); 
        while (m.find()) {    
            String temp=m.group(0); 
            if(SmileData.getInstance().smileMap.get(temp)!=null){
              
              //Drawable
              Drawable drawable=view.getResources().getDrawable(SmileData.getInstance().smileMap.get(temp));   
              drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()/1.5), (int)(drawable.getIntrinsicHeight()/1.5));   
              //ImageSpan
              ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);   
              builder.setSpan(imageSpan, m.start(0), m.start(0)+temp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);   
            }  
        }  
        
      //链接正则表达式
      String regex2 = "http[s]?:\\/\\/([-A-Z0-9a-z_]+\\.)+[-A-Z0-9a-z_]+([-A-Z0-9a-z_./?%&=]*)";
      Pattern pattern = Pattern.compile(regex2);
      Matcher matcher=pattern.matcher(Content);
      
      while (matcher.find())
      {
          int start=matcher.start();
          int end=matcher.end();
          
          String mache=Content.substring(start, end);
          
          MyClickSpan clickSpan=new MyClickSpan(mache);       
          builder.setSpan(clickSpan, start,end,
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);       
      }
      
      // Each URLSpan found is covered by a UrlClickSpan over the same range, so clicks go through
      // this class's own handler.
      URLSpan[] urls = builder.getSpans(0, builder.length(), URLSpan.class);  
      for (URLSpan url : urls) {  
          UrlClickSpan myURLSpan = new UrlClickSpan(url.getURL());  
          builder.setSpan(myURLSpan, builder.getSpanStart(url), builder  
                  .getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
      }
      
      view.setText(builder);
	}
	
	/**
	 * Does nothing for a null Content. With no nickname list it shows the raw text, without images
	 * or links; otherwise nicknames are appended after the text before images and links are
	 * applied.
	 */
	public static void textUserId(TextView view,ChatContent Content){
        SpannableStringBuilder builder = new SpannableStringBuilder(Content != null ? Content.Text : ""); 
        if(Content!=null){
        	
            if(Content.UserNickArray==null) {
            	
            	view.setText(Content.Text);
            	
            }else{
            	// 追加可点击的用户昵称
            	for(int i=0;i<Content.UserNickArray.size();i++){
            		 // Nicknames follow the text directly, joined by commas: text "hi" with
            		 // nicknames "Al" and "Bo" gives "hiAl,Bo".
            		 if(i==0){ 
            			 builder.append(Content.UserNickArray.get(i));
            		
            		 }else{
            			 builder.append(","+Content.UserNickArray.get(i));
            		 }
            		
            		// UserIdArray is read in step with UserNickArray, so it needs at least as many
            		// entries. The span covers only the nickname just appended, not the comma: in
            		// "hiAl,Bo" it runs 2 to 4 for Al and 5 to 7 for Bo.
            		MyClickIdSpan clickSpan2=new MyClickIdSpan(Content.UserIdArray.get(i));       
            	      builder.setSpan(clickSpan2, builder.length()-Content.UserNickArray.get(i).length(),builder.length(),
            	              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            	}
            	//表情
            	String regex = "/:(.+?)/";    
            	Pattern p=Pattern.compile(regex);   
            	// The matcher runs over the builder, so appended nicknames are scanned too and its
            	// offsets match the builder's.
            	Matcher m = p.matcher(builder);   
                while (m.find()) {    
                    String temp=m.group(0); 
                    if(SmileData.getInstance().smileMap.get(temp)!=null){
                      
                      //Drawable
                      Drawable drawable=view.getResources().getDrawable(SmileData.getInstance().smileMap.get(temp));
                      drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()/1.5), (int)(drawable.getIntrinsicHeight()/1.5));   
                      //ImageSpan
                      ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                      builder.setSpan(imageSpan, m.start(0), m.start(0)+temp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);   
                    }  
                }  
                
                String regex2 = "http[s]?:\\/\\/([-A-Z0-9a-z_]+\\.)+[-A-Z0-9a-z_]+([-A-Z0-9a-z_./?%&=]*)";
                Pattern pattern = Pattern.compile(regex2);
                // Matching on the builder means a nickname that happens to form a URL is also made
                // a link.
                Matcher matcher=pattern.matcher(builder);
                
                while (matcher.find())
                {
                    int start=matcher.start();
                    int end=matcher.end();
                    
                    // Taken from the builder's text, since Content.Text lacks the appended
                    // nicknames.
                    String mache=builder.toString().substring(start, end);
                    
                    MyClickSpan clickSpan=new MyClickSpan(mache);       
                    builder.setSpan(clickSpan, start,end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);       
                }
                
                URLSpan[] urls = builder.getSpans(0, builder.length(), URLSpan.class);  
                for (URLSpan url : urls) {  
                    UrlClickSpan myURLSpan = new UrlClickSpan(url.getURL());  
                    builder.setSpan(myURLSpan, builder.getSpanStart(url), builder  
                            .getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
                }
            	view.setText(builder);
            }
        	
          
        }   
        
     
	}
	
	/**
	 * Returns plain text in which every known code is replaced by the placeholder, for uses that
	 * cannot show images; unknown codes stay as they are.
	 */
	public static String textSmileNotify(String Content){
		String regex = "/:(.+?)/";    
	    Pattern p=Pattern.compile(regex);   
	    // The matcher keeps scanning the original string even after Content is reassigned, so
	    // every code is still found.
	    Matcher m = p.matcher(Content);  
	    
	    while (m.find()) {    
            String temp=m.group(0); 
            if(SmileData.getInstance().smileMap.get(temp)!=null){
            	// replaceAll swaps every occurrence of the code at once, so a later match of the
            	// same code changes nothing: "a/:xi01/b/:xi01/" becomes "a[表情]b[表情]". The code is
            	// used as a regex, which works because the codes hold only letters, digits, colons
            	// and slashes.
            	Content=Content.replaceAll(temp, "[表情]");
            }
	    }
		return Content;
	}
	
	/**
	 * Shown in the link color without an underline. A click opens the action "com.dalrotia.tata.web"
	 * with Url and Title extras.
	 */
	private static class MyClickSpan extends ClickableSpan
	{
		
	    /**
	     * The matched URL, passed as the Url extra when clicked.
	     */
	    String text;
	 
	    
	    public MyClickSpan(String text) {
			super();
			this.text = text;
		}


		@Override
	    public void updateDrawState(TextPaint ds)
	    {
	        ds.setColor(ds.linkColor);
	        ds.setUnderlineText(false);
	    }
	 
	    @Override
	    public void onClick(View widget)
	    {
	    	// The screen is started by its action string alone, so startActivity throws if no
	    	// activity handles that action.
	    	Intent in = new Intent("com.dalrotia.tata.web");
	    	in.putExtra("Url", text);
			in.putExtra("Title","浏览");
			widget.getContext().startActivity(in);
	    }
	}

	/**
	 * Because this extends URLSpan, getSpans(URLSpan.class) also returns these spans. It looks and
	 * opens links the same way as MyClickSpan.
	 */
	private static class UrlClickSpan extends URLSpan {  
		  
        String text;  
  
        public UrlClickSpan(String text) {  
        	super(text);
            this.text = text;  
        }  
  
        @Override  
        public void updateDrawState(TextPaint ds) {  
            // 设置文字颜色  
            ds.setColor(ds.linkColor);  
            // 去掉下划线  
            ds.setUnderlineText(false);  
        }  
  
        @Override
        public void onClick(View widget) {  
        	Intent in = new Intent("com.dalrotia.tata.web");
	    	in.putExtra("Url", text);
			in.putExtra("Title","浏览");
			
			widget.getContext().startActivity(in);
        }  
  
    }
	
	
	/**
	 * Link-colored span with no underline, for a nickname, holding that user's id.
	 */
	private static class MyClickIdSpan extends ClickableSpan
	{
		
	    Integer id;
	 
	    
	    public MyClickIdSpan(Integer id) {
			super();
			this.id = id;
		}


		@Override
	    public void updateDrawState(TextPaint ds)
	    {
	        ds.setColor(ds.linkColor);
	        ds.setUnderlineText(false);
	    }
	 
	    @Override
	    public void onClick(View widget)
	    {
            Intent it = new Intent("com.dalrotia.tata.usershow");
            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing instance of the
            // target in the task instead of stacking a new one.
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("UserId", id);
            widget.getContext().startActivity(it);
	    }
	}

}
