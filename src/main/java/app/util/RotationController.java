/*
 * Turns accelerometer readings into orientation steps of 0, 90, 180 or 270 degrees and rotates the
 * registered views to match. start adds the views and registers the listener. Each reading, at
 * most one per 500 ms, reports a tilt angle to the callback; the listener then picks a rotation
 * and, when it changed, animates every view's rotation and scale together and reports the new
 * angle. stop unregisters and forgets the views, and lastRotation carries over between readings.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RotationController {
    public interface RotationCallback {
        void onRotated(int rotationDegrees);
        void onTilt(double value);
    }
    
    /**
     * Last rotation applied to the views, in degrees; it can reach 360 when a turn is unwrapped.
     */
    public float lastRotation = 0;
    public SensorManager sensorManager;
    public Set<View> views = new LinkedHashSet<>();
    public RotationCallback callback;

    /**
     * True until the first rotation after start, which is applied with zero duration so the views
     * snap into place.
     */
    public boolean instantPending = true;

    public SensorEventListener sensorListener = new SensorEventListener() {
        public Timers.Timer timer = new Timers.Timer();

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Log.debug("AutoRotationCtrl", "[Accelerometer] " + accuracy);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Throttles to one reading per 500 ms on the timer; skipped readings do not restart
            // it.
            if (timer.getElapsedMillis() < 500)
                return;
            
            timer.restart();

            // Angle of the gravity vector in the x-y plane, between -90 and 90 degrees; this angle
            // alone cannot tell the quadrants apart, so the axis signs decide below.
            double rad = Math.atan(event.values[1] / event.values[0]);
            final double tiltAngle = (rad / Math.PI * 180.0);

            if (callback != null) {
                callback.onTilt(tiltAngle);
            }

            // When the x-y component is under 5, the device is close to flat and the reading gives
            // no orientation, though the tilt has already been reported.
            if (Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1]) < 5) {
                return;
            }

            float currentRotation;
            // Under 45 degrees the x axis dominates: positive x gives 90, otherwise 270. Above it,
            // the sign of y decides between 0 and 180.
            if (Math.abs(tiltAngle) < 45.0) {
                currentRotation = event.values[0] >= 0 ? 90f : 270f;
            } else {
                currentRotation = event.values[1] >= 0 ? 0f : 180f;
            }

            float origRotation = lastRotation;
            // Brings a stored 360 back into range before comparing.
            if (lastRotation >= 360f) {
                origRotation = origRotation % 360f;
            }

            // Keeps each turn within 180 degrees: from 270 to 0 the target becomes 360, a
            // 90-degree turn, and from 0 to 270 the start becomes 360, so the views turn back 90
            // degrees instead of forward 270.
            if (currentRotation - origRotation > 180f) {
                origRotation += 360f;
            } else if (currentRotation - origRotation < -180f) {
                currentRotation += 360f;
            }

            lastRotation = currentRotation;

            // Animates only on a change, or for the first snap after start.
            if (instantPending || origRotation != currentRotation) {
                Log.debug("AutoRotationCtrl", origRotation + "->" + currentRotation);
                final boolean doAnimation = !instantPending;
                instantPending = false;
                AnimatorSet set = new AnimatorSet().setDuration(doAnimation ? 200 : 0);
                List<Animator> animators = new ArrayList<>();
                for (View view: views) {
                    if (view != null) {
                        final Animator rotationAnimation = ObjectAnimator.ofFloat(view, "rotation", origRotation, currentRotation);
                        animators.add(rotationAnimation);

                        final int width = view.getWidth();
                        final int height = view.getHeight();
                        // Short side over long side, e.g. 1000 by 500 gives 0.5; a square view
                        // gets 1 and no scale animation.
                        final float scale = (width > height) ?
                                (float) height / (float) width :  (float) width / (float) height;
                        
                        if (scale < 1.0f) {
                            // At 0, 180 or 360 the view returns to full size; at 90 or 270 it
                            // shrinks by the ratio.
                            if (currentRotation % 180f == 0f) {
                                animators.add(ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("scaleX", 1f), PropertyValuesHolder.ofFloat("scaleY", 1f)));
                            }  else {
                                animators.add(ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("scaleX", scale), PropertyValuesHolder.ofFloat("scaleY", scale)));
                            }
                        }
                    }
                }
                set.playTogether(animators);
                set.start();

                if (callback != null)
                    callback.onRotated((int) currentRotation);
            }
        }
    };

    public RotationController(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Start this controller
     * 
     * @param targets the views to rotate
     */
    public void start(View ... targets) {
        instantPending = true;
        // The set keeps insertion order and ignores repeated views; views added by an earlier
        // start stay until stop.
        Collections.addAll(views, targets);

        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer no listener is registered and the views never rotate.
        if (accelerometer != null) {
            sensorManager.registerListener(sensorListener,
                    accelerometer,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Stop this controller.
     */
    public void stop() {
        sensorManager.unregisterListener(sensorListener);
        // lastRotation is kept, but the next start snaps the views again.
        views.clear();
    }

    public int getRotationDegrees() {
        // May return 360 after an unwrapped turn.
        return (int) lastRotation; 
    }
}
