/*
 * Runs a countdown on a button: while it ticks, the button cannot be clicked and shows the
 * remaining seconds; when it ends, the button can be clicked again, shows a retry label and gets a
 * different background.
 */
package com.drabevel.littledate.photowallfalls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.drabevel.littledate.R;

public class  TimeCountUtil extends CountDownTimer {  
	    private Button btn;
	    private Activity mActivity;
	  
	    public TimeCountUtil(Activity mActivity,long millisInFuture, long countDownInterval, Button btn) {  
	        super(millisInFuture, countDownInterval);  
	        this.mActivity = mActivity;
	        this.btn = btn;  
	    }  
	  
	   @SuppressLint("NewApi")
	@Override
	    public void onTick(long millisUntilFinished) {  
		   	//设置不能点击
	        btn.setClickable(false);  
	        // Integer division truncates, so 59999 ms shows as 59. Below 10 s the text starts with
	        // one digit, and the two-character red span then covers the digit and "秒".
	        btn.setText(millisUntilFinished / 1000 + "秒后发送");  
	        //为Gackbround指定背景的时候用这个
	        btn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.actionBarBg));
	        //设置变色
	        Spannable span = new SpannableString(btn.getText().toString());
	        //将开头两个字符（倒计时秒数）设为红色
	        span.setSpan(new ForegroundColorSpan(Color.RED),0,2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	        btn.setText(span); 
	    }  
	  
	  @SuppressLint("NewApi")
	@Override
	    public void onFinish() {  
	        btn.setText("重新获取");  
	        // Clicks are allowed again only here, once the countdown has run out.
	        btn.setClickable(true);  
	        //为Gackbround指定背景的时候用这个
	        btn.setBackgroundDrawable((mActivity.getResources().getDrawable(R.color.date_accuratebtn)));
	    }  
}
