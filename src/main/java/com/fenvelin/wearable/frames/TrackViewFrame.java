/*
 * Draws a loaded GPS track on a wearable card, scaled to fit the screen, with start and end
 * markers, the user's position and a GPS accuracy circle. setTrack supplies the points, and the
 * two position setters store the latest projected or raw position, set onTrack and request a
 * redraw. Each onDraw rebuilds the extreme points of the area to show, turns them into
 * distance-per-pixel ratios and a centring offset, then maps every point to pixels. In zoomed mode
 * the view follows the projected position, rotates with the orientation, zooms on a double tap and
 * draws a road-book arrow. The position setters call mainActivity directly, so setActivity has to
 * come first.
 */
package com.fenvelin.wearable.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.wearable.view.CardFrame;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvelin.libs.managers.AbstractLocationManager;
import com.fenvelin.libs.managers.RoadBookManager;
import com.fenvelin.libs.managers.WayDirector;
import com.fenvelin.libs.util.GeoUtils;
import com.fenvelin.parser.GPXObject;
import com.fenvelin.parser.GeoPointer;
import com.fenvelin.parser.ProjectionInformation;
import com.fenvelin.wearable.application.FenvelinWearableApplication;
import com.fenvelin.wearable.main.MainActivityWearable;
import com.sity.R;

import java.util.Vector;

public class TrackViewFrame extends CardFrame {
	
	/**
	 * One paint per element drawn by onDraw; all of them are built once in initView.
	 */
	private Paint paintTrack;
	private Paint paintUserGpsPositionOk;
	private Paint paintOutOfTrack;
	private Paint paintStartOfTrack;
	private Paint paintEndOfTrack;
	private Paint paintTextZoom;
	private Paint paintArrow;
	private Paint paintAccuracy;
	
	/**
	 * Road-book arrow shown in zoomed mode; it is shrunk once in initView, and each zoomed draw
	 * makes a rotated copy of it.
	 */
	private Bitmap arrowImage;
	private static final int STROKE_WIDTH = 5;
	private static final int CIRCLE_RADIUS = 8;
	
	/**
	 * Ordered trail points; the first and last get the start and end markers, and consecutive
	 * points are joined into one path.
	 */
	private Vector<GeoPointer> track;
	
	/**
	 * Extreme points of the area shown. geoPointerToPixel measures from westPoint and northPoint,
	 * so both must be set before any point is mapped.
	 */
	private GeoPointer eastPoint;
	private GeoPointer westPoint;
	private GeoPointer northPoint;
	private GeoPointer southPoint;

	/**
	 * Extent of the area shown, in the unit returned by GeoUtils.distanceBetween.
	 */
	private double distanceEastWest;
	private double distanceNorthSouth;
	
	private static final float INC_ZOOM = 1.5f;

	/**
	 * Changed only by a double tap, multiplying or dividing by INC_ZOOM within MIN_ZOOM..MAX_ZOOM.
	 * Zooming in from 1.5 gives 2.25, 3.375, 5.06, 7.59, 11.39 and 17.09; the next step, 25.6, is
	 * refused. Zooming out from 1.5 reaches 1.0, and 0.67 is refused.
	 */
	private float zoomLevel = 1.5f;

	private static final float MAX_ZOOM = 20;
	private static final float MIN_ZOOM = 1f;
	
	/**
	 * Counts presses since the last double-tap check; reset once it reaches two and the finger is
	 * lifted.
	 */
	private int clickZoomCount = 0;

	/** Last received Gps Position out of the track */
	private GeoPointer oldGpsPosition;
	/** Last received Gps Projected Position on the track */
	private GeoPointer oldProjectedGpsPosition;
	/** Last value of boolean onTrack, to know if we are in the track or not*/
	private Boolean oldOnTrack;
	
	private MainActivityWearable mainActivity;
	
	/**
	 * Distance per pixel on each axis; 0 until calculateRatio has run, and calculateRadiusAccuracy
	 * treats 0 as no circle.
	 */
	private double ratioX = -1, ratioY = -1;
	
	/** Beam in pixel where we don't display the track */
	private static final int SCREEN_BORDER = 50;
	
