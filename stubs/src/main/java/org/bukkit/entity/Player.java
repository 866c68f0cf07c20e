// Bukkit API stand-in (see README).
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    public final List<String> messages = new ArrayList<>();
    private final String name;
    private double health = 20;

    public Player(String name) { this.name = name; }

    public String getName() { return name; }

    public double getHealth() { return health; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Server.print("[" + name + "] " + message);
    }

    /**
     * Lowers health with no floor and no death, unlike Bukkit, where health stops at zero.
     */
    public void damage(double amount) {
        if (!Thread.holdsLock(Bukkit.getScheduler())) throw new IllegalStateException("Not on the main thread");
        health -= amount;
        Server.print(name + " takes " + amount + " damage, health " + health);
    }
}
