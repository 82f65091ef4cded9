/*
 * Holds a temperature and a tint that default to 5000 and 0, each with a setter. Copy passes both
 * current values to the two-argument constructor.
 */
package filter.params;

public class TemperatureParam implements Copyable {
    public float temperature;
    public float tint;

    public TemperatureParam() {
        this.temperature = 5000f;
        this.tint = 0f;
    }

    public TemperatureParam(final float temperature,
                            final float tint) {
        this.temperature = temperature;
        this.tint = tint;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }

    @Override
    public Copyable copy() {
        // Temperature goes first, matching the constructor order.
        return new TemperatureParam(temperature, tint);
    }
}
