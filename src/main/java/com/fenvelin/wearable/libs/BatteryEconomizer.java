/*
 * Decides whether GPS should be put to sleep by watching fixes from the wearable location manager,
 * one call at a time. Good fixes are buffered and, once ten are collected, their summed path
 * length is compared with a limit. Calls without a usable fix are counted instead. The counter and
 * the buffer are static, so every caller shares one history.
 */
package com.fenvelin.wearable.libs;

import com.fenvelin.libs.managers.AbstractLocationManager;
import com.fenvelin.libs.util.GeoUtils;
import com.fenvelin.parser.GeoPointer;
import com.fenvelin.wearable.location.FenvelinWearableLocationManager;

import java.util.ArrayList;

public class BatteryEconomizer {

    /**
     * With the counter check in the else branch, ten misses in a row raise the count from 0 to 10,
     * and the eleventh returns true.
     */
    private static final int limitnopositioncount = 10;

    private static final int limitpositioncount = 10;

    /**
     * Ten buffered fixes whose nine segments add up to less than this many meters count as
     * standing still.
     */
    private static final int limitmeters = 300;

    private static int nopositioncount = 0;

    private static ArrayList<GeoPointer> lastpositions = new ArrayList<GeoPointer>();

    public static boolean isGPSSleepNeeded() {

        boolean shouldsleep = false;

        FenvelinWearableLocationManager loc = (FenvelinWearableLocationManager) AbstractLocationManager.getInstanceForWearable();

        if (loc.isStarted()) {

            // A fix is used only if it is valid and its accuracy is at most 84.0; anything else
            // counts as a miss.
            if (loc.isLocationValid() && loc.getAccuracy() <= 84.0) {
                // Any usable fix ends the current run of misses.
                nopositioncount = 0;
                GeoPointer p = new GeoPointer((int)(loc.getLatitude()*1000000d), (int)(loc.getLongitude()*1000000d));
                lastpositions.add(p);
                // The nine hops between ten fixes are summed; hops of 20 m give 180 m, which is
                // under 300, so sleep is advised.
                if (lastpositions.size() >= limitpositioncount) {
                    int nelem = lastpositions.size();
                    double distance = 0d;
                    for (int i=0 ; i<nelem-1 ; i++) {
                        GeoPointer p1 = lastpositions.get(i);
                        GeoPointer p2 = lastpositions.get(i+1);
                        distance += GeoUtils.distanceBetween(p1.getLatitude(),
                                                             p1.getLongitude(),
                                                             p2.getLatitude(), 
                                                             p2.getLongitude());
                    }
                    // The buffer is emptied whatever the result, so each decision uses a fresh
                    // window of ten fixes.
                    lastpositions.clear();
                    shouldsleep = distance < limitmeters;
                }
            } else {
                if (nopositioncount < limitnopositioncount) {
                    nopositioncount++;
                } else {
                    nopositioncount = 0;
                    shouldsleep = true;
                }
            }
        }
        return shouldsleep;
    }

}
