package deviceinfo;

/**
 * Reads battery metrics from the OS battery manager and system intents.
 */
public interface BatteryInfo {
    /**
     * Each getter is boxed so an implementation can report an unreadable value as null.
     */
    Long getCurrentNow();

    Long getCurrentAverage();

    Boolean isPresent();

    Integer getScale();

    Long getChargeCounter();

    Integer getTemperature();

    Integer getVoltage();

    Integer getHealth();

    Integer getPlugged();

    String getTechnology();

    Integer getLevel();

    Long getEnergyCounter();

    Integer getStatus();
}
