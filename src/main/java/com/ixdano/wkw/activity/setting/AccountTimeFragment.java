/*
 * Runs a stopwatch for the book passed as intent extra "book", and shows the book's image and the
 * elapsed time. After the first start, a background TimeThread posts a what=1 message every 300 ms
 * while isRunning is true. On each message, TimeHandle recomputes whole seconds from the wall
 * clock and writes them to timeText. The start button moves through start, pause and continue
 * using isRunning and pauseFlag. End returns the last computed seconds as extra "addTime" with
 * result code RESULT_PARAM, then finishes the activity.
 */
package com.ixdano.wkw.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.Button;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BaseFragment;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.model.Book;

/**
 * 计时
 */
public class AccountTimeFragment extends BaseFragment {
	private static final String TAG = AccountTimeFragment.class.getSimpleName();
	/**
	 * Result code set by endTime; the caller reads the elapsed seconds from extra "addTime".
	 */
	public static final int RESULT_PARAM = 1001;
	
	private ImageView bookImage;
	private Book mBook;
	private TextView timeText;
	private Button startButton; // 开始
	private Button resetButton; // 重置
	private Button endButton;// 结束
	
	private boolean isRunning = false;
	/**
	 * Base for the elapsed time; while paused, each tick moves it forward so that now minus this
	 * base stays frozen.
	 */
	private long timeCurrentTimeMills;// 开始计时的时间
	/**
	 * Despite the name, this holds the elapsed milliseconds at the moment of pausing, not a
	 * timestamp.
	 */
	private long pauseCurrentTimeMills;// 暂停计时的时间
	private long sec = 0; // 记录计时秒数
	private boolean pauseFlag = false;// 是否暂停的标志
	/**
	 * Created by the first startTime and reused after reset; only onDestroyView clears it.
	 */
	private Thread timeThread;
	
	@Override
	public void onDestroyView() {
		if (timeThread != null) {
			handler.removeCallbacks(timeThread);
			// Interrupting ends TimeThread, either through InterruptedException in its sleep or
			// through its outer isInterrupted check.
			timeThread.interrupt();
			timeThread = null;
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_account_time, container, false);
		mBook = getActivity().getIntent().getParcelableExtra( "book" );
		bookImage = (ImageView) contentView.findViewById( R.id.bookImage );
		ImageLoader.getInstance().displayImage(mBook.getBitmap(), bookImage, ApplicationTemplate.getBookImageDisplayImageOptions());
		timeText = (TextView) contentView.findViewById( R.id.timeText );
		timeText.setText( "00:00:00" );
		startButton = (Button) contentView.findViewById( R.id.startButton );
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not running means this is the first start or a start after reset, so the count
				// restarts from zero; otherwise the button toggles pause and continue.
				if (isRunning) {
					if ( pauseFlag ) {
						startButton.setText("暂停");
						continueTime();
					} else {
						startButton.setText("继续");
						pauseTime();
					}
				} else {
					startButton.setText("暂停");
					startTime();
				}
			}
		});
		resetButton = (Button) contentView.findViewById( R.id.resetButton );
		resetButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTime();
			}
		});
		endButton = (Button) contentView.findViewById( R.id.endButton );
		endButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endTime();
			}
		});
		return contentView;
	}

	/**
	 * 暂停计时
	 */
	private void pauseTime() {
		pauseFlag = true;
		// Example: started at 0 ms and paused at 10,000 ms stores 10,000, and later ticks keep the
		// display at 10 s.
		pauseCurrentTimeMills = System.currentTimeMillis()-timeCurrentTimeMills;
	}
	
	/**
	 * 继续计时
	 */
	private void continueTime() {
		// Clearing the flag is enough, because the base last moved by the handler already leaves
		// out the paused time.
		pauseFlag = false;
	}
	
	/**
	 * 开始计时
	 */
	private void startTime() {
		// 启动计时线程
		if (timeThread == null) {
			timeThread = new Thread(new TimeThread());
			timeThread.start();
		}

		timeCurrentTimeMills = System.currentTimeMillis();
		sec = 0;
		isRunning = true;
		pauseFlag = false;
	}
	
	/**
	 * 重置计时
	 */
	private void resetTime() {
		timeText.setText( "00:00:00" );
		isRunning = false;
		pauseFlag = false;
		// With isRunning false the thread stops posting, and the handler ignores late messages, so
		// the display stays at 00:00:00.
		sec = 0;
	}
	
	/**
	 * 结束计时
	 */
	private void endTime() {
		isRunning = false;
		Intent intent = new Intent();
		// sec is the value from the most recent tick; it is not recomputed here.
		intent.putExtra("addTime", sec);
		getActivity().setResult(RESULT_PARAM,intent);
		getActivity().finish();
	}
	
	TimeHandle handler = new TimeHandle( this );
	
	private class TimeHandle extends Handler {
		private AccountTimeFragment fragment;
		
		public TimeHandle( AccountTimeFragment _fragment ){
			fragment = _fragment;
		}
		public void handleMessage(Message msg) {
			if (isRunning) {
				switch (msg.what) {
				case 1:
					long millSec;
					if( pauseFlag ) {
						timeCurrentTimeMills = System.currentTimeMillis()-pauseCurrentTimeMills;
					}
					// Example: base 15,000 ms and now 25,000 ms give 10,000 ms, which secToTime
					// shows as 00:10.
					millSec = System.currentTimeMillis() - timeCurrentTimeMills;
					sec = millSec / 1000;
					String string = secToTime( sec );
					timeText.setText( string );
					break;
				}
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 定时线程
	 *
	 */
	private class TimeThread implements Runnable {

		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				synchronized (this) {
					// The outer loop keeps the thread alive after reset, so a later start reuses
					// it.
					while (isRunning) {
						try {
							Thread.sleep(300); // 毫秒为单位
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} catch (InterruptedException e) {
							return;
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	/** 时间换算  */
	private String getTimeStr( long val ){
		return  val < 10 ? "0" + val : "" + val;
	}

	/**
	 * 时间格式化,不足两位补零
	 */
	public String unitFormat( long i ){
		String retStr=null;
		// Pads 0 to 9 with a leading zero; negative values and values of 10 or more print
		// unchanged.
		if(i>=0 && i<10){
			retStr="0"+Long.toString(i);
		}else{
			retStr=""+i;
		}

		return retStr;
	}

	/** 将秒数转换为 mm:ss 或 hh:mm:ss */
	public String secToTime( long time ) {
		String timeStr;
		long hour;
		long minute;
		long second;

		if ( time <= 0 ){
			return "00:00";
		}else {
			// Example: 125 s gives 02:05; 3725 s gives minute 62, so hour 1, minute 2, second 5,
			// shown as 01:02:05.
			minute = time / 60;
			if ( minute < 60 ){
				second = time % 60;
				timeStr = unitFormat( minute ) + ":" + unitFormat( second );
			}else {
				hour = minute / 60;
				// 100 hours or more is capped at the fixed string "99:59:59".
				if ( hour > 99 ){
					return "99:59:59";
				}

				minute = minute % 60;
				second = time - hour * 3600 - minute * 60;
				timeStr = unitFormat( hour ) + ":" + unitFormat( minute ) + ":" + unitFormat( second );
			}
		}
		return timeStr;
	}
}
