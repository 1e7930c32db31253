// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package com.destroystokyo.paper;

/** Which outer skin layers show, as a bit mask: cape, jacket, sleeves, trousers, hat. */
public class SkinParts {
    protected int raw;

    protected SkinParts(int raw) { this.raw = raw; }

    public static Mutable allParts() { return new Mutable(0x7F); }
    public boolean hasHatsEnabled() { return (raw & 64) != 0; }
    public int getRaw() { return raw; }

    public static class Mutable extends SkinParts {
        Mutable(int raw) { super(raw); }

        public void setCapeEnabled(boolean enabled) { set(1, enabled); }
        public void setJacketEnabled(boolean enabled) { set(2, enabled); }
        public void setLeftSleeveEnabled(boolean enabled) { set(4, enabled); }
        public void setRightSleeveEnabled(boolean enabled) { set(8, enabled); }
        public void setLeftPantsEnabled(boolean enabled) { set(16, enabled); }
        public void setRightPantsEnabled(boolean enabled) { set(32, enabled); }
        public void setHatsEnabled(boolean enabled) { set(64, enabled); }

        private void set(int bit, boolean enabled) { raw = enabled ? raw | bit : raw & ~bit; }
    }
}
