/*
 * A single on/off flag, read with isOn and written with setOn.
 */
package app.monitor;

public interface Toggle {
    boolean isOn();

    void setOn(boolean on);
}
