/*
 * Reports battery readings from two sources. Counter-style values (current, charge and energy
 * counters) go through readLongProperty to BatteryManager. Status-style values come from the
 * sticky battery-changed broadcast that getBatteryIntent fetches. Nothing is cached, so every
 * getter queries the system afresh, and two getters called back to back may see different
 * broadcasts. A null result means the source itself was unavailable, while -1 from an integer
 * getter means the broadcast arrived but lacked that extra.
 */
package deviceinfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import device.DeviceSdk;

/**
 * Default {@link BatteryInfo} backed by Android battery APIs.
 *
 * @param context Android context used to read the sticky battery broadcast.
 * @param batteryManager system battery manager, when available.
 * @param sdkGate SDK gate used for API-level-dependent reads.
 */
public class BatteryInfoReader implements BatteryInfo {
    public Context context;
    public BatteryManager batteryManager;
    /**
     * Consulted on every counter read; when it reports no support for battery properties, the
     * counter getters return null without touching batteryManager.
     */
    public DeviceSdk sdkGate;

    public BatteryInfoReader(Context context, BatteryManager batteryManager, DeviceSdk sdkGate) {
        this.context = context;
        this.batteryManager = batteryManager;
        this.sdkGate = sdkGate;
    }


    @Override
    public Long getCurrentNow() {
        return readLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
    }

    @Override
    public Long getCurrentAverage() {
        return readLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
    }

    @Override
    public Boolean isPresent() {
        Intent batteryIntent = getBatteryIntent();
        // Defaults to true when the broadcast omits the present extra, so a missing extra reads as
        // a present battery; null comes only when no broadcast is available.
        return batteryIntent != null ? batteryIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true) : null;
    }

    @Override
    public Integer getScale() {
        Intent batteryIntent = getBatteryIntent();
        // The two absent cases stay distinct: null means no sticky broadcast, and -1 means the
        // broadcast had no scale extra.
        return batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : null;
    }

    @Override
    public Long getChargeCounter() {
        return readLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
    }

    @Override
    public Integer getTemperature() {
        Intent batteryIntent = getBatteryIntent();
        return batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) : null;
    }

    @Override
    public Integer getVoltage() {
        Intent batteryIntent = getBatteryIntent();
        return batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1) : null;
    }

    @Override
    public Integer getHealth() {
        Intent batteryIntent = getBatteryIntent();
        return batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1) : null;
    }

    @Override
    public Integer getPlugged() {
        Intent batteryIntent = getBatteryIntent();
        return batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : null;
    }

    @Override
    public String getTechnology() {
        Intent batteryIntent = getBatteryIntent();
        // Unlike the integer getters there is no -1 marker here, so a missing extra and a missing
        // broadcast both give null.
        return batteryIntent != null ? batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) : null;
    }

    @Override
    public Integer getLevel() {
        Intent batteryIntent = getBatteryIntent();
        return batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : null;
    }

    @Override
    public Long getEnergyCounter() {
        return readLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
    }

    @Override
    public Integer getStatus() {
        Intent batteryIntent = getBatteryIntent();
        return batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : null;
    }

    public final Long readLongProperty(int propertyId) {
        if (sdkGate.supportsBatteryProperties() && batteryManager != null) {
            return batteryManager.getLongProperty(propertyId);
        }
        return null;
    }

    public Intent getBatteryIntent() {

        IntentFilter intentFilter =  new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing and just returns the last sticky battery
        // broadcast, or null if none has been sent.
        return context.registerReceiver(null, intentFilter);
    }

}
