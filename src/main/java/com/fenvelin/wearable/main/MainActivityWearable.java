/*
 * Runs the watch's main screen as a one-row pager of frames: a map of the followed track, a zoomed
 * map, a roadbook arrow, distance, time and speed readouts, and a page with the build number and
 * track name. On creation it registers as a listener of the background service. One second later
 * it takes the location and projection managers from that service and loads the saved track file
 * into them. A repeating timer, started in onStart and stopped in onStop, posts a refresh to the
 * main thread each second. That refresh reads the location manager and the latest projection and
 * writes the results into whichever text views the pager has built so far. Service events replace
 * the track or report leaving the trail, which shows a popup and vibrates. The fields hold view
 * references, the last GPS point and the last on-track projection, shared by the timer, the pager
 * adapter and the event handler.
 */
package com.fenvelin.wearable.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.support.wearable.view.DismissOverlayView;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WatchViewStub;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvelin.libs.managers.AbstractLocationManager;
import com.fenvelin.libs.managers.ProjectionLocationManager;
import com.fenvelin.libs.managers.RoadBookManager;
import com.fenvelin.libs.managers.WayDirector;
import com.fenvelin.libs.util.DisplayUtils;
import com.fenvelin.parser.Bounds;
import com.fenvelin.parser.GPXObject;
import com.fenvelin.parser.GeoPointer;
import com.fenvelin.parser.ProjectionInformation;
import com.fenvelin.wearable.application.CompileInfoWearable;
import com.fenvelin.wearable.application.FenvelinWearableApplication;
import com.fenvelin.wearable.frames.TrackViewFrame;
import com.fenvelin.wearable.preferences.PreferencesManager;
import com.fenvelin.wearable.service.ServiceEventListener;
import com.fenvelin.wearable.service.ServiceRunner;
import com.fenvelin.wearable.service.SityTrailService;
import com.fenvelin.wearable.service.sub.AlarmSubservice;
import com.fenvelin.wearable.service.sub.CommunicationSubservice;
import com.fenvelin.wearable.ui.RoadbookOrientationImageView;
import com.fenvelin.wearable.utils.MessagesManager;
import com.fenvelin.wearable.utils.SaveAndLoadUtils;
import com.sity.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Main Activity / Application starting point. This UI shows the different frames of the application :
 * - The Frame that shows the Track
 * - The Frame that shows the Road Book
 * - The 3 Frames that show the information ( Traveled distance, Remaining distance, Remaining time, current speed, average speed...)
 * - The Frame that shows the version of the application
 */

public class MainActivityWearable extends FragmentActivity implements ServiceEventListener {

	/**
	 * The directory name where the application saves the track
	 */
	public static String DIRECTORY_NAME;
	/**
	 * The track's file name
	 */
	public static final String FILE_NAME = "track.ser";

	/**
	 *  A flag that indicates if we are currently on track or not
	 */
	private Boolean onTrack;

	/**
	 * The instance of the {@link TrackViewFrame} that shows the track
	 */
	private TrackViewFrame trackViewFrame;
	/**
	 * Map frame of the second page. It stays null until the adapter builds that page, so every use
	 * checks it first.
	 */
	private TrackViewFrame trackViewZoomedFrame;
	/**
	 * Arrow view of the roadbook page. The timer invalidates it on each tick, and a double tap on
	 * that page rotates it.
	 */
	private RoadbookOrientationImageView roadbookOrientationImageView;

	/**
	 * These text views are assigned by the pager adapter when their page is built; GPS, time and
	 * battery are assigned in the stub's layout callback. Each is null before then, which is why
	 * every writer null-checks them.
	 */
	private TextView textViewRemainingDistance;
	private TextView textViewRemainingTime;
	private TextView textViewTraveledDistance;
	private TextView textViewAverageSpeed;
	private TextView textViewCurrentSpeed;
	private TextView textViewNumberBuild;
	private TextView textViewGPS;
	private TextView textViewBattery;
	private TextView textViewTime;
	private TextView textViewTrackName;

	/**
	 * One row of seven columns, so the adapter is asked for pages 0 through 6.
	 */
	private final int ROW_COUNT = 1;
	private final int COLUMN_COUNT = 7;


	/**
	 * Repeating refresh timer, created anew by each startTimer and cancelled by stopTimer.
	 */
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * True from startTimer until stopTimer. onStart and onStop test it so a second start does not
	 * stack another timer, and a refresh already posted skips its data update once it turns false.
	 */
	private boolean isRunning; // Timer
	
	/**
	 * Kept equal to the projection manager's followed direction; it picks the arrow drawable of
	 * the direction button.
	 */
	private boolean trackDirection; // true for forward, false for backward
	/**
	 * Set in the layout-inflated callback from whichever root layout exists. It selects the rect
	 * or round page layouts and changes what the status line shows.
	 */
	private boolean squareScreen; // Flag that indicates that the current screen is rectangular instead of round

	/**
	 * Created on the thread running onCreate, the main thread, so runnables posted from the timer
	 * thread run where views may be touched.
	 */
	private final Handler timerHandler = new Handler();
	
	/**
	 * Upper bound in milliseconds on the summed press durations of two taps for them to count as a
	 * double tap on the roadbook page.
	 */
	private static final int CLICK_MAX_DURATION = 300;
	/**
	 * Tap count, summed press time and arrow shift used by the roadbook page's touch listener;
	 * shiftAngleArrow only takes the values 0, 90, 180 and 270.
	 */
	private int clickZoomCount = 0;
	private long startTimeClick;
	private long clickDuration;
	private int shiftAngleArrow = 0;

	/**
	 * Overlay that is shown when the user long-presses the screen
	 */
	private DismissOverlayView dismissOverlayView;

	/**
	 * The instance of the {@link AbstractLocationManager} that centralizes the location management of the application
	 */
	private AbstractLocationManager fenvelinWearableLocationManager;

	/**
	 * The instance of the {@link ProjectionLocationManager} that centralizes the projection the current location onto the track
	 */
	private ProjectionLocationManager projectionLocationManager;

