/*
 * Renders a full-screen map and instrument page on a SurfaceView and turns touches and gestures
 * into panning, pinch zooming, page changes, button commands and dragging of map objects. A
 * background HelloThread loops with a short Global.Sleep(5) pause, takes and clears the DrawNow
 * flag that RefreshScreen and RefreshScreenClear set under DrawNowLock, runs periodic settings
 * saves plus page and view-size checks, and calls doDraw when a repaint is due. doDraw builds each
 * frame in the shared off-screen bitmaps ScreenBmp3 and ScreenBmp4 before copying it to the locked
 * surface. Touch events go first to a GestureDetector with SimpleGestureListener and then to
 * ScreenTouch. Both talk to the draw thread mainly through static Global fields such as
 * DrawMapOnly, DrawLevel, mapCx/mapCy and ExitPaint rather than by calling it.
 */
package VelreLia.Main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The view is its own SurfaceHolder callback, so the draw thread's life follows the surface:
 * surfaceCreated starts it and surfaceDestroyed stops it and joins it before returning.
 */
public class MainView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * On each ACTION_DOWN, ScreenTouch copies matrix into savedMatrix.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	PointF start = new PointF();
	/**
	 * Scale used when the map bitmap is copied to the screen. At exactly 1, DrawMap copies it
	 * unscaled into the map window. Any other value stretches it around pinchX/pinchY and prints
	 * the zoom figure over it.
	 */
	static float pinchScale = 1f;
	/**
	 * Pinch centre in view pixels. midPoint sets it to the average of the first two pointers, and
	 * DrawMap scales the map around this point.
	 */
	static int pinchX, pinchY;
	static int pinchX2, pinchY2;
	/**
	 * Finger spacing captured at ACTION_POINTER_DOWN. ACTION_MOVE compares the current spacing
	 * with it to step the zoom level.
	 */
	float oldDist = 1f;
	float newDist = 1f;
	static int pinchZoomNum = 7;
	/**
	 * origZoomNum records ZoomNum when a pinch starts. ACTION_MOVE changes the zoom only while
	 * ZoomNum still equals it, so one pinch moves the level by at most one step.
	 */
	static int origZoomNum, oldZoomNum;
	/**
	 * Together with the static lastVw, holds the view size last used to choose a parameter file.
	 * The draw thread reopens the file when either value differs from the current size.
	 */
	int lastVh = 0;
	/**
	 * Time of the latest button press that scheduled a hint task. A later press overwrites it, so
	 * an older task finds less than 1100 ms elapsed and shows nothing.
	 */
	long TimerStart = 0;
	// One timer runs the long-press hints of every touch.
	static final Timer timer = new Timer();

	/**
	 * Gives a 60 ms buzz on a button release when Global.ButtonVibrate is set.
	 */
	Vibrator vibrator;
	/**
	 * True from the moment a second finger lands more than 10 pixels from the first until the next
	 * ACTION_POINTER_UP or ACTION_DOWN.
	 */
	static boolean pinchZoomMode;

	private static final String TAG = "Touch";

	private SimpleGestureListener simpleGestureDetector;
	/**
	 * Sees every touch event first. ScreenTouch runs only when onTouchEvent returns false, so a
	 * move that onScroll reports as handled never reaches ScreenTouch's ACTION_MOVE code.
	 */
	private GestureDetector gestureDetector;

	private SurfaceHolder mSurfaceHolder;
	/**
	 * Shared Paint for all map overlays. DrawMap calls reset on it at the end of a successful
	 * frame, so overlay settings do not carry into the next frame.
	 */
	private static Paint vPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Static, so key events and surfaceDestroyed act on whichever thread the constructor or
	 * surfaceCreated created last.
	 */
	static HelloThread mThread = null;

	/**
	 * Guards DrawNow between the request methods and the draw thread. The thread reads and clears
	 * the flag in one locked step, so a request made during a frame is kept for the next pass.
	 */
	static ReentrantLock DrawNowLock = new ReentrantLock();
	private static boolean DrawNow = false;
	/**
	 * Marks that the whole view must be cleared. doDraw resets it just before painting the
	 * background whenever DrawMapOnly is false.
	 */
	private static boolean DrawClear = false;
	/**
	 * A single Toast whose view is the Button btn. Callers set btn's text and then call show on
	 * this toast.
	 */
	static Toast Message = null;
	/**
	 * While true, doDraw and DrawMap skip their remaining drawing steps, and doDraw shows the last
	 * finished frame held in ScreenBmp4. The draw thread clears it at the start of every pass, so
	 * setting it only cuts short the frame currently being built.
	 */
	public static boolean ExitPaint = false;
	/**
	 * When true, the periodic check does not post message 71.
	 */
	public static boolean LicenseNagShowing;
	/**
	 * Limits the "turn off GPS tracking" scroll toast to one per 2500 ms.
	 */
	static long lastScrollMessageTime = 0;
	static TextView textView1 = null;
	static Button btn = null;
	/**
	 * When set, the draw thread posts message 64 once titleTime is more than 1000 ms old, then
	 * clears the flag.
	 */
	static boolean reDoTitle = false;
	static long titleTime = 0;
	/**
	 * DrawLevel used by the last DrawMap. While it is above 1 and DrawMapOnly is false, each pass
	 * sets DrawLevel one lower and forces a redraw. For example, a map drawn at level 3 makes the
	 * next pass ask for level 2.
	 */
	static int lastDrawLevel = 1;
	static int lastVw = 0;
	/**
	 * Index into the DraggingObject arrays chosen by a double tap. The popup's click listener
	 * reads it later, after onDoubleTap has returned.
	 */
	static int lastMapObjectPressed = -1;
	private int viewWidth;
	private int viewHeight;
	private int touchX;
	/**
	 * Last touch position recorded by the gesture listener. onFling tests this position, set in
	 * onDown, against the map window.
	 */
	private int touchY;

	/**
	 * Creates the draw thread before the surface exists and prepares the reusable toast with a
	 * button as its view. It also installs a touch listener that offers each event to the gesture
	 * detector before ScreenTouch.
	 */
	public MainView(Context context) {
		super(context);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		// The thread is only built here; surfaceCreated starts it.
		mThread = new HelloThread(holder, context, new Handler());
		setFocusable(true);
		vibrator = (Vibrator) getContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		Message = new Toast(getContext());
		btn = new Button(getContext());
		btn.setPadding(10, 10, 10, 10);
		btn.setText("a");
		btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		Message.setView(btn);
		Message.setDuration(Toast.LENGTH_SHORT);
		// Gravity TOP with a y offset of 50 places the toast near the top edge.
		Message.setGravity(Gravity.TOP, 0, 50);
		simpleGestureDetector = new SimpleGestureListener();
		gestureDetector = new GestureDetector(context, simpleGestureDetector);

		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// If the detector reports the event as handled, ScreenTouch is skipped for it.
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				} else if (ScreenTouch(v, event)) {
					return true;
				} else
					return false;
			}
		});

	}

	public HelloThread getThread() {
		return mThread;
	}

	/**
	 * Copies the map view size into Parameters and starts the draw thread. Java cannot start a
	 * thread that has already terminated, so in that case a new HelloThread is built on the
	 * current holder first.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Parameters.ParViewWidth = Global.MapView.getWidth();
		Parameters.ParViewHeight = Global.MapView.getHeight();

		if (mThread.getState() == Thread.State.TERMINATED) {
			mThread = new HelloThread(holder, getContext(), new Handler());
			mThread.setRunning(true);
			mThread.start();
		} else {
			mThread.setRunning(true);
			mThread.start();
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode

		setExitPaint(true);
		// join is retried until it completes, so this callback never returns while the thread
		// could still lock or post the canvas.
		boolean retry = true;
		// Clearing mRun lets run leave its loop when the current pass ends.
		mThread.setRunning(false);
		while (retry) {

			try {

				mThread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Records the key on the thread. The return value still comes from SurfaceView's own
		// handling.
		mThread.doKeyDown(keyCode, msg);
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {

		mThread.doKeyUp(keyCode, msg);

		return super.onKeyUp(keyCode, msg);
	}

	/**
	 * Every write of ExitPaint in this class goes through this method, so the Java flag and cLib's
	 * copy always match.
	 */
	static void setExitPaint(boolean exitPaint) {
		ExitPaint = exitPaint;
		cLib.setExitPaint(exitPaint);
	}

	/**
	 * Draw thread. A single loop counts passes to run jobs at different rates, and repaints only
	 * when a request or one of its own checks asks for it.
	 */
	class HelloThread extends Thread {
		private boolean mRun = false;
		private int mX = 0;
		private int mY = 0;
		/**
		 * Key currently held, or -1 after release.
		 */
		private int mKeyCode = -1;

		public HelloThread(SurfaceHolder surfaceHolder, Context context,
				Handler handler) {
			// Stores the holder in the enclosing view's field, which Draw also uses.
			mSurfaceHolder = surfaceHolder;
		}

		public void setRunning(boolean run) {
			mRun = run;
		}

		public void doKeyDown(int keyCode, KeyEvent msg) {
			mKeyCode = keyCode;
		}

		public void doKeyUp(int keyCode, KeyEvent msg) {
			mKeyCode = -1;
		}

		@Override
		public void run() {
			// Each counter goes up by one per pass. The settings save and message checks run on
			// pass 1001, the title, page and idle checks on every 11th pass, and the size check on
			// every 21st.
			int sizeCheckCount = 0;
			int pageCheckCount = 0;
			int cnt3 = 0;
			int saveCount = 0;
			int cnt5 = 0;
			Canvas canvas = null;
			boolean isDrawnow = false;

			while (mRun) {
				Global.Sleep(5);
				if (Global.debug25) {
					Global.WriteException("mv 1");
				}
				sizeCheckCount = sizeCheckCount + 1;
				pageCheckCount = pageCheckCount + 1;
				cnt3 = cnt3 + 1;
				saveCount = saveCount + 1;
				cnt5 = cnt5 + 1;

				// Reading and clearing DrawNow in one locked step means a RefreshScreen arriving
				// after this point is kept for the next pass instead of being lost.
				DrawNowLock.lock();
				isDrawnow = DrawNow;
				DrawNow = false;
				DrawNowLock.unlock();

				// ExitPaint is cleared at the start of every pass, so a true value set by a
				// gesture only interrupts drawing already under way or started before this line.
				setExitPaint(false);

				// Each save flag is cleared before its save runs, so a request made during the
				// save is kept for the next round. Odometer values are written only while
				// GpsSpeedmps is below 2.2.
				if (saveCount > 1000) {
					if (Global.SaveMapSettingsNeeded) {
						Global.SaveMapSettingsNeeded = false;
						MySettings.SaveLastMapCfg();
						Global.Sleep(200);
					}
					if (Global.SaveZoomSettingsNeeded) {
						Global.SaveZoomSettingsNeeded = false;
						MySettings.SaveLastZoomCfg();
						Global.Sleep(200);
					}
					if (Global.SaveSettingsNeeded) {
						Global.SaveSettingsNeeded = false;
						MySettings.SaveCurrentState();
						Global.Sleep(200);
					}
					if (Global.SaveOdometerValuesNeeded
							&& Global.GpsSpeedmps < 2.2) {
						Global.SaveOdometerValuesNeeded = false;
						MySettings.SaveCurrentState();
						Global.Sleep(200);
					}
					saveCount = 0;
				}

				if (cnt5 > 6000) {
					cnt5 = 0;
				}

				if (cnt3 > 1000) {

					if (Global.debug25) {
						Global.WriteException("mv 2");
					}

					// Posts message 71 once more than 915000 ms have passed since
					// LicenseNagStartTime. The clock restarts whether or not the message is sent.
					if (System.currentTimeMillis() - Global.LicenseNagStartTime > 915000) {
						Global.LicenseNagStartTime = System.currentTimeMillis();

						if (LicenseNagShowing == false) {
							Main.messageHandler.sendEmptyMessage(71);
						}
					}
					cnt3 = 0;
				}

				if (pageCheckCount > 10) {
					if (Global.debug25) {
						Global.WriteException("mv 3");
					}
					if (reDoTitle) {
						if (System.currentTimeMillis() > titleTime + 1000) {
							reDoTitle = false;

							Main.messageHandler.sendEmptyMessage(64);
						}
					}
					if (Global.StartingUp == false) {

						if (Global.debug25) {
							Global.WriteException("mv 4");
						}

						// Applies a pending page change. A NewPageNumber of -1 reloads the current
						// page. DrawLevel restarts at 1, or at 3 when MapLoadedType is 3, and a
						// full clear and redraw are forced.
						if (Global.NewPageNumber != Global.ActivePageNumber) {
							if (Global.NewPageNumber == -1)
								Global.NewPageNumber = Global.ActivePageNumber;
							Global.ActivePageNumber = Global.NewPageNumber;
							Global.SaveSettingsNeeded = true;
							Parameters.GotoPage();
							Global.DrawLevel = 1;
							if (Global.MapLoadedType == 3)
								Global.DrawLevel = 3;
							MainView.DrawClear = true;
							isDrawnow = true;
						}
					}
					// Repaints when nothing has been painted for more than 1990 ms, unless
					// DrawMapOnly is set.
					if (System.currentTimeMillis() > (Global.lastPaintTime + 1990)) {
						if (Global.debug25) {
							Global.WriteException("mv 5");
						}
						if (Global.DrawMapOnly == false) {
							pageCheckCount = 0;
							isDrawnow = true;
						}
					}
					pageCheckCount = 0;
				}

				if (sizeCheckCount > 20) {

					if (Global.debug25) {
						Global.WriteException("mv 6");
					}

					// With no map view, the loop waits Global.Sleep(2000) and skips the rest of
					// the pass, drawing included.
					if (Global.MapView == null) {
						Global.Sleep(2000);
						sizeCheckCount = 0;
						continue;
					}
					int w = Global.MapView.getWidth();
					int h = Global.MapView.getHeight();

					// The parameter file is reopened after startup when the view size changes or
					// NewParFile is set. A width-to-height ratio above 1.2 picks the landscape
					// file: 800x480 gives 1.67 and landscape, while 480x800 gives 0.6 and
					// portrait.
					if (!Global.StartingUp
							&& (lastVw != w || lastVh != h || Global.NewParFile)) {

						if (Global.debug25) {
							Global.WriteException("mv 7");
						}

						Global.NewParFile = false;
						Parameters.ParViewWidth = w;
						Parameters.ParViewHeight = h;
						Global.AspectRatio = ((double) w) / ((double) h);
						if (Global.AspectRatio > 1.2) {
							Parameters.OpenParFile(Global.ParFileLandscape);
						} else {
							Parameters.OpenParFile(Global.ParFilePortrait);
						}
						Global.DrawTitleNeeded = true;
						MainView.DrawClear = true;
						lastVw = w;
						lastVh = h;
						sizeCheckCount = 0;
						isDrawnow = true;
					} else {
						sizeCheckCount = 0;
					}
				}

				// Steps DrawLevel down by one from the last map frame and redraws, pausing
				// Global.Sleep(50) first, until lastDrawLevel reaches 1.
				if (lastDrawLevel > 1 && Global.DrawMapOnly == false) {

					if (Global.debug25) {
						Global.WriteException("mv 8");
					}

					Global.DrawLevel = lastDrawLevel - 1;
					Global.Sleep(50);
					isDrawnow = true;
				}

				// Global.Stopped blocks painting even when one was requested. The request is still
				// used up, because DrawNow was already cleared.
				if (isDrawnow && Global.Stopped == false) {

					if (Global.debug25) {
						Global.WriteException("mv 9");
					}

					try {
						canvas = mSurfaceHolder.lockCanvas(null);
						synchronized (mSurfaceHolder) {
							try {
								// ScreenIsPainting stays true for the length of doDraw so
								// WaitForScreen can poll it. Both the normal path and the
								// exception path clear it.
								Global.ScreenIsPainting = true;
								if (Global.debug25) {
									Global.WriteException("mv 10");
								}
								doDraw(canvas);
								if (Global.debug25) {
									Global.WriteException("mv 11");
								}

								if (Global.debug25) {
									Global.WriteException("mv 12");
								}

								Global.ScreenIsPainting = false;
							} catch (Exception e) {
								e.printStackTrace();
								Global.ScreenIsPainting = false;
							}

						}
					} finally {

						// do this in a finally so that if an exception is
						// thrown during the above, we don't leave the Surface
						// in an inconsistent state

						if (Global.debug25) {
							Global.WriteException("mv 13");
						}

						// The canvas is posted only when lockCanvas returned one.
						if (canvas != null) {
							mSurfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
		}

	}

	/**
	 * Polls ScreenIsPainting with Global.Sleep(20) and gives up after 3000 ms, so a caller may
	 * return while a frame is still being drawn.
	 */
	static void WaitForScreen() {

		// Use this to wait for the screen to finish painting before we change
		// any memory objects used in it.

		long StartTime = System.currentTimeMillis();

		while (Global.ScreenIsPainting) {
			Global.Sleep(20);
			if (System.currentTimeMillis() - StartTime > 3000) {
				break;
			}
		}

	}

	static void WaitForMapPainting() {
		long StartTime = System.currentTimeMillis();
		// doDraw sets MapIsPainting only around DrawMap. DrawMap catches its own exceptions, so
		// the flag is cleared afterwards in either case. The wait gives up after 3000 ms.
		while (Global.MapIsPainting) {
			Global.Sleep(20);
			if (System.currentTimeMillis() - StartTime > 3000) {
				break;
			}
		}
	}

	/**
	 * Only flags a repaint. The draw thread acts on it in its next pass, so several calls before
	 * then produce a single frame.
	 */
	static void RefreshScreen() {

		DrawNowLock.lock();
		DrawNow = true;
		DrawNowLock.unlock();
	}

	/**
	 * Also sets DrawClear, in the same locked step as DrawNow.
	 */
	static void RefreshScreenClear() {

		DrawNowLock.lock();
		DrawNow = true;
		DrawClear = true;
		DrawNowLock.unlock();
	}

	public static void StartConfigurationActivity() {

	}

	/**
	 * Shows a dialog on the map view's context that the back key cannot cancel. Its one button has
	 * an empty handler, so pressing it only closes the dialog. Errors from create or show are
	 * printed, not thrown.
	 */
	public void ShowAlertWait() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Global.MapView.getContext());
		builder.setMessage(
				rs.rs("Creating Page - Please wait .....")
				)
				.setCancelable(false)
				.setNegativeButton(
						rs.rs("Close Application"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		try {
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Paints one frame on the calling thread, using the same lock, draw and post steps as the draw
	 * thread but without setting ScreenIsPainting.
	 */
	public void Draw() {
		Canvas canvas = null;
		try {
			canvas = mSurfaceHolder.lockCanvas(null);
			synchronized (mSurfaceHolder) {
				doDraw(canvas);
			}
		} finally {
			// do this in a finally so that if an exception is thrown
			// during the above, we don't leave the Surface in an
			// inconsistent state
			if (canvas != null) {
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * While SplashBmp exists, the splash screen replaces everything. Otherwise the frame is built
	 * in ScreenBmp3, copied into ScreenBmp4, and ScreenBmp4 is drawn to the surface. lastPaintTime
	 * is set before drawing, so the idle check in run counts from the start of this frame.
	 */
	protected void doDraw(Canvas canvas) {
		if (Global.Stopped) {
			return;
		}
		Global.lastPaintTime = System.currentTimeMillis();
		if (Global.SplashBmp != null) {
			DrawSplash(canvas);
			return;
		}

		long StartTime = System.currentTimeMillis();

		// Waits Global.Sleep(1000) and returns with the locked canvas untouched; run still posts
		// it.
		if (Global.MapView == null) {
			Global.Sleep(1000);
			return;
		}

		int vwidth = Global.MapView.getWidth();
		int vheight = Global.MapView.getHeight();

		// Each off-screen bitmap is rebuilt at the view size when it is missing or its size
		// differs, for example after rotation. The old bitmap is freed first.
		if (Global.ScreenBmp3 == null
				|| Global.ScreenBmp3.getWidth() != vwidth
				|| Global.ScreenBmp3.getHeight() != vheight) {
			if (Global.ScreenBmp3 != null) {
				Global.freeBitmap(Global.ScreenBmp3);

			}

			Global.ScreenBmp3 = Bitmap.createBitmap(vwidth, vheight,
					Bitmap.Config.RGB_565);

			DrawClear = true;
		}

		if (Global.ScreenBmp4 == null
				|| Global.ScreenBmp4.getWidth() != vwidth
				|| Global.ScreenBmp4.getHeight() != vheight) {
			if (Global.ScreenBmp4 != null) {
				Global.freeBitmap(Global.ScreenBmp4);
			}

			Global.ScreenBmp4 = Bitmap.createBitmap(vwidth, vheight,
					Bitmap.Config.RGB_565);

			DrawClear = true;
		}

		Canvas c = new Canvas(Global.ScreenBmp3);

		// A full frame repaints the page background. A map-only frame, used during panning, keeps
		// the rest of ScreenBmp3 from the previous frame and redraws only the map.
		if (Global.DrawMapOnly == false) {
			DrawClear = false;
			DrawClear(c);
		}

		// DrawMap runs here only in map-only mode, and only when PageHasMap returns 1 for the
		// active page.
		if (Global.DrawMapOnly)
			if (cLib.PageHasMap(Global.ActivePageNumber) == 1) {
				Global.MapIsPainting = true;

				DrawMap(c);

				Global.MapIsPainting = false;
			}

		Parameters.DrawParameters(c);

		// Each overlay is skipped once ExitPaint is set, so an interrupted frame ends quickly.
		if (ExitPaint == false) {
			DrawMapMoveControl(c);
		}

		if (ExitPaint == false) {
			DrawRouteCreateToolbar(c);
		}

		if (ExitPaint == false) {
			DrawMenubar(c);
		}

		// If the frame was interrupted, the last finished frame in ScreenBmp4 is shown again and
		// also copied over the partial ScreenBmp3. Otherwise the new frame becomes the saved one.
		if (ExitPaint) {
			c.drawBitmap(Global.ScreenBmp4, 0, 0, null);
		} else {
			Canvas c2 = new Canvas(Global.ScreenBmp4);
			c2.drawBitmap(Global.ScreenBmp3, 0, 0, null);
		}

		canvas.drawBitmap(Global.ScreenBmp4, 0, 0, null);

		// PaintTime is the time this frame took, measured after the splash and map-view checks.
		Global.PaintTime = System.currentTimeMillis() - StartTime;
	}

	/**
	 * Fills the view-sized area with the page background colour, the same way the static DrawClear
	 * does.
	 */
	protected void ClearSurfaceCanvas(Canvas c) {
		Paint paint = new Paint();
		int color = Global.PageBackgroundColor;
		float width = Global.MapView.getWidth();
		float height = Global.MapView.getHeight();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);

		c.drawRect(0, 0, width, height, paint);
	}

	/**
	 * Static, so the static DrawMap can clear the view before drawing a scaled map. The size comes
	 * from the map view, not from the canvas.
	 */
	protected static void DrawClear(Canvas c) {
		Paint paint = new Paint();
		int color = Global.PageBackgroundColor;
		float width = Global.MapView.getWidth();
		float height = Global.MapView.getHeight();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);

		c.drawRect(0, 0, width, height, paint);
	}

	/**
	 * Clears the view, paints it black, tiles SplashBmp from the top-left, then draws two resource
	 * images, the title and the translation credits. Tiling stops at 10 tiles per row and column;
	 * with 100-pixel tiles, for example, at most 1000 pixels each way are covered and the rest
	 * stays black.
	 */
	protected void DrawSplash(Canvas c) {
		Paint paint = new Paint();

		if (Global.SplashBmp == null)
			return;

		DrawClear(c);
		int vw = Global.MapView.getWidth();
		int vh = Global.MapView.getHeight();

		if (Global.SplashBmp == null)
			return;

		int tw = Global.SplashBmp.getWidth();
		int th = Global.SplashBmp.getHeight();

		paint.setARGB(255, 255, 255, 255);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setARGB(255, 0, 0, 0);
		c.drawRect(0, 0, vw, vh, paint);
		paint.setARGB(255, 100, 100, 100);

		Rect r = new Rect();
		Rect r2 = new Rect();
		r.left = 0;
		r.top = 0;
		r.right = tw;
		r.bottom = th;
		r2.left = 0;
		r2.top = 0;
		r2.right = vw;
		r2.bottom = vh;

		if (Global.SplashBmp == null)
			return;

		// Tile the splash bitmap over the view
		for (int j = 0; j < 10; j++) {
			if (j * th > vh)
				break;

			for (int i = 0; i < 10; i++) {
				if (i * tw > vw)
					break;

				if (Global.SplashBmp != null)
					c.drawBitmap(Global.SplashBmp, i * tw, j * th, paint);

			}
		}

		BitmapFactory.Options ResizeOptions = new BitmapFactory.Options();
		ResizeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bmp;
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.gps3,
				ResizeOptions);

		paint.setARGB(255, 0, 0, 0);
		c.drawBitmap(bmp, vw - bmp.getWidth(), 0, null);

		ResizeOptions = new BitmapFactory.Options();
		ResizeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.android_sh, ResizeOptions);
		paint.setARGB(255, 0, 0, 0);
		// Positions scale with Global.Density. The second image's top-left corner sits 70 and 60
		// density units in from the right and bottom edges.
		c.drawBitmap(bmp, vw - 70 * Global.Density, vh - 60 * Global.Density,
				null);

		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		int x = (int) (20 * Global.Density);
		int y = (int) (70 * Global.Density);
		paint.setTextSize(35 * Global.Density);
		// Text line spacing comes from the measured height of "Op" at the current text size.
		int h = Global.TextHeight(paint, "Op");
		paint.setARGB(255, 255, 255, 255);
		c.drawText("VelreLia", x, y, paint);
		paint.setARGB(255, 255, 255, 255);
		paint.setTextSize(20 * Global.Density);
		int w = Global.TextWidth(paint, "for");
		c.drawText("for", x + 10 * Global.Density, y + h + 3 * Global.Density,
				paint);
		paint.setARGB(255, 0, 155, 0);
		paint.setTextSize(25 * Global.Density);

		if (Global.IsDPN) {
			c.drawText("ANDROID" + " - DPN Special Version", x + 10
					* Global.Density + w + 6 * Global.Density, y + h + 4
					* Global.Density, paint);
		} else {
			c.drawText("ANDROID", x + 10 * Global.Density + w + 6
					* Global.Density, y + h + 4 * Global.Density, paint);
		}
		int y1;

		paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		// Credit lines start 120 raw pixels above the bottom. The version line, placed from 112,
		// has its baseline h2 + 4 below the "Translated by" line, the same spacing as between the
		// first two lines.
		y1 = Global.MapView.getHeight();
		y1 = y1 - 120;
		paint.setARGB(255, 200, 200, 200);
		paint.setTextSize(14 * Global.Density);

		int h2 = Global.TextHeight(paint, "Op");

		// Appends non-empty transName2 and transName3 to transName1 with " , "; for example, "A",
		// "" and "C" give "A , C".
		String tName = Global.transName1;
		if (Global.transName2.length() > 0) {
			tName = tName + " , " + Global.transName2;
		}
		if (Global.transName3.length() > 0) {
			tName = tName + " , " + Global.transName3;

		}

		if (Global.transLanguageName.length() > 0) {
			c.drawText(rs.rs("Language") + " : "
					+ Global.transLanguageName, 20, y1, paint);
		}

		if (tName.length() > 0) {
			c.drawText(rs.rs("Translated by") + " : " + tName, 20,
					y1 + 4 + h2, paint);
		}

		if (Global.transVersion.length() > 0) {
			String tVer = rs.rs("Translation Version")
					+ " : " + Global.transVersion;

			y1 = Global.MapView.getHeight();
			y1 = y1 - 112;
			c.drawText(tVer, 20, y1 + h2 + h2, paint);
		}

		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		paint.setTextSize(12 * Global.Density);
		paint.setARGB(255, 255, 255, 255);
		// The start message goes 20 pixels above the bottom, in bold at 12 density units.
		c.drawText(Global.StartMessage, 5, vh - 20, paint);
	}

	/**
	 * Renders the map into MapImageBmp, adds tracks, waypoints, route, scale, pointer and rings,
	 * warps it for perspective when needed, and copies it into the map window of c. Each ExitPaint
	 * check abandons the frame early. Any exception is printed and swallowed, so the draw thread
	 * keeps running.
	 */
	protected static void DrawMap(Canvas c) {

		if (Global.Stopped) {
			return;
		}

		Paint paint = new Paint();
		try {
			// With MapLoadedType below 1, a white box with centred text replaces the map. The text
			// baseline sits 70 pixels above the window's vertical middle.
			if (Global.MapLoadedType < 1) {
				int x2 = Global.wMapX + Global.wMapWidth2;
				int y2 = Global.wMapY + Global.wMapHeight2;

				paint.setARGB(255, 255, 255, 255);
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				c.drawRect(Global.wMapX, Global.wMapY, x2, y2, paint);
				paint.setTextSize(20 * Global.Density);
				paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				paint.setARGB(255, 0, 0, 0);

				String noMapText = rs.rs(rs.NoMapImage);
				int sw = Global.TextWidth(paint, noMapText);

				c.drawText(noMapText, Global.wMapX
						+ ((Global.wMapWidth2 - sw) / 2), Global.wMapY
						+ Global.wMapHeight2 / 2 - 70, paint);

				return;
			}

			int canvasWidth = Global.MapView.getWidth();
			int canvasHeight = Global.MapView.getHeight();

			Parameters.ParViewWidth = canvasWidth;
			Parameters.ParViewHeight = canvasHeight;

			Global.sw = c.getWidth();
			Global.sh = c.getHeight();
			Global.CanvasTop = 0;

			// deltaX/deltaY mark the centre of the map bitmap; the move control, the route toolbar
			// and the drag conversion read them. With perspective, both grow by ppf: a 400-wide
			// window with ppf 1.5 gives a 600-wide bitmap and a deltaX of 300.
			Global.deltaX = Global.wMapWidth2 / 2;
			Global.deltaY = Global.wMapHeight2 / 2;

			int bitmapWidth = Global.wMapWidth2;
			int bitmapHeight = Global.wMapHeight2;

			if (Global.DrawPerspective2()) {
				Global.deltaX = (int) (bitmapWidth
						* Global.ppf / 2);
				Global.deltaY = (int) (bitmapHeight
						* Global.ppf / 2);
				bitmapWidth = (int) (bitmapWidth * Global.ppf);
				bitmapHeight = (int) (bitmapHeight * Global.ppf);
			}

			// The map bitmap is reallocated only when it is missing or its size no longer matches
			// the computed size.
			if (Global.MapImageBmp == null
					|| Global.MapImageBmp.getWidth() != bitmapWidth
					|| Global.MapImageBmp.getHeight() != bitmapHeight) {
				if (Global.MapImageBmp != null) {
					Global.freeBitmap(Global.MapImageBmp);
				}
				Global.MapImageBmp = Bitmap.createBitmap(bitmapWidth,
						bitmapHeight, Bitmap.Config.RGB_565);
			}

			// On full frames only, the border rectangle is painted before the map bitmap covers
			// the inner window.
			if (Global.DrawMapOnly == false) {
				int left = Global.bMapX;
				int top = Global.bMapY;
				int right = Global.bMapX + Global.bMapWidth2;
				int bottom = Global.bMapY + Global.bMapHeight2;
				paint.setColor((int) Global.MapBorderColor);
				paint.setStyle(Paint.Style.FILL);
				c.drawRect(left, top, right, bottom, paint);
			}

			if (ExitPaint)
				return;

			// The map centre is updated from GPS latitude, longitude and heading. CalcSchScv2 then
			// derives sch and scv, which are passed to GetImageBmp with the current zoom factor
			// and DrawLevel.
			Gps.getMapCxCy(Global.GpsLat, Global.GpsLon,
					Global.GpsTrueHeading);

			Global.CalcSchScv2(1);
			int sch = Global.sch;
			int scv = Global.scv;
			if (ExitPaint)
				return;

			// Recorded before the image is fetched; the draw thread uses it to step down to finer
			// levels.
			lastDrawLevel = Global.DrawLevel;

			Global.GetImageBmp(
					sch,
					scv,
					Global.sFactorX[Global.ZoomNum], Global.DrawLevel);

			if (ExitPaint)
				return;

			Canvas c2 = new Canvas(Global.MapImageBmp);

			// Tracks, waypoints and route are drawn only on full frames. While an object is being
			// dragged, the waypoints, the route and the dragged object are drawn whatever the
			// mode.
			if (Global.DrawMapOnly == false) {
				if (Global.ShowUserTracks) {
					TrackUnit.DrawUserTracks(c2, vPaint);
				}
				if (Global.ShowTrackTail) {
					TrackUnit.DrawTrackTail(c2, vPaint);
				}

				wpUnit.DrawWaypoints(c2, vPaint);
				rt2Unit.DrawRoute(c2, vPaint);
			}

			if (Global.ObjectPressedNumber > -1) {
				wpUnit.DrawWaypoints(c2, vPaint);
				rt2Unit.DrawRoute(c2, vPaint);
				DraggingObject.DrawMapObjectsDragging(c2, vPaint);
			}

			if (ExitPaint)
				return;
			if (Global.doDrawCompassMap) {
				int compassDiameter = (int) (0.75 * Global.bMapWidth2);
				int compassDiameter2 = (int) (0.75 * Global.bMapHeight2);

				if (compassDiameter2 < compassDiameter) {
					compassDiameter = compassDiameter2;
				}

				DrawCompassMap.DrawCompass(c2, vPaint, Global.bMapWidth2,
						300, 0, 0);
			}

			PaintScreen.DrawScale(c2, vPaint);

			if (Global.DrawMapOnly == false)
				PaintScreen.DrawPointerNavLine(c2, vPaint);
			PaintScreen.DrawPointer(c2, vPaint);

			if (Global.DrawMapOnly == false)
				RangeRings.DrawRangeRings(c2, vPaint);

			if (Global.DrawMapOnly == false)
				DraggingObject.DrawMapObjectsFingerPos(c2, vPaint);

			if (ExitPaint)
				return;

			// When perspective is on, the enlarged bitmap is rendered into the window size by
			// RenderPerspective.
			if (Global.DrawPerspective2()) {
				Global.RenderPerspective(Global.MapImageBmp.getWidth(),
						Global.MapImageBmp.getHeight(), Global.wMapWidth2,
						Global.wMapHeight2);
			}

			if (ExitPaint)
				return;

			vPaint.setAntiAlias(true);

			if (ExitPaint)
				return;

			Rect r = new Rect();
			Rect r2 = new Rect();

			// Example of the scaled path: pinchScale 2 with pinchX 100 gives r2.left = 100 - 200 =
			// -100, so the point under the pinch centre stays put while the bitmap doubles. The
			// view is cleared first, and the label shows 100 divided by the zoom factor, to one
			// decimal place.
			if (pinchScale == 1) {
				c.drawBitmap(Global.MapImageBmp, Global.wMapX,
						Global.wMapY, null);
			} else {
				r.left = 0;
				r.top = 0;
				r.right = Global.MapImageBmp.getWidth();
				r.bottom = Global.MapImageBmp.getHeight();
				r2.left = pinchX - (int) (pinchX * pinchScale);
				r2.top = pinchY - (int) (pinchY * pinchScale);
				r2.right = r2.left + (int) (Global.MapImageBmp.getWidth() * pinchScale);
				r2.bottom = r2.top + (int) (Global.MapImageBmp.getHeight() * pinchScale);

				DrawClear(c);

				c.drawBitmap(Global.MapImageBmp, r, r2, null);

				vPaint.setStyle(Paint.Style.FILL);

				vPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				vPaint.setTextSize(45 * Global.Density);
				vPaint.setARGB(255, 0, 0, 0);

				c.drawText(Global.f2strfixed(100
						/ Global.sFactorX[Global.ZoomNum], 1), 10, 50,
						vPaint);
			}

			// Reset so the next frame's overlays start from default paint settings.
			vPaint.reset();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws eight arrow buttons in a cross around the map centre, one and two steps out in each
	 * direction, and stores each button centre in Global. Nothing is drawn while tracking GPS,
	 * when the control is off, on pages without a map, or on map-only frames.
	 */
	protected void DrawMapMoveControl(Canvas c) {
		if (Global.TrackingGps) {
			return;
		}

		if (Global.DrawMapMoveControl == false) {
			return;
		}

		if (cLib.PageHasMap(Global.ActivePageNumber) != 1) {
			return;
		}

		if (Global.DrawMapOnly)
			return;

		int x, y;

		y = Global.wMapY;
		x = Global.wMapX;

		// Step size in pixels. At Density 2 it is 100, so with deltaX 200 the two right-hand
		// buttons are centred at x + 300 and x + 400.
		int d1 = (int) (50 * Global.Density);

		Global.bR1x = (int) (Global.deltaX + d1) + x;
		Global.bR1y = (int) (Global.deltaY) + y;
		Global.bR2x = (int) (Global.deltaX + d1 * 2) + x;
		Global.bR2y = (int) (Global.deltaY) + y;

		Global.bL1x = (int) (Global.deltaX - d1) + x;
		Global.bL1y = (int) (Global.deltaY) + y;
		Global.bL2x = (int) (Global.deltaX - d1 * 2) + x;
		Global.bL2y = (int) (Global.deltaY) + y;

		Global.bU1x = (int) (Global.deltaX) + x;
		Global.bU1y = (int) (Global.deltaY - d1) + y;
		Global.bU2x = (int) (Global.deltaX) + x;
		Global.bU2y = (int) (Global.deltaY - d1 * 2) + y;

		Global.bD1x = (int) (Global.deltaX) + x;
		Global.bD1y = (int) (Global.deltaY + d1) + y;
		Global.bD2x = x + (int) (Global.deltaX);
		Global.bD2y = y + (int) (Global.deltaY + d1 * 2);

		// Each bitmap is drawn centred on its stored point by subtracting half its width and
		// height.
		c.drawBitmap(Global.bR1, Global.bR1x - Global.bR1.getWidth() / 2,
				Global.bR1y - Global.bR1.getHeight() / 2, null);
		c.drawBitmap(Global.bR2, Global.bR2x - Global.bR2.getWidth() / 2,
				Global.bR2y - Global.bR2.getHeight() / 2, null);
		c.drawBitmap(Global.bL1, Global.bL1x - Global.bL1.getWidth() / 2,
				Global.bL1y - Global.bL1.getHeight() / 2, null);
		c.drawBitmap(Global.bL2, Global.bL2x - Global.bL2.getWidth() / 2,
				Global.bL2y - Global.bL2.getHeight() / 2, null);
		c.drawBitmap(Global.bU1, Global.bU1x - Global.bU1.getWidth() / 2,
				Global.bU1y - Global.bU1.getHeight() / 2, null);
		c.drawBitmap(Global.bU2, Global.bU2x - Global.bU2.getWidth() / 2,
				Global.bU2y - Global.bU2.getHeight() / 2, null);
		c.drawBitmap(Global.bD1, Global.bD1x - Global.bD1.getWidth() / 2,
				Global.bD1y - Global.bD1.getHeight() / 2, null);
		c.drawBitmap(Global.bD2, Global.bD2x - Global.bD2.getWidth() / 2,
				Global.bD2y - Global.bD2.getHeight() / 2, null);
	}

	/**
	 * Lays out seven equal-width route buttons centred on the map middle near the top of the
	 * window and stores each centre in Global. It is hidden under the same conditions as the move
	 * control.
	 */
	protected void DrawRouteCreateToolbar(Canvas c) {
		if (Global.TrackingGps) {
			return;
		}

		if (Global.DrawRouteCreateToolbar == false) {
			return;
		}

		if (cLib.PageHasMap(Global.ActivePageNumber) != 1) {
			return;
		}

		if (Global.DrawMapOnly)
			return;

		int x, y;
		int w = Global.bARW.getWidth();

		y = Global.wMapY;
		x = Global.wMapX;

		// If not enough space put the last button below the one before it
		// instead of to the right of it

		if (Global.wMapWidth2 < 8 + (w * 7)) {
			// Narrow case, for example w 60 with a 400-wide window, since 400 < 428: six buttons
			// start 2.5 widths left of the centre, and the seventh sits one width below the sixth.
			x = x + (int) (Global.deltaX - (w * 2.5));
			y = y + (int) (Global.Density * 20 + w / 4);
			Global.bARWx = x;
			Global.bARWy = y;
			Global.bIRWx = x + w;
			Global.bIRWy = y;
			Global.bSRWx = x + w * 2;
			Global.bSRWy = y;
			Global.bSRx = x + w * 3;
			Global.bSRy = y;
			Global.bCRx = x + w * 4;
			Global.bCRy = y;
			Global.bMMVx = x + w * 5;
			Global.bMMVy = y;

			Global.bRQx = x + w * 5;
			Global.bRQy = y + w;
		} else {
			// Wide case: the row starts three widths left of the centre, so the fourth button lies
			// on the centre line.
			x = x + (int) (Global.deltaX - (w * 3));
			y = y + (int) (Global.Density * 20 + w / 4);
			Global.bARWx = x;
			Global.bARWy = y;
			Global.bIRWx = x + w;
			Global.bIRWy = y;
			Global.bSRWx = x + w * 2;
			Global.bSRWy = y;
			Global.bSRx = x + w * 3;
			Global.bSRy = y;
			Global.bCRx = x + w * 4;
			Global.bCRy = y;
			Global.bMMVx = x + w * 5;
			Global.bMMVy = y;
			Global.bRQx = x + w * 6;
			Global.bRQy = y;

		}
		c.drawBitmap(Global.bARW, Global.bARWx - Global.bARW.getWidth() / 2,
				Global.bARWy - Global.bARW.getHeight() / 2, null);
		c.drawBitmap(Global.bIRW, Global.bIRWx - Global.bIRW.getWidth() / 2,
				Global.bIRWy - Global.bIRW.getHeight() / 2, null);
		c.drawBitmap(Global.bSRW, Global.bSRWx - Global.bSRW.getWidth() / 2,
				Global.bSRWy - Global.bSRW.getHeight() / 2, null);
		c.drawBitmap(Global.bSR, Global.bSRx - Global.bSR.getWidth() / 2,
				Global.bSRy - Global.bSR.getHeight() / 2, null);
		c.drawBitmap(Global.bCR, Global.bCRx - Global.bCR.getWidth() / 2,
				Global.bCRy - Global.bCR.getHeight() / 2, null);
		c.drawBitmap(Global.bMMV, Global.bMMVx - Global.bMMV.getWidth() / 2,
				Global.bMMVy - Global.bMMV.getHeight() / 2, null);
		c.drawBitmap(Global.bRQ, Global.bRQx - Global.bRQ.getWidth() / 2,
				Global.bRQy - Global.bRQ.getHeight() / 2, null);

	}

	/**
	 * Draws two translucent gradient panels along the bottom of the map window, or of the whole
	 * view when the window is under 200 wide. The config and GPS buttons go over the left panel
	 * and the page buttons over the right one. The GPS button gets a highlight behind it while
	 * tracking.
	 */
	protected void DrawMenubar(Canvas c) {
		if (Global.Drawmenubar == false) {
			return;
		}

		Paint paint = new Paint();
		int x, y;

		float vwidth, vheight;
		// If the map window is really small use the full screen size
		// to ensure buttons are within screen limits. Otherwise use the
		// map size and change x and y to match.
		if (Global.wMapWidth2 < 200) {
			vwidth = Global.MapView.getWidth();
			vheight = Global.MapView.getHeight();
			x = 0;
			y = 0;
		} else {
			x = Global.wMapX;
			y = Global.wMapY;
			vwidth = Global.wMapWidth2;
			vheight = Global.wMapHeight2;
		}
		int vtop = Global.MapView.getTop();

		// Slot width is a fifth of the area, capped at 58, then scaled by density. A 400-wide area
		// gives 80, capped to 58, which becomes 87 at density 1.5. Each panel is two slots wide.
		float w = vwidth / 5;
		if (w > 58)
			w = 58;
		w = (int) (w * Global.Density);
		float w2 = 2 * w;

		int barWidth = (int) w2;
		int x1 = (int) (vwidth - barWidth);
		float rowY = vheight - (int) (50 * Global.Density) + y;

		// Draw background area

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL); // Fill the background
		paint.setARGB(190, 57, 129, 155); // Add slight transparency
		int colorBackgroundStart = paint.getColor();

		paint.setARGB(90, 57, 129, 155); // Add more transparency
		int colorBackgroundEnd = paint.getColor();

		RectF rf = new RectF();
		rf.left = 5;
		rf.right = barWidth + 5;
		rf.top = vheight - 50 - 5;
		rf.bottom = vheight - 5;
		rf.left = x1 - 3;
		rf.right = vwidth - 3;

		Rect r = new Rect();
		int margin = (int) (5 * Global.Density);
		r.left = margin + x;
		r.right = barWidth + margin + x;
		// Both panels are 50 density units tall and sit one margin above the bottom. Only left and
		// right change for the second panel.
		r.top = (int) (vheight - (int) (50 * Global.Density) - margin + y);
		r.bottom = (int) (vheight - margin + y);

		int[] colors = { colorBackgroundStart, colorBackgroundEnd };
		GradientDrawable gd =
				new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						colors);
		gd.setCornerRadius(10);
		gd.setBounds(r.left, r.top, r.right, r.bottom);
		gd.draw(c);

		r.left = x1 - (int) (3 * Global.Density) + x;
		r.right = (int) (vwidth - (int) (3 * Global.Density) + x);

		int[] colors2 = { colorBackgroundStart, colorBackgroundEnd };
		GradientDrawable gd2 =
				new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						colors2);
		gd2.setCornerRadius((int) (10 * Global.Density));
		gd2.setBounds(r.left, r.top, r.right, r.bottom);
		gd2.draw(c);

		if (ExitPaint)
			return;

		int left = x + margin;
		float top = rowY - margin;
		// Button centres: config at the panel's left edge, GPS one slot to its right, previous
		// page two slots from the right and next page one slot from the right. Each is offset by
		// half the icon size.
		Global.bConfigX = left + Global.bGpsTracking.getWidth() / 2;
		Global.bConfigY = top + Global.bGpsTracking.getHeight() / 2;
		Global.bGpsTrackingX = w + left
				+ Global.bGpsTracking.getWidth() / 2;
		Global.bGpsTrackingY = top + Global.bGpsTracking.getHeight() / 2;
		Global.bPrevPageX = left + vwidth - w2
				+ Global.bPrevPage.getWidth() / 2;
		Global.bPrevPageY = top + Global.bPrevPage.getHeight() / 2;
		Global.bNextPageX = left + vwidth - w
				+ Global.bPrevPage.getWidth() / 2;
		Global.bNextPageY = top + Global.bPrevPage.getHeight() / 2;

		if (ExitPaint)
			return;

		c.drawBitmap(Global.bConfig,
				Global.bConfigX - Global.bConfig.getWidth() / 2,
				Global.bConfigY - Global.bConfig.getHeight() / 2, null);

		if (Global.TrackingGps)
			c.drawBitmap(Global.bHighlightmb, Global.bGpsTrackingX
					- Global.bHighlightmb.getWidth() / 2, Global.bGpsTrackingY
					- Global.bHighlightmb.getHeight() / 2, null);

		c.drawBitmap(Global.bGpsTracking,
				Global.bGpsTrackingX - Global.bGpsTracking.getWidth() / 2,
				Global.bGpsTrackingY - Global.bGpsTracking.getHeight() / 2,
				null);

		c.drawBitmap(Global.bPrevPage,
				Global.bPrevPageX - Global.bPrevPage.getWidth() / 2,
				Global.bPrevPageY - Global.bPrevPage.getHeight() / 2, null);

		c.drawBitmap(Global.bNextPage,
				Global.bNextPageX - Global.bNextPage.getWidth() / 2,
				Global.bNextPageY - Global.bNextPage.getHeight() / 2, null);

	}

	/**
	 * Inclusive bounds test against the map window. It returns false when PageHasMap returns 0 for
	 * the active page.
	 */
	boolean InMap(int x, int y) {

		if (cLib.PageHasMap(Global.ActivePageNumber) == 0)
			return false;

		if (x >= Global.wMapX && x <= Global.wMapX + Global.wMapWidth2
				&& y >= Global.wMapY
				&& y <= Global.wMapY + Global.wMapHeight2)
			return true;
		else
			return false;
	}

	/**
	 * Scroll the map with a decaying velocity after a fling.
	 */
	protected void SmoothFling(final MotionEvent e1, final MotionEvent e2,
			final float velocityX, final float velocityY) {
		// Runs on its own thread. Up to 60 steps, 20 ms apart, move mapCx/mapCy by the velocity
		// times 20/2000 times the zoom factor, while a cosine ease shrinks the velocity from full
		// towards zero over 0 to 177 degrees. Clearing DrawMapOnly elsewhere, for example in
		// onDown, ends the loop early.
		new Thread() {
			@Override
			public void run() {
				try {
					Log.d("Drawing", "Fling START");

					// Wider map windows move further per step: factor 1.2 above 420, 1.4 above 600
					// and 1.6 above 800, applied to both axes.
					float factor = 1;
					if (Global.wMapWidth2 > 420) {
						factor = (float) 1.2;
					}
					if (Global.wMapWidth2 > 600) {
						factor = (float) 1.4;
					}
					if (Global.wMapWidth2 > 800) {
						factor = (float) 1.6;
					}
					float withVelocityX = velocityX;
					float withVelocityY = velocityY;

					Global.DrawMapOnly = true;
					Global.DrawLevel = 3;
					MainView.setExitPaint(true);
					for (int i = 0; i < 60 && Global.DrawMapOnly; ++i) {
						float stepMs = 20;
						// Example: velocityX 1000 at zoom factor 2 gives -1000 * 20 / 2000 * 2 =
						// -20 map units for this step, before the width factor is applied.
						double disX =
								(-withVelocityX * stepMs / 2000.0F) * Global.sFactorX[Global.ZoomNum];
						double disY =
								(-withVelocityY * stepMs / 2000.0F) * Global.sFactorX[Global.ZoomNum];
						disY = disY * factor;
						double easing = (Math.cos(i * 3
								* Global.DEG2RAD) + 1) / 2;

						withVelocityX =
								(float) (velocityX * easing);
						withVelocityY =
								(float) (velocityY * easing);

						Global.mapCx += (int) (disX * factor);
						Global.mapCy += (int) (disY);

						MainView.RefreshScreen();

						if (Global.DrawMapOnly == false) {
							break;
						}

						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				Log.d("Drawing", "Fling END");
				// Always leaves map-only mode and asks for a full repaint, even after an
				// exception.
				Global.DrawMapOnly = false;
				MainView.RefreshScreen();
			}
		} .start();
	}

	class SimpleGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		public static final String LOG_TAG = "SimpleGesture";

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			touchX = (int) e.getX();
			touchY = (int) e.getY();

			if (DraggingObject.NumberMapObjects > 0) {
				int objectNumber = DraggingObject.FindMapObjectPressed(touchX,
						touchY);
				if (objectNumber > -1) {
					lastMapObjectPressed = objectNumber;

					// Anchor view for the popup menu
					Button anchor = new Button(getContext());
					anchor.setWidth(50);
					anchor.setHeight(50);
					anchor.setX(50);
					anchor.setY(50);
					anchor.setVisibility(View.VISIBLE);
					PopupMenu popup = new PopupMenu(Global.MapView.getContext(),
							anchor);

					popup.getMenu().add(0, 1, 0, "Properties");
					popup.getMenu().add(0, 2, 0, "Delete");

					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// Item 1 opens the route-waypoint or waypoint editor for "rt" or "wp"
							// objects, passing the object number as both extras "0" and "1". Item
							// 2 deletes the object through cLib.
							int id = item.getItemId();
							if (id == 1) {
								// Edit selected object
								if (DraggingObject.mapObjectType[lastMapObjectPressed]
										.equals("rt")) {
									Intent intent = new Intent(
											Global.MapView.getContext(),
											rt2WpEdit.class);
									intent.putExtra("0",
											DraggingObject.mapObjectNumber[lastMapObjectPressed]);
									intent.putExtra("1",
											DraggingObject.mapObjectNumber[lastMapObjectPressed]);
									Global.MapView.getContext().startActivity(intent);
								}

								if (DraggingObject.mapObjectType[lastMapObjectPressed]
										.equals("wp")) {
									Intent intent = new Intent(
											Global.MapView.getContext(),
											wpEdit.class);
									intent.putExtra("0",
											DraggingObject.mapObjectNumber[lastMapObjectPressed]);
									intent.putExtra("1",
											DraggingObject.mapObjectNumber[lastMapObjectPressed]);
									Global.MapView.getContext().startActivity(intent);
								}
							}
							if (id == 2) {
								// Delete selected object
								if (DraggingObject.mapObjectType[lastMapObjectPressed]
										.equals("rt")) {
									cLib.rtDeleteRouteWaypoint(DraggingObject.mapObjectNumber[lastMapObjectPressed]);
								}
								if (DraggingObject.mapObjectType[lastMapObjectPressed]
										.equals("wp")) {
									cLib.wpDeleteWaypoint(DraggingObject.mapObjectNumber[lastMapObjectPressed]);
								}
							}
							touchX = 1;
							return true;
						}
					});

					popup.show();
					return false;
				}

				// Any double tap that misses every listed object clears the selection list and
				// shows a toast.
				DraggingObject.NumberMapObjects = 0;
				btn.setText(rs.rs("Map Object Select Cancelled"));
				Message.show();
				RefreshScreen();
				return false;
			}

			if (Global.AllowWpDragging == false)
				return false;

			if (Global.TrackingGps) {
				btn.setText(rs.rs("Turn off GPS Tracking to Select Map Objects"));
				Message.show();
				return false;
			}

			// Create list of objects selected
			DraggingObject.FindMapObjectsInRange(touchX, touchY);
			if (DraggingObject.NumberMapObjects > 0)
				RefreshScreen();
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			if (Global.StartingUp)
				return false;
			if (Global.scaleMoving)
				return false;
			touchX = (int) e.getX();
			touchY = (int) e.getY();
			Global.DrawMapOnly = false;
			Global.MouseDown = true;
			Global.MouseMoved = false;
			Global.startx = touchX;
			Global.starty = touchY;
			Global.tMapCx = Global.mapCx;
			Global.tMapCy = Global.mapCy;

			return false;
		}

		public boolean onUp(MotionEvent e) {
			if (Global.StartingUp)
				return false;
			if (Global.scaleMoving)
				return false;
			touchX = (int) e.getX();
			touchY = (int) e.getY();
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (Global.StartingUp)
				return false;
			if (Global.scaleMoving)
				return false;

			int x1 = (int) e1.getX();
			int y1 = (int) e1.getY();
			int x2 = (int) e2.getX();
			int y2 = (int) e2.getY();

			if ((y1 > Global.MapView.getHeight() - 50)
					&& (y2 > Global.MapView.getHeight() - 50)) // Bottom row
			{
				Global.DrawMapOnly = false;
				Global.DrawLevel = 1;
				if (x2 < x1)
					Parameters.NextPage();
				else
					Parameters.PrevPage();
				return true;
			}

			// Tests the onDown position, not e1.
			if (InMap(touchX, touchY) == false) {
				return true;
			}

			if (Global.TrackingGps) {
				if (System.currentTimeMillis() - lastScrollMessageTime > 2500) {
					btn.setText(rs.rs("Turn off GPS Tracking to Scroll"));
					Message.show();
					lastScrollMessageTime = System.currentTimeMillis();
				}
				return true;
			}
			SmoothFling(e1, e2, velocityX, velocityY);

			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (Global.StartingUp)
				return false;
			if (Global.scaleMoving)
				return false;

			int x1 = (int) e1.getX();
			int y1 = (int) e1.getY();
			int x2 = (int) e2.getX();
			int y2 = (int) e2.getY();

			// Scrolls starting in the bottom 80 pixels are consumed without effect.
			if (y1 > Global.MapView.getHeight() - 80)
				return true;

			if (InMap(x1, y1) == false) {
				return true;
			}

			// When IsDPN is set, scrolling over a parameter button runs its command at most once
			// per 300 ms.
			if (Global.IsDPN) {
				int button = Parameters.FindButtonPressed(x1, y1);
				if (button > -1) {
					if (System.currentTimeMillis() - Global.DPNbuttonPressTime > 300) {
						Global.DPNbuttonPressTime = System.currentTimeMillis();

						ParDoCommand.DoCommand(button, 0);
					}

					return true;
				}
			}

			if (Global.TrackingGps) {
				if (System.currentTimeMillis() - lastScrollMessageTime > 2500) {
					btn.setText(rs.rs("Turn off GPS Tracking to Scroll"));
					Message.show();
					lastScrollMessageTime = System.currentTimeMillis();
				}
				return true;
			}

			Global.DrawMapOnly = true;
			Global.DrawLevel = 3;
			// ExitPaint is raised only on the first move of a drag so the frame in progress stops.
			// Later moves only update the centre.
			if (Global.MouseMoved == false)
				setExitPaint(true);
			Global.MouseMoved = true;
			// The DPI path divides the pixel offset by mapDpiFactor and truncates it to int before
			// the zoom factor is applied.
			if (Global.useNewDpiMap) {
				Global.mapCx = (int) (Global.tMapCx
						+ (int) ((Global.startx - x2) / Global.mapDpiFactor)
						* Global.sFactorX[Global.ZoomNum]);
				Global.mapCy = (int) (Global.tMapCy
						+ (int) ((Global.starty - y2) / Global.mapDpiFactor)
						* Global.sFactorX[Global.ZoomNum]);
			} else {
				Global.mapCx = (int) (Global.tMapCx
						+ (Global.startx - x2)
						* Global.sFactorX[Global.ZoomNum]);
				Global.mapCy = (int) (Global.tMapCy
						+ (Global.starty - y2)
						* Global.sFactorX[Global.ZoomNum]);
			}
			MainView.RefreshScreen();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}
	}

	public float spacing(MotionEvent event) {
		// Euclidean distance between pointers 0 and 1. Two pointers must be down, as they are at
		// ACTION_POINTER_DOWN and during a pinch.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	public void midPoint(MotionEvent event) {
		// Stores the centre in the static pinchX/pinchY that DrawMap reads.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		pinchX = (int) (x / 2);
		pinchY = (int) (y / 2);
	}

	/**
	 * Turns the current scale times origScale into a zoom index. The result is the highest i whose
	 * midpoint between levels i and i+1 the scale exceeds, or the last level if the scale exceeds
	 * that level's own value, and 0 if neither holds. Example: factors 4, 2, 1 give 25, 50, 100
	 * with midpoints 37.5 and 75; 80 returns 1 and 120 returns 2.
	 */
	static int calcPinchZoom(float origScale) {
		int minzoomNum = 0;
		float g1, g2;

		float scale = (float) (100 / Global.sFactorX[Global.ZoomNum]) * origScale;

		for (int i = 0; i < Global.NumZoomLevels - 1; i++) {
			g1 = (float) (100 / Global.sFactorX[i]);
			g2 = (float) (100 / Global.sFactorX[i + 1]);

			if (scale > (g1 + g2) / 2) {
				minzoomNum = i;
			}
		}

		if (scale > (float) (100 / Global.sFactorX[Global.NumZoomLevels - 1])) {
			minzoomNum = Global.NumZoomLevels - 1;
		}

		return minzoomNum;
	}

	/**
	 * Raw handler for events the gesture detector did not take. ACTION_DOWN picks the press target
	 * in order: map scale, move-control buttons, route toolbar, menu bar, page parameter buttons,
	 * then draggable objects. ACTION_UP acts on a button only if the same one is still under the
	 * finger. Returns true for every event after startup.
	 */
	public boolean ScreenTouch(View v, MotionEvent event) {

		if (Global.debug25) {
			Global.WriteException("screentouch 1");
		}

		if (Global.StartingUp)
			return false;

		int x = (int) event.getX();
		int y = (int) event.getY();

		// Masking removes the pointer index, so second-finger down and up events match the POINTER
		// cases.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {

		case MotionEvent.ACTION_DOWN:
			pinchZoomMode = false;

			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			Global.DrawMapOnly = false;
			Global.MouseDown = true;
			Global.MouseMoved = false;
			Global.startx = x;
			Global.starty = y;
			Global.tMapCx = Global.mapCx;
			Global.tMapCy = Global.mapCy;
			Global.ButtonPressed = -1;
			Global.ObjectPressedNumber = -1;

			// Negative scalePosX1/Y1 are offsets from the right or bottom edge. For example, a
			// 400-wide window, scale width 100 and scalePosX1 -50 give a left edge of 400 - 50 -
			// 100 = 250, the inverse of the form stored in ACTION_MOVE.
			int scaleLeft = Global.scalePosX1;
			if (Global.scalePosX1 < 0)
				scaleLeft = Global.wMapWidth2 + Global.scalePosX1
						- Global.scaleWidth;

			int scaleTop = Global.scalePosY1;
			if (Global.scalePosY1 < 0)
				scaleTop = Global.wMapHeight2 + Global.scalePosY1
						- Global.scaleHeight;

			// Touch on the map scale starts moving the scale
			if ((x - Global.bMapX) > scaleLeft
					&& (x - Global.bMapX) < (scaleLeft + Global.scaleWidth)
					&& (y - Global.bMapY) > (scaleTop)
					&& (y - Global.bMapY) < (scaleTop + Global.scaleHeight)) {
				// 993377 marks a scale drag; ACTION_MOVE checks for it, and ACTION_UP clears
				// scaleMoving.
				Global.ButtonPressed = 993377;
				Global.scaleMoving = true;
				Global.DrawMapOnly = true;
				Global.DrawLevel = 3;
				setExitPaint(true);
				return true;
			}

			int button = MenuBar.FindButtonPressedMV(x, y);
			if (button > -1) {
				Global.ButtonPressed = button;
				return true;
			}

			int j = MenuBar.FindButtonPressedRouteCreate(x, y);
			if (j > -1) {
				Global.ButtonPressed = j;
				TimerStart = System.currentTimeMillis();
				// Long press shows a hint for the button
				timer.schedule(new TimerTask() {
					@Override
					public void run() {

						if (Global.debug25) {
							Global.WriteException("st 2");
						}

						// After 1200 ms, a hint shows only if the button is still held and no
						// newer press has moved TimerStart. Clearing ButtonPressed afterwards
						// means the release does not also run the command.
						if (System.currentTimeMillis() - TimerStart > 1100) {
							if (Global.ButtonPressed != -1) {
								if (Global.ButtonPressed == 1294)
									Global.MainViewMessage((rs
											.rs("Add Waypoint to End of Route")));

								if (Global.ButtonPressed == 1295)
									Global.MainViewMessage(rs
											.rs("Insert Waypoint between Route Waypoints"));

								if (Global.ButtonPressed == 1125)
									Global.MainViewMessage(rs
											.rs("Show Route Waypoint List"));

								if (Global.ButtonPressed == 1124)
									Global.MainViewMessage(rs
											.rs("Save Route"));

								if (Global.ButtonPressed == 1250)
									Global.MainViewMessage(rs
											.rs("Clear Route"));

								if (Global.ButtonPressed == 1297)
									Global.MainViewMessage(rs
											.rs("Show/Hide Map Move Control"));

								if (Global.ButtonPressed == 1299)
									Global.MainViewMessage(rs
											.rs("Hide Route Create Toolbar"));

								Global.ButtonPressed = -1;
							}
						}

					}
				}, 1200);

				return true;
			}

			j = MenuBar.FindButtonPressed(x, y);
			if (j > -1) {
				Global.ButtonPressed = j;
				return true;
			}

			j = Parameters.FindButtonPressed(x, y);

			if (j > -1) {
				Global.ButtonPressed = j;

				TimerStart = System.currentTimeMillis();

				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (System.currentTimeMillis() - TimerStart > 1100) {
							if (Global.ButtonPressed != -1) {
								// The hint text comes from the pressed id through cLib.NameText.
								Global.MainViewMessage(rs
										.rs(
												cLib
														.NameText(Global.ButtonPressed)));
								Global.ButtonPressed = -1;
							}
						}
					}
				}, 1200);
				return true;
			}

			// Pressing a listed map object starts a drag. ExitPaint stops the current frame, and
			// ObjectPressedNumber sends later moves to the drag code.
			j = DraggingObject.FindMapObjectPressed(x, y);
			if (j > -1) {
				setExitPaint(true);
				Global.ObjectPressedNumber = j;
				return true;
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// Spacing over 10 pixels starts pinch mode and records the starting zoom level.
			oldDist = spacing(event);
			Log.d(TAG, "oldDist=" + oldDist);
			if (oldDist > 10f) {
				pinchZoomMode = true;
				origZoomNum = Global.ZoomNum;
				setExitPaint(true);
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting a finger ends the pinch and asks for a full frame.
			pinchZoomMode = false;
			Global.DrawMapOnly = false;
			RefreshScreen();
			break;

		case MotionEvent.ACTION_MOVE:

			// The finger position is shifted by the object's mapObjectPos so the object sits
			// beside the finger, then converted from window pixels to map coordinates around the
			// centre. Example: x2 at deltaX + 10 with zoom factor 2 gives mapCx + 20.
			if (Global.ObjectPressedNumber > -1) {
				int x2 = x - Global.bMapX;
				int y2 = y - Global.bMapY;

				int pos = DraggingObject.mapObjectPos[Global.ObjectPressedNumber];

				if (pos == 0) {
					x2 = (int) (x2 + 50 * Global.Density);
					y2 = (int) (y2 - 50 * Global.Density);
				}

				if (pos == 1) {
					x2 = (int) (x2 + 0 * Global.Density);
					y2 = (int) (y2 - 70 * Global.Density);
				}

				if (pos == 2) {
					x2 = (int) (x2 - 50 * Global.Density);
					y2 = (int) (y2 - 50 * Global.Density);
				}

				int dx =
						(int) ((Global.deltaX - x2) * Global.sFactorX[Global.ZoomNum]);
				int dy =
						(int) ((Global.deltaY - y2) * Global.sFactorX[Global.ZoomNum]);

				x2 = Global.mapCx - dx;
				y2 = Global.mapCy - dy;

				DraggingObject.mapObjectX[Global.ObjectPressedNumber] = x2;
				DraggingObject.mapObjectY[Global.ObjectPressedNumber] = y2;
				Global.DrawMapOnly = true;
				Global.DrawLevel = 3;
				RefreshScreen();
				return true;

			}

			if (Global.ButtonPressed == 993377) {
				int scalePosX = x - Global.bMapX;
				int scalePosY = y - Global.bMapY;

				// Keep the scale inside the map; positions past the centre
				// are stored as negative offsets from the right/bottom edge
				int centerX = scalePosX + (Global.scaleWidth / 2);
				// If the scale's centre passes the middle of the map, its position is stored as a
				// negative offset from the right or bottom edge. Example: width 400, scale width
				// 100, scalePosX 250 gives a centre of 300 > 200, so 250 + 100 - 400 = -50. A result
				// above zero is forced to -1 so it stays in the negative form, because 0 means the
				// left edge.
				if (centerX > Global.wMapWidth2 / 2) {
					scalePosX = scalePosX + Global.scaleWidth - Global.wMapWidth2;
					if (scalePosX > 0) {
						scalePosX = -1;
					}
				} else {
					if (scalePosX < 0) {
						scalePosX = 0;
					}
				}

				// The vertical position follows the same rule against the window height.
				int centerY = scalePosY + (Global.scaleHeight / 2);
				if (centerY > Global.wMapHeight2 / 2) {
					scalePosY = scalePosY + Global.scaleHeight - Global.wMapHeight2;

					if (scalePosY > 0) {
						scalePosY = -1;
					}
				} else {
					if (scalePosY < 0)
						scalePosY = 0;
				}

				Global.scalePosX1 = scalePosX;
				Global.scalePosY1 = scalePosY;
				Global.MouseMoved = true;
				RefreshScreen();
				return true;

			}

			// A spread of more than 40 pixels beyond the starting spacing raises ZoomNum by one,
			// and a pinch of more than 40 lowers it, within 0 to NumZoomLevels - 1. The zoom save
			// is flagged even at a limit. Example: oldDist 200 and newDist 250 give +50, one step
			// up.
			if (pinchZoomMode && origZoomNum == Global.ZoomNum) {

				newDist = spacing(event);
				Log.d("pinch", "newDist=" + newDist);
				if (newDist > 10f) {
					float dist = (int) (newDist - oldDist);
					Log.d("pinch", "distMoved=" + dist);
					if (dist < -40) {
						if (Global.ZoomNum > 0) {
							Global.ZoomNum = Global.ZoomNum - 1;
						}

						Global.SaveZoomSettingsNeeded = true;
					}

					if (dist > 40) {
						if (Global.ZoomNum < Global.NumZoomLevels - 1) {
							Global.ZoomNum = Global.ZoomNum + 1;
						}

						Global.SaveZoomSettingsNeeded = true;
					}
				}

				RefreshScreen();
			}

			break;

		case MotionEvent.ACTION_UP:

			Global.scaleMoving = false;
			// Ending a moved gesture leaves map-only mode, so the next frame redraws the whole
			// page.
			if (Global.MouseMoved) {
				Global.MouseMoved = false;
				Global.DrawMapOnly = false;
			}

			// Drop a dragged map object at its new position
			if (Global.ObjectPressedNumber > -1) {
				// The dragged object's final map coordinates are converted to latitude and
				// longitude by cLib and written back to its route waypoint or waypoint.
				int newx = DraggingObject.mapObjectX[Global.ObjectPressedNumber];
				int newy = DraggingObject.mapObjectY[Global.ObjectPressedNumber];
				double Lat = cLib.xy2Lat(newx, newy);
				double Lon = cLib.xy2Lon(newx, newy);
				if (DraggingObject.mapObjectType[Global.ObjectPressedNumber]
						.equals("rt")) {
					cLib
							.rtSetWaypointLatLon(
									DraggingObject.mapObjectNumber[Global.ObjectPressedNumber],
									Lat, Lon
									);
				}

				if (DraggingObject.mapObjectType[Global.ObjectPressedNumber]
						.equals("wp")) {
					cLib
							.wpSetWaypointLatLon(
									DraggingObject.mapObjectNumber[Global.ObjectPressedNumber],
									Lat,
									Lon
									);
				}

				Global.ObjectPressedNumber = -1;
				setExitPaint(false);
				Global.DrawMapOnly = false;
				RefreshScreen();
				return true;
			}

			int y2 = (int) event.getY();
			int x2 = (int) event.getX();

			// Move-control release: buttons 1 to 4 shift mapCx (1 and 2 add, 3 and 4 subtract),
			// and 5 to 8 shift mapCy (5 and 6 subtract, 7 and 8 add), by mvcD1 or mvcD2. A release
			// over any move button is consumed, even if a different one was pressed.
			button = MenuBar.FindButtonPressedMV(x2, y2);
			if (button > -1) {
				if (Global.ButtonPressed == button) {
					Global.ButtonPressed = -1;

					if (Global.ButtonVibrate)
						vibrator.vibrate(60);

					if (button == 1) {
						Global.mapCx = Global.mapCx + Global.mvcD1;
						RefreshScreen();
						return true;
					}
					if (button == 2) {
						Global.mapCx = Global.mapCx + Global.mvcD2;
						RefreshScreen();
						return true;
					}
					if (button == 3) {
						Global.mapCx = Global.mapCx - Global.mvcD1;
						RefreshScreen();
						return true;
					}
					if (button == 4) {
						Global.mapCx = Global.mapCx - Global.mvcD2;
						RefreshScreen();
						return true;
					}
					if (button == 5) {
						Global.mapCy = Global.mapCy - Global.mvcD1;
						RefreshScreen();
						return true;
					}
					if (button == 6) {
						Global.mapCy = Global.mapCy - Global.mvcD2;
						RefreshScreen();
						return true;
					}
					if (button == 7) {
						Global.mapCy = Global.mapCy + Global.mvcD1;
						RefreshScreen();
						return true;
					}
					if (button == 8) {
						Global.mapCy = Global.mapCy + Global.mvcD2;
						RefreshScreen();
						return true;
					}
				}
				return true;
			}

			// A route toolbar release runs its command through DoCommand with -1 as the first
			// argument.
			button = MenuBar.FindButtonPressedRouteCreate(x2, y2);
			if (button > -1) {
				if (Global.ButtonPressed == button) {
					Global.ButtonPressed = -1;
					if (Global.ButtonVibrate)
						vibrator.vibrate(60);
					ParDoCommand.DoCommand(-1, button);

				}
				return true;
			}

			// Menu bar release: 1 opens the file browser with FileType 1, 2 asks before quitting,
			// 3 toggles GPS tracking and resets MapRotation, 8 posts message 83, 9 and 10 call
			// NextMoreDetailedMap with 4 and 5, and 20 and 21 change page.
			button = MenuBar.FindButtonPressed(x2, y2);
			if (button > -1) {
				if (Global.ButtonPressed == button) {
					Global.ButtonPressed = -1;

					if (Global.ButtonVibrate)
						vibrator.vibrate(60);

					if (button == 1) {
						Intent intent = new Intent(getContext(),
								AndroidFileBrowser.class);
						AndroidFileBrowser.FileType = 1;
						getContext().startActivity(intent);
						return true;
					}

					if (button == 8) {
						Main.messageHandler.sendEmptyMessage(83);
						return true;
					}

					if (button == 2) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getContext());
						builder
								.setMessage(rs
										.rs("Are you sure you want to quit?")
										)
								.setCancelable(false)
								.setPositiveButton(
										rs.rs("Yes"),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												Global.quit();
											}
										})
								.setNegativeButton(
										rs.rs("No"),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});

						AlertDialog alert = builder.create();
						alert.show();
						return true;
					}

					if (button == 3) {
						if (Global.TrackingGps) {
							Global.TrackingGps = false;
						} else {
							Global.TrackingGps = true;
						}
						Global.MapRotation = 0;
						RefreshScreen();
						if (Global.TrackingGps) {
							btn.setText(rs
									.rs("GPS Position Tracking is ON"));
							Message.show();
						} else {
							btn.setText(rs
									.rs("GPS Position Tracking is OFF"));
							Message.show();
							Global.MapRotation = 0;
						}
						return true;
					}
					if (button == 9) {
						MapSearch.NextMoreDetailedMap(4);
						RefreshScreen();
						return true;
					}

					if (button == 10) {
						MapSearch.NextMoreDetailedMap(5);
						RefreshScreen();
						return true;
					}

					if (button == 20) {
						Parameters.PrevPage();
						return true;
					}

					if (button == 21) {
						Parameters.NextPage();
						return true;
					}
				}
				return true;
			}

			// A page parameter button runs its command only if it is still the pressed one.
			j = Parameters.FindButtonPressed(x2, y2);

			if (j > -1) {
				if (Global.ButtonPressed == j) {
					Global.ButtonPressed = -1;
					Log.d("MainView", "Screen Button Pressed");
					if (Global.ButtonVibrate)
						vibrator.vibrate(60);
					ParDoCommand.DoCommand(j, 0);
				}

				return true;
			}

			// With ClickLoadMap on and tracking off, a release inside the map that hit no button
			// is mapped through RotateXYscreen2Map to map coordinates, then to latitude and
			// longitude for ClickLoadMap.
			if (Global.ClickLoadMap && Global.TrackingGps == false) {
				if (InMap(x2, y2)) {
					int mapX = Global.RotateXYscreen2Map(x2, y2, 1);
					int mapY = Global.RotateXYscreen2Map(x2, y2, 2);
					double Lat = cLib.xy2Lat(mapX, mapY);
					double Lon = cLib.xy2Lon(mapX, mapY);
					MapSearch.ClickLoadMap(Lat, Lon);
				}
			}

			break;

		}

		return true;
	}

	/**
	 * Frame timer that sleeps to keep a constant frame rate.
	 */
	class FPSTimer {

		private long mCur;
		private double mSecPerFrame;
		/**
		 * mSecTiming adds up real elapsed seconds minus one frame's budget per call; a negative
		 * value means the caller is ahead of schedule.
		 */
		private double mSecTiming;
		private int mFPS;

		public FPSTimer(int fps) {
			mFPS = fps;
			reset();
		}

		public void reset() {
			mSecPerFrame = 1.0 / mFPS;
			mCur = System.currentTimeMillis();
			mSecTiming = 0.0;
		}

		/**
		 * When ahead, sleeps off the surplus and returns true. When behind by at most one frame,
		 * returns false so the caller can skip. When behind by more, resets and returns true.
		 * Example: at 50 fps, a call 0.005 s after the last leaves -0.015, so it sleeps 15 ms.
		 */
		public boolean elapsed() {
			long cur = System.currentTimeMillis();
			double dt = (cur - mCur) / 1000.0;

			mCur = cur;
			mSecTiming += dt;
			mSecTiming -= mSecPerFrame;
			if (mSecTiming > 0.0) {
				if (mSecTiming > mSecPerFrame) {
					reset();
					return true;
				}
				return false;
			}

			try {
				Thread.sleep((long) (-mSecTiming * 1000.0));
			} catch (InterruptedException ie) {
			}

			return true;
		}
	}

}
