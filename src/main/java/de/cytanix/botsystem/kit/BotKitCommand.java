/*
 * Declares an empty class whose private constructor blocks instantiation.
 */
package de.cytanix.botsystem.kit;

public final class BotKitCommand {

    private BotKitCommand() {}

}