	/**
	 * The GPS Position that was known before the last event
	 */
	private GeoPointer oldGpsPosition;
	/**
	 * Last projection that was on the track. It is kept while the user is off the track, so the
	 * distances and remaining time keep showing the values it holds.
	 */
	private ProjectionInformation oldProjectionInformation;

	/**
	 * Button on the fifth page that flips the followed direction.
	 */
	private ImageButton changeTrackDirectionButton;

	/**
	 * Version text shown on the last page.
	 */
	private String numberOfBuild;
	/**
	 * Same object as this, passed to the map frames and the message popup where the activity is
	 * needed.
	 */
	private MainActivityWearable mainActivity;

	private int cptAlertOutOfTrack = 0;
	private final static int MAX_ALERT_OUT_OF_TRACK = 5;

	/**
	 * Gate for the out-of-track popup. showAlertOutOfTrack clears it after one popup; each
	 * outside-trail event and each on-track timer tick sets it back to true.
	 */
	private boolean alertMustBeShown = true;

	/**
	 * The amount of time (in milliseconds) to vibrate when the user goes out of track
	 */
	private final static int VIBRATOR_DURATION_OUT_OF_TRACK = 2000;

	/**
	 * The amount of time (in milliseconds) to vibrate when the track is received
	 */
	private final static int VIBRATOR_DURATION_TRACK_RECEIVED = 500;

	/**
	 * Duration (in milliseconds) between UI refreshes
	 */
	private final static int DELAY_PERIOD_TIMER = 1000;

	/**
	 * Track being shown. It is set from the service event, or loaded from the saved file by
	 * onCreate's delayed task or by the map pages. It is null while no track is available.
	 */
	private GPXObject gpxObject = null;

	/**
	 * Activity Lifecycle *
	 */

	/**
	 * Called when the activity is first created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the stub and overlay below can be found by id.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity_wearable);

		// Registers for service events at the start so a track received during startup reaches
		// onEvent. onDestroy removes it again.
		ServiceRunner.getInstance().addServiceListener(this);
		
		// One-shot task that runs once on this timer's own thread after 1000 ms. If the service is
		// not available when it runs, it sets nothing up, and the map pages fall back to loading
		// the file themselves.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() { 
			@Override
			public void run() {
				SityTrailService se = (SityTrailService)ServiceRunner.getInstance().getService();
				if (se != null) {
					Log.d("Service" ,"Application started. Displaying ongoing notification");
					// Shows the ongoing notification, which onDestroy hides, and turns map GPS on.
					se.getAlarmInterface().showOnGoingNotification();
					fenvelinWearableLocationManager = se.getLocationManager();
					se.getAlarmInterface().enableMapGPS();

					projectionLocationManager = se.getProjectionManager();
                    
					WayDirector.getInstance();
					// Roadbook manager bound to the service's location and projection managers; it
					// receives the track points below.
					RoadBookManager roadBookManager = RoadBookManager.buildForManagers(se.getLocationManager(), se.getProjectionManager());

					// DIRECTORY_NAME is assigned further down in onCreate, while this task only
					// runs a second later.
					gpxObject = loadTrackFromFile(DIRECTORY_NAME, FILE_NAME);
					
					if (gpxObject != null) {
						roadBookManager.setTrailPoints(gpxObject.getTrailPoints());
						projectionLocationManager.setTrailPoints(gpxObject.getTrailPoints());

						// Copies the parser's bounding box into the maps library's Bounds, in the
						// order xmin, xmax, ymin, ymax. The projection manager receives it
						// alongside the trail points.
						Bounds b = gpxObject.getBBox();
						com.fenvelin.libs.maps.Bounds bb = new com.fenvelin.libs.maps.Bounds(b.xmin, b.xmax, b.ymin, b.ymax);
						projectionLocationManager.setBBox(bb);
					}
					// Reads the manager's direction into the local flag so the direction button
					// shows the matching arrow.
					trackDirection = projectionLocationManager.getFollowedDirection();
				}
			}
		}, 1000);
		
		
		// The stub inflates a round or rectangular layout later, so views inside it can only be
		// looked up in the listener below.
		final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);

		// Set the current directory
		DIRECTORY_NAME = getPackageName();

		// Set pointer
		mainActivity = this;
		
		// Default running direction
		trackDirection = true;

		// The number of the build of the application
		numberOfBuild = CompileInfoWearable.getInstance().getCompleteVersionName();

		// Runs once the stub's layout is inflated; from here the pager, the dots and the status
		// text views exist.
		stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {

			@Override
			public void onLayoutInflated(WatchViewStub stub) {
				// Determine the shape of the screen
				View view = findViewById(R.id.linear_layout_round);
				// Whichever of the two root layouts was inflated decides the screen shape.
				if (view != null) {
					squareScreen = false;
				}
				View view2 = findViewById(R.id.linear_layout_rect);
				if (view2 != null) {
					squareScreen = true;
				}

				// The grid view pager
				GridViewPager gridViewPager = (GridViewPager) findViewById(R.id.gridViewPager);
				// Setting the adapter lets the pager build its pages, and those read squareScreen,
				// so the shape is set first.
				gridViewPager.setAdapter(new MyGridViewPagerAdapter());
				
				// set the dots indicator
				DotsPageIndicator dots = (DotsPageIndicator)findViewById(R.id.dotsPageIndicator);
				dots.setPager(gridViewPager);
				// The "origin_tab" extra selects the starting column in the single row; the
				// default is 0.
				if (getIntent() != null) {
					int originTab = getIntent().getIntExtra("origin_tab", 0);
					gridViewPager.setCurrentItem(0, originTab);
				}
				

				// Status views. The timer refresh writes into them and skips them while they are
				// null.
				textViewGPS = (TextView) findViewById(R.id.textViewGPS);
				textViewTime = (TextView) findViewById(R.id.textViewTime);
				textViewBattery = (TextView) findViewById(R.id.textViewBattery);

				// invalidate the stub
				stub.invalidate();
			}
		});

		// Keep the screen on
		boolean isNoSleepActive = PreferencesManager.getInstance().getBooleanForPreference("nosleep");
		// When the "nosleep" preference is set, the screen stays on while this window is shown.
		if (isNoSleepActive) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Overlay shown on long press to exit the application
		dismissOverlayView = (DismissOverlayView) findViewById(R.id.dismiss_overlay);
		// The intro text appears only the first time; afterwards a long press shows the overlay
		// through LongPressListener.
		dismissOverlayView.setIntroText(getString(R.string.first_time_text));
		dismissOverlayView.showIntroIfNecessary();

		// Long press listener
		gestureDetector = new GestureDetectorCompat(this, new LongPressListener());
	}

	/**
	 * At the end of an Activity's Lifecycle, it has Started, Resumed, Paused, Stopped,
	 * and eventually Destroyed"
	 */

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the refresh timer unless it is already running.
		if (!(isRunning)) {
			startTimer();
		}

