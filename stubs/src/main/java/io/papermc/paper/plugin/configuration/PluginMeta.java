// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package io.papermc.paper.plugin.configuration;

/** What plugin.yml says of a plug-in. */
public record PluginMeta(String name, String version, String mainClass) {
    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMainClass() { return mainClass; }
}
