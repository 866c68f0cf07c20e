/*
 * Runs the plugin inside the Server class on the test classpath. Each test may write config.yml
 * and questions.yml under a temporary folder, then starts the server with Alice online. It sends
 * commands and chat, advances ticks at 20 a second, and checks the saved YAML and the messages
 * Alice received. The helpers share the server and alice fields, so start must run before reply,
 * count or tick.
 */
package com.mimevia.quizr;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuizrTest {
    @TempDir
    File dir;
    Server server;
    Player alice;

    /** Alice is online; with a config, questions.yml asks "Sky". */
    void start(String config) throws Exception {
        // Null writes nothing, so the plugin makes its own files; any string, even an empty one,
        // becomes config.yml beside a one-question file.
        if (config != null) {
            data("").mkdirs();
            Files.writeString(data("config.yml").toPath(), config);
            Files.writeString(data("questions.yml").toPath(), "questions: {Sky: blue}");
        }
        // Each call builds a new Server and a new Alice, so after a second start, count sees only
        // messages from the new run.
        server = new Server(dir);
        server.start();
        alice = server.join("Alice");
    }

    File data(String name) { return new File(dir, "plugins/Quizr/" + name); }

    String read(String name) throws Exception { return Files.readString(data(name).toPath()); }

    void reply(String command, String expected) {
        server.command(alice, command);
        assertTrue(alice.messages.get(alice.messages.size() - 1).contains(expected), command);
    }

    long count(String text) { return alice.messages.stream().filter(m -> m.contains(text)).count(); }

    @Test
    void enable() throws Exception {
        start(null);
        assertEquals("quiz-interval-seconds: 15\n", read("config.yml"));
        assertEquals("", read("questions.yml"));
        start("quiz-interval-seconds: 200");
        // 200 lies outside the 15 to 120 range that /quizsend accepts, yet a question must appear
        // within 300 ticks, which is 15 seconds.
        server.tick(300);
        assertEquals(1, count("Sky"));
    }

    @Test
    void add() throws Exception {
        start(null);
        reply("/add Sky | blue", "Question added");
        assertEquals("questions: {Sky: blue}\n", read("questions.yml"));
        reply("/add", "Usage");
        reply("/add Sky blue", "separate with |");
        reply("/add Sky |", "cannot be empty");
        reply("/add Sky | red", "already exists");
        StringBuilder console = new StringBuilder();
        // A method reference serves as a console sender and collects its replies in the builder.
        server.command(console::append, "/add Grass | green");
        assertTrue(console.toString().contains("Only players"));
    }

    @Test
    void remove() throws Exception {
        start("");
        // Matching is case-sensitive: the stored question is Sky.
        reply("/remove sky", "not found");
        reply("/remove Sky", "removed");
        assertEquals("questions: {}\n", read("questions.yml"));
        reply("/remove", "Usage");
    }

    @Test
    void quizsend() throws Exception {
        start(null);
        reply("/quizsend 20", "20 seconds");
        assertEquals("{quiz-interval-seconds: 20}\n", read("config.yml"));
        // The first question comes at 300 ticks, and the 20-second interval adds 400 more, so tick
        // 699 falls just before the second and tick 700 reaches it.
        server.tick(300 + 399);
        assertEquals(1, count("No questions yet!"));
        server.tick(1);
        assertEquals(2, count("No questions yet!"));
        reply("/quizsend 121", "between 15 and 120");
        reply("/quizsend x", "Usage");
        reply("/quizsend 20 30", "Usage");
    }

    @Test
    void quizWaitsForPlayersAndOpensOneAtATime() throws Exception {
        start("");
        server.getOnlinePlayers().clear();
        server.tick(300);
        alice = server.join("Alice");
        // 3000 ticks span many intervals, yet with no answer only one question is asked, which
        // leaves Alice exactly two messages.
        server.tick(300 + 3000);
        assertEquals(1, count("Question: §fSky"));
        assertEquals(2, alice.messages.size());
    }

    @Test
    void answerUnfreezes() throws Exception {
        start("");
        Player bob = server.join("Bob");
        server.chat(alice, "hi");
        server.tick(300);
        assertFalse(server.move(alice));
        server.chat(alice, "red");
        // Chat runs on another thread, so the 4 damage for a wrong answer lands only after a tick,
        // taking health from 20 to 16.
        server.tick(1);
        assertEquals(16, alice.getHealth());
        // Surrounding spaces and capitals are ignored when the answer is matched.
        server.chat(bob, " BLUE ");
        assertTrue(server.move(alice));
        assertEquals(List.of(1L, 0L, 1L, 1L, 1L), List.of(count("<Alice> hi"), count("red"), count("Incorrect. Try again"), count("Bob got it right!"), count("Answer: §fblue")));
        server.tick(300);
        assertEquals(2, count("Sky"));
    }

    @Test
    void disableSavesAndEnableRestores() throws Exception {
        start(null);
        reply("/add Sky | blue", "added");
        reply("/quizsend 30", "30");
        // Both files are deleted before stop, so only onDisable can write them back; the restart
        // then waits the saved 30 seconds, which is 600 ticks.
        Files.delete(data("questions.yml").toPath());
        Files.delete(data("config.yml").toPath());
        server.stop();
        start(null);
        server.tick(599);
        assertEquals(0, count("Sky"));
        server.tick(1);
        assertEquals(1, count("Sky"));
    }
}
