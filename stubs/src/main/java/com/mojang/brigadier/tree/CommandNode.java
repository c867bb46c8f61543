// Stand-in for Brigadier's CommandNode: a literal or an argument, its children, requirement and command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";

    final String name;
    final ArgumentType<?> type;
    final Predicate<S> requirement;
    final Command<S> command;
    final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    /** A literal node when type is null, else an argument node. */
    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public void addChild(CommandNode<S> child) { children.put(child.name, child); }

    /** Follows the words from this node through the children the source may use, then runs the last node's command. */
    public int execute(S source, List<String> words, int index, Map<String, Object> arguments) throws CommandSyntaxException {
        if (index == words.size()) {
            if (command == null) throw new CommandSyntaxException(UNKNOWN);
            return command.run(new CommandContext<>(source, arguments));
        }
        String word = words.get(index);
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : children.values()) {
            if (!child.requirement.test(source)) continue;
            if (child.type == null) {
                if (child.name.equals(word)) return child.execute(source, words, index + 1, arguments);
                continue;
            }
            try {
                arguments.put(child.name, child.type.parse(word));
            } catch (CommandSyntaxException e) {
                failure = e;
                continue;
            }
            return child.execute(source, words, index + 1, arguments);
        }
        throw failure != null ? failure : new CommandSyntaxException(UNKNOWN);
    }
}
