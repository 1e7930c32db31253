// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.event;

/** Anything the server hands to listeners through the plug-in manager. */
public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
