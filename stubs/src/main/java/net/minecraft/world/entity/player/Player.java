// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private GameType gameType = GameType.SURVIVAL;
    public int totalExperience;

    public Player(Level level) { super(level, 0.6f, 1.8f); }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }
    public float getEyeHeight() { return 1.62f; }

    public boolean setGameMode(GameType type) {
        gameType = type;
        abilities.instabuild = type == GameType.CREATIVE;
        abilities.mayBuild = type == GameType.SURVIVAL || type == GameType.CREATIVE;
        return true;
    }

    public boolean isCreative() { return gameType == GameType.CREATIVE; }
    public boolean isSpectator() { return gameType == GameType.SPECTATOR; }
    public boolean mayBuild() { return abilities.mayBuild; }

    public void giveExperiencePoints(int points) { totalExperience += points; }

    public boolean hasCorrectToolForDrops(BlockState state) {
        // NeoForge also lets a HarvestCheck event change this answer; this stub posts no event
        // here.
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    /** The held item's mining speed on the block, as NeoForge's BreakSpeed listeners leave it. */
    public float getDestroySpeed(BlockState state, BlockPos pos) {
        // The game scales this by efficiency, haste, fatigue, underwater and off-ground factors
        // before posting the event; this stub passes the item's raw speed.
        float speed = getMainHandItem().getDestroySpeed(state);
        return NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, speed, pos)).getNewSpeed();
    }

    /** Touches (picks up) item drops and orbs within reach, as the game does each player tick. */
    @Override
    public void tick() {
        super.tick();
        if (isSpectator()) return;
        for (Entity e : level().getEntitiesOfClass(Entity.class, getBoundingBox().inflate(1, 0.5, 1)))
            if (e != this) e.playerTouch(this);
    }
}