	/**
	 * Usable drawing size: the measured size, cut to 90% unless squareScreen, and possibly reduced
	 * by setInformationsHeight.
	 */
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Taken from the full measured size, before the 90% reduction.
	 */
	private int screenCenterX;
	private int screenCenterY;
	
	/**
	 * Pixel offset subtracted from every mapped point so that a chosen geographic point lands on
	 * the screen centre.
	 */
	private int gapX;
	private int gapY;
	
	private boolean onTrack;
	
	private boolean zoomed;
	
	private boolean squareScreen;
	
	private int informationsHeight = 0;
	
	/**
	 * In zoomed mode the track stroke and marker radii are multiplied by this.
	 */
	private static final float ELEMENT_SIZE_ZOOM = 2.0f;

	private static final float ARROW_REDUCTION_SIZE = 3.0f;
	
	/**
	 * Limit in milliseconds for the summed press times of both taps of a double tap.
	 */
	private static final int CLICK_MAX_DURATION = 300;
	
	private long startTimeClick;
	
	private long clickDuration;
	
	/**
	 * Accuracy of the last position, in the same unit as the ratios; zero or less means no
	 * accuracy circle.
	 */
	private double gpsAccuracy = 0.0;
	
	/**
	 * Every constructor runs initView after super, so the paints, the arrow bitmap and the touch
	 * listener exist before the first draw.
	 */
	public TrackViewFrame(Context context) {
		super(context);
		initView();
	}
	
	public TrackViewFrame(Context context, AttributeSet attr){
		super(context, attr);
		initView();
	}
	
	public TrackViewFrame(Context context, AttributeSet attr, int defStyle){
		super(context, attr, defStyle);
		initView();
	}
	
	public void setActivity(MainActivityWearable mainActivity){
		this.mainActivity = mainActivity;
	}
	
