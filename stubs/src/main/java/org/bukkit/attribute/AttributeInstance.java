// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.attribute;

/** No modifiers: the value is the base value. */
public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) { this.baseValue = baseValue; }

    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }
    public double getValue() { return baseValue; }
}