		// Start the GPS if it is not running and not used
		if (fenvelinWearableLocationManager != null) {
			// GPS is enabled only when the manager exists, is stopped and has a use count of zero.
			// Before onCreate's delayed task has set the manager, this does nothing.
			if (!fenvelinWearableLocationManager.isStarted()) { 
				if (fenvelinWearableLocationManager.getUseCount() == 0) {
					SityTrailService se = (SityTrailService)ServiceRunner.getInstance().getService();
					if (se != null) {
						Log.d("Service","Enable GPS");
						se.getAlarmInterface().enableMapGPS();
					}
				}
			}
		}

		// Records in preferences that the map screen is visible; onStop writes false.
		PreferencesManager.getInstance().putBooleanForPreference("mapScreen.isOn", true);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the refresh while the activity is hidden; cancelling the timer ends further posts.
		if (isRunning) {
			stopTimer();
		}
		
		// Disable GPS
		if (PreferencesManager.getInstance().getBooleanForPreference("gps_deactivation") && fenvelinWearableLocationManager != null && fenvelinWearableLocationManager.isStarted()) {
			// GPS is turned off on stop only when the "gps_deactivation" preference is set and the
			// manager reports that it is started.
			SityTrailService se = (SityTrailService)ServiceRunner.getInstance().getService();
			if (se != null) {
				Log.d("Service","Enable GPS");
				se.getAlarmInterface().disableMapGPS();
			}
		}

		PreferencesManager.getInstance().putBooleanForPreference("mapScreen.isOn", false);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the service no longer calls back into this activity.
		ServiceRunner.getInstance().removeServiceListener(this);
		
		// Disable GPS
		if (fenvelinWearableLocationManager != null && fenvelinWearableLocationManager.isStarted()) {
			// Here map GPS is turned off whenever it is still started, without the preference
			// check used in onStop.
			SityTrailService se = (SityTrailService)ServiceRunner.getInstance().getService();
			if (se != null) {
				Log.d("Service","Enable GPS");
				se.getAlarmInterface().disableMapGPS();
			}
		}
		
