// Stand-in for NeoForge 21.1's TagsUpdatedEvent: posted after tags are (re)bound.
package net.neoforged.neoforge.event;

public class TagsUpdatedEvent extends net.neoforged.bus.api.Event {
}
