// Stand-in for NeoForge 21.1's KeyConflictContext: when a key mapping is active (IN_GAME: only with no screen open).
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext {
    IN_GAME
}
