// Stand-in for Minecraft's Player: a profile, crouching, and a 36-slot inventory.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public abstract class Player extends Entity {
    private static final int SLOTS = 36;
    private static final int MAX_STACK = 64;

    private final GameProfile profile;
    private final List<ItemStack> inventory = new ArrayList<>();
    private boolean crouching;

    protected Player(Level level, GameProfile profile) {
        super("player", profile.getId(), level);
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }

    public Component getName() { return Component.literal(profile.getName()); }

    public boolean isCrouching() { return crouching; }

    public void setShiftKeyDown(boolean crouching) { this.crouching = crouching; }

    public List<ItemStack> getInventory() { return inventory; }

    /** Puts the stack into the inventory, filling stacks of the same item first; what fits leaves the stack. */
    public boolean addItem(ItemStack stack) {
        for (ItemStack slot : inventory) {
            if (stack.isEmpty()) break;
            // Merges on the item alone, unlike Minecraft, which also requires matching components.
            if (slot.getItem() != stack.getItem()) continue;
            // Caps every stack at 64, unlike Minecraft, where the item sets the limit, such as 16
            // or 1.
            int moved = Math.min(stack.getCount(), MAX_STACK - slot.getCount());
            slot.setCount(slot.getCount() + moved);
            stack.setCount(stack.getCount() - moved);
        }
        while (!stack.isEmpty() && inventory.size() < SLOTS) {
            int moved = Math.min(stack.getCount(), MAX_STACK);
            inventory.add(new ItemStack(stack.getItem(), moved));
            stack.setCount(stack.getCount() - moved);
        }
        return stack.isEmpty();
    }

    /** Throws the stack on the ground at the player's feet. */
    public void drop(ItemStack stack, boolean includeThrowerName) {
        // Pops the items at the player's block, where Minecraft throws an item entity forward.
        Block.popResource(level, blockPosition(), new ItemStack(stack.getItem(), stack.getCount()));
        stack.setCount(0);
    }
}
