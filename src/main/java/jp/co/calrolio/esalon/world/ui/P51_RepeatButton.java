/*
 * Button that can hand a long press to a Handler. After startRepeat(), it listens for its own long
 * clicks, posts RepeatClickRunner and sets repeating to true. Lifting the finger or a cancelled
 * gesture sets repeating back to false. stopRepeat() or pauseRepeat() drops the handler and
 * runner, so long clicks then do nothing.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

	public class P51_RepeatButton extends Button implements View.OnLongClickListener
	{
		/**
		 * True from a handled long click until release, stop or restart.
		 */
		boolean repeating;
		Handler handler;
		private Runnable repeatRunnable;

		public P51_RepeatButton( Context context)
		{
			super( context);
			this.resetState();
		}

		public P51_RepeatButton( Context context, AttributeSet attrs)
		{
			super( context, attrs);
			this.resetState();
		}

		public P51_RepeatButton( Context context, AttributeSet attrs, int defStyleAttr)
		{
			super( context, attrs, defStyleAttr);
			this.resetState();
		}

		private void resetState()
		{
			this.repeating = false;
			this.handler = null;
			this.repeatRunnable = null;
			this.setOnLongClickListener( null);
		}

	//------------------------
	// public  method
	//------------------------
		public boolean startRepeat()
		{
			boolean bSuccess = false;
			try {
				this.repeating = false;
				this.setOnLongClickListener( this);

				// new Handler() uses the calling thread's Looper; without one it throws, and the
				// catch below stops repeat and returns false.
				this.handler = new Handler();
				this.repeatRunnable = new RepeatClickRunner( this);
				bSuccess = true;
			} catch( Exception e) {
				this.stopRepeat();
			} catch( OutOfMemoryError e) {
				this.stopRepeat();
			}
			return bSuccess;
		}

		public void stopRepeat()
		{
			this.repeating = false;
			this.setOnLongClickListener( null);

			this.handler = null;
			this.repeatRunnable = null;
		}

		public void resumeRepeat()
		{
			this.startRepeat();
		}

		public void pauseRepeat()
		{
			this.stopRepeat();
		}

		@Override
		public boolean onLongClick(View v)
		{
			if ((repeatRunnable != null) && (handler != null)) {
				repeating = true;
				handler.post( repeatRunnable);
				// Consuming the long click stops a normal click from firing on release.
				return true;
			}
			return false;
		}

		@Override
		public boolean onTouchEvent( MotionEvent ev)
		{
			// The finger lifting or the gesture being cancelled clears repeating.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				this.repeating = false;
			}
			return super.onTouchEvent( ev);
		}
	}
