// Minecraft server stand-in (see README).
package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Also the plugin manager and scheduler. Its lock marks the main thread. */
public class Server {
    private record Task(long due, Runnable run) {}

    private final File folder;
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long ticks;
    private JavaPlugin plugin;

    public Server(File folder) { this.folder = folder; }

    public void start() throws ReflectiveOperationException {
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        ((Map<String, ?>) description.get("commands")).keySet().forEach(name -> commands.put(name, new Command(name)));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")));
        plugin.onEnable();
    }

    public synchronized void stop() { plugin.onDisable(); }

    public Command getPluginCommand(String name) { return commands.get(name); }

    /**
     * Returns the server itself, unlike Bukkit, whose getPluginManager gives a separate
     * PluginManager.
     */
    public Server getPluginManager() { return this; }

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    public void runTask(JavaPlugin plugin, Runnable task) { runTaskLater(plugin, task, 0); }

    /**
     * Ignores the plugin argument, unlike Bukkit's scheduler, which refuses tasks from a disabled
     * plugin.
     */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { tasks.add(new Task(ticks + delay, task)); }

    /** Advances this many ticks (20 a second). */
    public synchronized void tick(long count) {
        for (; count > 0; count--) {
            ticks++;
            List<Runnable> due = new ArrayList<>();
            tasks.removeIf(task -> task.due() <= ticks && due.add(task.run()));
            due.forEach(Runnable::run);
        }
    }

    public Collection<Player> getOnlinePlayers() { return players.values(); }

    public Player join(String name) { return players.computeIfAbsent(name, Player::new); }

    public void broadcastMessage(String message) {
        players.values().forEach(player -> player.messages.add(message));
        print(message);
    }

    public void command(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command: " + line);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void chat(Player player, String message) throws Exception {
        var chat = new java.util.concurrent.FutureTask<>(() -> fire(new AsyncPlayerChatEvent(player, message)));
        new Thread(chat).start();
        if (!chat.get()) broadcastMessage("<" + player.getName() + "> " + message);
    }

    public boolean move(Player player) throws ReflectiveOperationException {
        boolean held = fire(new PlayerMoveEvent(player));
        print(player.getName() + (held ? " was held" : " moved"));
        return !held;
    }

    private boolean fire(PlayerEvent event) throws ReflectiveOperationException {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Calls every matching handler in registration order and ignores priority and
                // ignoreCancelled, unlike Bukkit, which sorts handlers by priority.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) method.invoke(listener, event);
            }
        }
        return event.isCancelled();
    }

    public static void print(String text) { System.out.println(ChatColor.stripColor(text)); }

    /** Runs a typed line (see README). */
    public synchronized void handle(String line) throws Exception {
        String[] words = line.split(" ", 2);
        Player player = players.get(words[words[0].equals("move") && words.length > 1 ? 1 : 0]);
        if (line.startsWith("/")) command(Server::print, line);
        else if (words.length < 2) print("?");
        else if (words[0].equals("join")) join(words[1]);
        else if (player == null) print("Not online: " + line);
        else if (words[0].equals("move")) move(player);
        else if (words[1].startsWith("/")) command(player, words[1]);
        else chat(player, words[1]);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.start();
        Timer timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() { server.tick(1); }
        }, 50, 50);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) server.handle(line);
        timer.cancel();
        server.stop();
    }
}
