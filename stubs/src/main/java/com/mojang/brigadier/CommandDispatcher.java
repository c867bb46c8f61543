// Stand-in for Brigadier's CommandDispatcher: the command tree, and a line run through it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Arrays;
import java.util.HashMap;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Splits on whitespace, one word per node, unlike Brigadier, which parses the line with a
        // StringReader.
        return root.execute(source, Arrays.asList(input.trim().split("\\s+")), 0, new HashMap<>());
    }
}
