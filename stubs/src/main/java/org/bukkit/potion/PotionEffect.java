// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration, amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }

    /** The same effect one tick later. */
    public PotionEffect tick() { return new PotionEffect(type, duration - 1, amplifier, false, false); }

    @Override
    public String toString() { return type + "(" + amplifier + ", " + duration + "t)"; }
}
