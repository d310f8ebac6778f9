// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;

/**
 * Blocks in a map (air elsewhere), the entities in it, a world border and the game time. A chunk is
 * loaded while it lies within chunkLoadRadius chunks of a player in this level, or is forced.
 */
public abstract class Level implements LevelReader {
    public int chunkLoadRadius = 8;
    protected long gameTime;
    private final boolean clientSide;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Set<Long> forcedChunks = new HashSet<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final WorldBorder border = new WorldBorder();

    protected Level(boolean clientSide) { this.clientSide = clientSide; }

    private static long key(BlockPos pos) { return BlockPos.asLong(pos.getX(), pos.getY(), pos.getZ()); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(key(pos));
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Flags (1 neighbours, 2 clients) are accepted; this stand-in has no neighbour updates. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        long k = key(pos);
        BlockState old = blocks.get(k);
        if (state.isAir()) blocks.remove(k); else blocks.put(k, state);
        if (old != null && old.getBlock() != state.getBlock()) blockEntities.remove(k);
        if (state.getBlock() instanceof EntityBlock eb && !blockEntities.containsKey(k))
            blockEntities.put(k, eb.newBlockEntity(pos.immutable(), state));
        // Always reports success, even for a position outside any build height, where Minecraft's
        // setBlock returns false.
        return true;
    }

    /**
     * isMoving is ignored and the position always becomes air; Minecraft's removeBlock leaves the
     * position's fluid instead, so a waterlogged block turns to water.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(key(pos)); }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        if (forcedChunks.contains(chunkKey(cx, cz))) return true;
        for (Player p : players()) {
            BlockPos at = p.blockPosition();
            if (Math.abs((at.getX() >> 4) - cx) <= chunkLoadRadius && Math.abs((at.getZ() >> 4) - cz) <= chunkLoadRadius) return true;
        }
        return false;
    }

    public boolean setChunkForced(int chunkX, int chunkZ, boolean add) {
        return add ? forcedChunks.add(chunkKey(chunkX, chunkZ)) : forcedChunks.remove(chunkKey(chunkX, chunkZ));
    }

    private static long chunkKey(int cx, int cz) { return ((long) cx << 32) ^ (cz & 0xffffffffL); }

    public WorldBorder getWorldBorder() { return border; }

    public long getGameTime() { return gameTime; }

    public boolean isClientSide() { return clientSide; }

    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }

    /** Headless: no one hears sounds, so playing one does nothing. */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public boolean addFreshEntity(Entity entity) { return entities.add(entity); }

    public List<Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
}
