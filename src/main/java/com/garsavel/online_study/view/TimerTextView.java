/*
 * Shows an hh:mm:ss clock that either counts down from a duration (setTimes) or counts up to a
 * limit in milliseconds (setMillisecond). It advances once a second by posting itself as a
 * Runnable on the view. start clears any pending post before running, so only one tick loop is
 * active. stop, or reaching the end, clears isRun, and setMisPause freezes the display while the
 * loop keeps running.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时textview
 *
 */
public class TimerTextView extends TextView  implements Runnable{
	private int second;
	private int minute;
	private int hour;
	private int day;
	private boolean isRun=false;
	private boolean misPause=false;
	private boolean isCountdown=false;
	private long millisecond=0;
	
	IClick api;
	public interface IClick{
		public void addStopCallback();
	}
	public TimerTextView(Context context) {
		super(context);
		
	}
	
	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public TimerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	public void setTimes(long times){
		// Splits the duration into fields, e.g. 90061000 ms gives 1 day, 1 hour, 1 minute and 1
		// second; days are counted, but showTime prints only hours, minutes and seconds.
		second=(int)(times/1000)%60;			//秒
		minute=(int)(times/(60*1000)%60);		//分
		hour=(int)(times/(60*60*1000)%24);			//时
		day=(int)(times/(24*60*60*1000));			//天
		isCountdown=true;
		start();
	}
	/**
	 * 毫秒数
	 * @param millisecond
	 */
	public void setMillisecond(long millisecond) {
		this.millisecond = millisecond;
		second=0;
		minute=0;
		hour=0;
		day=0;
		isCountdown=false;
		start();
	}
	public String showTime(){
		StringBuilder sb=new StringBuilder();
		if (hour < 10) {
			sb.append("0" + hour);
		}else {
			sb.append(hour);
		}
		sb.append(":");
		if (minute < 10) {
			sb.append("0" + minute);
		}else {
			sb.append(minute);
		}
		sb.append(":");
		if (second < 10) {
			sb.append("0" + second);
		}else {
			sb.append(second);
		}
		return sb.toString();
	}
	private void countdown(){
		if(second==0){
			if(minute==0){
				if(hour==0){
					if(day==0){
						isRun=false;
						return;
					}else{
						day--;
						hour=23;
					}
				}else{
					hour--;
				}
				minute=59;
			}else{
				minute--;
			}
			second=59;
		}else{
			second--;
		}
		
	}
	
	private void timing(){
		if(second>=59){
			if(minute>=59){
				if(hour>=23){
					// Counting up also stops, without the callback, when it would pass 10 days
					// 23:59:59.
					if (day >= 10) {
						isRun=false;
						return;
					}else{
						day++;
						hour=0;
					}
				}else{
					hour++;
				}
				minute=0;
			}else{
				minute++;
			}
			second=0;
		}else{
			second++;
		}
		// The limit check follows the increment, e.g. with 3000 the text shows 00:00:00, 00:00:01
		// and 00:00:02; then the third tick reaches 3000, calls addStopCallback and stops.
		if (((day*24L*60*60+hour*60*60+minute*60+second)*1000)>=millisecond) {
			if (api != null) {
				api.addStopCallback();
			}
			isRun=false;
			return;
		}
	}
	
	public boolean isRun() {
		return isRun;
	}
	
	public void start(){
		this.removeCallbacks(this);
		isRun=true;
		this.run();
	}
	public void stop(){
		isRun=false;
		this.removeCallbacks(this);
	}

	public boolean isMisPause() {
		return misPause;
	}


	public void setMisPause(boolean misPause) {
		this.misPause = misPause;
	}


	@Override
	public void run() {
		if(isRun){
			if(!misPause){
				setText(showTime());				
				if (isCountdown) {
					countdown();
				} else {
					timing();
				}
			}
			// The next tick is scheduled even while paused, so resuming needs no restart.
			this.postDelayed(this, 1000);
		}else{
			this.removeCallbacks(this);
		}
		
	}
	public void addClick(IClick api){
		this.api=api;
	}
}