	/**
	 * Inits all the paints
	 */
	private void initView(){
		// The track is null only on the first initialisation, so a track set earlier is kept.
		if(this.track == null){
			this.track = new Vector<GeoPointer>();	
			this.ratioX = 0;
			this.ratioY = 0;			
			this.distanceEastWest = 0;
			this.distanceNorthSouth = 0;
		}

		paintTrack = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintTrack.setColor(getResources().getColor(R.color.trackcolor));
		
		if(this.zoomed){
			paintTrack.setStrokeWidth(STROKE_WIDTH*ELEMENT_SIZE_ZOOM);
		}else{
			paintTrack.setStrokeWidth(STROKE_WIDTH);
		}
		paintTrack.setDither(true);
		paintTrack.setStyle(Paint.Style.STROKE);
		paintTrack.setStrokeJoin(Paint.Join.ROUND);		
		paintTrack.setStrokeCap(Paint.Cap.ROUND);
		// Rounds the corners where track segments meet, with a radius of 10 pixels.
		paintTrack.setPathEffect(new CornerPathEffect( 10 ) );		
		
		paintUserGpsPositionOk = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintUserGpsPositionOk.setColor(getResources().getColor(R.color.userPositionColorGpsOk));
		paintUserGpsPositionOk.setStrokeWidth(STROKE_WIDTH);
		
		paintOutOfTrack = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintOutOfTrack.setColor(getResources().getColor(R.color.outOfTrackColor));
		paintOutOfTrack.setStrokeWidth(STROKE_WIDTH);
		
		paintStartOfTrack = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintStartOfTrack.setColor(getResources().getColor(R.color.startPointColor));
		paintStartOfTrack.setStrokeWidth(STROKE_WIDTH);		
		
		paintEndOfTrack = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintEndOfTrack.setColor(getResources().getColor(R.color.endPointColor));
		paintEndOfTrack.setStrokeWidth(STROKE_WIDTH);
		
		paintTextZoom = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintTextZoom.setTextSize(getResources().getDimension(R.dimen.text_zoom_font_size));
		paintTextZoom.setStrokeWidth(STROKE_WIDTH);
		paintTextZoom.setColor(getResources().getColor(R.color.white));
		

        // load the origin bitmap
        arrowImage = BitmapFactory.decodeResource(FenvelinWearableApplication.getGlobalResources(),
                R.drawable.arrow_gps_compass);

        // Shrinks the arrow to a third of its size; a 90x90 image becomes 30x30, and the int cast
        // truncates any remainder.
        arrowImage = Bitmap.createScaledBitmap(arrowImage,(int)(arrowImage.getWidth()/ARROW_REDUCTION_SIZE),(int)(arrowImage.getHeight()/ARROW_REDUCTION_SIZE),true);
		
		paintArrow = new Paint();
		paintArrow.setAntiAlias(true);			
		
		paintAccuracy = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintAccuracy.setStrokeWidth(2);

		paintAccuracy.setStyle(Paint.Style.STROKE);
		paintAccuracy.setColor(getResources().getColor(R.color.accuracyCircleColor));
		
		setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		
		this.squareScreen = false;
		
		// The view may not be measured yet here, giving zero sizes; onMeasure recomputes them once
		// it is measured.
		calculateScreenSize();
		
		this.zoomed = false;
		
	    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    
	    
	    // Touches matter only in zoomed mode. The listener returns true in every case, so it
	    // consumes every touch event.
	    this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(zoomed){
				// Handle touch events here...
					 switch (event.getAction() & MotionEvent.ACTION_MASK)
					 {
					      case MotionEvent.ACTION_DOWN:
					    	  // Start of this press; ACTION_UP adds the time held to
					    	  // clickDuration.
					    	  startTimeClick = System.currentTimeMillis();
					    	
					    	  clickZoomCount++;
					           break;
		
					      case MotionEvent.ACTION_UP:				      
					    	  long clickEndTime = System.currentTimeMillis();
					    	  
					    	  long timeSpent = clickEndTime - startTimeClick;
					    	  // Press times add up across both taps; the pause between taps is not
					    	  // counted.
					    	  clickDuration += timeSpent;
					    	  
					    	  // a quick double tap zooms in on the right half and out on the left half
					    	  if(clickZoomCount>=2){
					    		  
						    	  // Two taps held 100 ms and 120 ms sum to 220 ms and zoom; 200 ms
						    	  // and 150 ms sum to 350 ms and are ignored. The lift position of
						    	  // the second tap chooses the direction.
						    	  if(clickDuration<=CLICK_MAX_DURATION){
						    			
										// If the lift is exactly on the middle line and zooming in
										// would pass MAX_ZOOM, the else branch can still zoom out,
										// because both tests include the middle.
										if(event.getX()>=(screenWidth/2) && MIN_ZOOM <= (zoomLevel*INC_ZOOM) && (zoomLevel*INC_ZOOM) <= MAX_ZOOM){
											zoomLevel = zoomLevel*INC_ZOOM;
										}else if(event.getX()<=(screenWidth/2) && MIN_ZOOM <= (zoomLevel/INC_ZOOM) && (zoomLevel/INC_ZOOM) <= MAX_ZOOM){
											zoomLevel = zoomLevel/INC_ZOOM;
										}
								    	
										calculateRatio();
										
										TrackViewFrame.this.invalidate();
						            	
						           }
						    	 // Reset after every evaluated pair, fast or slow, so the next
						    	 // double tap starts from zero.
						    	 clickZoomCount = 0;
						    	 clickDuration = 0;
					    	
					    	 }
					           break;

					      default:
					          break;
					 }
				 }
				 
			     return true;
		
			}
		});

	}
	
	/**
	 * Calculates ratioX and ratioY from the extent of the track and redraws the view
	 */
	private void calculateRatioAndInvalidate(){
		// Does nothing for an empty track. The caller must clear the cardinal points first, or the
		// old extent is only widened. The redraw is posted through runOnUiThread and is skipped
		// when no activity is set.
		if(!this.track.isEmpty()){
			for(GeoPointer point : track){
				searchTrackCardinalPoints(point);
			}
			calculateRatio();
			
			if(mainActivity!=null){
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						TrackViewFrame.this.invalidate();	
					}
					
				});
			}
		}
	}
	
	/**
	 * Computes ratioX and ratioY depending of the screen width and height,
	 * and the gap that centers the track on the screen
	 */
	private void calculateRatio(){
		// Without all four extreme points the ratios and gaps keep their previous values.
		if(this.eastPoint!=null && this.westPoint!=null && this.northPoint!=null && this.southPoint!=null){
			double iLatitudeEastWest = eastPoint.getLatitude();
			
			double iLongitudeNorthSouth = northPoint.getLongitude();
			
			//calculate distance between most in the East and most in the West and most in the North and most in the South
			distanceEastWest = GeoUtils.distanceBetween(iLatitudeEastWest,eastPoint.getLongitude() ,iLatitudeEastWest, westPoint.getLongitude());
			// Width is measured along the east point's latitude and height along the north point's
			// longitude, so each is a pure east-west or north-south distance.
			distanceNorthSouth = GeoUtils.distanceBetween(northPoint.getLatitude(), iLongitudeNorthSouth, southPoint.getLatitude(), iLongitudeNorthSouth);
			
			// SCREEN_BORDER pixels are kept free as a margin. Measured width 320 becomes 288 at
			// 90%, then 238; a 2380-wide track gives ratioX 10 per pixel.
			ratioX = (distanceEastWest/(screenWidth-SCREEN_BORDER));
			ratioY = (distanceNorthSouth/(screenHeight-SCREEN_BORDER));

			if(this.zoomed){
				// A higher zoom means less distance per pixel. At zoomLevel 3 the track is drawn
				// three times larger.
				ratioX = ratioX / zoomLevel;
				ratioY = ratioY / zoomLevel;
			}
			
			// Midpoint of the extent; the gaps computed from it move this point to the screen
			// centre.
			double iLongitude = (eastPoint.getLongitude()+westPoint.getLongitude()) / 2;
			double iLatitude = (southPoint.getLatitude()+northPoint.getLatitude()) / 2;
			
			gapX = geoPointerToPixel(new GeoPointer(iLatitude,iLongitude)).x - screenCenterX;
			gapY = geoPointerToPixel(new GeoPointer(iLatitude,iLongitude)).y - screenCenterY - informationsHeight;
			
		}
		
	}
	
	/**
	 * Updates the cardinal points with the given point
	 * @param point
	 * @return true if one of the cardinal points changed
	 */
	private boolean searchTrackCardinalPoints(GeoPointer point){
		// The first point after a reset fills all four fields. The comparisons are strict, so on a
		// tie the earlier point stays. onDraw uses the result to recompute ratios only when a raw
		// position widened the extent.
		boolean change = false;
		if(this.eastPoint == null || point.getLongitude() > this.eastPoint.getLongitude()){
			this.eastPoint = point;
			change = true;
		}

		if(this.westPoint == null  || point.getLongitude() < this.westPoint.getLongitude()){
			this.westPoint = point;
			change = true;
		}
		
		if(this.northPoint == null || point.getLatitude() > this.northPoint.getLatitude()){
			this.northPoint = point;
			change = true;
		}
		
		if(this.southPoint == null || point.getLatitude() < this.southPoint.getLatitude()){
			this.southPoint = point;
			change = true;
		}
		
		return change;
	}
	
	public void onDraw(Canvas canvas) {
		 //This code draw the track
		if(this.track.isEmpty()){
			// Shown instead of drawing while no track is loaded.
			showMessageText(canvas, getResources().getString(R.string.messageTrackNotLoadedMessage));
		}else{
			
			//On recalcule les ratiosX et Y au cas où le track aurait été pivoté ou la vue modifiée

			if(this.zoomed){
				// Zoomed mode centres on the projected position, so nothing is drawn until one has
				// arrived.
				if (oldProjectedGpsPosition == null ){
					showMessageText(canvas, getResources().getString(R.string.messageNotReceiveGpsPosition));
					return;
				}else{
					
					// On the first zoomed draw the previous state is set to the opposite of the
					// current one, so that draw takes a state-change branch.
					if(this.oldOnTrack == null){
						this.oldOnTrack = !onTrack;
					}
					
					// On a change of state the extent is rebuilt from the track, and off the track
					// from the raw GPS position too, which widens it later if it moves out. In every
					// branch the view is then recentred on the projected position, even when off
					// the track.
					if(onTrack && onTrack!=this.oldOnTrack){
						// calculateRatioAndInvalidate also posts another redraw, and its gaps are
						// then replaced by the position-centred ones.
						resetCardinalPoints();
						
						calculateRatioAndInvalidate();
						
						gapX = geoPointerToPixel(this.oldProjectedGpsPosition).x - screenCenterX;
						gapY = geoPointerToPixel(this.oldProjectedGpsPosition).y - screenCenterY - informationsHeight;
					}else if(!onTrack && onTrack!=this.oldOnTrack){
						resetCardinalPoints();
						for(GeoPointer point : track){
							searchTrackCardinalPoints(point);
						}
						// The raw GPS position is added to the extent, as in the unzoomed view, so
						// that it is not drawn mirrored.
						if(this.oldGpsPosition!=null){
							searchTrackCardinalPoints(this.oldGpsPosition);
						}
						calculateRatio();
						
						gapX = geoPointerToPixel(this.oldProjectedGpsPosition).x - screenCenterX;
						gapY = geoPointerToPixel(this.oldProjectedGpsPosition).y - screenCenterY - informationsHeight;
					
					}else if(onTrack){
						gapX = geoPointerToPixel(this.oldProjectedGpsPosition).x - screenCenterX;
						gapY = geoPointerToPixel(this.oldProjectedGpsPosition).y - screenCenterY - informationsHeight;
					}else{
						// The short-circuit && recomputes ratios only when the raw position pushes
						// the extent outward.
						if(this.oldGpsPosition!=null && searchTrackCardinalPoints(this.oldGpsPosition)){
							calculateRatio();
						}
						gapX = geoPointerToPixel(this.oldProjectedGpsPosition).x - screenCenterX;
						gapY = geoPointerToPixel(this.oldProjectedGpsPosition).y - screenCenterY - informationsHeight;
					}
				}
			}else{
			
				// Unzoomed mode rebuilds the extent on every draw. The on-track branch posts
				// another invalidate each time through calculateRatioAndInvalidate.
				if(onTrack){
					resetCardinalPoints();
					calculateRatioAndInvalidate();
				}else if(this.oldGpsPosition!=null){
					resetCardinalPoints();
					for(GeoPointer point : track){
						searchTrackCardinalPoints(point);
					}
					searchTrackCardinalPoints(this.oldGpsPosition);
					calculateRatio();
				}else{
					resetCardinalPoints();
					for(GeoPointer point : track){
						this.searchTrackCardinalPoints(point);
					}
					calculateRatio();
				}
			}
			
			// Records whether save() ran, so restore() is called only to match it.
			boolean rotated = false;
			if(zoomed){
				// A null orientation leaves the canvas unrotated.
				Double wayDirection = AbstractLocationManager.getInstanceForWearable().getOrientation();

				Log.d("Way direction",""+wayDirection);
				if(wayDirection!=null){
					canvas.save();
					rotated = true;
					// Turns about the drawing centre, where the projected position is drawn.
					canvas.rotate(-wayDirection.floatValue(), screenCenterX, screenCenterY + informationsHeight);
				}
			}
			
			//draw the Track
			Path trackPath = new Path();

			
			// The condition i+1 < size means a one-point track draws no segment; moveTo runs once
			// at i == 0, and every later point extends the path.
			for (int i = 0; i+1 < track.size(); i++) {
				
				Pixel point1 = geoPointerToPixel(track.get(i));
				Pixel point2 = geoPointerToPixel(track.get(i+1));
				
				if(i==0){
					trackPath.moveTo(point1.x-gapX, point1.y-gapY);
				}
				
                trackPath.lineTo(point2.x-gapX, point2.y-gapY);
			}
			
			canvas.drawPath(trackPath, paintTrack);

	   
			//draw the starting point of the Track
			Pixel pixelStartTrack = geoPointerToPixel(track.get(0));
			
			if(this.zoomed){
				canvas.drawCircle(pixelStartTrack.x-gapX, pixelStartTrack.y-gapY, CIRCLE_RADIUS*ELEMENT_SIZE_ZOOM, paintStartOfTrack);
			}else{
				canvas.drawCircle(pixelStartTrack.x-gapX, pixelStartTrack.y-gapY, CIRCLE_RADIUS, paintStartOfTrack);
			}

			//draw the last point of the Track
			Pixel pixelEndTrack = geoPointerToPixel(track.get(track.size()-1));
			
			if(this.zoomed){
				canvas.drawCircle(pixelEndTrack.x-gapX, pixelEndTrack.y-gapY, CIRCLE_RADIUS*ELEMENT_SIZE_ZOOM, paintEndOfTrack);
			}else{
				canvas.drawCircle(pixelEndTrack.x-gapX, pixelEndTrack.y-gapY, CIRCLE_RADIUS, paintEndOfTrack);
			}
			
			// Unzoomed, the projected position gets the marker. Zoomed, the raw GPS position is
			// drawn instead, and the projected one is only the unmarked rotation centre.
			if(onTrack){
				//draw the user position
				Pixel pixelUserPosition = geoPointerToPixel(this.oldProjectedGpsPosition);
				if(!zoomed){
					canvas.drawCircle(pixelUserPosition.x-gapX, pixelUserPosition.y-gapY, CIRCLE_RADIUS, paintUserGpsPositionOk);
					
					// The accuracy ring is drawn only when it is wider than the position marker.
					int radiusAccuracy = calculateRadiusAccuracy();
					if(radiusAccuracy>CIRCLE_RADIUS){
						canvas.drawCircle(pixelUserPosition.x-gapX, pixelUserPosition.y-gapY, radiusAccuracy, paintAccuracy);
					}
				}
				
				if(this.oldGpsPosition!=null && zoomed){
					Pixel pixelGpsPosition = geoPointerToPixel(this.oldGpsPosition);
					
					canvas.drawCircle(pixelGpsPosition.x-gapX, pixelGpsPosition.y-gapY, CIRCLE_RADIUS*ELEMENT_SIZE_ZOOM, paintUserGpsPositionOk);
					
					int radiusAccuracy = calculateRadiusAccuracy();
					if(radiusAccuracy>CIRCLE_RADIUS*ELEMENT_SIZE_ZOOM){
						canvas.drawCircle(pixelGpsPosition.x-gapX, pixelGpsPosition.y-gapY, radiusAccuracy, paintAccuracy);
					}
				}
			}else{
				
				if(this.oldGpsPosition != null){
					Pixel pixelGpsPosition = geoPointerToPixel(this.oldGpsPosition);

					if(this.zoomed){
						canvas.drawCircle(pixelGpsPosition.x-gapX, pixelGpsPosition.y-gapY, CIRCLE_RADIUS*ELEMENT_SIZE_ZOOM, paintOutOfTrack);
												
						int radiusAccuracy = calculateRadiusAccuracy();

						if(radiusAccuracy>CIRCLE_RADIUS*ELEMENT_SIZE_ZOOM){
							canvas.drawCircle(pixelGpsPosition.x-gapX, pixelGpsPosition.y-gapY, radiusAccuracy, paintAccuracy);
						}
					}else{
						canvas.drawCircle(pixelGpsPosition.x-gapX, pixelGpsPosition.y-gapY, CIRCLE_RADIUS, paintOutOfTrack);

						int radiusAccuracy = calculateRadiusAccuracy();
						if(radiusAccuracy>CIRCLE_RADIUS){
							canvas.drawCircle(pixelGpsPosition.x-gapX, pixelGpsPosition.y-gapY, radiusAccuracy, paintAccuracy);
						}
					}
				}
			}
			
			// Stored after drawing so the next zoomed draw can detect a change between on and off
			// the track; the early return for a missing projection skips this.
			this.oldOnTrack = onTrack;
			
			// Restore the canvas rotation before drawing commands
			if(zoomed){
				// Restored before the labels and the arrow so that they stay upright.
				if(rotated){
					canvas.restore();
				}
			
				// Labels match the touch halves: right zooms in, left zooms out.
				canvas.drawText("+", screenWidth - 55, screenHeight -20, paintTextZoom);
				canvas.drawText("-", 35, screenHeight -20, paintTextZoom);
				
				Double oldCalculatedAngle =  RoadBookManager.getInstance().getOldCalculatedAngle();
				Double wayDirection = WayDirector.getInstance().getWayDirection();
				
				if(oldCalculatedAngle!=null && wayDirection!=null){
					Double roadBookAngle = oldCalculatedAngle;
					
					//Calculate de difference between the orientation of the phone and the next road
					roadBookAngle -= wayDirection;
					
					final Matrix matrix = new Matrix();
					
			        matrix.postRotate(roadBookAngle.floatValue());
			        
			        // Makes a new bitmap on each zoomed draw; rotation can enlarge its bounds,
			        // which is why y is taken from the rotated height.
			        Bitmap rotatedBitmap =  Bitmap.createBitmap(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), matrix, true);

			        // Placed at three quarters of the width and centred vertically.
			        int x = (int) (screenWidth*0.75);
			        
			        int y = (screenHeight-rotatedBitmap.getHeight())/2;
			        
					canvas.drawBitmap(rotatedBitmap, x, y, paintArrow);


				}
			}
		}	
	}

	/**
	 * Returns the gps accuracy in pixel
	 */
	private int calculateRadiusAccuracy() {
		// Converts the accuracy on each axis with its own ratio and keeps the larger one. Accuracy
		// 30 with ratioX 10 and ratioY 6 gives 3 and 5 pixels, so the radius is 5.
		int radius = 0;
		
		if(this.gpsAccuracy<=0.0 || this.ratioY==0.0  || this.ratioX==0.0){
			radius = 0;
		} else {
			
			int pixelGpsAccuracyX = (int)(gpsAccuracy/ratioX);
			int pixelGpsAccuracyY = (int)(gpsAccuracy/ratioY);
			
			if(pixelGpsAccuracyX>pixelGpsAccuracyY){
				radius = pixelGpsAccuracyX;
			}else{
				radius = pixelGpsAccuracyY;	
			}
		}
		
		return radius;
	}

	/**
	 * Lays out a throwaway TextView at the full canvas size, centred text, then copies its drawing
	 * cache onto the canvas at the origin.
	 */
	private void showMessageText(Canvas canvas,String messageText){
		  TextView textview = new TextView(getContext());
		  
		  textview.setText(messageText);
		  textview.setTextColor(getResources().getColor(R.color.white));
		  textview.setDrawingCacheEnabled(true);
		  textview.setGravity(Gravity.CENTER_VERTICAL| Gravity.CENTER_HORIZONTAL);
		  textview.measure(MeasureSpec.makeMeasureSpec(canvas.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(canvas.getHeight(), MeasureSpec.EXACTLY));
		  textview.layout(0, 0, textview.getMeasuredWidth(),textview.getMeasuredHeight());
		 
		  Paint paint = new Paint();

		  
		  canvas.drawBitmap(textview.getDrawingCache(), 0, 0, paint);
		  paint.setColor(Color.BLACK);
		  paint.setStyle(Paint.Style.FILL);
		  textview.setDrawingCacheEnabled(false); // clear drawing cache
	}

		
	/**
	 * Takes the spec sizes whatever their mode. calculateScreenSize reads getMeasuredWidth/Height,
	 * so setMeasuredDimension must run first.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		this.screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		this.screenHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		setMeasuredDimension(screenWidth, screenHeight);
		calculateScreenSize();
	}
	
	
	/**
	 * Returns the position in pixel of the given point, relative to the west and north points
	 * @param point
	 */
	private Pixel geoPointerToPixel(GeoPointer point){
		// x is the distance from the west point along its latitude, y the distance from the north
		// point along its longitude, each divided by its ratio. At ratioX 10, a distance of 500
		// gives x 50 before gapX is subtracted.
		double iLatitudeEastWest = this.westPoint.getLatitude();
		double iLongitudeNorthSouth  = this.northPoint.getLongitude();

		
		double distanceX = GeoUtils.distanceBetween(iLatitudeEastWest, point.getLongitude(), iLatitudeEastWest, this.westPoint.getLongitude());
		double distanceY = GeoUtils.distanceBetween(point.getLatitude(), iLongitudeNorthSouth, this.northPoint.getLatitude(), iLongitudeNorthSouth);

		int x = (int) (distanceX/ratioX);
		
		int y = (int) (distanceY/ratioY);
		
		return new Pixel(x,y);
	}
	
	/**
	 * Screen coordinates of a mapped point, still before the gap offset.
	 */
	private class Pixel{
		public int x;
		public int y;

		public Pixel(int x,int y){
			this.x = x;
			this.y = y;
		}
	}
	
	/**
	 * Replaces the track with the GPX trail points and clears the old extent before recomputing,
	 * so the previous track does not widen it.
	 */
	public void setTrack(GPXObject gpxObject){
		this.track = gpxObject.getTrailPoints();
		resetCardinalPoints();
		this.calculateRatioAndInvalidate();
	}
	
	/**
	 * Change is detected by reference, so passing the same projection object again neither redraws
	 * nor stores the new raw position or activity update.
	 */
	public void setProjectedGpsPositionOnTrack(ProjectionInformation positionProjected,GeoPointer gpsPosition, double gpsAccuracy){
		onTrack = true;
		this.gpsAccuracy = gpsAccuracy;
		if(positionProjected!=oldProjectedGpsPosition){
			setOldProjectedGpsPosition(positionProjected);
			this.oldGpsPosition = gpsPosition;
			mainActivity.setOldProjectedPosition(positionProjected);
			invalidate();
		}
	}
	
	/**
	 * Marks the user as out of track and stores the real gps position
	 * @param gpsPosition
	 */
	public void setRealGpsPositionOutOfTrack(GeoPointer gpsPosition, double gpsAccuracy){
		// Same reference test as the on-track setter; the accuracy and onTrack are updated even
		// when the position is unchanged.
		onTrack = false;
		this.gpsAccuracy = gpsAccuracy;
			if(gpsPosition!=oldGpsPosition){
			setOldGpsPosition(gpsPosition);
			mainActivity.setOldGpsPosition(gpsPosition);
			invalidate();
		}
	}

	/**
	 * A null value leaves the current state unchanged.
	 */
	public void setOnTrack(Boolean onTrack){
		if(onTrack!=null){
			this.onTrack = onTrack;
		}
	}
	
	/**
	 * After this, the next searchTrackCardinalPoints call takes its point for all four extremes.
	 */
	private void resetCardinalPoints(){
		this.eastPoint = null;
		this.westPoint = null;
		this.northPoint = null;
		this.southPoint = null;
	}
	

	/**
	 * Recomputes the ratios so zoomLevel is applied or dropped; the extent is not reset here.
	 */
	public void setZoomed(boolean zoomed){
		this.zoomed = zoomed;
		calculateRatioAndInvalidate();
	}
	
	/**
	 * Recomputes the usable size straight away, because squareScreen decides whether the 90% cut
	 * applies.
	 */
	public void setSquareScreen(boolean squareScreen){
		this.squareScreen = squareScreen;
		calculateScreenSize();
	}
	
	/**
	 * A 320x320 view that is not square gets centre (160,160) and usable size 288x288.
	 */
	private void calculateScreenSize(){
		this.screenHeight = getMeasuredHeight();
		this.screenWidth = getMeasuredWidth();
		this.screenCenterX = this.screenWidth / 2;
		this.screenCenterY = this.screenHeight / 2;
		
		if(!this.squareScreen){
			//We keep only 90% of the screen available
			this.screenHeight = (int) (this.screenHeight * 0.9);
			this.screenWidth = (int) (this.screenWidth * 0.9);
		}
	}

	/**
	 * The reduction lasts only until calculateScreenSize next rebuilds screenHeight from the
	 * measured size.
	 */
	public void setInformationsHeight(int pixelHeight){
		this.screenHeight -=pixelHeight;
	}
	
	public void setOldProjectedGpsPosition(GeoPointer oldProjectedGpsPosition) {
		this.oldProjectedGpsPosition = oldProjectedGpsPosition;
	}
	
	public void setOldGpsPosition(GeoPointer oldGpsPosition) {
		this.oldGpsPosition = oldGpsPosition;
	}

}
