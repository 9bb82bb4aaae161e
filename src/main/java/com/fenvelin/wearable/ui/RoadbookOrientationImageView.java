/*
 * Draws a circular view with an arrow turned by the gap between the roadbook's last calculated
 * angle and the current travel direction, plus an optional dot on one edge. onMeasure stores the
 * full given size, which onDraw uses to centre the arrow and to place the dot. setPointPosition
 * picks the dot's side, and onDraw adds that side's angle to the arrow's turn; with no side set,
 * there is no dot and no extra turn.
 */
package com.fenvelin.wearable.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.wearable.view.CircledImageView;
import android.util.AttributeSet;
import android.util.Log;

import com.fenvelin.libs.managers.RoadBookManager;
import com.fenvelin.libs.managers.WayDirector;
import com.fenvelin.wearable.application.FenvelinWearableApplication;
import com.sity.R;

public class RoadbookOrientationImageView extends CircledImageView{

    /**
     * Edge where the marker dot sits, each with its clockwise angle in degrees; UNKNOWN's -1 means
     * no dot and no extra rotation.
     */
    public enum PointPosition {
        UP(0),
        RIGHT(90),
        DOWN(180),
        LEFT(270),
        UNKNOWN(-1);

        private int angle = -1;

        PointPosition(int angle) {
            this.angle = angle;
        }

        public int getAngle(){
            return angle;
        }
    }

    /**
     * Inset in pixels from the view edge to the dot's centre.
     */
    private static final int BORDER_POINT = 30;
    private static final int CIRCLE_RADIUS = 8;
    private static final int STROKE_WIDTH = 5;

    private Paint paint;
    private Paint paintPoint;
    private int width;
    private int height;
    private Bitmap arrowImage = null;
    private Boolean orientationModeNorth = null;

    private PointPosition pointPosition;

    public RoadbookOrientationImageView(Context context) {
        super(context);
        init();
    }

    public RoadbookOrientationImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public RoadbookOrientationImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the arrow bitmap, both paints and the UNKNOWN start
     * position are ready before the first draw.
     */
    private void init() {
        arrowImage = BitmapFactory.decodeResource(FenvelinWearableApplication.getGlobalResources(), R.drawable.arrow_gps_compass);

        paint = new Paint();
        paint.setAntiAlias(true);

        paintPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPoint.setColor(this.getResources().getColor(R.color.roadBookPointColor));
        paintPoint.setStrokeWidth(STROKE_WIDTH);

        pointPosition = PointPosition.UNKNOWN;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Double angleRoadBook = RoadBookManager.getInstance(FenvelinWearableApplication.getApplication()).getOldCalculatedAngle();
        Double angleOrientationGps = WayDirector.getInstance().getWayDirection();


        // If either angle is not yet known, no arrow is drawn but the dot still is. Example:
        // roadbook 120 and direction 30 give 90; with the dot at RIGHT the arrow turns 180
        // degrees.
        if(angleRoadBook != null && angleOrientationGps != null) {
            Double deltaAngle = angleRoadBook - angleOrientationGps;
            Log.d("ANGLE DIFF", ""+deltaAngle);

            // Rotate relative to the side where the point marker is drawn
            if(!pointPosition.equals(PointPosition.UNKNOWN))
                deltaAngle+=pointPosition.getAngle();
            Matrix matrix = new Matrix();
            matrix.postRotate(deltaAngle.floatValue());

            // A rotated bitmap's bounds grow, so the centring below uses the rotated size, not the
            // source arrow's.
            Bitmap rotatedBitmap = Bitmap.createBitmap(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), matrix, true);

            int cx = (width - rotatedBitmap.getWidth())/2;
            int cy = (height - rotatedBitmap.getHeight())/2;

            canvas.drawBitmap(rotatedBitmap, cx, cy, paint);
        }

        // -1 marks that no side matched, which happens only for UNKNOWN.
        int positionX = -1;
        int positionY = -1;

        switch (pointPosition) {
            case UP:
                positionX = width / 2;
                positionY = BORDER_POINT;
                break;
            case DOWN:
                positionX = width / 2;
                positionY = height - BORDER_POINT;
                break;
            case LEFT:
                positionX = BORDER_POINT;
                positionY = height / 2;
                break;
            case RIGHT:
                positionX = width - BORDER_POINT;
                positionY = height / 2;
                break;
        }

        if(positionX != -1 && positionY != -1)
            canvas.drawCircle(positionX, positionY, CIRCLE_RADIUS, paintPoint);

        // The parent draws after the arrow and dot, so its content lands on top of them.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode; onDraw relies on these fields, which stay 0
        // until the first measure.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    public void setOrientationModeNorth(Boolean state){
        this.orientationModeNorth = state;
    }

    public void setPointPosition(int angle){
        // Only exact multiples of 90 match; any other angle leaves the position unchanged,
        // including negatives, since Java's % keeps the sign (-90 % 360 is -90).
        switch(angle % 360){
            case 0:
                pointPosition = PointPosition.UP;
                break;
            case 90:
                pointPosition = PointPosition.RIGHT;
                break;
            case 180:
                pointPosition = PointPosition.DOWN;
                break;
            case 270:
                pointPosition = PointPosition.LEFT;
                break;
        }
    }
}