		// Hides the ongoing notification shown at startup, when the service is available.
		SityTrailService se = (SityTrailService)ServiceRunner.getInstance().getService();
		if (se != null) {
			se.getAlarmInterface().hideOnGoingNotification();
		}
	}

	/**
	 * A received track replaces the shown track and both managers. Both outside-trail events
	 * refresh the out-of-track display and show the popup.
	 */
	@Override
	public void onEvent(int eventType, Object data) {
		// A track has been received
		if (eventType == CommunicationSubservice.EVENT_TRACK_RECEIVED) {
			// The location and projection managers are replaced by the shared instances, and the
			// current location, if valid, becomes the starting position for both map frames.
			fenvelinWearableLocationManager = AbstractLocationManager.getInstance();
			projectionLocationManager = ProjectionLocationManager.getInstanceForWearable();
			oldGpsPosition = fenvelinWearableLocationManager.isLocationValid() ? new GeoPointer(fenvelinWearableLocationManager.getLatitude(), fenvelinWearableLocationManager.getLongitude()) : null;
			
			// The event payload is cast to GPXObject without a type check.
			gpxObject = (GPXObject) data;
			// Map frames that already exist get the new track at once; pages built later pick up
			// gpxObject in instantiateItem.
			if (trackViewFrame != null) {
				trackViewFrame.setTrack(gpxObject);
				trackViewFrame.setOldGpsPosition(oldGpsPosition);
			}
			
			if (trackViewZoomedFrame != null) {
				trackViewZoomedFrame.setTrack(gpxObject);
				trackViewZoomedFrame.setOldGpsPosition(oldGpsPosition);
			}
			
			if (textViewTrackName != null) {
				textViewTrackName.setText(gpxObject.getName());
			}
			
			// Refresh view
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GridViewPager gridViewPager = (GridViewPager) findViewById(R.id.gridViewPager);
					gridViewPager.invalidate();
				}
			});
			
			// A newly received track is followed forward.
			trackDirection = true;
		}else if (eventType == AlarmSubservice.EVENT_ALARM_OUTSIDE_TRAIL) {
			// Set true just before the call, so each outside-trail event produces one popup and
			// one vibration.
			alertMustBeShown = true;
			displayInformationsOutOfTrack();
			showAlertOutOfTrack();

		} else if (eventType == AlarmSubservice.EVENT_ALARM_OUTSIDE_TRAIL_NOREPEAT) {
			// The no-repeat event is handled the same way as the plain outside-trail event.
			alertMustBeShown = true;
			displayInformationsOutOfTrack();
			showAlertOutOfTrack();
		}
	}

	private void stopTimer(){
		// Clearing the flag first makes any refresh already posted skip its data update.
		isRunning = false;
		if(timer != null){
			// cancel ends the scheduled task and purge drops cancelled tasks from the queue; the
			// next startTimer builds a new Timer.
			timer.cancel();
			timer.purge();
		}
	}
	
	/**
	 * Reads the sticky battery broadcast; with a null receiver, registerReceiver returns the last
	 * ACTION_BATTERY_CHANGED intent. The result is level over scale as a percentage truncated to
	 * an int, or 50 when either extra is missing. Example: level 37 with scale 50 gives 74.
	 */
	public int getBatteryLevel() {
	    Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    int batteryLevel;
	    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

	    if(level == -1 || scale == -1) {
	        batteryLevel =  50;
	    } else {
	        float levelF = ((float)level / (float)scale) * 100.0f;
	        batteryLevel = (int)levelF;
	    }
	    return batteryLevel;
	}
	
	/**
	 * Schedules the refresh every DELAY_PERIOD_TIMER ms, starting after 1 ms. The TimerTask runs
	 * on the timer's own thread and only posts to timerHandler, so all view work happens on the
	 * main thread.
	 */
	private void startTimer(){
		isRunning = true;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				
				timerHandler.post(new Runnable() {
			        @Override
			        public void run() {
			        	// Square screens show time and battery in separate views. Round screens
			        	// reuse the battery view for a coloured GPS label followed by the time.
			        	if (squareScreen) {
				        	// Refresh battery level
							if (textViewTime != null) {
								Calendar cal = Calendar.getInstance();
								int hour = cal.get(Calendar.HOUR_OF_DAY);
								int min = cal.get(Calendar.MINUTE);
								// Zero-padded 24-hour clock, e.g. 9:05 becomes "09:05".
								String theTime = String.format("%02d:%02d", hour, min);
								textViewTime.setText(theTime+" ");
							}
				        	if (textViewBattery != null) {
								textViewBattery.setText(getBatteryLevel()+" %");
							}
			        	}else {
			        		// Refresh battery level
							if (textViewBattery != null) {
								String gpsStateStr;
								String gpsColor;
								// The label is green only when the manager exists, is started and
								// has a valid location, and red otherwise; the label text is the
								// same in both cases.
								if (fenvelinWearableLocationManager != null && fenvelinWearableLocationManager.isStarted() && fenvelinWearableLocationManager.isLocationValid()) {
									gpsStateStr = getResources().getString(R.string.signal_gps);
									gpsColor = "green";
								}else {
									gpsStateStr = getResources().getString(R.string.signal_gps);
									gpsColor = "red";
								}
								
								Calendar cal = Calendar.getInstance();
								int hour = cal.get(Calendar.HOUR_OF_DAY);
								int min = cal.get(Calendar.MINUTE);
								String time = String.format("%02d:%02d", hour, min);
								
								String htmltext = "<font color=\""+gpsColor+"\">"+gpsStateStr+"</font> "+time;
								// Html.fromHtml turns the font tag into a colour span on the GPS
								// label, leaving the time uncoloured.
								Spanned sp = Html.fromHtml(htmltext);
								textViewBattery.setText(sp);
							}
			        	}
						
						// Three cases: GPS started without a valid location shows the inaccurate
						// state (yellow label); started with a valid location updates every
						// readout; a missing or stopped manager shows the no-GPS state (red
						// label).
						if (isRunning) {
							if (fenvelinWearableLocationManager != null && fenvelinWearableLocationManager.isStarted() && !fenvelinWearableLocationManager.isLocationValid()) {
								displayInformationsInaccurateGPS();
							}else if (fenvelinWearableLocationManager != null && fenvelinWearableLocationManager.isStarted() && fenvelinWearableLocationManager.isLocationValid()) {
								if (textViewGPS != null && squareScreen) {
									textViewGPS.setText(" "+getResources().getString(R.string.signal_gps));
									textViewGPS.setTextColor(getResources().getColor(R.color.green));
								}
								
								// Exactly one decimal. replaceFirst changes a comma decimal
								// separator from the default locale into a dot, e.g. 12.34 formats
								// as "12,3" in a comma locale and is shown as "12.3".
								NumberFormat format = DecimalFormat.getInstance();
								format.setMaximumFractionDigits(1);
								format.setMinimumFractionDigits(1);

			    				// Refresh current speed
			    				if (textViewCurrentSpeed != null) {
			    					Double speedD = Double.NaN;
			    					if (fenvelinWearableLocationManager != null) {
			    						speedD = fenvelinWearableLocationManager.getSpeed();
			    					}
			    					// NaN and -1 both mean no speed is known, so the unknown text
			    					// is shown.
			    					if (!Double.isNaN(speedD) && speedD != -1) {
			    						String speed = format.format(speedD).replaceFirst(",", ".");
			    						textViewCurrentSpeed.setText(speed+" km/h");
			    					}else {
			    						textViewCurrentSpeed.setText(getResources().getString(R.string.unknown_information));
			    					}
			    				}
			    				// Refresh average speed
			    				if (textViewAverageSpeed != null) {
			    					// The enclosing branch already requires a non-null manager, so
			    					// it is called without a check here.
			    					Double averageSpeed = fenvelinWearableLocationManager.getAverageSpeed();
			    					if (!Double.isNaN(averageSpeed) && averageSpeed != -1) {
			    						textViewAverageSpeed.setText(format.format(averageSpeed).replaceFirst(",", ".")+" km/h");	
			    					}else {
			    						textViewAverageSpeed.setText(getResources().getString(R.string.unknown_information));
			    					}
			    				}
								// set the current position
								oldGpsPosition = new GeoPointer(fenvelinWearableLocationManager.getLatitude(), fenvelinWearableLocationManager.getLongitude());
								// get the projection only to display the traveled distance and the remaining distance 
								ProjectionInformation projectionInformation = projectionLocationManager.getLastProjectionInformation();
								if (projectionInformation != null) {
									// On track: update the maps and distances, remember this
									// projection and re-arm the popup. Off track: show the last
									// known values instead.
									if (projectionInformation.isOnTrack()) {
										displayInformationsOnTrack(projectionInformation);
										oldProjectionInformation = projectionInformation;
										alertMustBeShown = true;
										
										// Refresh remaining time 
				    					if (textViewRemainingTime != null) {
											updateRemainingTimeInformation(projectionInformation);
										}
									}else {
										displayInformationsOutOfTrack();
									}
								}
							}else {
								displayInformationsNoGps();
							}
							// Redrawn on each tick so the roadbook arrow follows the latest data.
							if (roadbookOrientationImageView != null) {
								roadbookOrientationImageView.invalidate();
							}
						}
			        }
			    });
			}
		};
		timer.schedule(timerTask, 1L, DELAY_PERIOD_TIMER);

	}

	/**
	 * Shows a popup message indicating that the user is out of track, and vibrates
	 */
	private void showAlertOutOfTrack() {
		// Shows the popup and vibrates for VIBRATOR_DURATION_OUT_OF_TRACK ms, then blocks further
		// popups until the flag is set true again.
		if (alertMustBeShown) {
			MessagesManager.showSimpleMessage(mainActivity, R.string.alertOutOfTrack);

			Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

			v.vibrate(VIBRATOR_DURATION_OUT_OF_TRACK);

			// Don't show the alert anymore 
			alertMustBeShown = false;
		}

	}

	/**
	 * Display unknown informations if the user does not have a GPS position
	 */
	private void displayInformationsNoGps() {
		// Every readout is set to the unknown text, and the GPS label turns red.
		if (textViewRemainingDistance != null) {
			textViewRemainingDistance.setText(getResources().getText(R.string.unknown_information));
		}
		if (textViewTraveledDistance != null) {
			textViewTraveledDistance.setText(getResources().getText(R.string.unknown_information));
		}
		if (textViewRemainingTime != null) {
			textViewRemainingTime.setText(getResources().getText(R.string.unknown_information));
		}
		if (textViewCurrentSpeed != null) {
			textViewCurrentSpeed.setText(getResources().getText(R.string.unknown_information));
		}
		if (textViewAverageSpeed != null) {
			textViewAverageSpeed.setText(getResources().getText(R.string.unknown_information));
		}
		if (textViewGPS != null) {
			textViewGPS.setText(getResources().getString(R.string.signal_gps));
			textViewGPS.setTextColor(getResources().getColor(R.color.red));
		}
	}
	
	/**
	 * Same as displayInformationsNoGps except the GPS label turns yellow; the timer uses it when
	 * GPS is started but the location is not valid.
	 */
	private void displayInformationsInaccurateGPS() {
		if (textViewRemainingDistance != null) {
			textViewRemainingDistance.setText(getResources().getText(R.string.unknown_information));
		}
		if (textViewTraveledDistance != null) {
			textViewTraveledDistance.setText(getResources().getText(R.string.unknown_information));
		}
		if (textViewRemainingTime != null) {
			textViewRemainingTime.setText(getResources().getText(R.string.unknown_information));
		}
		if (textViewCurrentSpeed != null) {
			textViewCurrentSpeed.setText(getResources().getText(R.string.unknown_information));
		}
		if (textViewAverageSpeed != null) {
			textViewAverageSpeed.setText(getResources().getText(R.string.unknown_information));
		}
		if (textViewGPS != null) {
			textViewGPS.setText(getResources().getString(R.string.signal_gps));
			textViewGPS.setTextColor(getResources().getColor(R.color.yellow));
		}
	}

	/**
	 * If the user is not on track, display the latest known position with latest
	 * known data and latest calculate projection
	 */
	private void displayInformationsOutOfTrack() {
		// Stores the off-track state, which new map pages pass to their frames.
		onTrack = false;
		
		// -1 stands for unknown accuracy when the manager returns null; the value is unboxed only
		// when present.
		double gpsAccuracy = -1;
		
		Double gpsAccuracyObj = fenvelinWearableLocationManager.getAccuracy();
		if (gpsAccuracyObj != null) {
			gpsAccuracy = gpsAccuracyObj;
		}

		// Update the current position on the map
		if (trackViewFrame != null && oldGpsPosition != null) {
			// Both frames get a copy of the last position, drawn as a raw point rather than
			// projected onto the track. They are skipped until a position is known.
			trackViewFrame.setRealGpsPositionOutOfTrack(new GeoPointer(oldGpsPosition.getLatitude(), oldGpsPosition.getLongitude()), gpsAccuracy);
		}
		
		// Update the current position on the zoomed map
		if (trackViewZoomedFrame != null && oldGpsPosition != null) {
			trackViewZoomedFrame.setRealGpsPositionOutOfTrack(new GeoPointer(oldGpsPosition.getLatitude(), oldGpsPosition.getLongitude()), gpsAccuracy);
		}

		if (textViewRemainingDistance != null) {
			// Distances come from the last on-track projection, so they stay at the values from
			// when the user left the track. They show the unknown text if the user was never on
			// track, and are rounded to no decimals.
			if (oldProjectionInformation != null) {
				textViewRemainingDistance.setText(DisplayUtils.doubleToString(oldProjectionInformation.getRemainingDistance(),0)+" m");
			}else {
				textViewRemainingDistance.setText(getResources().getText(R.string.unknown_information));
			}
		}
		if (textViewTraveledDistance != null) {
			if (oldProjectionInformation != null) {
				textViewTraveledDistance.setText(DisplayUtils.doubleToString(oldProjectionInformation.getTraveledDistance(),0)+" m");
			}else {
				textViewTraveledDistance.setText(getResources().getText(R.string.unknown_information));
			}
		}
		
		if (textViewRemainingTime != null) {
			// A null projection makes it show the unknown text.
			updateRemainingTimeInformation(oldProjectionInformation);
		}
	}

	/**
	 * Updates the remaining time information, according to the latest known projection information
	 *
	 * @param projectionInformation The latest know projection information
	 */
	private void updateRemainingTimeInformation(ProjectionInformation projectionInformation) {
		// Metres become kilometres, and km divided by km/h times 60 gives minutes. Example: 4500 m
		// at an average of 3 km/h is 4.5 / 3 * 60 = 90 minutes, shown as "1:30". An average below
		// 1 km/h or NaN shows the unknown text, which also keeps a zero speed out of the division.
		double remainingDistance;
		if (projectionInformation != null) {
			remainingDistance = projectionInformation.getRemainingDistance() / 1000.0;
			Double averageSpeed = fenvelinWearableLocationManager.getAverageSpeed();
			if (!Double.isNaN(averageSpeed) && averageSpeed >= 1.0) {
				double remainingTime = remainingDistance / averageSpeed * 60.0;
				// The cast applies before the division, so fractional minutes are dropped first:
				// 90.9 becomes 90, which is 1 hour and 30 minutes.
				int hour = (int)remainingTime/60;
				int min = (int)remainingTime%60;
				String theTime = String.format("%d:%02d", hour, min);
				if (textViewRemainingTime != null) {
					textViewRemainingTime.setText(theTime);
				}
			}else {
				if (textViewRemainingTime != null) {
					textViewRemainingTime.setText(getResources().getString(R.string.unknown_information));
				}
			}
		}else {
			if (textViewRemainingTime != null) {
				textViewRemainingTime.setText(getResources().getString(R.string.unknown_information));
			}
		}
	}

	/**
	 * Display informations when the user is on track
	 */
	private void displayInformationsOnTrack(ProjectionInformation projectionInformation) {
		onTrack = true;
		
		// Both map frames receive the projection together with the raw position and its accuracy.
		double gpsAccuracy = fenvelinWearableLocationManager.getAccuracy();
		
		// Update the current position on the map
		if (trackViewFrame != null) {
			trackViewFrame.setProjectedGpsPositionOnTrack(projectionInformation, oldGpsPosition, gpsAccuracy);
		}
		
		// Update the current position on the zoomed map
		if (trackViewZoomedFrame != null) {
			trackViewZoomedFrame.setProjectedGpsPositionOnTrack(projectionInformation, oldGpsPosition, gpsAccuracy);
		}

		// Distances in metres with no decimals.
		if (textViewRemainingDistance != null) {
			textViewRemainingDistance.setText(DisplayUtils.doubleToString(projectionInformation.getRemainingDistance(),0)+" m");
		}
		if (textViewTraveledDistance != null) {
			textViewTraveledDistance.setText(DisplayUtils.doubleToString(projectionInformation.getTraveledDistance(),0)+" m");
		}

		if (textViewRemainingTime != null) {
			updateRemainingTimeInformation(projectionInformation);
		}
	}
	
	/**
	 * Load a track from a directory and an associated file
	 * @param directoryName the directory containing the track file
	 * @param fileName the name of the track file
	 * @return a {@link GPXObject} containing the track, or null if it could not be loaded
	 */
	public GPXObject loadTrackFromFile(String directoryName, String fileName) {
		GPXObject track;
		try {
			// Any exception, including a failed cast, is printed and becomes null, so callers only
			// need a null check.
			track = (GPXObject) SaveAndLoadUtils.LoadObjectFromFile(directoryName, fileName);
		}catch (Exception e) {
			e.printStackTrace();
			track = null;
		}
		return track;
	}

	/**
	 * Adapter that provides the pages of the grid view pager
	 */
	private class MyGridViewPagerAdapter extends GridPagerAdapter {

		@Override
		public int getRowCount() {
			return ROW_COUNT;
		}

		@Override
		public int getColumnCount(int row) {
			return COLUMN_COUNT;
		}
		/**
		 * Builds each page when the pager asks and stores its views in the activity's fields, so
		 * the timer and event handlers only update pages that exist. A page rebuilt after
		 * destroyItem replaces those fields with its new views.
		 */
		@Override
		protected Object instantiateItem(ViewGroup container, int row,
				int col) {
			View view = null;

			// The status view's height is passed to both map frames; getMeasuredHeight gives 0
			// until that view has been measured.
			TextView textView = (TextView) findViewById(R.id.textViewBattery);
			int informationsPixelHeight = textView.getMeasuredHeight();

			// Column 0, the full map. It receives the current position, on-track flag and last
			// projection so it can draw at once, and loads the track file if none is held yet.
			if (col == 0) {
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.frame_track_viewer, container, false);
				trackViewFrame = (TrackViewFrame) view.findViewById(R.id.trackViewFrame);
				
				trackViewFrame.setActivity(mainActivity);
				trackViewFrame.setSquareScreen(squareScreen);
				trackViewFrame.setInformationsHeight(informationsPixelHeight);
				trackViewFrame.setOldGpsPosition(oldGpsPosition);
				trackViewFrame.setOnTrack(onTrack);
				
				trackViewFrame.setOldProjectedGpsPosition(oldProjectionInformation);
		
				// Loading here covers the case where onCreate's delayed task has not run yet or
				// found no service.
				if (gpxObject == null) {
					gpxObject = loadTrackFromFile(DIRECTORY_NAME, FILE_NAME);
				}
				
				if (gpxObject != null) {
					trackViewFrame.setTrack(gpxObject);
					// The projection setup is done only when the service has provided a projection
					// manager.
					if (projectionLocationManager != null) {
						projectionLocationManager.setTrailPoints(gpxObject.getTrailPoints());
						
						Bounds b = gpxObject.getBBox();
						com.fenvelin.libs.maps.Bounds bb = new com.fenvelin.libs.maps.Bounds(b.xmin, b.xmax, b.ymin, b.ymax);
						projectionLocationManager.setBBox(bb);
					}
					
					// Initialize the roadbook
					RoadBookManager.getInstance(FenvelinWearableApplication.getApplication()).setTrailPoints(gpxObject.getTrailPoints());
				}
				
				container.addView(view);
			}else if (col == 1) {
				// Column 1, the same map set up as zoomed, without the roadbook step.
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.frame_track_viewer_zoomed, container, false);
				trackViewZoomedFrame = (TrackViewFrame) view.findViewById(R.id.trackViewZoomedFrame);
				trackViewZoomedFrame.setInformationsHeight(informationsPixelHeight);
				trackViewZoomedFrame.setActivity(mainActivity);
				trackViewZoomedFrame.setZoomed(true);
				trackViewZoomedFrame.setSquareScreen(squareScreen);
				trackViewZoomedFrame.setOldGpsPosition(oldGpsPosition);
				trackViewZoomedFrame.setOnTrack(onTrack);
			
				trackViewZoomedFrame.setOldProjectedGpsPosition(oldProjectionInformation);
				
				if (gpxObject == null) {
					gpxObject = loadTrackFromFile(DIRECTORY_NAME, FILE_NAME);
				}
				
				if (gpxObject != null) {
					trackViewZoomedFrame.setTrack(gpxObject);
					if (projectionLocationManager != null) {
						projectionLocationManager.setTrailPoints(gpxObject.getTrailPoints());
						
						Bounds b = gpxObject.getBBox();
						com.fenvelin.libs.maps.Bounds bb = new com.fenvelin.libs.maps.Bounds(b.xmin, b.xmax, b.ymin, b.ymax);
						projectionLocationManager.setBBox(bb);
					}
				}
				
				container.addView(view);
			}else if (col == 2) {
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.frame_road_book, container, false);
				// Each touch-down counts a tap. On a release with at least two taps, the arrow
				// rotates by 90 degrees if the summed press durations are at most
				// CLICK_MAX_DURATION, and the counters reset either way. Example: presses of 100
				// and 120 ms sum to 220 and turn 0 into 90; presses of 200 and 150 ms sum to 350
				// and nothing turns. The gap between taps is not measured.
				view.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()&MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN :
							startTimeClick = System.currentTimeMillis();
							clickZoomCount++;
							
							break;
						case MotionEvent.ACTION_UP : 
							long clickTime = System.currentTimeMillis() - startTimeClick;
							clickDuration = clickDuration + clickTime;
							if (clickZoomCount >= 2) {
								if (clickDuration <= CLICK_MAX_DURATION) {
									// Wraps at 360, so 270 plus 90 gives 0.
									shiftAngleArrow = (shiftAngleArrow + 90)%360;
									roadbookOrientationImageView.setPointPosition(shiftAngleArrow);
									Log.d("arrow", shiftAngleArrow+"");
								}
								clickZoomCount = 0;
								clickDuration = 0;
							}
							break;
						}
						// Returns true to consume the touch on this page.
						return true;
					}
				});
				roadbookOrientationImageView = (RoadbookOrientationImageView)view.findViewById(R.id.roadBookOrientationImageView);
				// Reapplies the current shift so a rebuilt page keeps its orientation.
				roadbookOrientationImageView.setPointPosition(shiftAngleArrow);
				
				container.addView(view);
			}else if (col == 3) {
				// Column 3, traveled and remaining distance. They are filled at once from the last
				// projection when GPS is started and valid, and show the unknown text otherwise.
				// With no projection manager the layout's own text stays.
				if (squareScreen) {
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rect_frame_data_display_1, container, false);
				}else {
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.round_frame_data_display_1, container, false);
				}
				textViewTraveledDistance = (TextView) view.findViewById(R.id.textViewTraveledDistance);
				textViewRemainingDistance = (TextView) view.findViewById(R.id.textViewRemainingDistance);
				
				if (projectionLocationManager != null) {
					ProjectionInformation pi = projectionLocationManager.getLastProjectionInformation();
					if (pi != null && fenvelinWearableLocationManager != null && fenvelinWearableLocationManager.isStarted() && fenvelinWearableLocationManager.isLocationValid()) {
						textViewTraveledDistance.setText(DisplayUtils.doubleToString(pi.getTraveledDistance(),0)+" m");
						textViewRemainingDistance.setText(DisplayUtils.doubleToString(pi.getRemainingDistance(),0)+" m");
					}else {
						textViewTraveledDistance.setText(getResources().getString(R.string.unknown_information));
						textViewRemainingDistance.setText(getResources().getString(R.string.unknown_information));
					}
				}
				container.addView(view);
			}else if (col == 4) {
				// Column 4, the direction button and the remaining time.
				if (squareScreen) {
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rect_frame_data_display_2, container, false);
				}else {
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.round_frame_data_display_2, container, false);
				}
				
				changeTrackDirectionButton = (ImageButton) view.findViewById(R.id.changeTrackDirectionButton);
				// The arrow follows trackDirection: right for forward, left for backward.
				if (trackDirection) {
					changeTrackDirectionButton.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
				}else {
					changeTrackDirectionButton.setImageDrawable(getResources().getDrawable(R.drawable.left_arrow));
				}
				// Each click flips both the local flag and the projection manager's direction, so
				// the two stay paired. Clicks do nothing while no projection manager exists.
				changeTrackDirectionButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (projectionLocationManager != null) {
							if (trackDirection) {
								changeTrackDirectionButton.setImageDrawable(getResources().getDrawable(R.drawable.left_arrow));
								trackDirection = false;
								projectionLocationManager.invertFollowedDirection();
							}else {
								changeTrackDirectionButton.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
								trackDirection = true;
								projectionLocationManager.invertFollowedDirection();
							}
						}
						
					}
				});
				// The remaining time is computed at once when GPS is started with a valid
				// location, and is the unknown text otherwise.
				textViewRemainingTime = (TextView) view.findViewById(R.id.textViewRemainingTime);
				if (projectionLocationManager != null) {
					ProjectionInformation pi = projectionLocationManager.getLastProjectionInformation();
					if (textViewRemainingTime != null && fenvelinWearableLocationManager != null && fenvelinWearableLocationManager.isStarted() && fenvelinWearableLocationManager.isLocationValid()) {
						updateRemainingTimeInformation(pi);
					}else {
						textViewRemainingTime.setText(getResources().getString(R.string.unknown_information));
					}
				}
				
				container.addView(view);
			}else if (col == 5) {
				// Column 5, current and average speed, formatted with one decimal and a dot as in
				// the timer refresh. They show the unknown text unless GPS is started with a valid
				// location.
				if (squareScreen) {
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rect_frame_data_display_3, container, false);
				}else {
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.round_frame_data_display_3, container, false);
				}
				
				textViewAverageSpeed = (TextView) view.findViewById(R.id.textViewAverageSpeed);
				textViewCurrentSpeed = (TextView) view.findViewById(R.id.textViewCurrentSpeed);
				
				NumberFormat format = DecimalFormat.getInstance();
				format.setMaximumFractionDigits(1);
				format.setMinimumFractionDigits(1);
				
				Double currentSpeedD = Double.NaN;
				Double averageSpeedD = Double.NaN;
				
				if (fenvelinWearableLocationManager != null) {
					currentSpeedD = fenvelinWearableLocationManager.getSpeed();
					averageSpeedD = fenvelinWearableLocationManager.getAverageSpeed();
				}
				
				
				if (!Double.isNaN(currentSpeedD) && currentSpeedD != -1 && fenvelinWearableLocationManager != null && fenvelinWearableLocationManager.isStarted() && fenvelinWearableLocationManager.isLocationValid()) {
					String currentSpeed = format.format(currentSpeedD).replaceFirst(",", ".");
					textViewCurrentSpeed.setText(currentSpeed+" km/h");
				}else {
					textViewCurrentSpeed.setText(getResources().getString(R.string.unknown_information));
				}
				
				if (!Double.isNaN(averageSpeedD) && averageSpeedD != -1 && fenvelinWearableLocationManager != null && fenvelinWearableLocationManager.isStarted() && fenvelinWearableLocationManager.isLocationValid()) {
					String averageSpeed = format.format(averageSpeedD).replaceFirst(",", ".");
					textViewAverageSpeed.setText(averageSpeed+" km/h");
				}else {
					textViewAverageSpeed.setText(getResources().getString(R.string.unknown_information));
				}
				
				container.addView(view);
			
			}else if (col == 6) {
				// Column 6, the build number and the track name.
				if (squareScreen) {
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rect_frame_params, container, false);
				}else {
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.round_frame_params, container, false);
				}
				textViewNumberBuild = (TextView) view.findViewById(R.id.textViewNumberBuild);
				textViewNumberBuild.setText(numberOfBuild);
				// Tapping the build number sends the "RECORD" command with code 79 through the
				// service's receiver interface; a failure is only printed.
				textViewNumberBuild.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SityTrailService se = (SityTrailService)ServiceRunner.getInstance().getService();
						if (se != null) {
							try {
								se.getReceiverInterface().sendCommand(79, "RECORD");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}
				});

				// The name is chosen in order: the default language (or "all" when it is empty),
				// then "en", then any entry of the name map, then the unknown text. Example: on a
				// device set to French, with names only under "en" and "de", the "en" name is
				// shown.
				textViewTrackName = (TextView) view.findViewById(R.id.textViewTrackName);
				if (gpxObject != null) {
					// Get the language
					String locale = Locale.getDefault().getLanguage();
					if (locale == null || locale.isEmpty()) {
						locale = "all";
					}
					
					// Try to get the current track name  in Locale
					String trackName = gpxObject.getGpxInfoName().get(locale);
					
					// In case it has not been found, choose English as default
					if (trackName == null || trackName.isEmpty()) {
						trackName = gpxObject.getGpxInfoName().get("en");
					}
					
					// In case English has not been found, take first one
					if ((trackName == null || trackName.isEmpty()) && !gpxObject.getGpxInfoName().isEmpty()) {
						trackName = gpxObject.getGpxInfoName().entrySet().iterator().next().getValue();
					}
					
					// At last, in case no name has been found, use propose unknown name
					if (trackName == null || trackName.isEmpty()) {
						trackName = getResources().getString(R.string.unknown_information);
					}
					
					textViewTrackName.setText(trackName);
				}


				container.addView(view);
			}else if (col == 7) {
				if (squareScreen) {
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rect_frame_recorder, container, false);
				}else {
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.round_frame_recorder, container, false);
				}
				ImageButton btnPlay = (ImageButton) view.findViewById(R.id.imagePlay);
				btnPlay.setOnClickListener(new View.OnClickListener() { 

					@Override
					public void onClick(View v) {
						SityTrailService se = (SityTrailService)ServiceRunner.getInstance().getService();
						if (se != null) {
							try {
								se.getReceiverInterface().sendCommand(79, "RECORD");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				
				ImageButton btnPause = (ImageButton) view.findViewById(R.id.imagePause);
				btnPause.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SityTrailService se = (SityTrailService)ServiceRunner.getInstance().getService();
						if (se != null) {
							try {
								se.getReceiverInterface().sendCommand(79, "PAUSE");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}
				});
				
				container.addView(view);
			}

			// Returns null for a column that has no branch.
			return view;
		}

		@Override
		protected void destroyItem(ViewGroup container, int row, int col,
				Object view) {
			// Removes the page view; the activity's field for that page still refers to the
			// removed view until the page is rebuilt.
			container.removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity comparison matches a page
			// to its object.
			return view == object;
		}
	}

	/**
	 * A gesture detector that enables us to give actions to any {@link MotionEvent} of the screen
	 */
	private GestureDetectorCompat gestureDetector;


	/**
	 * The detector sees every touch first. If it consumes one, the views do not receive it;
	 * otherwise normal dispatch continues, so pages and buttons still get their taps.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Pass the touch events to the gesture detector, then to the superclass ( onLongPress )
		return gestureDetector.onTouchEvent(event) || super.dispatchTouchEvent(event);
	}

	/**
	 * Listens to long touches to show the {@link DismissOverlayView}
	 *
	 */
	private class LongPressListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Event that is triggered when the user long-presses the screen: displays the {@link DismissOverlayView}
		 */
		@Override
		public void onLongPress(MotionEvent event) {
			// Shows the overlay that lets the user leave the application.
			dismissOverlayView.show();
		}

	}
	/**
	 * Public so other objects holding this activity can replace the last position; the next tick
	 * with a valid location overwrites it.
	 */
	public void setOldGpsPosition(GeoPointer gpsPosition) {
		this.oldGpsPosition = gpsPosition;
	}
	
	/**
	 * Replaces the last on-track projection, which feeds the out-of-track distances and newly
	 * built map pages.
	 */
	public void setOldProjectedPosition(ProjectionInformation gpsPosition) {
		this.oldProjectionInformation = gpsPosition;
	}
}
