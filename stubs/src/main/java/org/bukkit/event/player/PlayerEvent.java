// Bukkit API stand-in (see README).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public abstract class PlayerEvent {
    private final Player player;
    /**
     * Every event here can be cancelled, unlike Bukkit, where only Cancellable events can be.
     */
    private boolean cancelled;

    protected PlayerEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
