/*
 * Registers one sensor, typed and named as an accelerometer, with the application's SensorManager.
 * Call it before the activity is created, since init reads the sensor list.
 * ShadowSensor.newInstance is used because Sensor has no public constructor.
 */
package standin;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: gives the Robolectric device what a phone has and the SDK reads at init. */
public final class TestDevice {
    private TestDevice() {
    }

    /** One sensor, an accelerometer (the device report names the first sensor). */
    public static void addAccelerometer() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setName("Accelerometer");
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
    }
}
