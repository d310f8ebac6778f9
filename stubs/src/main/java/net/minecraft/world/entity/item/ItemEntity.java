// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, 0.25f, 0.25f);
        setPos(x, y, z);
        this.item = item;
        setDeltaMovement(new Vec3(Math.random() * 0.2 - 0.1, 0.2, Math.random() * 0.2 - 0.1));
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }

    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        moveWithGravity();
    }

    @Override
    public void playerTouch(Player player) {
        // The game also fires pickup events and counts the stat before discarding; this stub only
        // moves the stack into the inventory.
        if (pickupDelay > 0) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }
}
