/*
 * Runs a timed chat quiz on a Bukkit server, with question/answer pairs held in a map that is
 * loaded from and saved to questions.yml, and the delay taken from the plugin config. onEnable
 * loads both, wires three commands and the listeners, then schedules one delayed quiz. When the
 * delay fires, a random question is broadcast and the currentQuestion/currentAnswer pair becomes
 * the shared state. While that pair is set, chat messages are cancelled and checked against the
 * answer, and player movement is cancelled. A correct answer clears the pair and schedules the
 * next quiz, while wrong answers cost health and leave the quiz open.
 */
package com.mimevia.quizr;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Quizr extends JavaPlugin implements CommandExecutor, Listener {

    /**
     * Keys are the exact question text and values the answer, so lookups and removals are
     * case-sensitive and whitespace-exact.
     */
    private final Map<String, String> quizQuestions = new HashMap<>();
    private final Random random = new Random();
    /**
     * Both null means no quiz is open; they are set together in sendRandomQuiz and cleared
     * together after a correct answer.
     */
    private String currentQuestion = null;
    private String currentAnswer = null;
    private int quizIntervalSeconds = 15; // default (min 15)

    @Override
    public void onEnable() {
        getLogger().info(ChatColor.GREEN + "Quizr enabled! Study time activated.");

        getDataFolder().mkdirs();
        saveDefaultConfig();

        quizIntervalSeconds = getConfig().getInt("quiz-interval-seconds", 15);
        // Out-of-range values fall back to 15 rather than being clamped, so 10 becomes 15, but 200
        // also becomes 15, not 120.
        if (quizIntervalSeconds < 15 || quizIntervalSeconds > 120) quizIntervalSeconds = 15;

        loadQuestions();

        Objects.requireNonNull(getCommand("add")).setExecutor(this);
        Objects.requireNonNull(getCommand("remove")).setExecutor(this);
        Objects.requireNonNull(getCommand("quizsend")).setExecutor(this);

        getServer().getPluginManager().registerEvents(this, this);
        // Later quizzes come from a chain of one-shot tasks: sendRandomQuiz reschedules on its
        // early returns, and a correct answer schedules the next one.
        startQuizTimer();
    }

    private void loadQuestions() {
        File file = new File(getDataFolder(), "questions.yml");
        if (!file.exists()) {
            try {
                file.createNewFile();
                getLogger().info("Created empty questions.yml — use /add to add questions!");
            } catch (IOException e) {
                getLogger().severe("Failed to create questions.yml!");
            }
        }

        YamlConfiguration qc = YamlConfiguration.loadConfiguration(file);
        // An empty file or one without a questions section leaves the map unchanged.
        var sec = qc.getConfigurationSection("questions");
        if (sec != null) {
            quizQuestions.clear();
            for (String key : sec.getKeys(false)) {
                quizQuestions.put(key, sec.getString(key));
            }
        }
    }

    private void saveQuestions() {
        File file = new File(getDataFolder(), "questions.yml");
        // A fresh configuration is built, so the file ends up holding exactly the map's current
        // entries and removed questions vanish on disk.
        YamlConfiguration qc = new YamlConfiguration();
        var sec = qc.createSection("questions");
        for (Map.Entry<String, String> entry : quizQuestions.entrySet()) {
            sec.set(entry.getKey(), entry.getValue());
        }
        try { qc.save(file); } catch (IOException e) { getLogger().severe("Failed to save questions.yml!"); }
    }

    private void startQuizTimer() {
        // No new quiz is queued while one is open; the next is scheduled once a correct answer
        // clears the pair.
        if (currentQuestion != null) return;

        // Bukkit delays are in ticks at 20 per second, so 30 seconds becomes 600 ticks.
        Bukkit.getScheduler().runTaskLater(this, this::sendRandomQuiz, quizIntervalSeconds * 20L);
    }

    private void sendRandomQuiz() {
        // With no questions or no players online it just retries after another full interval, so
        // this broadcast repeats every interval until a question is added.
        if (quizQuestions.isEmpty()) {
            Bukkit.broadcastMessage(ChatColor.RED + "[Quizr] No questions yet! Use /add to add some.");
            startQuizTimer();
            return;
        }

        if (Bukkit.getOnlinePlayers().isEmpty()) {
            startQuizTimer();
            return;
        }

        List<String> keys = new ArrayList<>(quizQuestions.keySet());
        // The map is non-empty here, so nextInt(size) yields a valid index from 0 to size-1.
        String q = keys.get(random.nextInt(keys.size()));

        currentQuestion = q;
        currentAnswer = quizQuestions.get(q);

        Bukkit.broadcastMessage(ChatColor.GOLD + "[Quizr] " + ChatColor.YELLOW + "Quiz Time! Question: " + ChatColor.WHITE + q);
        Bukkit.broadcastMessage(ChatColor.GRAY + "Type your answer in chat! (Everyone is frozen until solved)");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command!");
            return true;
        }

        if (command.getName().equalsIgnoreCase("add")) {
            if (args.length == 0) {
                player.sendMessage(ChatColor.RED + "Usage: /add <Question> | <Answer>");
                return true;
            }

            String full = String.join(" ", args);
            // Only the first pipe splits, and spaces around it are absorbed: "Capital of France |
            // Paris | paris" gives the answer "Paris | paris". Input without a pipe yields one
            // part and the usage message.
            String[] parts = full.split("\\s*\\|\\s*", 2);

            if (parts.length != 2) {
                player.sendMessage(ChatColor.RED + "Usage: /add <Question> | <Answer>  ← separate with |");
                return true;
            }

            String question = parts[0].trim();
            String answer = parts[1].trim();

            if (question.isEmpty() || answer.isEmpty()) {
                player.sendMessage(ChatColor.RED + "Question and answer cannot be empty!");
                return true;
            }

            if (quizQuestions.containsKey(question)) {
                player.sendMessage(ChatColor.RED + "This question already exists!");
                return true;
            }

            quizQuestions.put(question, answer);
            saveQuestions();
            player.sendMessage(ChatColor.GREEN + "✅ Question added!");
            return true;
            
        } else if (command.getName().equalsIgnoreCase("remove")) {
            if (args.length == 0) {
                player.sendMessage(ChatColor.RED + "Usage: /remove <Question>");
                return true;
            }

            // Arguments are rejoined with single spaces, so the text must match the stored
            // question exactly in case and spacing.
            String question = String.join(" ", args).trim();
            if (quizQuestions.remove(question) != null) {
                saveQuestions();
                player.sendMessage(ChatColor.GREEN + "✅ Question removed: " + question);
            } else {
                player.sendMessage(ChatColor.RED + "Question not found (exact match required).");
            }
            return true;
            
        } else if (command.getName().equalsIgnoreCase("quizsend")) {
            if (args.length != 1) {
                player.sendMessage(ChatColor.RED + "Usage: /quizsend <seconds> (15-120)");
                return true;
            }
            try {
                int seconds = Integer.parseInt(args[0]);
                if (seconds < 15 || seconds > 120) {
                    player.sendMessage(ChatColor.RED + "Time must be between 15 and 120 seconds!");
                    return true;
                }
                // The new interval applies the next time the timer is scheduled; a task already
                // waiting keeps its old delay.
                quizIntervalSeconds = seconds;
                getConfig().set("quiz-interval-seconds", seconds);
                saveConfig();
                player.sendMessage(ChatColor.GREEN + "✅ Quiz interval set to " + seconds + " seconds.");
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Usage: /quizsend <seconds> (15-120)");
            }
            return true;
        }

        return false;
    }

    @EventHandler
    public synchronized void onPlayerChat(AsyncPlayerChatEvent event) {
        if (currentAnswer == null) return;

        // Every chat message during a quiz is cancelled, right or wrong, so guesses never show in
        // normal chat.
        event.setCancelled(true);
        String message = event.getMessage().trim();
        Player p = event.getPlayer();

        // The comparison is case-insensitive after trimming, so " paris " matches the answer
        // "Paris".
        if (message.equalsIgnoreCase(currentAnswer)) {
            Bukkit.broadcastMessage(ChatColor.GREEN + "🎉 " + p.getName() + " got it right!");
            Bukkit.broadcastMessage(ChatColor.YELLOW + "Answer: " + ChatColor.WHITE + currentAnswer);

            currentQuestion = null;
            currentAnswer = null;
            // The pair must be cleared first, because startQuizTimer returns early while
            // currentQuestion is set.
            startQuizTimer();
        } else {
            // Damage is handed to the main thread with runTask because this handler may run
            // asynchronously.
            Bukkit.getScheduler().runTask(this, () -> p.damage(4.0));
            p.sendMessage(ChatColor.RED + "Incorrect. Try again");
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        if (currentQuestion != null) {
            // Cancelling every move keeps all players in place until someone answers.
            event.setCancelled(true);
        }
    }

    @Override
    public void onDisable() {
        // Writes the map and the config so that additions, removals and the interval survive a
        // restart.
        saveQuestions();
        saveConfig();
        getLogger().info(ChatColor.GREEN + "Quizr disabled. Everything saved.");
    }
}
