/*
 * Records a track as a process-wide singleton. While recording, one timer polls the location
 * manager every five seconds and a second ticks Chrono every second. Each accepted fix goes into
 * SQLite twice: Points holds a Kalman-smoothed elevation and GPSTrace holds the raw one. The
 * public lists mirror those tables and the Poi table, and listeners are told after each change.
 * init must run before the lists or the database are used; it reloads them and restores the status
 * from the "recording" preference.
 */
package com.fenvelin.wearable.libs.chrono;

import Jama.Matrix;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvelin.libs.TrailPoint;
import com.fenvelin.libs.chrono.AbstractTrackRecorder;
import com.fenvelin.libs.chrono.Chrono;
import com.fenvelin.libs.chrono.TrackRecorderDBHelper;
import com.fenvelin.libs.chrono.TrackRecorderListener;
import com.fenvelin.libs.managers.AbstractLocationManager;
import com.fenvelin.libs.math.KalmanFilter;
import com.fenvelin.libs.util.GeoUtils;
import com.fenvelin.parser.MediaPoint;
import com.fenvelin.parser.PointOfInterest;
import com.fenvelin.wearable.application.FenvelinWearableApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class TrackRecorder extends AbstractTrackRecorder {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static TrackRecorder SINGLETON = null;

    /**
     * Elevation filter; it is built on the first point after it was cleared and set to null by
     * stopRecording, so each new session seeds it again.
     */
    private KalmanFilter mKF;
    /**
     * Set once any fix has accuracy under Chrono.MAX_INACCURACY_ELEVATION_VALUE; only clearPoints
     * resets it.
     */
    private boolean hasFirstTrueValue;
    /**
     * Horizontal meters moved since the filter was last corrected.
     */
    private double mDistanceUntilLastCheck;
    private TrailPoint mLastTrailPoint;
    
    /**
     * Mirrors the Points table, whose elevation is the filtered value; it stays null until init
     * loads it.
     */
    public ArrayList<TrailPoint> trailpoints = null;
    /**
     * Mirrors the GPSTrace table, whose elevation is the raw value.
     */
    public ArrayList<TrailPoint> unfilteredPoints = null;
    public ArrayList<PointOfInterest> POIS = null;

    private TrackRecorderDBHelper dbhelper = null;

    private SQLiteDatabase db = null;

    public int TrailID = 0;

    // status: 0 = recording, 1 = paused, 2 = stopped
    private int currentstatus = 2;

    /**
     * Last coordinates passed to addPoint, so an identical reading on the next tick is skipped.
     */
    private double lastrecorderlatitude = -1;
    private double lastrecorderlongitude = -1;

    private int localTrailID = 0;
    private final ArrayList<TrackRecorderListener> mListeners = new ArrayList<TrackRecorderListener>();

    private Timer recordtimer;
    private Timer chronotimer;

    public static TrackRecorder getInstance() {
        if (SINGLETON == null) {
            SINGLETON = new TrackRecorder();
        }
        return SINGLETON;
    }

    private void startRecordTimer() {

        // Old timers are cancelled first, so starting twice does not leave two tasks polling.
        stopRecordTimer();

        recordtimer = new Timer("recordtimer");
        recordtimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                AbstractLocationManager manager = AbstractLocationManager.getInstance();
                if (manager.isLocationValid()) {
                    // Only fixes with accuracy strictly under 70.0 are recorded.
                    if (manager.getAccuracy() < 70.0) {
                        double x = manager.getLongitude();
                        double y = manager.getLatitude();
                        double z = manager.getAltitude();

                        // A change in altitude alone does not add a point; latitude or longitude
                        // must differ.
                        if ((x != lastrecorderlongitude) || (y != lastrecorderlatitude)) {
                            lastrecorderlongitude = x;
                            lastrecorderlatitude = y;
                            // x is longitude and y is latitude, the order addPoint and the Points
                            // columns use.
                            TrackRecorder.getInstance().addPoint(x,y,z, manager.getAccuracy());
                        }

                    }
                }
            }
        }, 0, 5 * 1000); //every 5sec

        // Chrono is initialised before its one-second ticks begin.
        Chrono.getInstance().init();

        chronotimer   = new Timer("chronotimer");
        chronotimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                Chrono.getInstance().updateValues();
            }
        }, 0, 1000); //every sec


    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the fields are set to null and
     * startRecordTimer creates new ones.
     */
    private void stopRecordTimer() {

        if (recordtimer != null) {
            recordtimer.cancel();
            recordtimer.purge();
            recordtimer = null;
        }

        if (chronotimer != null) {
            chronotimer.cancel();
            chronotimer.purge();
            chronotimer = null;
        }

    }

    /**
     * Sums the distances between consecutive trail points, in meters; zero or one point gives 0.
     * The latitude (Y) goes first to distanceBetween. trailpoints must already be loaded by init.
     */
    public double getTrailLength() {
        int npoints = trailpoints.size();
        double length = 0d;
        for (int i=0 ; i<npoints-1 ; i++) {
            TrailPoint currenttrailpoint = trailpoints.get(i);
            TrailPoint nexttrailpoint  = trailpoints.get(i+1);
            float distance = GeoUtils.distanceBetween(currenttrailpoint.getY(),currenttrailpoint.getX(),nexttrailpoint.getY(),nexttrailpoint.getX());
            length+= distance; //(m)
        }
        return length;
    }

    public int getCurrentStatus() {
        return currentstatus;
    }

    public void startRecording() {
        startRecording(true);
    }

    public void startRecording(boolean enableGPS) {

        init();

        SharedPreferences settings = FenvelinWearableApplication.getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        // commit writes the flag at once, so init can tell after a restart that a recording was
        // running.
        editor.putBoolean("recording", true);
        editor.commit();

        startRecordTimer();
        // The network provider stays off while recording and disableRecording turns it back on.
        AbstractLocationManager.getInstance().setNetworkProviderEnabled(false);
        if (enableGPS) {
            AbstractLocationManager.getInstance().startifneeded();
        }
        currentstatus = 0;

        warnListeners();

    }

    public void pauseRecording() {

        disableRecording();
        currentstatus = 1;
        warnListeners();

    }

    public void stopRecording() {

        disableRecording();
        currentstatus = 2;
        // Stopping, unlike pausing, drops the filter so the next session seeds from its own first
        // altitude.
        mKF = null;
        warnListeners();

    }

    private synchronized void disableRecording() {

        init();

        // Only a running recording (status 0) is shut down; pausing again, or stopping after a
        // pause, leaves the preference and location manager alone.
        if (currentstatus != 1 && currentstatus != 2 ) {

            SharedPreferences settings = FenvelinWearableApplication.getPreferences();
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("recording", false);
            editor.commit();

            stopRecordTimer();
            AbstractLocationManager.getInstance().stopifneeded();
            AbstractLocationManager.getInstance().setNetworkProviderEnabled(true);

        }
    }

    public void stopAndClearRecording() {

        this.stopRecording();
        this.clearPoints();

    }

    /**
     * Each resource is loaded only while it is still null, so repeated calls cost nothing. When
     * the preference says not recording, stored points mean paused (1) and none means stopped (2);
     * otherwise the status is not changed here.
     */
    public synchronized void init() {
        if (db == null) {
            dbhelper = new TrackRecorderDBHelper();
            db = dbhelper.getWritableDatabase();
        }
        if (trailpoints == null) {
            trailpoints = getPointsFromDatabase();
            boolean recording = FenvelinWearableApplication.getPreferences().getBoolean("recording", false);
            if (!recording) {
                if (trailpoints.size()>0) { //there is something stored? then we are paused.
                    currentstatus = 1;
                } else {
                    currentstatus = 2;
                }
            }
        }
        if (unfilteredPoints == null) {
            unfilteredPoints = getUnfilteredPointsFromDatabase();
        }
        
        if (POIS == null) {
            POIS = getPointOfInterestFromDatabase();
        }

    }

    private synchronized ArrayList<TrailPoint> getPointsFromDatabase() {
        ArrayList<TrailPoint> points;
        // Points columns are x, y, filtered z, time and accuracy, while the TrailPoint constructor
        // takes accuracy before time, hence index 4 before 3.
        Cursor cursor  = db.rawQuery("SELECT * from Points;",null);
        points = new ArrayList<TrailPoint>(cursor.getCount());
        while (cursor.moveToNext()) {
            TrailPoint point = new TrailPoint(cursor.getDouble(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getDouble(4), cursor.getString(3));
            points.add(point);
        }
        cursor.close();
        return points;
    }

    /**
     * Poi columns are id, longitude, latitude, name, description and photo. Coordinates are stored
     * in degrees and scaled by 1e6 for PointOfInterest, so 2.35 becomes 2350000.
     */
    private synchronized ArrayList<PointOfInterest> getPointOfInterestFromDatabase() {
        Cursor cursor = db.rawQuery("SELECT * from Poi;",null);
        ArrayList<PointOfInterest> array = new ArrayList<PointOfInterest>(cursor.getCount());
        while (cursor.moveToNext()) {
            PointOfInterest poi = new PointOfInterest();
            poi.setLongitude(cursor.getDouble(1)*1000000d);
            poi.setLat(cursor.getDouble(2)*1000000d);
            poi.addName("all", cursor.getString(3));
            poi.addDesc("all", cursor.getString(4));
            poi.setType("recorder");
            poi.idRecorder = cursor.getInt(0);
            try {
                String pic = cursor.getString(5);
                if (pic!=null && !pic.equals("")) {
                    MediaPoint mp = new MediaPoint();
                    mp.setType("Image");
                    mp.setTitle("");
                    mp.setLang("all");
                    mp.setUrl(pic);
                    poi.addMedia(mp);
                }
            } catch (Exception e) {}

            array.add(poi);
        }
        cursor.close();
        return array;
    }

    private synchronized ArrayList<TrailPoint> getUnfilteredPointsFromDatabase() {
        ArrayList<TrailPoint> points;
        // GPSTrace columns already follow the constructor order: x, y, raw z, accuracy, time.
        Cursor cursor  = db.rawQuery("SELECT * from GPSTrace;",null);
        points = new ArrayList<TrailPoint>(cursor.getCount());
        while (cursor.moveToNext()) {
            TrailPoint point = new TrailPoint(cursor.getDouble(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getDouble(3), cursor.getString(4));
            points.add(point);
        }
        cursor.close();
        return points;
    }

    public synchronized void addPoint(double x, double y, double z, double accuracy){

        // Points that arrive while paused or stopped are dropped.
        if (currentstatus == 0) {

            // UTC, as the "Z" that ends the stored time says.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            int year = c.get(Calendar.YEAR);

            int month = c.get(Calendar.MONTH);
            // Calendar months start at 0, so February (1) is stored as "02" after the "00" pattern
            // pads it.
            month++;

            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min  = c.get(Calendar.MINUTE);
            int sec  = c.get(Calendar.SECOND);

            this.init();

            DecimalFormat df = new DecimalFormat("00");
            String time = year+"-"+df.format(month)+"-"+df.format(day)+"T"+df.format(hour)+":"+df.format(min)+":"+df.format(sec)+"Z";

            TrailPoint p = new TrailPoint(x,y,z,accuracy,time);
           
            // The filtered value must be computed before the new point is added to trailpoints,
            // because prepareElevation measures the distance from the last stored point.
            double zModified = prepareElevation(p, accuracy);

            db.execSQL("INSERT INTO Points VALUES ("+x+","+y+","+zModified+",'"+time+"',"+accuracy+");");
            trailpoints.add(new TrailPoint(x, y, zModified, accuracy, time));

            db.execSQL("INSERT INTO GPSTrace VALUES ("+x+","+y+","+z+","+accuracy+",'"+time+"');");
            unfilteredPoints.add(p);
            
            // Chrono takes latitude before longitude, so y is passed before x.
            Chrono.getInstance().updateValues(true, y, x, zModified);

            warnListeners();
        }

    }
    
    /**
     * The first call seeds all three filter state entries with the current altitude. Each call
     * adds the horizontal distance from the last stored point and runs a predict step. A
     * measurement correction follows only once more than 10 m has built up and the fix is accurate
     * enough; the distance then returns to 0. For points 4 m apart, the third point brings the
     * total to 12 m and triggers the correction. The raw altitude is returned until an accurate
     * fix has been seen.
     */
    private double prepareElevation(TrailPoint p, double accuracy) {

        double dt = 0.01d;           // Sample Rate
        double processNoiseStdev = 10d;
        double measurementNoiseStdev = 0.15d;

        if (mKF == null) {
            // The values passed are a process variance of 10²/2 = 50 and a measurement variance of
            // 0.15² = 0.0225.
            mKF = KalmanFilter.buildKF(dt,
                    (Math.pow(processNoiseStdev, 2) / 2d),
                    Math.pow(measurementNoiseStdev, 2));
            mKF.setX(new Matrix(new double[][]{
                    {p.getZ()},
                    {p.getZ()},
                    {p.getZ()}}));
        }
        
        if (trailpoints.size() > 0) {
            
            
            TrailPoint lastp = trailpoints.get(trailpoints.size() - 1);
            float distance = GeoUtils.distanceBetween(lastp.getY(),lastp.getX(),p.getY(),p.getX());
            mDistanceUntilLastCheck+=  distance; //in meters
            
        }
        
        if (accuracy < Chrono.MAX_INACCURACY_ELEVATION_VALUE) {
            hasFirstTrueValue = true;
        }
        
        // correct the filter only after 10 m of movement with an accurate fix
        if (mDistanceUntilLastCheck > 10d && accuracy < Chrono.MAX_INACCURACY_ELEVATION_VALUE ) {
            
            mKF.predict();
            mKF.correct(new Matrix(new double[][]{{p.getZ()}}));
            mDistanceUntilLastCheck = 0d;
            
        } else {
            
            mKF.predict();
            
        }
        
        // The elevation comes from the first element of the filter state.
        return (hasFirstTrueValue ? mKF.getX().get( 0, 0 ) : p.getZ());
        
    }
    
    @Deprecated
    private boolean checkAltitudeVeracity() {
        return false;
    }
    
    @Deprecated
    public synchronized double calcRoundedElevation(int base) {

        double roundedelevation = 0d;

        if (base % 2 == 0) {
            throw new IllegalArgumentException("the Base parameter value cannot be divisable by 2.");
        } else {
            Cursor cursor  = db.rawQuery("SELECT * from Points ORDER BY time DESC LIMIT "+base+";",null);
            ArrayList<TrailPoint> lastpoints = new ArrayList<TrailPoint>(cursor.getCount());
            while (cursor.moveToNext()) {
                TrailPoint point = new TrailPoint(cursor.getDouble(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getDouble(4), cursor.getString(3));
                lastpoints.add(point);
            }
            cursor.close();

            if (lastpoints.size() != base) {
                roundedelevation = lastpoints.get(lastpoints.size()/2).getZ();
            } else {

                double moy = 0d;
                for (int i=0 ; i<lastpoints.size() ; i++) {
                    moy += lastpoints.get(i).getZ();
                }
                roundedelevation = moy / base;

            }
        }

        return roundedelevation;
    }

    public synchronized int getLastIdPOI() {

        int i = 0;
        // The largest stored id is the base for the next POI id.
        Cursor cursor = db.rawQuery("SELECT MAX(ID) from POI;",null);

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            i = cursor.getInt(0);
        }

        cursor.close();

        return i;

    }

    /**
     * The new id is the current maximum plus one: with a maximum of 4, the POI gets id 5 and, if
     * it has no name, "Point 5". Single quotes are doubled so the text fits the SQL literal.
     * Coordinates are divided back to degrees, the photo column starts empty and the last column
     * is 'POI'.
     */
    public synchronized void addPOI(PointOfInterest p) {

        int id = this.getLastIdPOI();
        String name = "Point " + (id+1);
        if (p.getName().size() > 0) {
            name = p.getName().get("all").replace("'","''");
        }
        String desc = "";
        if (p.getDesc().size() > 0) {
            desc = p.getDesc().get("all").replace("'","''");
        }

        String request = "INSERT INTO Poi VALUES(" + (id+1) +
                "," + (p.getLon()/1000000d) + "," + (p.getLat()/1000000d) +
                ",'" + name +
                "','" + desc + "','','POI');";

        db.execSQL(request);
        // The id given to the POI is what updatePOI and deletePOI later match on.
        p.idRecorder = id + 1;
        POIS.add(p);

        warnListeners();

    }

    /**
     * Only name, description and the first media URL are written; the stored coordinates are not
     * changed. In memory, the entry with the same id is replaced in place so the list keeps its
     * order.
     */
    public synchronized void updatePOI(PointOfInterest p) {

        String name = "Point " + p.idRecorder;
        if (p.getName().size() > 0) {
            name = p.getName().get("all").replace("'","''");
        }
        String desc = "";
        if (p.getDesc().size() > 0) {
            desc = p.getDesc().get("all").replace("'","''");
        }

        String urlImg = "";

        // if there is an image, needs to be saved
        Vector<MediaPoint> vec = p.getMedias();
        if (vec.size()>0) {
            urlImg = vec.get(0).getUrl();
        }

        String request = "UPDATE Poi set name='" + name +
                "',desc='" + desc +
                "',photo='"+ (urlImg == null ? "" : urlImg.replace("'","''")) +"' WHERE id=" + p.idRecorder + ";";

        db.execSQL(request);
        for (int i=0;i<POIS.size();i++) {
            if (POIS.get(i).idRecorder == p.idRecorder) {
                POIS.remove(i);
                POIS.add(i,p);
            }
        }
        warnListeners();
    }

    /**
     * The first media URL of the matching POI is kept before the entry is removed, so its image
     * file can be deleted after the row is gone.
     */
    public synchronized void deletePOI(int id) {

        String urlImg = "";
        for (int i=0;i<POIS.size();i++) {
            if (POIS.get(i).idRecorder == id) {
                Vector<MediaPoint> vec = POIS.get(i).getMedias();
                if (vec.size()>0) {
                    urlImg = vec.get(0).getUrl();
                }
                POIS.remove(i);
            }
        }

        String request = "DELETE FROM Poi WHERE id=" + id + ";";
        db.execSQL(request);

        if (!urlImg.equals("")) {
            File file = new File(urlImg);
            file.delete();
        }

        warnListeners();

    }

    /**
     * Empties all three tables and their lists, and resets the elevation seed flag and Chrono; the
     * filter itself is only dropped by stopRecording.
     */
    public synchronized void clearPoints() {

        this.init();
        
        //delete all points in database
        db.execSQL("DELETE FROM Points;");
        trailpoints.clear();
        unfilteredPoints.clear();

        db.execSQL("DELETE FROM Poi;");
        db.execSQL("DELETE FROM GPSTrace;");

        POIS.clear();

        hasFirstTrueValue = false;
        Chrono.getInstance().reset();
    }

    public synchronized void addListener(TrackRecorderListener l) {
        mListeners.add(l);
    }

    public synchronized void removeListener(TrackRecorderListener l) {
        mListeners.remove(l);
    }

    /**
     * Listeners run on the calling thread, which for addPoint is the record timer's thread.
     */
    public synchronized void warnListeners() {
        for (TrackRecorderListener l : mListeners) {
            l.onRecordChanged();
        }
    }
    
    /**
     * A trailpoint is a GeoPoint with additional properties such as accuracy or date
     */
    public ArrayList<TrailPoint> getTrailpoints() {
        // The live list is returned, so callers see points added later.
        return trailpoints;
    }

}
